/*
 * Callbacks through which ServerConnection reports open, read, end-of-stream and per-command
 * failures.
 */
package net.prinono;

public interface ErrorListener {

   public void onError(Exception e);

   public void onCommandError(Exception e, String command);

   public void onEndOfStream(Exception e);

   public void onReadError(Exception e);
}
