package net.prinono;

import java.io.ByteArrayInputStream;

/**
 * A server message handler, keyed by the string prepare returns.
 */
public interface MessageHandler {

   String prepare();

   /**
    * The stream begins after the command byte.
    */
   void handle(final ByteArrayInputStream bis);
}
