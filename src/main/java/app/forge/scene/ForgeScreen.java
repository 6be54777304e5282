/*
 * Runs the equipment forge screen. The player picks an item from a pop-up list, the screen shows
 * that item's current attributes, and three action rows show each action's cost and a checkbox
 * that skips the confirmation dialog. Actions go out as message 124 sub-commands through
 * ForgeRequests, and the single instance registered in the constructor handles every reply: it
 * fills in costs, rebuilds the result list and opens the accept/cancel panel. Attribute data for
 * the chosen item comes from a separate one-shot message 75 query in ReformPanel.loadItem, and the
 * item list comes from command 41. Inner classes reach each other only through the shared
 * contentPanel field.
 */
package app.forge.scene;

import game.effect.ScienceEffect;
import app.arena.ItemListPacket;
import app.ui.ButtonList;
import app.ui.FrameButton;
import app.ui.MenuButton;
import app.ui.listener.ViewListener;
import app.quest.BaseQuestScreen;
import game.ui.panel2.RechargeScreen;
import app.battle6.Fonts;
import app.battle6.PacketBuilder;
import app.battle6.TextLabel;
import app.data2.ColorUtil;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import game.tutorial.ArrowSprite;
import app.ui3.ListItem;
import game.state.GameState;
import app.ui2.CardPanel;
import app.ui2.DraggableWindow;
import app.ui.menu2.CharacterSlot;
import app.ui.menu2.ItemCard;
import app.ui.widget.CheckBox2;
import app.ui.widget.button.themed.TextButton;
import app.ui.frame.NinePatch;
import app.ui.frame.ProgressBar;
import ui.panel.GemLabel;
import app.item.attribute.EquipEffect;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import net.prinono.MessageHandler;
import app.game2.TimedBar;
import app.audio.SoundEffects;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import app.sprite.FrameSprite;
import app.sprite.ImageLayer;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;

import javax.graphics.Graphics;
import javax.graphics.Image;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Root sprite. It owns the content panel and the help-button column, forwards pointer events to
 * them, and reports itself as modal.
 */
public class ForgeScreen extends Sprite implements ViewListener
{
    private ForgeScreen2 owner;
    /**
     * Loaded once in the constructor and drawn at a fixed offset from the top-left corner.
     */
    private Image titleImage;
    /**
     * Shared by every inner class. Replies, buttons and the session panel all reach the selected
     * item, the lists and the action rows through this field.
     */
    private ForgeContentPanel contentPanel;
    /**
     * Column that holds only the help button.
     */
    private ButtonList controlPanel;
    
    /**
     * Text button that opens a draggable help window with fixed text.
     */
    private class HelpButton extends TextButton
    {
        public HelpButton()
        {
            setText("\u8bf4\u660e");
        }
        
        public void onClaim()
        {
            // Every action button here plays sound 4; only Cancel in the session panel plays 3.
            SoundEffects.playSound((byte) 4, 1);
            // The 400 by 240 window is pushed as its own screen above this one, so it takes input
            // until it is closed.
            GameMain.pushScreen(new DraggableWindow("\u4e00\u3001\u6dec\u70bc\u5c5e\u6027\u9879$1\u3001\u6bcf\u6b21\u6dec\u70bc\u90fd\u4f1a\u540c\u65f6\u5237\u65b0\u6240\u6709\u5c5e\u6027\u9879\u3002$2\u3001\u6b66\u5668\u7c7b\u88c5\u5907\u4e0a\u4e0d\u4f1a\u51fa\u73b0\u9632\u5fa1\u6027\u5c5e\u6027\uff0c\u9632\u5177\u4e0a\u4e5f\u4e0d\u4f1a\u51fa\u73b0\u653b\u51fb\u6027\u5c5e\u6027\u3002$3\u3001\u884c\u52a8\u7387\u7c7b\u52a0\u6210\u53ea\u53ef\u80fd\u51fa\u73b0\u5728\u811a\u90e8\u88c5\u5907\u4e0a\u3002$4\u3001\u53ef\u80fd\u51fa\u73b0\u591a\u9879\u4e00\u6837\u7684\u5c5e\u6027\u9879\u3002$\u4e8c\u3001\u6dec\u70bc\u5c5e\u6027\u503c$1\u3001\u5237\u65b0\u5c5e\u6027\u503c\u4f1a\u6839\u636e\u88c5\u5907\u7b49\u7ea7\u5f97\u5230\u76f8\u5e94\u5f3a\u5316\u3002$2\u3001\u4f7f\u7528\u5723\u5149\u4e4b\u77f3\u6dec\u70bc\u4f1a\u989d\u5916\u5f3a\u5316\u5c5e\u6027\u503c\u3002", 400, 240));
        }
    }
    
    // Message 124 sub-commands: 7 = costs, 8 = reform, 9 = quench, 10 = accept the quench result
    private class ForgeRequests implements MessageHandler
    {
        /**
         * Reads a sub-command byte and then a status byte. Status 0 means success; other statuses
         * show a message or open the recharge screen. The stream is closed on the normal path and
         * exceptions are only printed. The wait screen is hidden in every case, because that call
         * sits outside the try.
         */
        public void handle(ByteArrayInputStream stream)
        {
            try
            {
                ExtendedDataInput input = new ExtendedDataInput(stream);
                switch (input.readByte())
                {
                    case 7:
                        switch (input.readByte())
                        {
                            case 0:
                                // A success reply carries two ints in this order: reform cost,
                                // then quench cost. For example, 20 and 50 put 20 in the first
                                // row's gem and 50 in the second row's.
                                int reformCost = input.readInt();
                                int quenchCost = input.readInt();
                                contentPanel.functionPanel.setFunctionValues(reformCost, quenchCost);
                                break;
                            // Case 7 has no default branch, so an unknown status only hides the
                            // wait screen.
                            case 1:
                                Fonts.broadcastMessage("\u9053\u5177\u4e0d\u5b58\u5728", 2);
                                break;
                            case 2:
                                Fonts.broadcastMessage("\u53ea\u6709\u88c5\u5907\u53ef\u4ee5\u7cbe\u7cb9", 2);
                                break;
                        }
                        break;
                    case 8:
                        switch (input.readByte())
                        {
                            case 0:
                                // On success the player state is synced first, and then the result
                                // list is rebuilt from the rest of the reply.
                                GameState.sync();
                                ScrollPanel resultList = contentPanel.reformPanel.resultList;
                                resultList.clear();
                                // count is a signed byte, so at most 127 effects are read; a
                                // negative count adds nothing.
                                byte count = input.readByte();
                                for (int i = 0; i < count; ++i)
                                {
                                    EquipEffect effect = new EquipEffect();
                                    effect.read(input);
                                    // Each view is sized to the list width, which is 264 - 40 =
                                    // 224 with the sizes set in ReformPanel.
                                    resultList.addItem(effect.createView(resultList.getWidth()));
                                }
                                // The accept/cancel panel is pushed only after the list is filled.
                                // Its constructor hides the action rows until the panel is
                                // removed.
                                GameMain.pushScreen(new ForgeSessionPanel());
                                break;
                            case 1:
                                Fonts.broadcastMessage("\u9053\u5177\u4e0d\u5b58\u5728", 2);
                                break;
                            case 2:
                                Fonts.broadcastMessage("\u53ea\u6709\u88c5\u5907\u53ef\u4ee5\u6539\u9020", 2);
                                break;
                            case 3:
                                Fonts.broadcastMessage("\u8be5\u7269\u54c1\u4e0d\u53ef\u6539\u9020", 2);
                                break;
                            case 4:
                                // Status 4 opens the recharge screen with argument 1 instead of
                                // showing a message.
                                GameMain.pushScreen(new RechargeScreen(1));
                                break;
                            case 5:
                                Fonts.broadcastMessage("\u6539\u9020\u5931\u8d25", 2);
                                break;
                            default:
                                Fonts.broadcastMessage("\u672a\u77e5\u9519\u8bef", 2);
                        }
                        break;
                    case 9:
                        // Sub-command 9 replies are handled exactly like 8: the same sync, list
                        // rebuild and session panel. Only the texts for statuses 2, 3 and 5
                        // differ.
                        switch (input.readByte())
                        {
                            case 0:
                                GameState.sync();
                                ScrollPanel resultList = contentPanel.reformPanel.resultList;
                                resultList.clear();
                                byte count = input.readByte();
                                for (int i = 0; i < count; ++i)
                                {
                                    EquipEffect effect = new EquipEffect();
                                    effect.read(input);
                                    resultList.addItem(effect.createView(resultList.getWidth()));
                                }
                                GameMain.pushScreen(new ForgeSessionPanel());
                                break;
                            case 1:
                                Fonts.broadcastMessage("\u9053\u5177\u4e0d\u5b58\u5728", 2);
                                break;
                            case 2:
                                Fonts.broadcastMessage("\u53ea\u6709\u88c5\u5907\u53ef\u4ee5\u6dec\u70bc", 2);
                                break;
                            case 3:
                                Fonts.broadcastMessage("\u8be5\u7269\u54c1\u4e0d\u53ef\u6dec\u70bc", 2);
                                break;
                            case 4:
                                GameMain.pushScreen(new RechargeScreen(1));
                                break;
                            case 5:
                                Fonts.broadcastMessage("\u6dec\u70bc\u5931\u8d25", 2);
                                break;
                            default:
                                Fonts.broadcastMessage("\u672a\u77e5\u9519\u8bef", 2);
                        }
                        break;
                    case 10:
                        switch (input.readByte())
                        {
                            case 0:
                                // On success, the item still shown in the slot is reloaded. That
                                // starts a fresh message 75 query, so the source list is refreshed
                                // from the server.
                                CharacterStats item = (CharacterStats)contentPanel.listDialog.infoFrame.getItem();
                                // If the slot holds no item, nothing is reloaded.
                                if (item != null)
                                {
                                    contentPanel.reformPanel.loadItem(item);
                                }
                                break;
                            case 1:
                                Fonts.broadcastMessage("\u5723\u5149\u4e4b\u77f3\u4e0d\u8db3", 2);
                                break;
                            case 2:
                                Fonts.broadcastMessage("\u53ea\u6709\u88c5\u5907\u53ef\u4ee5\u6dec\u70bc", 2);
                                break;
                            case 3:
                                Fonts.broadcastMessage("\u8be5\u7269\u54c1\u4e0d\u53ef\u6dec\u70bc", 2);
                                break;
                            default:
                                Fonts.broadcastMessage("\u672a\u77e5\u9519\u8bef", 2);
                        }
                }
                input.close();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            Fonts.hideWaitScreen();
        }
        
        /**
         * Key under which this handler is registered. Replies of type 124 reach the instance
         * registered by the ForgeScreen constructor, not the short-lived instances used for
         * sending.
         */
        public String prepare()
        {
            return String.valueOf(124);
        }
        
        /**
         * Requests the two costs for the item by sending sub-command 7 with the item id; the reply
         * fills the first two action rows. The wait screen is shown before sending and hidden by
         * handle.
         */
        public void sendQuenchSlot(int itemId)
        {
            Fonts.showWaitScreen();
            try
            {
                PacketBuilder packet = new PacketBuilder();
                ExtendedDataOutput output = packet.getWriter();
                output.writeByte(7);
                output.writeInt(itemId);
                packet.send((byte) 124);
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        
        /**
         * Sends sub-command 8 with the item id. The first row's button and its confirmation dialog
         * use it.
         */
        public void sendReformItem(int itemId)
        {
            Fonts.showWaitScreen();
            try
            {
                PacketBuilder packet = new PacketBuilder();
                ExtendedDataOutput output = packet.getWriter();
                output.writeByte(8);
                output.writeInt(itemId);
                packet.send((byte) 124);
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        
        /**
         * Sends sub-command 9 with the item id and one mode byte. The second row sends mode 0 and
         * the third row sends mode 1.
         */
        public void sendQuenchItem(int itemId, int mode)
        {
            Fonts.showWaitScreen();
            try
            {
                PacketBuilder packet = new PacketBuilder();
                ExtendedDataOutput output = packet.getWriter();
                output.writeByte(9);
                output.writeInt(itemId);
                output.writeByte(mode);
                packet.send((byte) 124);
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        
        /**
         * Sends sub-command 10 with the item id. Only the Confirm button of the session panel
         * calls it.
         */
        public void sendSacredRefine(int itemId)
        {
            Fonts.showWaitScreen();
            try
            {
                PacketBuilder packet = new PacketBuilder();
                ExtendedDataOutput output = packet.getWriter();
                output.writeByte(10);
                output.writeInt(itemId);
                packet.send((byte) 124);
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the three work areas (item slot, attribute panels, action rows) inside a 904 by 320
     * rectangle.
     */
    private class ForgeContentPanel extends Sprite
    {
        private EquipSlotPanel listDialog;
        private ReformPanel reformPanel;
        private ForgeControlPanel functionPanel;

        public ForgeContentPanel()
        {
            setRect(posX, posY, 904, 320, alignment);
            listDialog = new EquipSlotPanel();
            reformPanel = new ReformPanel();
            functionPanel = new ForgeControlPanel();
        }

        /**
         * Only the first child containing the point receives the press. The item slot is tested
         * first, then the action rows, then the attribute panels.
         */
        public void press(int x, int y)
        {
            if (listDialog.isInside(x, y))
            {
                listDialog.press(x, y);
            } else if (functionPanel.isInside(x, y))
            {
                functionPanel.press(x, y);
            } else if (reformPanel.isInside(x, y))
            {
                reformPanel.press(x, y);
            }
        }

        public void draw(Graphics g)
        {
            // The slot hangs from the top-left corner, the attribute panels from the top-right,
            // and the action rows start 92 pixels below the top-left.
            listDialog.place(getLeft(), getTop(), 20);
            listDialog.draw(g);
            reformPanel.place(getRight(), getTop(), 24);
            reformPanel.draw(g);
            functionPanel.place(getLeft(), getTop() + 92, 20);
            functionPanel.draw(g);
        }

        /**
         * Releases go to every child, not just the one that was pressed, so each child can clear
         * its own pressed or focused state even when the pointer has left it.
         */
        public void release(int x, int y)
        {
            listDialog.release(x, y);
            functionPanel.release(x, y);
            reformPanel.release(x, y);
        }

        public void onReleased(int x, int y)
        {
            listDialog.onReleased(x, y);
            functionPanel.onReleased(x, y);
            reformPanel.onReleased(x, y);
        }

        /**
         * Three action rows. Each row has a button, a cost gem or hint label, a label and a
         * checkbox; when the box is checked, that row's button sends at once instead of opening an
         * ActionDialog.
         */
        private class ForgeControlPanel extends Sprite
        {
            /**
             * ForgeSessionPanel sets this to false while a result awaits a decision; draw then
             * paints nothing.
             */
            public boolean enabled = true;
            private FrameSprite frame;
            private ReformButton reformButton;
            private QuenchButton quenchButton;
            private SacredButton sacredButton;
            private GemLabel functionGem;
            private GemLabel reformGem;
            private TextLabel functionHint;
            private TextLabel remindLabel;
            private CheckBox2 reformCheck;
            private CheckBox2 quenchCheck;
            private CheckBox2 sacredCheck;
            /**
             * Reform cost from the last successful sub-command 7 reply. The first row passes it to
             * its confirmation dialog.
             */
            private int functionValue;
            /**
             * Quench cost from the same reply. The second row passes it to its confirmation
             * dialog.
             */
            private int reformValue;

            /**
             * First-row button. It asks for sub-command 8 on the item in the slot.
             */
            private class ReformButton extends MenuButton
            {
                private ScienceEffect effect = new ScienceEffect();

                public ReformButton()
                {
                }

                public Image createIcon()
                {
                    return loadImage("function_icon_reform.png", 5);
                }

                public void draw(Graphics g)
                {
                    // The effect is placed 32 pixels left of the button position and drawn before
                    // the button, so the button paints over it.
                    effect.place(getPosX() - 32, getPosY(), 3);
                    effect.draw(g);
                    super.draw(g);
                }

                /**
                 * Does nothing unless the source list has entries and the slot holds an item. If
                 * the box is unchecked, it opens a type 0 confirmation showing the reform cost; if
                 * checked, it sends the request immediately.
                 */
                public void onClaim()
                {
                    SoundEffects.playSound((byte) 4, 1);
                    // An item whose attribute reply listed nothing leaves the source list empty,
                    // and that blocks all three actions.
                    if (!contentPanel.reformPanel.sourceList.isEmpty())
                    {
                        CharacterStats item = (CharacterStats) contentPanel.listDialog.infoFrame.getItem();
                        if (item != null)
                        {
                            if (!reformCheck.isChecked())
                            {
                                // Passes functionValue, which holds the reform cost, and the
                                // item's getMp() value, which travels as the item id.
                                GameMain.pushScreen(new ActionDialog(0, functionValue, item.getMp()));
                            } else
                            {
                                (new ActionDialog()).sendReformRequest(item.getMp());
                            }
                        }
                    }
                }
            }

            /**
             * Second-row button. It uses the same guards as the first row but leads to sub-command
             * 9 with mode 0.
             */
            private class QuenchButton extends MenuButton
            {
                private ScienceEffect effect = new ScienceEffect();

                public QuenchButton()
                {
                }

                public Image createIcon()
                {
                    return loadImage("function_icon_quench.png", 5);
                }

                public void draw(Graphics g)
                {
                    effect.place(getPosX() - 32, getPosY(), 3);
                    effect.draw(g);
                    super.draw(g);
                }

                public void onClaim()
                {
                    SoundEffects.playSound((byte) 4, 1);
                    if (!contentPanel.reformPanel.sourceList.isEmpty())
                    {
                        CharacterStats item = (CharacterStats) contentPanel.listDialog.infoFrame.getItem();
                        if (item != null)
                        {
                            if (!quenchCheck.isChecked())
                            {
                                // Passes reformValue, which holds the quench cost from the
                                // sub-command 7 reply.
                                GameMain.pushScreen(new ActionDialog(1, reformValue, item.getMp()));
                            } else
                            {
                                (new ActionDialog()).sendQuenchRequest(item.getMp());
                            }
                        }
                    }
                }
            }

            /**
             * Third-row button. It leads to sub-command 9 with mode 1, and its confirmation shows
             * fixed text with no cost figure.
             */
            private class SacredButton extends MenuButton
            {
                private ScienceEffect effect = new ScienceEffect();

                public SacredButton()
                {
                }

                public Image createIcon()
                {
                    return loadImage("function_icon_quench.png", 5);
                }

                public void draw(Graphics g)
                {
                    effect.place(getPosX() - 32, getPosY(), 3);
                    effect.draw(g);
                    super.draw(g);
                }

                public void onClaim()
                {
                    SoundEffects.playSound((byte) 4, 1);
                    if (!contentPanel.reformPanel.sourceList.isEmpty())
                    {
                        CharacterStats item = (CharacterStats) contentPanel.listDialog.infoFrame.getItem();
                        if (item != null)
                        {
                            if (!sacredCheck.isChecked())
                            {
                                // Cost 0 is passed because the type 2 text ignores the cost
                                // argument.
                                GameMain.pushScreen(new ActionDialog(2, 0, item.getMp()));
                            } else
                            {
                                (new ActionDialog()).sendRefineRequest(item.getMp());
                            }
                        }
                    }
                }
            }

            /**
             * The panel is 280 by 240. One frame image, 72 pixels tall and as wide as the panel,
             * is reused as the background of all three rows.
             */
            public ForgeControlPanel()
            {
                setRect(posX, posY, 280, 240, alignment);
                frame = new FrameSprite(loadImage("frame3.png", 5), getWidth(), 72);
                reformButton = new ReformButton();
                quenchButton = new QuenchButton();
                sacredButton = new SacredButton();
                // Both gems show 0 until the first sub-command 7 reply arrives.
                functionGem = new GemLabel(0);
                reformGem = new GemLabel(0);
                // Stays empty until setFunctionValues sets its text, so the third row has no hint
                // before the costs are known.
                functionHint = new TextLabel(Fonts.fontSize20, "");
                functionHint.setBaseColor(16777215);
                remindLabel = new TextLabel(Fonts.fontSize18, "\u4e0d\u5728\u63d0\u9192");
                remindLabel.setBaseColor(12632256);
                // Each box is 28 by 28. Its checked state decides whether its row's button skips
                // the confirmation dialog.
                reformCheck = new CheckBox2(28, 28);
                quenchCheck = new CheckBox2(28, 28);
                sacredCheck = new CheckBox2(28, 28);
            }

            /**
             * Called on every successful sub-command 7 reply. It stores both costs for the
             * confirmation dialogs, shows them in the first two rows, and fills the third row's
             * hint.
             */
            public void setFunctionValues(int reformCost, int quenchCost)
            {
                functionValue = reformCost;
                reformValue = quenchCost;
                functionGem.setValue(reformCost);
                reformGem.setValue(quenchCost);
                functionHint.setText("\u4f7f\u7528\u3010\u5723\u5149\u4e4b\u77f3\u3011");
            }

            /**
             * A press only marks the button or box under the pointer; acting on it is left to
             * release. Buttons are tested before boxes, and the first hit wins.
             */
            public void press(int x, int y)
            {
                if (reformButton.isInside(x, y))
                {
                    reformButton.setSelected(true);
                } else if (quenchButton.isInside(x, y))
                {
                    quenchButton.setSelected(true);
                } else if (sacredButton.isInside(x, y))
                {
                    sacredButton.setSelected(true);
                } else if (reformCheck.isInside(x, y))
                {
                    reformCheck.setHighlighted(true);
                } else if (quenchCheck.isInside(x, y))
                {
                    quenchCheck.setHighlighted(true);
                } else if (sacredCheck.isInside(x, y))
                {
                    sacredCheck.setHighlighted(true);
                }
            }

            /**
             * The three rows are laid out by moving the same frame to the top, middle and bottom.
             * Each row's widgets are placed relative to where the frame was just drawn, so the
             * order of place and draw calls matters.
             */
            public void draw(Graphics g)
            {
                if (enabled)
                {
                    frame.place(getPosX(), getTop(), 17);
                    frame.draw(g);
                    reformButton.place(frame.getLeft() + 24, frame.getPosY(), 6);
                    reformButton.draw(g);
                    functionGem.place(reformButton.getRight() + 8, reformButton.getPosY() - 4, 36);
                    functionGem.draw(g);
                    // The same remindLabel is placed and drawn once per row, always 8 pixels to
                    // the right of that row's button.
                    remindLabel.place(reformButton.getRight() + 8, reformButton.getPosY() + 4, 20);
                    remindLabel.draw(g);
                    reformCheck.place(remindLabel.getRight() + 8, remindLabel.getPosY(), 6);
                    reformCheck.draw(g);
                    // The middle row's frame is placed at the panel's position rather than at an
                    // edge.
                    frame.place(getPosX(), getPosY(), 3);
                    frame.draw(g);
                    quenchButton.place(frame.getLeft() + 24, frame.getPosY(), 6);
                    quenchButton.draw(g);
                    reformGem.place(quenchButton.getRight() + 8, quenchButton.getPosY() - 4, 36);
                    reformGem.draw(g);
                    remindLabel.place(quenchButton.getRight() + 8, quenchButton.getPosY() + 4, 20);
                    remindLabel.draw(g);
                    quenchCheck.place(remindLabel.getRight() + 8, remindLabel.getPosY(), 6);
                    quenchCheck.draw(g);
                    // The bottom row's frame is anchored to the panel's bottom edge.
                    frame.place(getPosX(), getBottom(), 33);
                    frame.draw(g);
                    sacredButton.place(frame.getLeft() + 24, frame.getPosY(), 6);
                    sacredButton.draw(g);
                    functionHint.place(sacredButton.getRight() + 8, sacredButton.getPosY() - 4, 36);
                    functionHint.draw(g);
                    remindLabel.place(sacredButton.getRight() + 8, sacredButton.getPosY() + 4, 20);
                    remindLabel.draw(g);
                    sacredCheck.place(remindLabel.getRight() + 8, remindLabel.getPosY(), 6);
                    sacredCheck.draw(g);
                }
            }

            /**
             * A button fires only if it was selected by the press and the pointer is still inside
             * it. A checkbox toggles only if it was focused by the press and the release is inside
             * it. All pressed and focused states are then cleared, whatever was hit.
             */
            public void release(int x, int y)
            {
                if (reformButton.isEnabled() && reformButton.onNormalClick() && reformButton.isInside(x, y))
                {
                    reformButton.onClaim();
                } else if (quenchButton.isEnabled() && quenchButton.onNormalClick() && quenchButton.isInside(x, y))
                {
                    quenchButton.onClaim();
                } else if (sacredButton.isEnabled() && sacredButton.onNormalClick() && sacredButton.isInside(x, y))
                {
                    sacredButton.onClaim();
                } else if (reformCheck.isHighlighted() && reformCheck.isInside(x, y))
                {
                    reformCheck.setChecked(!reformCheck.isChecked());
                } else if (quenchCheck.isHighlighted() && quenchCheck.isInside(x, y))
                {
                    quenchCheck.setChecked(!quenchCheck.isChecked());
                } else if (sacredCheck.isHighlighted() && sacredCheck.isInside(x, y))
                {
                    sacredCheck.setChecked(!sacredCheck.isChecked());
                }
                reformButton.setSelected(false);
                quenchButton.setSelected(false);
                sacredButton.setSelected(false);
                reformCheck.setHighlighted(false);
                quenchCheck.setHighlighted(false);
                sacredCheck.setHighlighted(false);
            }
        }

        /**
         * Item slot with name and level labels. Tapping the slot opens the item list, and the
         * chosen item drives the rest of the screen.
         */
        private class EquipSlotPanel extends Sprite
        {
            /**
             * Framed slot that shows the hint label until an item is set.
             */
            private ForgeInfoFrame infoFrame = new ForgeInfoFrame(loadImage("word_title_equipment.png", 7));
            private ImageLayer divider;
            private TextLabel nameLabel;
            private TextLabel levelLabel;
            private ImageLayer background;

            public EquipSlotPanel()
            {
                TextLabel hintLabel = new TextLabel(Fonts.fontSize18, "\u70b9\u51fb");
                hintLabel.setBaseColor(12632256);
                infoFrame.setContent(hintLabel);
                divider = new ImageLayer(loadImage("line7.png", 5));
                nameLabel = new TextLabel(Fonts.fontSize18, "\u540d\u79f0\uff1a");
                nameLabel.setBaseColor(16777215);
                levelLabel = new TextLabel(Fonts.fontSize18, "\u88c5\u5907\u7b49\u7ea7\uff1a");
                levelLabel.setBaseColor(16777215);
                // The background is a 272 by 96 nine-patch. The panel takes the background's width
                // but a height of 80.
                background = new ImageLayer(new NinePatch(loadImage("strip3.png", 5), 272, 96).getImage());
                setRect(posX, posY, background.getWidth(), 80, alignment);
            }

            /**
             * Puts the item's card into the slot and rewrites both labels. The name colour comes
             * from ColorUtil using getSex() and getStar(), and the level label shows getBaseDef().
             * The item must not be null; the only caller checks this.
             */
            public void setItem(CharacterStats item)
            {
                infoFrame.setData(item);
                nameLabel.setText("\u540d\u79f0\uff1a\u00a4" + ColorUtil.getColorHex(item.getSex(), item.getStar()) + item.getText());
                levelLabel.setText("\u88c5\u5907\u7b49\u7ea7\uff1a" + item.getBaseDef());
            }

            /**
             * Only focuses the slot; the list opens on release.
             */
            public void press(int x, int y)
            {
                if (infoFrame.isInside(x, y))
                {
                    infoFrame.setFocused(true);
                }
            }

            public void onReleased(int x, int y)
            {
            }

            public void draw(Graphics g)
            {
                background.place(getPosX(), getPosY(), 3);
                background.draw(g);
                infoFrame.place(getLeft() + 16, getTop(), 20);
                infoFrame.draw(g);
                // The level label sits on the slot's bottom edge to its right, and the name label
                // sits 8 pixels above the level label.
                levelLabel.place(infoFrame.getRight() + 8, infoFrame.getBottom(), 36);
                levelLabel.draw(g);
                nameLabel.place(levelLabel.getLeft(), levelLabel.getTop() - 8, 36);
                nameLabel.draw(g);
                divider.place(getPosX(), infoFrame.getBottom() + 12, 17);
                divider.draw(g);
            }

            /**
             * Opens the list only when the press focused the slot and the release is still inside
             * it. Focus is cleared either way.
             */
            public void release(int x, int y)
            {
                if (infoFrame.isFocused() && infoFrame.isInside(x, y))
                {
                    // The dialog is anchored at the slot's own position.
                    ItemListDialog dialog = new ItemListDialog(infoFrame.getPosX(), infoFrame.getPosY(),
                            20);
                    dialog.openDialog();
                    // The listener is attached after openDialog has sent its request but before
                    // the dialog is pushed, so it is in place before any entry can be picked.
                    dialog.setResultListener(new ResultListener()
                    {
                        // Picking an item fills the slot, starts the message 75 attribute query
                        // and requests the costs. A null item changes nothing.
                        public void onSelect(CharacterStats item)
                        {
                            if (item != null)
                            {
                                listDialog.setItem(item);
                                contentPanel.reformPanel.loadItem(item);
                                (new ForgeRequests()).sendQuenchSlot(item.getMp());
                            }
                        }
                    });
                    GameMain.pushScreen(dialog);
                }
                infoFrame.setFocused(false);
            }
        }

        /**
         * The left box lists the item's current attributes and the right box lists the outcome of
         * the last reform or quench. Each box has its own timed scroll bar.
         */
        private class ReformPanel extends Sprite
        {
            private FrameSprite frame;
            private ImageLayer attrLayer;
            private ImageLayer valueTitleLayer;
            private ImageLayer resultTitleLayer;
            private ArrowSprite attrHolder;
            private ScrollPanel sourceList;
            private ScrollPanel resultList;
            private TimedBar sourceBar;
            private TimedBar resultBar;
            private TextLabel failText;
            private TextLabel noQuenchText;

            public ReformPanel()
            {
                setRect(posX, posY, 584, 328, alignment);
                // Each box frame is 264 wide and 328 - 32 = 296 tall.
                frame = new FrameSprite(loadImage("rect14.png", 5), 264, getHeight() - 32);
                ProgressBar progressBar = new ProgressBar(loadImage("rect9.png", 5), 160);
                attrLayer = new ImageLayer(progressBar.getImage());
                valueTitleLayer = new ImageLayer(loadImage("word_title_value.png", 7));
                resultTitleLayer = new ImageLayer(loadImage("word_title_result.png", 7));
                // Each list area is 224 by 248, which is 40 and 48 smaller than its frame.
                sourceList = new ScrollPanel(frame.getWidth() - 40, frame.getHeight() - 48);
                sourceList.setVGap(4);
                // The bar length is five sevenths of the list height: 248 * 5 / 7 = 177 with
                // integer division.
                sourceBar = new TimedBar(sourceList.getHeight() * 5 / 7);
                resultList = new ScrollPanel(frame.getWidth() - 40, frame.getHeight() - 48);
                resultList.setVGap(4);
                resultBar = new TimedBar(resultList.getHeight() * 5 / 7);
                attrHolder = new ArrowSprite();
            }

            /**
             * Clears both lists and both empty-item labels, registers a one-shot message 75
             * handler, then sends sub-command 1 with the item id. The handler is registered before
             * the send so that it is already listening when the reply arrives.
             */
            public void loadItem(CharacterStats item)
            {
                failText = null;
                noQuenchText = null;
                sourceList.clear();
                resultList.clear();
                GameMain.screenFont.registerHandler(new MessageHandler()
                {
                    public String prepare()
                    {
                        return String.valueOf(75);
                    }

                    public void handle(ByteArrayInputStream stream)
                    {
                        // The handler unregisters itself first, so only the first message 75 reply
                        // after loadItem is handled here.
                        GameMain.screenFont.unregisterHandler(prepare());
                        try
                        {
                            ExtendedDataInput input = new ExtendedDataInput(stream);
                            switch (input.readByte())
                            {
                                case 1:
                                    switch (input.readByte())
                                    {
                                        case 0:
                                            sourceList.clear();
                                            // CardPanel is built from the rest of the stream. Only
                                            // its pendingTriggers are used, and each one is cast
                                            // to EquipEffect.
                                            CardPanel panel = new CardPanel(input, 0);
                                            for (int i = 0; i < panel.pendingTriggers.size(); ++i)
                                            {
                                                EquipEffect effect = (EquipEffect) panel.pendingTriggers.elementAt(i);
                                                // Effects whose extra field is set are skipped and
                                                // never appear in the source list.
                                                if (effect.extra == null)
                                                {
                                                    sourceList.addItem(effect.createView(sourceList.getWidth()));
                                                }
                                            }
                                            // The two empty-item labels are created only when
                                            // there are no triggers at all. If every trigger was
                                            // skipped, the list is empty but no label shows.
                                            if (panel.pendingTriggers.isEmpty())
                                            {
                                                failText = new TextLabel(Fonts.fontSize18, "\u6ca1\u6709\u4efb\u4f55\u5c5e\u6027");
                                                failText.setBaseColor(12632256);
                                                noQuenchText = new TextLabel(Fonts.fontSize18, "\u4e0d\u53ef\u6dec\u70bc");
                                                noQuenchText.setBaseColor(12632256);
                                            }
                                            break;
                                        case 1:
                                            Fonts.broadcastMessage("\u7269\u54c1\u4fe1\u606f\u9519\u8bef", 2);
                                            break;
                                    }
                                    break;
                            }
                            input.close();
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        // Hides the wait screen whether or not the reply parsed.
                        Fonts.hideWaitScreen();
                    }
                });
                try
                {
                    PacketBuilder packet = new PacketBuilder();
                    ExtendedDataOutput output = packet.getWriter();
                    // Sends sub-command 1 followed by the item id, as message type 75.
                    output.writeByte(1);
                    output.writeInt(item.getMp());
                    packet.send((byte) 75);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            /**
             * Both lists receive every press and release, whichever box the pointer is over.
             */
            public void press(int x, int y)
            {
                sourceList.press(x, y);
                resultList.press(x, y);
            }

            public void release(int x, int y)
            {
                sourceList.release(x, y);
                resultList.release(x, y);
            }

            /**
             * A scroll bar is started only for a list that still reports scrolling after the
             * release.
             */
            public void onReleased(int x, int y)
            {
                sourceList.onReleased(x, y);
                if (sourceList.isScrolling())
                {
                    sourceBar.start();
                }
                resultList.onReleased(x, y);
                if (resultList.isScrolling())
                {
                    resultBar.start();
                }
            }

            public void draw(Graphics g)
            {
                // The left frame hangs from the panel's bottom-left corner, and its header strip
                // sits 2 pixels above the frame top.
                frame.place(getLeft(), getBottom(), 36);
                frame.draw(g);
                attrLayer.place(frame.getLeft(), frame.getTop() - 2, 36);
                attrLayer.draw(g);
                valueTitleLayer.place(attrLayer.getLeft() + 24, attrLayer.getPosY(), 6);
                valueTitleLayer.draw(g);
                sourceList.place(frame.getPosX(), frame.getPosY(), 3);
                sourceList.draw(g);
                if (!sourceList.isEmpty())
                {
                    sourceBar.place(sourceList.getRight() + 8, sourceList.getPosY(), 3);
                    // The bar is sized from the list's top, the top of the sprite returned by
                    // onNormalClick(), the content height, the visible height and the scroll
                    // offset.
                    sourceBar.adjust(sourceList.getTop(), sourceList.onNormalClick().getTop(), sourceList.getContentHeight(),
                            sourceList.getHeight(), sourceList.getScrollOffset());
                    sourceBar.draw(g);
                }
                if (failText != null)
                {
                    failText.place(frame.getPosX(), frame.getPosY(), 3);
                    failText.draw(g);
                }
                // The arrow holder is drawn twice between the boxes, 4 pixels above and 4 pixels
                // below the frame's centre line.
                attrHolder.place(getPosX(), frame.getPosY() - 4, 33);
                attrHolder.draw(g);
                attrHolder.place(getPosX(), frame.getPosY() + 4, 17);
                attrHolder.draw(g);
                // The same frame and header sprites are reused for the right box, now anchored at
                // the panel's bottom-right.
                frame.place(getRight(), getBottom(), 40);
                frame.draw(g);
                attrLayer.place(frame.getLeft(), frame.getTop() - 2, 36);
                attrLayer.draw(g);
                resultTitleLayer.place(attrLayer.getLeft() + 24, attrLayer.getPosY(), 6);
                resultTitleLayer.draw(g);
                resultList.place(frame.getPosX(), frame.getPosY(), 3);
                resultList.draw(g);
                if (!resultList.isEmpty())
                {
                    resultBar.place(resultList.getRight() + 8, resultList.getPosY(), 3);
                    resultBar.adjust(resultList.getTop(), resultList.onNormalClick().getTop(), resultList.getContentHeight(),
                            resultList.getHeight(), resultList.getScrollOffset());
                    resultBar.draw(g);
                }
                // noQuenchText appears only for an item with no triggers, always together with
                // failText in the left box.
                if (noQuenchText != null)
                {
                    noQuenchText.place(frame.getPosX(), frame.getPosY(), 3);
                    noQuenchText.draw(g);
                }
            }
        }
    }

    /**
     * List item that shows an item card inside a CharacterSlot. It adds an overlay image and a
     * placeholder sprite, and the placeholder is drawn only while no item data is set.
     */
    private class ForgeInfoFrame extends ListItem
    {
        protected ItemCard pagePanel;
        protected Sprite frameContent;
        /**
         * The slot supplies this frame's size, its highlight state and its selected item.
         */
        protected CharacterSlot frameSurface = new CharacterSlot();
        protected ImageLayer frameListener;

        public ForgeInfoFrame()
        {
            this(null);
        }

        /**
         * The frame's size is copied from the slot once, at construction.
         */
        public ForgeInfoFrame(Image image)
        {
            frameListener = new ImageLayer(image);
            setRect(posX, posY, frameSurface.getWidth(), frameSurface.getHeight(), alignment);
        }

        /**
         * Each call wraps the item in a new ItemCard. Once data is set, the placeholder is no
         * longer drawn.
         */
        public void setData(BaseStats item)
        {
            pagePanel = new ItemCard(item);
            frameSurface.setCard(pagePanel);
        }

        public void setContent(Sprite content)
        {
            frameContent = content;
        }

        public void draw(Graphics g)
        {
            frameSurface.place(getPosX(), getPosY(), 3);
            frameSurface.draw(g);
            if (frameListener != null)
            {
                // The overlay and the placeholder both shift by 1 pixel while the slot is
                // highlighted.
                if (frameSurface.isHighlighted())
                {
                    frameListener.place(frameSurface.getPosX() + 1, frameSurface.getTop() + 1, 3);
                } else
                {
                    frameListener.place(frameSurface.getPosX(), frameSurface.getTop(), 3);
                }
                frameListener.draw(g);
            }
            if (pagePanel == null && frameContent != null)
            {
                if (frameSurface.isHighlighted())
                {
                    frameContent.place(frameSurface.getPosX() + 1, frameSurface.getPosY() + 1, 3);
                } else
                {
                    frameContent.place(frameSurface.getPosX(), frameSurface.getPosY(), 3);
                }
                frameContent.draw(g);
            }
        }

        /**
         * Focus is stored as the slot's highlight, and isFocused reads the same flag.
         */
        public void setFocused(boolean focused)
        {
            frameSurface.setHighlighted(focused);
        }

        /**
         * Returns whatever the slot reports as selected; callers cast it to CharacterStats.
         */
        public BaseStats getItem()
        {
            return frameSurface.getSelectedItem();
        }

        public boolean isFocused()
        {
            return frameSurface.isHighlighted();
        }
    }

    /**
     * Callback that receives the item picked from the list.
     */
    private interface ResultListener
    {
        void onSelect(CharacterStats item);
    }

    /**
     * Pop-up screen that lists the player's items. A press outside the list closes it, and a
     * completed tap on an entry closes it and reports that entry's item.
     */
    private class ItemListDialog extends Component
    {
        private ResultListener resultListener;
        private ItemListView listView;

        public ItemListDialog(int x, int y, int anchor)
        {
            listView = new ItemListView(x, y, anchor);
        }

        /**
         * Registers the loader, sends command 41 and shows the wait screen. The loader later fills
         * the list and hides the wait screen.
         */
        public void openDialog()
        {
            GameMain.screenFont.registerHandler(new ItemListLoader());
            try
            {
                GameMain.screenFont.sendCommand((byte) 41);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            Fonts.showWaitScreen();
        }

        public void setResultListener(ResultListener listener)
        {
            resultListener = listener;
        }

        private void closeDialog()
        {
            GameMain.removeScreen(this);
        }

        /**
         * Any press outside the list view closes the dialog immediately.
         */
        public void press(int x, int y)
        {
            if (listView.isInside(x, y))
            {
                listView.press(x, y);
            } else if (!listView.isInside(x, y))
            {
                closeDialog();
            }
        }

        public void release(int x, int y)
        {
            listView.release(x, y);
        }

        public void onReleased(int x, int y)
        {
            listView.onReleased(x, y);
        }

        public void draw(Graphics g)
        {
            listView.draw(g);
        }

        private class ItemListView extends Sprite
        {
            /**
             * The frame is 280 by 320, anchored where the dialog was opened.
             */
            private FrameSprite frame = new FrameSprite(loadImage("rect3.png", 5), 280, 320);
            /**
             * The scroll list is 32 smaller each way, 248 by 288, and is centred in the frame when
             * drawn.
             */
            private ItemScrollList itemList = new ItemScrollList(frame.getWidth() - 32, frame.getHeight() - 32);

            public ItemListView(int x, int y, int anchor)
            {
                setRect(x, y, frame.getWidth(), frame.getHeight(), anchor);
            }

            public void press(int x, int y)
            {
                if (itemList.isInside(x, y))
                {
                    itemList.press(x, y);
                }
            }

            public void release(int x, int y)
            {
                itemList.release(x, y);
            }

            public void onReleased(int x, int y)
            {
                itemList.onReleased(x, y);
            }

            public void draw(Graphics g)
            {
                frame.place(getLeft(), getTop(), 20);
                frame.draw(g);
                itemList.place(frame.getPosX(), frame.getPosY(), 3);
                itemList.draw(g);
            }

            /**
             * Scroll list of ItemDetailPanel rows spaced 8 apart. Its bar is 24 shorter than the
             * list: 288 - 24 = 264.
             */
            private class ItemScrollList extends ScrollPanel
            {
                private ItemDetailPanel selectedEntry;
                private TimedBar scrollBar;

                public ItemScrollList(int width, int height)
                {
                    super(width, height);
                    super.setVGap(8);
                    scrollBar = new TimedBar(getHeight() - 24);
                }

                public void addItemEntry(CharacterStats item)
                {
                    super.addItem(new ItemDetailPanel(item));
                }

                /**
                 * After the list handles the press, the entry under the pointer is highlighted and
                 * remembered, but only if isScrolling() returns true at that point.
                 */
                public void press(int x, int y)
                {
                    super.press(x, y);
                    if (isScrolling())
                    {
                        ItemDetailPanel entry = (ItemDetailPanel) itemAt(x, y);
                        if (entry != null)
                        {
                            entry.setHighlighted(true);
                            selectedEntry = entry;
                        }
                    }
                }

                /**
                 * Dragging past the limit tested by isDragBeyond cancels the pending pick by
                 * clearing the highlight. The scroll bar starts if the list still reports
                 * scrolling.
                 */
                public void onReleased(int x, int y)
                {
                    super.onReleased(x, y);
                    if (isDragBeyond(y) && selectedEntry != null)
                    {
                        selectedEntry.setHighlighted(false);
                    }
                    if (isScrolling())
                    {
                        scrollBar.start();
                    }
                }

                public void draw(Graphics g)
                {
                    if (!isEmpty())
                    {
                        scrollBar.place(getRight(), getPosY(), 6);
                        scrollBar.adjust(getTop(), onNormalClick().getTop(), getContentHeight(), getHeight(),
                                getScrollOffset());
                        scrollBar.draw(g);
                    }
                    super.draw(g);
                }

                /**
                 * A pick completes only if the remembered entry is still highlighted and the
                 * release is inside it. The dialog is removed before the listener runs.
                 * selectedEntry itself is never cleared, but its highlight is, so the same entry
                 * cannot fire again without a new press.
                 */
                public void release(int x, int y)
                {
                    super.release(x, y);
                    if (selectedEntry != null)
                    {
                        if (selectedEntry.isHighlighted() && selectedEntry.isInside(x, y))
                        {
                            SoundEffects.playSound((byte) 4, 1);
                            closeDialog();
                            if (resultListener != null)
                            {
                                resultListener.onSelect(selectedEntry.getItem());
                            }
                        }
                        selectedEntry.setHighlighted(false);
                    }
                }
            }

            /**
             * Row that shows an item's card, coloured name and level. It is 160 wide and as tall
             * as its frame.
             */
            private class ItemDetailPanel extends ListItem
            {
                private ForgeInfoFrame infoFrame = new ForgeInfoFrame();
                private TextLabel nameLabel;
                private TextLabel levelLabel;
                /**
                 * The item that getItem hands back when this row is picked.
                 */
                private CharacterStats detailItem;

                public ItemDetailPanel(CharacterStats item)
                {
                    infoFrame.setData(item);
                    nameLabel = new TextLabel(Fonts.fontSize18, "\u540d\u79f0\uff1a\u00a4"
                            + ColorUtil.getColorHex(item.getSex(), item.getStar()) + item.getText());
                    nameLabel.setBaseColor(16777215);
                    levelLabel = new TextLabel(Fonts.fontSize18, "\u88c5\u5907\u7b49\u7ea7\uff1a"
                            + item.getBaseDef());
                    levelLabel.setBaseColor(16777215);
                    setRect(posX, posY, 160, infoFrame.getHeight(), alignment);
                    detailItem = item;
                }

                public CharacterStats getItem()
                {
                    return detailItem;
                }

                public void draw(Graphics g)
                {
                    // The frame shifts 1 pixel while the row is highlighted; the labels then
                    // follow the shifted frame.
                    if (isHighlighted())
                    {
                        infoFrame.place(getLeft() + 1, getPosY() + 1, 6);
                    } else
                    {
                        infoFrame.place(getLeft(), getPosY(), 6);
                    }
                    infoFrame.draw(g);
                    levelLabel.place(infoFrame.getRight() + 8, infoFrame.getBottom(), 36);
                    levelLabel.draw(g);
                    nameLabel.place(levelLabel.getLeft(), levelLabel.getTop() - 8, 36);
                    nameLabel.draw(g);
                }
            }
        }

        /**
         * Item-list packet handler. When getRight runs, it hides the wait screen and adds every
         * item from groups 0 and 1, group 0 first.
         */
        private class ItemListLoader extends ItemListPacket
        {
            protected void getRight()
            {
                Fonts.hideWaitScreen();
                Vector firstGroup = onIndexChanged(0);
                Vector secondGroup = onIndexChanged(1);
                for (int i = 0; i < firstGroup.size(); ++i)
                {
                    CharacterStats item = (CharacterStats) firstGroup.elementAt(i);
                    listView.itemList.addItemEntry(item);
                }
                for (int i = 0; i < secondGroup.size(); ++i)
                {
                    CharacterStats item = (CharacterStats) secondGroup.elementAt(i);
                    listView.itemList.addItemEntry(item);
                }
            }
        }
    }

    /**
     * Confirmation dialog for one forge action, centred on the screen; confirming sends the
     * request for its type. Instances made with no arguments are used only to reach the send
     * helpers.
     */
    private class ActionDialog extends BaseQuestScreen
    {
        /**
         * 0 is the first row, 1 the second and 2 the third. The type picks both the title text and
         * the request that getRight sends.
         */
        private int actionType;
        /**
         * Holds the item id passed as itemId; getRight sends it.
         */
        private int actionLevel;
        private String actionText;
        /**
         * Mode byte for sub-command 9: 0 for type 1 and 1 for type 2. For type 0 it stays at 0 and
         * is never sent.
         */
        private int actionFlag;

        public ActionDialog()
        {
        }

        public ActionDialog(int type, int cost, int itemId)
        {
            actionType = type;
            actionLevel = itemId;
            switch (type)
            {
                case 0:
                    // The cost value is concatenated into the title text. For example, a cost of
                    // 20 appears as the figure 20 between the fixed parts.
                    actionText = "\u6539\u9020\u6b66\u5668\u9700\u6d88\u8017" + "\u00a46666cc" + cost + "\u5b9d\u77f3" + '$'
                            + "\u00a4ffff00" + "\u6539\u9020\uff1a\u91cd\u7f6e\u6b66\u5668\u5c5e\u6027\u7684\u7c7b\u578b";
                    break;
                case 1:
                    actionText = "\u6dec\u70bc\u6b66\u5668\u9700\u6d88\u8017" + "\u00a46666cc" + cost + "\u5b9d\u77f3" + '$'
                            + "\u00a4ffff00" + "\u6dec\u70bc\uff1a\u91cd\u7f6e\u6b66\u5668\u5c5e\u6027\u7684\u6570\u503c";
                    actionFlag = 0;
                    break;
                case 2:
                    actionText = "\u6dec\u70bc\u6b66\u5668\u9700\u6d88\u80171\u4e2a" + "\u00a4A020F0" + "\u5723\u5149\u4e4b\u77f3" + '$'
                            + "\u00a4ffff00" + "\u6dec\u70bc\uff1a\u6709\u6781\u5927\u53ef\u80fd\u91cd\u7f6e\u51fa\u66f4\u9ad8\u7684\u6570\u503c";
                    actionFlag = 1;
            }
            // Centred on the canvas: on a 960 by 540 canvas the dialog is placed at 480, 270.
            super.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        }

        protected String getTitle()
        {
            return actionText;
        }

        /**
         * Checked-box path for the first row: sends sub-command 8 without showing a dialog.
         */
        public void sendReformRequest(int itemId)
        {
            (new ForgeRequests()).sendReformItem(itemId);
        }

        /**
         * Checked-box path for the second row: sub-command 9 with mode 0.
         */
        public void sendQuenchRequest(int itemId)
        {
            (new ForgeRequests()).sendQuenchItem(itemId, 0);
        }

        /**
         * Checked-box path for the third row: sub-command 9 with mode 1, the same request the type
         * 2 dialog sends.
         */
        public void sendRefineRequest(int itemId)
        {
            (new ForgeRequests()).sendQuenchItem(itemId, 1);
        }

        /**
         * Confirm path. The dialog removes itself first and then sends the request for its type;
         * sub-command 10 is never sent from here.
         */
        protected void getRight()
        {
            GameMain.removeScreen(this);
            switch (actionType)
            {
                case 0:
                    (new ForgeRequests()).sendReformItem(actionLevel);
                    break;
                case 1:
                    (new ForgeRequests()).sendQuenchItem(actionLevel, actionFlag);
                    break;
                case 2:
                    (new ForgeRequests()).sendQuenchItem(actionLevel, actionFlag);
            }
        }

        /**
         * Detaching also removes the dialog from the screen stack.
         */
        protected void onDetach()
        {
            GameMain.removeScreen(this);
        }
    }

    /**
     * Shown after a successful reform or quench. It lets the player accept the result with
     * sub-command 10 or drop it, and both attribute lists stay scrollable beneath it.
     */
    private class ForgeSessionPanel extends Component
    {
        private ConfirmDialog sessionFrame;

        /**
         * A 280 by 240 box holding the question text and the Confirm and Cancel buttons.
         */
        private class ConfirmDialog extends Sprite
        {
            private TextLabel messageLabel;
            private FrameButton confirmButton;
            private FrameButton cancelButton;

            private class ConfirmButton extends FrameButton
            {
                public Image loadIcon()
                {
                    return loadImage("word_confirm.png", 7);
                }

                /**
                 * Removes the session panel, then sends sub-command 10 for the item still in the
                 * slot. Nothing is sent if the slot is empty.
                 */
                public void onClaim()
                {
                    SoundEffects.playSound((byte) 4, 1);
                    GameMain.removeScreen(ForgeSessionPanel.this);
                    CharacterStats item = (CharacterStats) contentPanel.listDialog.infoFrame.getItem();
                    if (item != null)
                    {
                        (new ForgeRequests()).sendSacredRefine(item.getMp());
                    }
                }
            }

            private class CancelButton extends FrameButton
            {
                public Image loadIcon()
                {
                    return loadImage("word_cancel.png", 7);
                }

                /**
                 * Cancel only closes the panel; no request is sent.
                 */
                public void onClaim()
                {
                    SoundEffects.playSound((byte) 3, 1);
                    GameMain.removeScreen(ForgeSessionPanel.this);
                }
            }

            public ConfirmDialog()
            {
                setRect(posX, posY, 280, 240, alignment);
                // The message is wrapped to the box width minus 40, which is 240 pixels.
                messageLabel = new TextLabel(Fonts.fontSize20, "\u662f\u5426\u63a5\u53d7\u672c\u6b21\u6dec\u70bc\u7684\u7ed3\u679c\uff1f$\u00a4ffff00\u5c0f\u8d34\u58eb\uff1a\u9000\u51fa\u754c\u9762\u540c\u6837\u89c6\u4e3a\u53d6\u6d88\u672c\u6b21\u6dec\u70bc",
                        getWidth() - 40, 4);
                messageLabel.setBaseColor(16777215);
                confirmButton = new ConfirmButton();
                cancelButton = new CancelButton();
            }

            public void press(int x, int y)
            {
                if (confirmButton.isInside(x, y))
                {
                    confirmButton.setSelected(true);
                } else if (cancelButton.isInside(x, y))
                {
                    cancelButton.setSelected(true);
                }
            }

            /**
             * A release inside a button fires it wherever the press started, because the selected
             * state is not checked here. Both selections are then cleared.
             */
            public void release(int x, int y)
            {
                if (confirmButton.isEnabled() && confirmButton.isInside(x, y))
                {
                    confirmButton.onClaim();
                } else if (cancelButton.isEnabled() && cancelButton.isInside(x, y))
                {
                    cancelButton.onClaim();
                }
                confirmButton.setSelected(false);
                cancelButton.setSelected(false);
            }

            public void draw(Graphics g)
            {
                messageLabel.place(getPosX(), getTop() + 24, 17);
                messageLabel.draw(g);
                // Both buttons sit 32 pixels above the bottom edge and 24 pixels in from their
                // sides.
                confirmButton.place(getLeft() + 24, getBottom() - 32, 36);
                confirmButton.draw(g);
                cancelButton.place(getRight() - 24, getBottom() - 32, 40);
                cancelButton.draw(g);
            }
        }

        /**
         * A new panel is built each time a reform or quench succeeds.
         */
        public ForgeSessionPanel()
        {
            sessionFrame = new ConfirmDialog();
            // Paired with onRemoved. The rows come back only when this panel is disposed.
            contentPanel.functionPanel.enabled = false;
        }

        /**
         * Restores the action rows that the constructor hid.
         */
        public void onRemoved()
        {
            contentPanel.functionPanel.enabled = true;
        }

        /**
         * Presses reach the dialog and both attribute lists, so the lists can be scrolled while
         * the decision is pending.
         */
        public void press(int x, int y)
        {
            sessionFrame.press(x, y);
            contentPanel.reformPanel.sourceList.press(x, y);
            contentPanel.reformPanel.resultList.press(x, y);
        }

        public void release(int x, int y)
        {
            sessionFrame.release(x, y);
            contentPanel.reformPanel.sourceList.release(x, y);
            contentPanel.reformPanel.resultList.release(x, y);
        }

        public void onReleased(int x, int y)
        {
            contentPanel.reformPanel.sourceList.onReleased(x, y);
            contentPanel.reformPanel.resultList.onReleased(x, y);
        }

        /**
         * Drawn at the top-left of the hidden action rows, using the outer screen's alignment.
         */
        public void draw(Graphics g)
        {
            int left = contentPanel.functionPanel.getLeft();
            int top = contentPanel.functionPanel.getTop();
            sessionFrame.place(left, top, ForgeScreen.this.alignment);
            sessionFrame.draw(g);
        }
    }

    /**
     * Builds every panel and registers the single ForgeRequests instance that handles message 124
     * replies. contentPanel exists before the handler is registered, and handle relies on it.
     */
    public ForgeScreen(ForgeScreen2 parent, int x, int y, int width, int height, int anchor)
    {
        setRect(x, y, width, height, anchor);
        owner = parent;
        titleImage = loadImage("screen_title_quench_larger.png", 5);
        contentPanel = new ForgeContentPanel();
        controlPanel = new ButtonList();
        controlPanel.add(new HelpButton());
        GameMain.screenFont.registerHandler(new ForgeRequests());
    }

    /**
     * A press goes to the content panel when it is inside it, and otherwise to the help column.
     */
    public void press(int x, int y)
    {
        if (contentPanel.isInside(x, y))
        {
            contentPanel.press(x, y);
        } else if (controlPanel.isInside(x, y))
        {
            controlPanel.press(x, y);
        }
    }

    /**
     * Release and onReleased go to both children regardless of where the press landed, so each
     * child can reset its own state.
     */
    public void release(int x, int y)
    {
        contentPanel.release(x, y);
        controlPanel.release(x, y);
    }

    public void onReleased(int x, int y)
    {
        contentPanel.onReleased(x, y);
        controlPanel.onReleased(x, y);
    }

    public boolean isModal()
    {
        return true;
    }

    /**
     * The title image is drawn at 128, 54 from the top-left corner. The content panel starts 116
     * below the top, and the help column hangs 16 in from the right edge and 96 down.
     */
    public void draw(Graphics g)
    {
        g.drawImageAligned(titleImage, getLeft() + 128, getTop() + 54, 3);
        contentPanel.place(getPosX(), getTop() + 116, 17);
        contentPanel.draw(g);
        controlPanel.place(getRight() - 16, getTop() + 96, 40);
        controlPanel.draw(g);
    }
}
