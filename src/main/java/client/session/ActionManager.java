/*
 * Receives speech messages for battle entities and shows them as timed dialogs and chat lines. The
 * constructor registers a ResponseHandler. Each message names an entity by number and carries a
 * count of text lines; the lines are joined with '$', passed through normalizeColors, and then
 * given to the entity as speech, to the scene's chat and to the team toolbar. Any nonzero count
 * also pauses the battle player. setStartTime and isExpired track a 15-second window, and
 * clearPending empties the pending list and clears the last entity's bubble.
 */
package client.session;

import app.game4.GameMain;
import app.map.BattleScene;
import app.ui.team.TeamScreen;
import game.battle.AnimatedSprite;
import game.battle.SceneController;
import game.battle.Squad;
import app.dialog.TimedDialog;
import game.battle.RoomUser;
import io.data.ExtendedDataInput;
import net.prinono.MessageHandler;

import java.io.ByteArrayInputStream;
import java.util.Vector;

public class ActionManager
{
    /**
     * The entity last found by the handler; it stays null until a message names a known entity.
     */
    private RoomUser dialog;
    /**
     * Limit in whole seconds. It is 0 until setStartTime sets it to 15.
     */
    private byte timeout;
    private long startTime;
    private SceneController scene;
    private Squad squad;
    private Vector pending;
    
    public ActionManager(SceneController scene, Squad canvas)
    {
        dialog = null;
        startTime = 0L;
        this.scene = null;
        squad = null;
        pending = null;
        this.scene = scene;
        squad = canvas;
        pending = new Vector();
        // Registration happens in the constructor, so each new manager registers its own handler.
        GameMain.screenFont.registerHandler(new ResponseHandler());
    }

    private void handlePress() {
    }

    // replaces black colour codes (¤000000) with white ones
    public String normalizeColors(String segment)
    {
        // Each colour code is '¤' followed by six characters; a shorter code at the end is copied
        // as it is.
        char[] node = segment.toCharArray();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < node.length; i++)
        {
            if (node[i] == '¤')
            {
                String prefix = "";
                for (int s = i; s < i + 7 && s < node.length; s++)
                    prefix = prefix + node[s];

                // prefix starts with '¤' and holds at most seven characters, so this matches only
                // a complete black code. For example, "a¤000000b" becomes "a¤ffffffb", while a
                // trailing "¤12" is copied unchanged.
                if (prefix.endsWith("¤000000"))
                    buffer.append("¤ffffff");
                else
                    buffer.append(prefix);
                
                // Skips the six code characters; with the loop's i++, reading resumes just past
                // the code. Near the end this can go past the array length, which simply ends the
                // loop.
                i = i + 6;
            }
            else
            {
                buffer.append(node[i]);
            }
        }

        return buffer.toString();
    }

    public void onShow()
    {
    }

    public void onPress(int posY, int posX)
    {
        handlePress();
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
        // Every call restarts a 15-second window.
        timeout = 15;
    }

    public void clearPending()
    {
        if(!pending.isEmpty())
        {
            pending.removeAllElements();
            // Clears the bubble of the entity that spoke last.
            dialog.setBubble((AnimatedSprite)null);
        }
    }

    public boolean hasPending()
    {
        if(!pending.isEmpty())
            return true;

        return false;
    }

    public boolean isExpired()
    {
        // Elapsed time is truncated to whole seconds, so 14.9 s counts as 14 and is not yet
        // expired at timeout 15. Before setStartTime is called, timeout is 0 and this is true at
        // once.
        return (System.currentTimeMillis() - startTime) / 1000L >= timeout;
    }
    public class ResponseHandler implements MessageHandler {

        @Override
        public String prepare()
        {
            return String.valueOf(133);
        }

        @Override
        public void handle(ByteArrayInputStream in)
        {
            ExtendedDataInput msg = new ExtendedDataInput(in);
            try
            {
                // Stream order: entity number (int), line count (byte), then that many UTF
                // strings.
                int param = msg.readInt();
                byte action = msg.readByte();
                // A count of 0 carries no speech and leaves the player running.
                if(action != 0)
                {
                    // The player is paused even when the entity is unknown or the count is
                    // negative.
                    BattleScene.player.setPaused(true);
                    if(scene.getEntities().containsKey(String.valueOf(param)))
                    {
                        // Entities are looked up by the number written as a decimal string.
                        dialog = scene.getEntity(String.valueOf(param));
                        if(dialog != null)
                        {
                            // Completes any speech still being typed before the new speech
                            // replaces it.
                            dialog.finishTyping();
                            StringBuffer buffer = new StringBuffer();
                            if(action > 0)
                            {
                                // the lines of the message are joined with '$'
                                for(int val = 0; val < action; val++)
                                {
                                    buffer.append(msg.readUTF());
                                    // No separator follows the last line, so the lines a, b, c
                                    // give "a$b$c".
                                    if(val < action - 1)
                                        buffer.append('$');
                                }

                                String fragment = normalizeColors(buffer.toString());
                                TimedDialog textRenderer = new TimedDialog(fragment, dialog);
                                scene.addChatMessage(textRenderer);
                                dialog.setSpeech(textRenderer);
                                TeamScreen.toolbarButton.addChatLine(dialog.name, fragment);
                            }
                        }
                    }
                }
            }
            catch(Exception ex)
            {
                // A short stream is only printed; a pause set before the failure stays in effect.
                ex.printStackTrace();
            }
        }
    }

}
