/*
 * Requests one daily task's details from the server and shows them once the reply arrives. The
 * constructor builds a TaskDataRequest, which registers a reply handler with id 137 and then sends
 * command 137 with sub-command 2 and the entry name. The handler fills the shared Guide and then
 * sets responded. prepare() polls that flag, and on its first call after the flag is true it drops
 * the loading view and swaps this screen for a RewardPanel over the same Guide.
 */
package app.quest.ui;

import app.cache.entry.CacheEntry;
import app.engine.Component;
import app.game4.GameMain;
import app.loading.LoadingAnimation;
import app.model.Guide;
import app.model.Session;
import game.stats.BaseStats;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.graphics.Graphics;

public class DailyTaskLoader extends Component {

	/**
	 * Set to null once the reply has been used, so the screen swap in prepare() runs only once.
	 */
	private LoadingAnimation loadingView = new LoadingAnimation();

	private TaskDataRequest request;

	public DailyTaskLoader(CacheEntry entry) {
		this.request = new TaskDataRequest(entry);
	}

	/**
	 * This loader is removed before the panel is pushed, so the loader leaves the screen stack as
	 * the panel enters it.
	 */
	private void showTaskScreen(Guide data) {
		GameMain.removeScreen(this);
		GameMain.pushScreen(new RewardPanel(data, 0));
	}

	@Override
	public void prepare() {
		// responded is written by the reply handler. Until then each call does nothing and draw
		// keeps showing the animation.
		if (loadingView != null && request.responded) {
			loadingView = null;
			showTaskScreen(request.data);
		}
	}

	@Override
	public void draw(Graphics g) {
		loadingView.draw(g);
	}

	private class TaskDataRequest {

		public boolean responded;

		public Guide data = new Guide();

		public TaskDataRequest(CacheEntry entry) {
			// Title and revision are set before the request is sent, so the Guide already holds
			// them when the reply fills in the rest. The revision is 3 for a satisfied entry and 0
			// otherwise.
			this.data.setTitle(entry.getName());
			this.data.setRevision((byte) (entry.isSatisfied() ? 3 : 0));
			try {
				// The handler is registered before sending, so an early reply still finds it.
				GameMain.screenFont.registerHandler(new TaskDataResponseHandler());
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ExtendedDataOutput dos = new ExtendedDataOutput(bos);
				// The payload is sub-command byte 2 followed by the entry name. The command id 137
				// is cast to a byte, which is -119 when signed.
				dos.writeByte(2);
				dos.writeUTF(entry.getName());
				byte[] buf = bos.toByteArray();
				GameMain.screenFont.sendCommandWithData((byte) 137, buf);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private class TaskDataResponseHandler implements MessageHandler {

			/**
			 *
			 * Gets the packet id
			 *
			 * @return String
			 */
			@Override
			public String prepare() {
				// Must match the id of the sent command; the handler uses this same string to
				// unregister itself.
				return String.valueOf(137);
			}

			@Override
			public void handle(ByteArrayInputStream bis) {
				try {
					// Reads must follow the server's field order exactly. One missing or extra
					// read shifts every later field.
					ExtendedDataInput dis = new ExtendedDataInput(bis);
					data.setKind(dis.readByte());
					data.setFlags(dis.readByte());
					data.setTotal(dis.readInt());
					data.setSubtitle(dis.readUTF());
					data.setAuthor(dis.readUTF());
					data.setUrl(dis.readUTF());
					data.setIconUrl(dis.readUTF());
					data.setMaxItems((int) dis.readByte());
					data.setLocked(dis.readBoolean());
					data.setHidden(dis.readBoolean());

					data.setStartIndex(dis.readInt());
					data.setEndIndex(dis.readInt());
					data.setCurrentIndex(dis.readInt());
					data.setSelectedIndex(dis.readInt());
					data.setNote(dis.readUTF());

					// The item counts are signed bytes. A value above 127 arrives negative, the
					// allocation throws, and the catch leaves responded false.
					data.secondaryItems = new BaseStats[dis.readByte()];
					for (int i = 0; i < data.secondaryItems.length; i++) {
						BaseStats def = new BaseStats();
						def.setMp(dis.readInt());
						def.setSex(dis.readByte());
						def.setText(dis.readUTF());
						def.setMaxExp(dis.readInt());
						def.setStar(dis.readByte());
						// Masking with 0xff turns the signed byte into 0..255; for example, byte
						// -1 gives 255.
						def.setIconId(dis.readByte() & 0xff);
						def.setBaseDef(dis.readByte() & 0xff);
						def.loadFont();
						data.secondaryItems[i] = def;
					}
					data.primaryItems = new BaseStats[dis.readByte()];
					for (int i = 0; i < data.primaryItems.length; i++) {
						BaseStats def = new BaseStats();
						def.setMp(dis.readInt());
						def.setSex(dis.readByte());
						def.setText(dis.readUTF());
						def.setMaxExp(dis.readInt());
						def.setStar(dis.readByte());
						def.setIconId(dis.readByte() & 0xff);
						def.setBaseDef(dis.readByte() & 0xff);
						def.loadFont();
						data.primaryItems[i] = def;
					}

					// The flags byte selects the record layout that follows, and any other value
					// adds no record. Flags 3 and 4 read a count followed by that many records.
					switch (data.getFlags()) {
					case 1:
						Session session = new Session();
						session.setToken(dis.readUTF());
						session.setActive(true);
						session.setTotal(1);
						// When this is false, elapsed keeps the new Session's default, whereas
						// case 2 writes 0 explicitly.
						if (dis.readBoolean()) {
							session.setElapsed(session.getTotal());
						}
						data.records.addElement(session);
						break;
					case 2:
						session = new Session();
						session.setToken(dis.readUTF());
						session.setTotal(1);
						session.setElapsed(dis.readBoolean() ? session.getTotal() : 0);
						session.setActive(true);
						data.records.addElement(session);
						break;
					case 3:
						int k = dis.readByte();
						for (int m = 0; m < k; m++) {
							session = new Session();
							StringBuffer buf = new StringBuffer();
							buf.append(dis.readUTF());
							buf.append(dis.readUTF());
							// The token is the two strings joined with no separator.
							session.setToken(buf.toString());
							session.setTotal(dis.readByte() & 0xff);
							session.setElapsed(dis.readByte() & 0xff);
							session.setActive(true);
							data.records.addElement(session);
						}
						break;
					case 4:
						k = dis.readByte();
						for (int m = 0; m < k; m++) {
							session = new Session();
							session.setToken(dis.readUTF());
							// A four-byte field is read and discarded to keep the stream aligned.
							// These records are not marked active.
							dis.readInt();
							session.setTotal(dis.readInt());
							session.setElapsed(dis.readInt());
							data.records.addElement(session);
						}
						break;
					case 5:
						session = new Session();
						session.setToken(dis.readUTF());
						session.setElapsed(dis.readByte() & 0xff);
						session.setTotal(dis.readByte() & 0xff);
						// Elapsed was read before total. A true flag raises elapsed to total; for
						// example, 2 of 5 becomes 5 of 5.
						if (dis.readBoolean()) {
							session.setElapsed(session.getTotal());
						}
						data.records.addElement(session);
						break;
					}
					// Set only after every read has succeeded, so a partial reply never triggers
					// the screen swap.
					responded = true;
					dis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs whether or not parsing failed, so this handler answers a single reply.
				GameMain.screenFont.unregisterHandler(prepare());
			}

		}

	}

}
