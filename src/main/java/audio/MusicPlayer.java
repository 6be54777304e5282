/*
 * Plays one background track at a time through a single shared Android MediaPlayer. setMusicName
 * records the track path and saves it with writeUTF to the file "musicname"; play looks up the
 * path's base name among the raw resources and starts a new player, and stop releases it. pause,
 * resume, setVolume and isPlaying act on whatever player exists, and enabled, set by mute and
 * unmute, gates play.
 */
package audio;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

import com.dy.ysjol.yijie.R;
import ysj.main.GameActivity;

public class MusicPlayer {
	private static MediaPlayer mp;
	private static String name = "";
	private static AudioManager am;
	public static boolean enabled = true;

	public static final void setMusicName(String str) {
		name = str;
		try {
			OutputStream os = GameActivity.instance.openFileOutput(
					"musicname", 0);
			DataOutputStream dos = new DataOutputStream(os);
			dos.writeUTF(name);
			dos.flush();
			os.close();
			dos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final void resume() {
		if (mp != null) {
			mp.start();
		}
	}

	/** Holds the current track while the game is in the background; resume starts it again. */
	public static final void pause() {
		if (mp != null && mp.isPlaying()) {
			mp.pause();
		}
	}

	public static final void play(int f) {
		try {
			// stop clears mp first, so when no raw resource matches the name, mp stays null and
			// nothing starts.
			MusicPlayer.stop();
			if (!enabled) {
				return;
			}
			// The raw resource is looked up by the file name of the music path.
			Field[] fields = R.raw.class.getFields();
			String fn = extractName(name);
			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				if (!field.getName().equals(fn)) {
					continue;
				}
				mp = MediaPlayer.create(GameActivity.instance,
						field.getInt(fn));
				mp.prepare();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mp != null) {
			mp.start();
			// f == 1 plays the track once; any other value loops it.
			if (f == 1) {
				mp.setLooping(false);
			} else {
				mp.setLooping(true);
			}
		}
	}

	public static final void mute() {
		setVolume(0);
		enabled = false;
	}

	public static final void unmute() {
		setVolume(5);
		enabled = true;
	}

	public static final void stop() {
		if (mp != null) {
			mp.stop();
			mp.reset();
			mp.release();
			mp = null;
		}
	}

	public static int setVolume(int tens) {
		if (mp == null) {
			return 0;
		}
		mp.setAudioStreamType(3);
		if (am == null) {
			am = (AudioManager) GameActivity.instance
					.getSystemService("audio");
		}
		int max = am.getStreamMaxVolume(3);
		// Volume is scaled in tenths of the stream maximum with integer maths: max 15 and tens 5
		// give 7.
		mp.setVolume(max * tens / 10, max * tens / 10);
		return max * tens / 10;
	}

	public static boolean isPlaying() {
		if (mp == null) {
			return false;
		}
		return mp.isPlaying();
	}

	private static String extractName(String s) {
		// Takes the text between the last '/' and the last '.': "music/title.ogg" gives "title", a
		// path without '/' starts at index 0, and one without '.' gives null.
		int i = s.lastIndexOf('/') + 1;
		int j = s.lastIndexOf('.');
		if (i != -1 && j != -1) {
			return s.substring(i, j);
		}
		return null;
	}
}
