/*
 * Keeps chat messages in static bounded lists, one per channel plus a combined list. initHistory
 * must run before any add, get or clear, since every list starts null. Each addX method appends to
 * its channel list, trimming the oldest once 50 are held, then passes the message to addToHistory.
 * So each message sits in two lists. getChannel hands the live list to readers such as
 * ChatPanel.loadChannel, and toChannelIndex maps the same bit-flag type codes to small indexes.
 */
package app.chat;

import java.util.Vector;

public class ChatHistory {
   private static Vector allHistory;
   private static Vector worldHistory;
   private static Vector normalHistory;
   private static Vector secretHistory;
   private static Vector teamHistory;
   private static Vector guildHistory;
   private static Vector zoneHistory;
   private static Vector systemHistory;

   /**
    * Maps bit-flag types to consecutive indexes. Both 0 and 256 give 0, while 1 and any unlisted
    * value give 1. 2 gives 2, then each doubling adds one: for example 16 gives 5 and 128 gives 8.
    */
   public static byte toChannelIndex(int type) {
      byte index;
      switch(type) {
      case 0:
      case 256:
         index = 0;
         break;
      case 1:
      default:
         index = 1;
         break;
      case 2:
         index = 2;
         break;
      case 4:
         index = 3;
         break;
      case 8:
         index = 4;
         break;
      case 16:
         index = 5;
         break;
      case 32:
         index = 6;
         break;
      case 64:
         index = 7;
         break;
      case 128:
         index = 8;
      }

      return index;
   }

   /**
    * Calling this again installs new Vectors. Lists already returned by getChannel keep their old
    * contents and receive no further messages.
    */
   public static void initHistory() {
      allHistory = new Vector();
      worldHistory = new Vector();
      normalHistory = new Vector();
      secretHistory = new Vector();
      teamHistory = new Vector();
      guildHistory = new Vector();
      zoneHistory = new Vector();
      systemHistory = new Vector();
   }

   // The combined history keeps the latest 100 messages, each channel the latest 50.
   public static void addToHistory(ChatMessage message) {
      // Index 0 is the oldest entry. At 100 entries one is dropped before the add, so the size
      // stays at 100.
      if(allHistory.size() >= 100) {
         allHistory.removeElementAt(0);
      }

      allHistory.addElement(message);
   }

   /**
    * Types 1 to 64 each own a list. Any other value, including 0, 128 and 256, returns the
    * combined list. The returned Vector is the stored list itself, so later adds show up in it.
    */
   public static Vector getChannel(int type) {
      Object channel;
      switch(type) {
      case 1:
         channel = normalHistory;
         break;
      case 2:
         channel = secretHistory;
         break;
      case 4:
         channel = teamHistory;
         break;
      case 8:
         channel = guildHistory;
         break;
      case 16:
         channel = zoneHistory;
         break;
      case 32:
         channel = worldHistory;
         break;
      case 64:
         channel = systemHistory;
         break;
      default:
         channel = allHistory;
      }

      return (Vector)channel;
   }

   /**
    * Empties the lists in place rather than replacing them, so Vectors obtained from getChannel
    * stay in use.
    */
   public static void clearHistory() {
      allHistory.removeAllElements();
      worldHistory.removeAllElements();
      normalHistory.removeAllElements();
      secretHistory.removeAllElements();
      teamHistory.removeAllElements();
      guildHistory.removeAllElements();
      zoneHistory.removeAllElements();
      systemHistory.removeAllElements();
   }

   public static void addWorld(ChatMessage message) {
      // Trimming before appending keeps the channel at most 50 long; the other addX methods follow
      // the same pattern for their own list.
      if(worldHistory.size() >= 50) {
         worldHistory.removeElementAt(0);
      }

      worldHistory.addElement(message);
      addToHistory(message);
   }

   public static void addNormal(ChatMessage message) {
      if(normalHistory.size() >= 50) {
         normalHistory.removeElementAt(0);
      }

      normalHistory.addElement(message);
      addToHistory(message);
   }

   public static void addSecret(ChatMessage message) {
      if(secretHistory.size() >= 50) {
         secretHistory.removeElementAt(0);
      }

      secretHistory.addElement(message);
      addToHistory(message);
   }

   public static void addTeam(ChatMessage message) {
      if(teamHistory.size() >= 50) {
         teamHistory.removeElementAt(0);
      }

      teamHistory.addElement(message);
      addToHistory(message);
   }

   public static void addGuild(ChatMessage message) {
      if(guildHistory.size() >= 50) {
         guildHistory.removeElementAt(0);
      }

      guildHistory.addElement(message);
      addToHistory(message);
   }

   public static void addZone(ChatMessage message) {
      if(zoneHistory.size() >= 50) {
         zoneHistory.removeElementAt(0);
      }

      zoneHistory.addElement(message);
      addToHistory(message);
   }

   public static void addSystem(ChatMessage message) {
      if(systemHistory.size() >= 50) {
         systemHistory.removeElementAt(0);
      }

      systemHistory.addElement(message);
      addToHistory(message);
   }
}
