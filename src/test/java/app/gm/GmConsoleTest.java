package app.gm;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dy.ysjol.yijie.R;

import java.io.DataInputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.sprite.Sprite;
import ysj.main.GameActivity;
import ysj.test.GameTestRunner;

/** J77: the GM console sends typed commands as message 254, coded by the command's codec. */
@RunWith(GameTestRunner.class)
public class GmConsoleTest {

	@Test
	public void typedCommandsGoOutThroughTheirCodecAndBadOnesAreDropped() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			GmMenuScreen console = GameHarness.show(new GmMenuScreen());
			type(console, "查看物品详细信息 sword seven");
			type(console, "没有的指令 sword 7");
			type(console, "查看物品详细信息 sword 7");

			DataInputStream command = server.expect(254);
			assertEquals(33, command.readByte());
			assertEquals(2 + 5 + 4, command.readShort());
			assertEquals("sword", command.readUTF());
			assertEquals(7, command.readInt());
		}
	}

	private static void type(GmMenuScreen console, String text) throws Exception {
		Field field = GmMenuScreen.class.getDeclaredField("commandButton");
		field.setAccessible(true);
		Sprite button = (Sprite) field.get(console);
		GameHarness.waitFor(() -> true);
		GameHarness.tap(button.getPosX(), button.getTop() + 16);
		EditText input = GameActivity.instance.findViewById(R.id.chatEditText);
		input.setText(text);
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}
}
