/*
 * Keeps a process-wide table of cache entries keyed by entry name, saves only the list of names to
 * local storage, and sends names to the server. store and remove change the table and call save,
 * which writes a count byte followed by each name. load reads that list back and sends each name
 * through sendNames. It then calls requestSync in every case, which registers a one-shot handler
 * for the server's reply before sending the request.
 */
package app.cache.entry;

import app.game.GameManager;
import app.game4.GameMain;
import app.map.BattleScene;
import app.stats.FileStorage;

import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;

import net.prinono.MessageHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CacheManager 
{
		/**
		 * Keys are entry names and values are CacheEntry objects; Hashtable rejects null keys, so
		 * an entry with a null name throws in store.
		 */
		public static Hashtable entries = new Hashtable();

		// 清空
		public static void clear()
		{
			entries.clear();
		}
		
		// 保存条目
		public static void store(CacheEntry entry) {

			// 如果存在相同的值，则直接替换
			if (entries.containsKey(entry.getName())) {
				((CacheEntry) entries.get(entry.getName())).copyFrom(entry);
			}// 如果条目个数在50个之内
			else {
				// New names are accepted only while fewer than 50 are stored; a 51st distinct name
				// is dropped and not saved.
				if (entries.size() < 50) {
					entries.put(entry.getName(), entry);
					save();
				}

			}
		}

		// 移除
		public static void remove(String name) {
			// save runs even when the name was absent, rewriting the same list.
			entries.remove(name);
			save();
		}

		// 发送名字
		public static void sendNames(Vector names) 
		{
			// The catch wraps the whole loop, so one failed send stops the remaining names.
			try 
			{
				// Each name goes out as its own command carrying one UTF string, so three names
				// produce three sends.
				Enumeration e = names.elements();
				while (e.hasMoreElements()) 
				{

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					ExtendedDataOutput dos = new ExtendedDataOutput(baos);

					dos.writeUTF((String) e.nextElement());

					byte[] data = baos.toByteArray();
					baos.close();
					dos.close();

					GameMain.screenFont.sendCommandWithData((byte) 89, data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public static void save()
		{
			try 
			{
				ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
				ExtendedDataOutput out = new ExtendedDataOutput(bos);
				// The count is written as one byte; store's cap of 50 keeps it within a signed
				// byte.
				out.writeByte(entries.size());
				Enumeration e=entries.elements();
				while (e.hasMoreElements()) 
				{
					CacheEntry entry = (CacheEntry) e.nextElement();
					out.writeUTF(entry.getName());
				}
				byte[] data=bos.toByteArray();
				bos.close();
				out.close();
				FileStorage.writeBytes(getStorageName(), data, 1);
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}

		public static void load() 
		{
			if(FileStorage.exists(getStorageName()))
			{
				try 
				{
					byte[] data=FileStorage.readBytes(getStorageName(), new byte[0], 1);
					ByteArrayInputStream bis=new ByteArrayInputStream(data);
					ExtendedDataInput in=new ExtendedDataInput(bis);
					Vector names=new Vector();
					// Read as a signed byte to match the single count byte that save writes.
					byte cached=in.readByte();
					for(int i=0;i<cached;i++)
					{
						names.addElement(in.readUTF());
					}
					bis.close();
					in.close();
					sendNames(names);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			// Runs whether or not a stored list existed or could be read.
			requestSync();
		}

		public static void requestSync() 
		{
			try 
			{
				// The handler unregisters itself after its first reply, so each call handles one
				// response.
				GameMain.screenFont.registerHandler(new MessageHandler() {
					@Override
					public String prepare()
					{
						return String.valueOf(137);
					}

					@Override
					public void handle(ByteArrayInputStream bis)
					{
						try 
						{
							ExtendedDataInput dis = new ExtendedDataInput(bis);
							Vector names = new Vector();
							// A byte before the count is skipped, and in each record a leading UTF
							// string and three bytes are skipped before the kept name.
							dis.readByte();
							byte cached = dis.readByte();
							for (int i = 0; i < cached; i++) 
							{
								dis.readUTF();
								dis.readByte();
								dis.readByte();
								dis.readByte();
								names.addElement(dis.readUTF());
							}
							dis.close();
							sendNames(names);
						} catch (Exception e) 
						{
							e.printStackTrace();
						}
						GameMain.screenFont.unregisterHandler(prepare());
					}
				});
				// Sent only after registration, so the handler is in place before the reply is
				// requested.
				GameMain.screenFont.sendCommandWithValue((byte) -119, (byte) 1);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		private static String getStorageName() 
		{
			// Joins server address, player name and a fixed suffix, giving each player on each
			// server a separate list.
			return GameManager.serverAddress + BattleScene.player.name+ "TraceTask";
		}
	
}
