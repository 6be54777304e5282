/*
 * Holds one chat line: channel number, sender and text, plus two MessageBuffer lists. parts is
 * created up front and filled through addPartTag and addPartAlign. extras is created lazily on the
 * first extra call, so getExtras returns null until then.
 */
package app.chat;

public class ChatMessage {

   private int channel;
   private MessageBuffer parts;
   private MessageBuffer extras;
   private String text;
   private String sender = "";

   public ChatMessage(int channel, String sender, String text) {
      if (sender == null) {
         sender = "";
      }
      this.channel = channel;
      this.sender = sender;
      this.text = text;
      this.parts = new MessageBuffer();
   }

   private MessageBuffer ensureExtras() {
      if (this.extras == null) {
         this.extras = new MessageBuffer();
      }
      return this.extras;
   }

   public int getChannel() {
      return this.channel;
   }

   public void addPartTag(int tag) {
      this.parts.addValue(tag);
   }

   public void setText(String text) {
      this.text = text;
   }

   public String getSender() {
      return this.sender;
   }

   public void addPartAlign(int align) {
      this.parts.addColor(align);
   }

   public void addExtra(String extra) {
      this.ensureExtras().addText(extra);
   }

   public String getText() {
      return this.text;
   }

   public void addExtraTag(int tag) {
      this.ensureExtras().addValue(tag);
   }

   /**
    * With no parts added, the sender name is pushed in as the single text entry on first read;
    * later calls see count 1 and don't add it again.
    */
   public MessageBuffer getParts() {
      if (this.parts.count() == 0) {
         this.parts.addText(this.sender);
      }
      return this.parts;
   }

   public void addExtraAlign(int align) {
      this.ensureExtras().addColor(align);
   }

   public MessageBuffer getExtras() {
      return this.extras;
   }
}
