package game.ui.panel2;

import static org.junit.Assert.assertEquals;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import ysj.main.GameActivity;
import ysj.test.GameTestRunner;

/** J50: the cumulative recharge rewards show the server's progress against each reward's target. */
@RunWith(GameTestRunner.class)
public class RechargeRewardTest {

	@Test
	public void progressIsShownAgainstEachTarget() throws Exception {
		GameHarness.startGame();
		try (FileOutputStream file = GameActivity.instance.openFileOutput("rechargereward.dat", Context.MODE_PRIVATE)) {
			file.write("; 累积充值\n#1\n内容=金币x100\n稀有度=1\n完成度=500\n#2\n内容=宝石x10\n稀有度=3\n完成度=1000\n".getBytes("UTF-8"));
		}
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			try (FileOutputStream table = GameActivity.instance.openFileOutput("frame_table.dat", Context.MODE_APPEND)) {
				for (int part = 1; part <= 4; part++) {
					for (int id = 0; id < 10; id++) {
						// figure part "part" of look "id", start frame 0, style 0: image 0 at 0,0
						table.write(new byte[] { (byte) part, (byte) id, 0, 0, 0, 5, 0, 0, 0, 0, 0 });
					}
				}
			}
			Field tables = Class.forName("sprite.FrameTable").getDeclaredField("tables");
			tables.setAccessible(true);
			tables.set(null, null);
			try (FileOutputStream mapping = GameActivity.instance.openFileOutput("action_mapping.txt", Context.MODE_PRIVATE)) {
				for (String slot : new String[] { "身体", "衣服", "头发", "武器", "翅膀", "头饰" }) {
					mapping.write(("[" + slot + "]\nn:1 f:1 b:1\n").getBytes("UTF-8"));
				}
			}
			RechargeRewardScreen screen = GameHarness.show(new RechargeRewardScreen());
			assertEquals(0, server.expect(233).readByte());
			server.send(233, out -> {
				out.writeByte(0);
				out.writeInt(800);
			});
			GameHarness.waitFor(() -> field(screen, "loadingView") == null);
			Vector<?> rows = (Vector<?>) field(field(field(field(screen, "panel"), "list"), "scrollArea"), "items");
			System.err.println("DBG file=" + app.game4.GameMain.openFileStream("rechargereward.dat") + " loaded=" + field(screen, "loaded") + " rows=" + rows + " scroll=" + field(field(field(screen, "panel"), "list"), "scrollArea"));
			assertEquals(2, rows.size());
			assertEquals(500, progress(rows.elementAt(0)));
			assertEquals(800, progress(rows.elementAt(1)));
		}
	}

	private static int progress(Object row) throws Exception {
		Object entry = field(row, "entry");
		return (Integer) entry.getClass().getMethod("getProgress").invoke(entry);
	}

	private static Object field(Object owner, String name) {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}
}
