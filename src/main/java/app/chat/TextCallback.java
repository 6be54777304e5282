/*
 * A single-method sink for strings, fed through ChatPanel.sendText.
 */
package app.chat;

public interface TextCallback {
   void accept(String text);
}
