/*
 * Chat screen around a ChatPanel3. Static fields record whether a chat is active, the last channel
 * name and the mode, shared by all instances until reset clears them. The string constructor
 * records a new channel, the int constructor clears it, and the no-argument constructor reuses the
 * last recorded name. The panel is created only in init, so input and drawing depend on init
 * having run first.
 */
package app.quest;

import app.chat.ChatPanel3;
import app.engine.Component;
import app.battle6.Fonts;
import javax.graphics.Graphics;

public class SessionScreen extends Component {

    /**
     * 是否正在对话状态中。
     */
    public static boolean started;

    /**
     * 记录的频道名称。
     */
    public static String serverName;

    /**
     * 聊天的类型。
     */
    public static byte mode;

    /**
     * 聊天面板。
     */
    private ChatPanel3 content;

    /**
     * Clears the recorded chat state when the game is reset, so the next session starts with no
     * channel and the default mode.
     */
    public static void reset() {
        started = false;
        serverName = null;
        mode = 0;
    }

    /**
     * 使用上次记录的频道名称。
     */
    public SessionScreen() {
        if (serverName != null) {
            this.name = serverName;
        }
    }

    /**
     * 不带频道名称的会话。
     */
    public SessionScreen(int temp) {
        started = true;

        // 清空记录的频道名称。
        serverName = null;
    }

    private String name;

    /**
     * 指定频道名称的会话。
     *
     * @param server 频道名称
     */
    public SessionScreen(String server) {
        started = true;

        serverName = server;
        name = server;
    }

    @Override
    public void onRemoved() {
        content.dispose();
    }

    @Override
    public void press(int x, int y) {
        content.press(x, y);
    }

    @Override
    public void draw(Graphics g) {
        content.draw(g);
    }

    @Override
    public void release(int x, int y) {
        content.release(x, y);
    }

    @Override
    public void init() {
        // 创建聊天面板。
        content = new ChatPanel3();
        // 将聊天面板的消息列表交给文字提示框显示。
        Fonts.messageSender.setSecondaryTarget(content.getMessageList());

        // When a name is known, it is passed to the new panel as its starting text.
        if (name != null) {
            content.setInitialText(name);
        }
    }

    @Override
    public void onReleased(int x, int y) {
        content.onReleased(x, y);
    }
}
