/*
 * Tracks which named files are stored in app-private storage, using the table "_config.txt" of
 * name=version lines. The constructor reads the table and checks each listed file's byte count.
 * findUnready picks a file that is still missing. writeFile stores the bytes for such a file and
 * rewrites the table. mergeEntries takes in a newer list and replaces entries whose version
 * differs.
 */
package app.config;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import ysj.main.GameActivity;

public class ConfigStore {

	/**
	 * 游戏的配置表
	 */
	private Hashtable<String, ConfigEntry> entries;

	public ConfigStore() {
		entries = loadConfig();
	}

	/**
	 * Overwrites the table with one "name=version" line per entry, loaded or not; for example,
	 * "maps.bin=3".
	 */
	private void saveConfig() {
		try {
			FileOutputStream os = GameActivity.instance.openFileOutput("_config.txt", Context.MODE_PRIVATE);
			OutputStreamWriter ow = new OutputStreamWriter(os);
			Enumeration<ConfigEntry> en = entries.elements();
			while (en.hasMoreElements()) {
				ConfigEntry entry = en.nextElement();
				ow.append(entry.getName()).append("=").append(String.valueOf(entry.getVersion())).append("\r\n");
			}
			ow.flush();
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any failure, such as a missing table or a line without "=", stops reading and returns the
	 * entries parsed so far; a listed file that does not exist leaves its entry unloaded.
	 */
	private Hashtable<String, ConfigEntry> loadConfig() {

		Hashtable<String, ConfigEntry> entries = new Hashtable<String, ConfigEntry>();

		try {
			InputStream is = GameActivity.instance.openFileInput("_config.txt");
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;
			String[] gs;
			while ((line = br.readLine()) != null) {
				gs = line.split("=");
				gs[0] = gs[0].trim();
				gs[1] = gs[1].trim();
				if (gs != null) {
					ConfigEntry ge = new ConfigEntry(gs[0], Integer.parseInt(gs[1]));
					InputStream entryStream = null;
					try {
						entryStream = GameActivity.instance.openFileInput(ge.getName());
					} catch (FileNotFoundException e) {
						// Not downloaded yet, so the entry stays unloaded.
					}
					if (entryStream != null) {
						// available() is taken as the file size, so a zero-byte file stays
						// unloaded.
						ge.setSize(entryStream.available());
					}
					entries.put(gs[0], ge);
				}

			}

			is.close();
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entries;
	}

	/**
	 * Returns the first unloaded entry in Hashtable enumeration order, which need not match the
	 * table order; returns null when everything is loaded.
	 */
	public String findUnready() {
		Enumeration<ConfigEntry> en = entries.elements();
		while (en.hasMoreElements()) {
			ConfigEntry entry = en.nextElement();
			if (!entry.isLoaded()) {
				return entry.getName();
			}
		}
		return null;
	}

	public void writeFile(String file, byte[] data) {
		ConfigEntry entry = entries.get(file);
		// Ignores names that are not listed and files that are already stored, so a repeated write
		// does nothing.
		if (entry == null || entry.isLoaded()) {
			return;
		}
		//输出字节流
		try {
			FileOutputStream fos = GameActivity.instance.openFileOutput(file, Context.MODE_PRIVATE);
			if (fos != null) {
				fos.write(data);
				fos.flush();
			}
			// Only versions are saved; sizes are measured again from the stored files on the next
			// load.
			entry.setSize(data.length);
			saveConfig();

			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * New names are added. An equal version keeps the old entry and its loaded state, and a
	 * different version replaces it with the new object. Nothing is saved until the next
	 * writeFile.
	 */
	public void mergeEntries(Vector<ConfigEntry> vector) {
		for (int i = 0, n = vector.size(); i < n; i++) {
			ConfigEntry entry = vector.elementAt(i);
			ConfigEntry old = entries.get(entry.getName());
			if (old == null) {
				entries.put(entry.getName(), entry);
			} else if (old != null) {
				if (entry.getVersion() != old.getVersion()) {
					System.out.println(entry.getName() + " 版本号不一致  " + entry.getVersion() + "," + old.getVersion());
					entries.remove(old.getName());
					entries.put(entry.getName(), entry);
				}
			}
		}
	}
}
