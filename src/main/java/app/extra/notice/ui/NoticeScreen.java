/*
 * The whole text is built once, when the window is constructed, by filtering the chat history.
 */
package app.extra.notice.ui;

import app.chat.ChatHistory;
import app.chat.ChatMessage;
import app.ui2.DraggableWindow;
import java.util.Vector;

/**
 * The announcements received this session (message 229, kept by the chat history under channel
 * 1024 through ChatPanel2.addBroadcast), newest last, in a scrolling window.
 */
public class NoticeScreen extends DraggableWindow {
	public NoticeScreen() {
		super(collectNotices(), 400, 240);
	}

	private static String collectNotices() {
		StringBuffer text = new StringBuffer();
		Vector all = ChatHistory.getChannel(0);
		for (int i = 0; i < all.size(); i++) {
			ChatMessage message = (ChatMessage) all.elementAt(i);
			// Only announcement messages are kept, with '$' placed between them: texts A and B
			// give "A$B", and with none the window gets an empty string.
			if (message.getChannel() == 1024) {
				if (text.length() > 0) {
					text.append('$');
				}
				text.append(message.getText());
			}
		}
		return text.toString();
	}
}
