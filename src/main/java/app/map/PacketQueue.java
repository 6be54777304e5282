/*
 * Buffers each incoming message-112 stream, in arrival order, in a Vector until a consumer reads
 * getPending and clears it; reset registers this queue again as the handler for 112.
 */
package app.map;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import app.game4.GameMain;
import net.prinono.MessageHandler;

/**
 * Keeps the battle turn packets (112) that arrive before the battle scene registers its own
 * handler; live watching replays them in order, then clears them.
 */
public class PacketQueue implements MessageHandler {
   /**
    * Holds the raw, unparsed streams; whoever replays them must read each one itself.
    */
   private final Vector pending = new Vector();

   @Override
   public String prepare() {
      // The message id this handler answers, given as a string key.
      return String.valueOf(112);
   }

   @Override
   public void handle(ByteArrayInputStream stream) {
      pending.addElement(stream);
   }

   /** Takes 112 again until a scene registers its own handler for it. */
   public void reset() {
      GameMain.screenFont.registerHandler(this);
   }

   public Vector getPending() {
      return pending;
   }

   public void clearPending() {
      // The consumer calls this after replaying, or the same packets would be replayed again on
      // the next read.
      pending.removeAllElements();
   }
}
