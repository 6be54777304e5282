/*
 * Keeps one socket session to a game server. connect starts a thread that opens the socket and
 * loops reading length-prefixed messages into a queue. dispatchPending, run on the caller's
 * thread, hands each queued message to the handler registered for its first byte. The send methods
 * frame a command byte and an optional payload, flush it, and record a timestamp that the next
 * received message clears; getAverageLatency builds its estimate from these. Failures go to the
 * ErrorListener and end the session through disconnect.
 */
package net.prinono;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import app.engine.GameCanvas;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.socket.SocketConnection;
import javax.socket.SocketManager;

public class ServerConnection implements Runnable {
   private SocketConnection connection;
   private ExtendedDataInput input;
   private ExtendedDataOutput output;
   private String host;
   private String port;
   private boolean running;
   private int rxBufferSize = 4096;
   private int txBufferSize;
   private ErrorListener listener;
   private Hashtable handlers;
   /**
    * Received messages waiting for dispatch, filled by the reader thread and drained by whoever
    * calls dispatchPending.
    */
   private Vector pending;
   private LatencyMonitor latency;

   public ServerConnection(final ErrorListener listener) {
      txBufferSize = 4096;
      this.listener = listener;
      handlers = new Hashtable();
      pending = new Vector();
      latency = new LatencyMonitor();
   }

   public final void dispatchPending() {
      while (pending.size() > 0) {
         ByteArrayInputStream bis = (ByteArrayInputStream)pending.firstElement();
         // The first byte is the command code, and its decimal text is the handler key, so byte 12
         // looks up "12"; an empty message reads -1.
         String code = String.valueOf(bis.read());
         try {
            GameCanvas.log("收到服务器指令  编号:" + code + " 长度:" + bis.available());
            // An unregistered code yields a null handler, whose call throws and is reported
            // through onCommandError like any handler failure. The finally still removes the
            // message, so the loop cannot stall on it.
            MessageHandler handler = (MessageHandler)this.handlers.get(code);
            handler.handle(bis);
         } catch (Exception exc) {
            listener.onCommandError(exc, code);
         } finally {
            pending.removeElement(bis);
         }
      }
   }

   /**
    * output exists only once run has opened the connection, so sending earlier fails. The three
    * send methods are synchronized so frames from different threads do not interleave.
    */
   public synchronized void sendCommand(final byte b) throws IOException {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      bos.write(b);
      output.writeShortByteArray(bos.toByteArray());
      output.flush();
      latency.record();
   }

   public synchronized void sendCommandWithValue(final byte command,
                                                 final byte value)
         throws IOException {
      byte[] arr = new byte[1];
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      bos.write(command);
      arr[0] = value;
      bos.write(arr);
      output.writeShortByteArray(bos.toByteArray());
      output.flush();
      latency.record();
   }

   public synchronized void sendCommandWithData(final byte command,
                                                final byte data[])
         throws IOException {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      bos.write(command);
      bos.write(data);
      output.writeShortByteArray(bos.toByteArray());
      output.flush();
      latency.record();
   }

   public void registerHandler(final MessageHandler mh) {
      // The key is whatever prepare returns and must equal the decimal text of the command code; a
      // second handler with the same key replaces the first.
      handlers.put(mh.prepare(), mh);
   }

   /**
    * Removal is by key, so pass the string prepare returned at registration.
    */
   public void unregisterHandler(final Object obj) {
      handlers.remove(obj);
   }

   public void connect(final String host, final String port) {
      this.host = host;
      this.port = port;
      new Thread(this).start();
   }

   public final int getAverageLatency() {
      return latency.averageLatency();
   }

   /**
    * Clearing running makes the reader loop exit after the current read; any failure while closing
    * is only printed.
    */
   public final void disconnect() {
      GameCanvas.removeListener(this);
      try {
         running = false;
         input.close();
         output.close();
         connection.close();
      } catch (Exception exc) {
         exc.printStackTrace();
      }
   }

   public void clearHandlers() {
      handlers.clear();
   }

   /**
    * Drops the received messages not yet dispatched.
    */
   public void clearQueue() {
      pending.removeAllElements();
   }

   @Override
   public void run() {
      try {
         connection = (SocketConnection)SocketManager.open("socket://" + host + ":" + port);
         connection.setFlag((byte)0, 0);
         connection.setFlag((byte)1, 5);
         connection.setFlag((byte)2, 0);
         connection.setFlag((byte)3, 4096);
         connection.setFlag((byte)4, 4096);
         input = new ExtendedDataInput(connection.getInputStream());
         output = new ExtendedDataOutput(connection.getOutputStream());
         GameCanvas.addListener(this);
         running = true;

         while (running) {
            try {
               // each message is prefixed with its unsigned 16-bit length
               byte[] arr = new byte[this.input.readShort() & 0xffff];
               // Blocks until the whole body has arrived, one byte at a time; a zero length yields
               // an empty message.
               for (int i = 0; i < arr.length; ++i) {
                  arr[i] = this.input.readByte();
               }
               ByteArrayInputStream bis = new ByteArrayInputStream(arr);
               pending.addElement(bis);
               // Each received message retires the oldest send timestamp, pairing replies with
               // commands in order.
               latency.removeOldest();
            } catch (EOFException exc) {
               listener.onEndOfStream(exc);
               // disconnect clears running, so the loop stops after a single read failure.
               disconnect();
            } catch (Exception exc) {
               listener.onReadError(exc);
               disconnect();
            }
         }
      } catch (Exception exc) {
         listener.onError(exc);
         disconnect();
      }
   }
}
