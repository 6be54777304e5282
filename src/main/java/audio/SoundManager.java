/*
 * Plays short sound effects through one lazily created SoundPool. load maps a caller's id to a
 * pool sample found by the file name of a path among the raw resources, play looks that id up and
 * starts it at full stream volume, and the last started stream id is kept so setVolume, mute and
 * unmute act on that stream alone.
 */
package audio;

import android.media.AudioManager;
import android.media.SoundPool;

import java.lang.reflect.Field;
import java.util.Hashtable;

import com.dy.ysjol.yijie.R;
import ysj.main.GameActivity;

public class SoundManager {
	private static SoundPool sound;
	private static byte volume = 50;
	private static boolean enabled = true;
	/**
	 * Maps caller ids to pool sample ids, stored as strings and parsed back in play.
	 */
	private static Hashtable ht = new Hashtable();
	/**
	 * Id of the most recently started stream; each play overwrites it.
	 */
	private static int streamId;
	private static AudioManager am;

	private static String extractName(String s) {
		int i = s.lastIndexOf('/') + 1;
		int j = s.lastIndexOf('.');
		if (i != -1 && j != -1) {
			return s.substring(i, j);
		}
		return null;
	}

	public static final void mute() {
		setVolume(0);
		enabled = false;
	}

	public static final void setVolume(int f) {
		int max = SoundManager.getAudioManager()
				.getStreamMaxVolume(3);
		if (sound != null) {
			sound.setVolume(streamId, max * f / 10, max * f / 10);
		}
	}

	/**
	 * An id that load found no sound file for plays nothing. loop -1 and 0 both pass -1; otherwise
	 * loop - 1 repeats, so loop 1 plays once.
	 */
	public static final void play(String id, int loop) {
		int i = -1;
		String soundId = (String) ht.get(id);
		if (sound != null && enabled && soundId != null) {
			int max = SoundManager.getAudioManager()
					.getStreamMaxVolume(3);
			streamId = sound.play(Integer.parseInt(soundId),
					max, max, 1, loop != -1 ? loop - 1 : i, 1.0F);
		}
	}

	public static final void load(String path, String id) {
		// A second load with the same id is ignored, even with a different path.
		if (ht.containsKey(id)) {
			return;
		}
		if (sound == null) {
			sound = new SoundPool(5, 3, 0);
		}
		// The raw resource is looked up by the file name of the sound path.
		Field[] fields = R.raw.class.getFields();
		String fieldName = extractName(path);
		try {
			for (int i = 0; i < fields.length; i++) {
				Field f = fields[i];
				if (f.getName().equals(fieldName)) {
					int soundId = sound.load(GameActivity.instance, f.getInt(fieldName),
							1);
					// Only positive sample ids are stored, so a failed load leaves the id unmapped
					// and a later load with it may retry.
					if (soundId > 0) {
						ht.put(id, String.valueOf(soundId));
					}
					break;
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public static final void unmute() {
		setVolume(volume);
		enabled = true;
	}

	private static AudioManager getAudioManager() {
		return am == null ? (AudioManager) GameActivity.instance
				.getSystemService("audio") : am;
	}
}
