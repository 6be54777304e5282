/*
 * Shows the guild depot: a left-hand bar of six category tabs, a paged list of item cards, a
 * scroll stepper and a button bar, all drawn and fed touch input by GuildDepotScreen. A DepotData
 * object asks the server for the depot contents as soon as it is built, and its reply handler
 * parses the items into six lists and hands them to applyData, which sorts them and refreshes the
 * tabs and list. Multi-select mode shares a SlotPool in the selection field; Withdraw sends one
 * request per selected card, and WithdrawHandler counts the replies before reporting once. Each
 * outcome that changes the depot calls reload, which builds a fresh DepotData, and draw polls its
 * loaded flag to set dataReady.
 */
package app.guild;

import app.ui.listener3.Callback;
import app.ui.listener3.Clickable;
import app.ui.listener3.ViewControl;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import game.ui.panel2.ShopDialog;
import app.ui.listener.Refreshable;
import app.ui.listener.ViewListener;
import app.ui.ButtonList;
import app.ui.LabelButton;
import app.ui.dialog.card.LevelCard;
import app.battle6.Fonts;
import app.battle6.SlotPool;
import app.ui.menu2.PagedList;
import app.ui.menu2.Stepper;
import app.ui.widget.button.themed.TextButton;
import app.audio.SoundEffects;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.game4.GameMain;
import net.prinono.MessageHandler;
import app.sprite.ListSprite;
import app.sprite.Sprite;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class GuildDepotScreen extends Sprite
    implements ViewListener
{
    /**
     * Vertical bar holding the six CategoryTab buttons; selectedTab remembers which tab is
     * highlighted so a second tap on it does nothing.
     */
    private class CategoryBar extends ListSprite
    {
        private CategoryTab selectedTab;

        public CategoryBar(int x, int y, int width, int height, int anchor)
        {
            super(x, y, width, height, anchor);
            // Six labels, one per tab, in the same order as the itemLists indexes 0 to 5 that the
            // tabs are given below.
            String labels[] = {
                "\u6B66\u5668", "\u9632\u5177", "\u6D88\u8017\u54C1", "\u6750\u6599", "\u7279\u6B8A", "\u5168\u90E8"
            };
            Font font = Font.createFont(0, 1, 22);
            draw(new CategoryTab(font, labels[0], 0));
            draw(new CategoryTab(font, labels[1], 1));
            draw(new CategoryTab(font, labels[2], 2));
            draw(new CategoryTab(font, labels[3], 3));
            draw(new CategoryTab(font, labels[4], 4));
            draw(new CategoryTab(font, labels[5], 5));
        }

        /**
         * Tabs 0 to 4 show the size of their own list with a second value of 0; the last tab shows
         * the total item count against the depot capacity.
         */
        public void updateCounts(DepotData data)
        {
            ((CategoryTab)getItem(0)).setCount(data.itemLists[0].size(), 0);
            ((CategoryTab)getItem(1)).setCount(data.itemLists[1].size(), 0);
            ((CategoryTab)getItem(2)).setCount(data.itemLists[2].size(), 0);
            ((CategoryTab)getItem(3)).setCount(data.itemLists[3].size(), 0);
            ((CategoryTab)getItem(4)).setCount(data.itemLists[4].size(), 0);
            ((CategoryTab)getItem(5)).setCount(data.itemCount, data.capacity);
        }

        @Override
        public void press(int x, int y)
        {
            super.press(x, y);
            // The pressed look is set only while isScrolling() holds, on the tab that setCount(x,
            // y) returns for the touch point.
            if(isScrolling())
            {
                CategoryTab tab = (CategoryTab)setCount(x, y);
                if(tab != null)
                    tab.setPressed(true);
            }
        }

        @Override
        public void release(int x, int y)
        {
            super.release(x, y);
            // A tab is switched only when setHGap(y) is false, and only if it is enabled and
            // differs from the current one; the old tab loses both its pressed and highlighted
            // state first.
            if(!setHGap(y))
            {
                CategoryTab tab = (CategoryTab)setCount(x, y);
                if(tab != null && tab.isEnabled() && selectedTab != tab)
                {
                    if(selectedTab != null)
                    {
                        selectedTab.setPressed(false);
                        selectedTab.setHighlighted(false);
                    }
                    tab.setHighlighted(true);
                    selectedTab = tab;
                    selectedTab.activate();
                }
            }
            // After any release, every tab returned by clear() is unpressed, so no tab stays drawn
            // as pressed whichever branch ran above.
            Vector tabs = clear();
            int count = tabs.size();
            for(int i = 0; i < count; i++)
            {
                CategoryTab each = (CategoryTab)tabs.elementAt(i);
                each.setPressed(false);
            }

        }

        @Override
        public void onReleased(int x, int y)
        {
            super.onReleased(x, y);
            if(setHGap(y) && selectedTab != null)
                selectedTab.setPressed(false);
        }

        /**
         * Called after each load; the first time it picks the head tab (index 0), and every time
         * it reactivates the selected tab so the card list is rebuilt from the newly loaded data.
         */
        public void showSelectedTab()
        {
            if(selectedTab == null)
            {
                selectedTab = (CategoryTab)getHeadItem();
                selectedTab.setHighlighted(true);
            }
            selectedTab.activate();
        }
    }

    /**
     * Tab whose categoryIndex picks the matching list in the current depotData.
     */
    private class CategoryTab extends LabelButton
    {
        private int categoryIndex;

        public void activate()
        {
            // Multi-select is left first so the SlotPool does not keep the cards that are about to
            // be cleared from the list.
            if(selectButton != null)
                selectButton.exitMultiSelect();
            itemList.clearItems();
            // Reads the current depotData, so after reload the tab shows the new lists; each
            // BaseStats gets its own LevelCard bound to it.
            Vector items = depotData.itemLists[categoryIndex];
            Vector cards = new Vector();
            for(int i = 0; i < items.size(); i++)
            {
                BaseStats baseStats = (BaseStats)items.elementAt(i);
                LevelCard levelCard = new LevelCard();
                levelCard.bind(baseStats);
                cards.addElement(levelCard);
            }

            itemList.setItems(cards);
        }

        public CategoryTab(Font font, String label, int index)
        {
            super(font, label);
            categoryIndex = index;
        }
    }

    /**
     * Paged card list, 680 by 328, placed to the right of the category bar.
     */
    public class ItemList extends PagedList
    {
        @Override
        protected void drawBackground(Clickable clickable)
        {
            // In multi-select a tap toggles the card: a card that reports isReady is deselected,
            // any other is selected, and the withdraw caption is updated to the new selected
            // count.
            if(selection != null)
            {
                if(clickable.isReady())
                    selection.deselect(clickable);
                else
                    selection.select(clickable);
                withdrawButton.updateCaption(selection.getSelected().size());
            } else
            {
                // Outside multi-select a tap opens a GuildBuildingPanel for the tapped item at
                // this screen's position, with a callback that reloads the depot.
                GuildBuildingPanel panel = new GuildBuildingPanel(player.getCount(), clickable.getSelectedItem(), GuildDepotScreen.this.getPosX(), GuildDepotScreen.this.getPosY(), 3);
                panel.setListener(new RefreshCallback());
                GameMain.pushScreen(panel);
            }
        }

        public ItemList(int x, int y, int anchor)
        {
            super(x, y, 680, 328, anchor);
        }
    }

    private class ExpandButton extends TextButton
    {
        @Override
        public void onClaim()
        {
            SoundEffects.playSound((byte)4, 1);
            // Expansion is offered only while capacity is below 100; at 100 or more a message is
            // broadcast instead of opening the shop dialog.
            if(depotData.capacity < 100)
            {
                ShopDialog shopDialog = new ShopDialog(5);
                // Confirming in the shop dialog reloads the depot so the new capacity and counts
                // are shown.
                shopDialog.setListener(new ExpandConfirmCallback());
                GameMain.pushScreen(shopDialog);
            } else
            {
                Fonts.broadcastMessage("\u94F6\u884C\u6700\u5927\u5BB9\u91CF\u5DF2\u8FBE\u4E0A\u9650\uFF01", 2);
            }
        }

        public ExpandButton()
        {
            setText("\u6269\u5C55\u5BB9\u91CF");
        }
    }

    private class ExpandConfirmCallback
        implements Callback
    {
        @Override
        public void onAction()
        {
            reload();
        }
    }

    private class RefreshCallback
        implements Callback
    {
        @Override
        public void onAction()
        {
            reload();
        }
    }

    /**
     * Stepper that pages the item list; with no list it reports page 0 of 1 and ignores steps.
     */
    private class ScrollHelper extends Stepper
    {
        private PagedList list;

        @Override
        protected void onDecrement()
        {
            if(list != null)
                list.previousPage();
        }

        @Override
        protected void onIncrement()
        {
            if(list != null)
                list.nextPage();
        }

        @Override
        protected int getCurrentIndex()
        {
            return list != null ? list.getPageIndex() : 0;
        }

        @Override
        protected int getTotal()
        {
            return list != null ? list.getPageCount() : 1;
        }

        public ScrollHelper(PagedList pagedList)
        {
            super(200);
            list = pagedList;
        }
    }

    private class SelectModeButton extends TextButton
    {
        @Override
        public void onClaim()
        {
            SoundEffects.playSound((byte)4, 1);
            // The mode follows the selection field: null means single mode, so the tap enters
            // multi-select, otherwise it leaves it.
            if(selection == null)
                enterMultiSelect();
            else
                exitMultiSelect();
        }

        public void enterMultiSelect()
        {
            if(selection == null)
            {
                // A new SlotPool is filled with every card now in the list, which lets those cards
                // be selected.
                selection = new SlotPool();
                for(int i = 0; i < itemList.getItemCount(); i++)
                    selection.add((LevelCard)itemList.getItem(i));

                setText("\u53D6\u6D88\u591A\u9009");
                // Adding Withdraw and then removing index 0 turns the bar from Expand, Select into
                // Select, Withdraw, because the constructor adds the Expand button first.
                buttonBar.add(withdrawButton);
                buttonBar.removeAt(0);
                // The withdraw reply handler is registered only while multi-select is active.
                GameMain.screenFont.registerHandler(withdrawHandler);
            }
        }

        public void exitMultiSelect()
        {
            if(selection != null)
            {
                setText("\u591A\u9009");
                // Caption reset to its plain form before the button is hidden, so it shows no
                // stale count next time.
                withdrawButton.updateCaption(0);
                buttonBar.remove(withdrawButton);
                for(int i = 0; i < itemList.getItemCount(); i++)
                    selection.remove((LevelCard)itemList.getItem(i));

                selection = null;
                // A new Expand button goes back to index 0, restoring the Expand, Select order;
                // the withdraw handler is unregistered under the key its prepare() returns.
                buttonBar.insert(new ExpandButton(), 0);
                expandButton = null;
                GameMain.screenFont.unregisterHandler(withdrawHandler.prepare());
            }
        }

        public SelectModeButton()
        {
            // At construction selection is still null, so the first caption is used; the shared
            // WithdrawHandler is created here, before any withdraw can be sent.
            setText(selection == null ? "\u591A\u9009" : "\u5355\u9009");
            withdrawHandler = new WithdrawHandler();
        }
    }

    private class WithdrawButton extends TextButton
    {
        /**
         * Zero or a negative count shows the plain caption; a count of 3 shows the same caption
         * followed by (3).
         */
        public void updateCaption(int count)
        {
            if(count <= 0)
                setText("\u63D0\u53D6");
            else
                setText((new StringBuilder()).append("\u63D0\u53D6(").append(count).append(")").toString());
        }

        @Override
        public void onClaim()
        {
            SoundEffects.playSound((byte)4, 1);
            // Nothing is sent unless multi-select is active and at least one card is selected.
            if(withdrawHandler != null && selection != null)
            {
                Vector<ViewControl> items = selection.getSelected();
                if(items.size() > 0)
                {
                    Fonts.showWaitScreen();
                    // The batch size is set, and firstError cleared, before any request goes out,
                    // so every reply is counted against this batch.
                    withdrawHandler.setRemaining(items.size());
                    // one withdraw request per selected item
                    for(int i = 0; i < items.size(); i++)
                    {
                        LevelCard card = (LevelCard)items.elementAt(i);
                        try
                        {
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            ExtendedDataOutput out = new ExtendedDataOutput(stream);
                            // Each request carries the value 15, the player's getCount() and the
                            // card item's getMp(), and is sent with command byte -75.
                            out.writeByte(15);
                            out.writeInt(player.getCount());
                            out.writeInt(card.getSelectedItem().getMp());
                            byte bytes[] = stream.toByteArray();
                            stream.close();
                            out.close();
                            GameMain.screenFont.sendCommandWithData((byte)-75, bytes);
                        }
                        catch(Exception exception)
                        {
                            exception.printStackTrace();
                        }
                    }

                }
            }
        }

        public WithdrawButton()
        {
            setText("\u63D0\u53D6");
        }
    }

    /**
     * Receives withdraw replies and reports the whole batch once, when the last reply arrives.
     */
    private class WithdrawHandler
        implements MessageHandler
    {
        private int remaining;

        /**
         * This holds the first error status seen in the current batch, or 0 if none.
         */
        private byte firstError;

        @Override
        public String prepare()
        {
            // Returns the same value as DepotLoadHandler.prepare().
            return String.valueOf(181);
        }

        public void setRemaining(int count)
        {
            remaining = count;
            firstError = 0;
        }

        @Override
        public void handle(ByteArrayInputStream input)
        {
            try
            {
                ExtendedDataInput in = new ExtendedDataInput(input);
                // The first byte of each reply is read and discarded; the second is the status.
                in.readByte();
                byte status = in.readByte();
                // Every reply counts down the batch. Replies before the last one only note the
                // first error status; the last reply ends the batch with that status, if any.
                remaining--;
                // Worked case: three items with replies 0, 6, 0 leave remaining at 2, 1, 0;
                // firstError becomes 6 on the second reply, so the last reply is handled as status
                // 6.
                if(status != 0 && firstError == 0)
                    firstError = status;
                if(remaining > 0)
                {
                    in.close();
                    return;
                }
                if(firstError != 0)
                    status = firstError;
                switch(status)
                {
                // Success hides the wait screen, plays a sound, leaves multi-select and reloads
                // before the success message.
                case 0:
                    if(remaining <= 0)
                    {
                        Fonts.hideWaitScreen();
                        SoundEffects.playSound((byte)6, 1);
                        selectButton.exitMultiSelect();
                        reload();
                        Fonts.broadcastMessage("\u63D0\u53D6\u6210\u529F", 2);
                    }
                    break;

                case 1:
                    // An error status in the batch ends it once the last reply arrives: waiting is
                    // hidden, multi-select is left and the data reloads. No reply for other items
                    // is still pending by then.
                    Fonts.hideWaitScreen();
                    // exitMultiSelect runs before reload, so the withdraw handler is unregistered
                    // before the new DepotData registers its load handler.
                    selectButton.exitMultiSelect();
                    reload();
                    Fonts.broadcastMessage("\u6CA1\u6709\u516C\u4F1A\u5EFA\u7B51", 2);
                    break;

                case 2:
                    Fonts.hideWaitScreen();
                    selectButton.exitMultiSelect();
                    reload();
                    Fonts.broadcastMessage("\u5EFA\u7B51\u7269\u6CA1\u6709\u8BE5\u529F\u80FD", 2);
                    break;

                case 3:
                    Fonts.hideWaitScreen();
                    selectButton.exitMultiSelect();
                    reload();
                    Fonts.broadcastMessage("\u4E0D\u662F\u81EA\u5DF1\u516C\u4F1A\u7684\u5EFA\u7B51", 2);
                    break;

                case 4:
                    Fonts.hideWaitScreen();
                    selectButton.exitMultiSelect();
                    reload();
                    Fonts.broadcastMessage("\u60A8\u8FD8\u6CA1\u6709\u516C\u4F1A", 2);
                    break;

                case 5:
                    Fonts.hideWaitScreen();
                    selectButton.exitMultiSelect();
                    reload();
                    Fonts.broadcastMessage("\u9053\u5177\u952E\u503C\u9519\u8BEF", 2);
                    break;

                case 6:
                    Fonts.hideWaitScreen();
                    selectButton.exitMultiSelect();
                    reload();
                    Fonts.broadcastMessage("\u80CC\u5305\u5DF2\u6EE1", 2);
                    break;

                case 7:
                    Fonts.hideWaitScreen();
                    selectButton.exitMultiSelect();
                    reload();
                    Fonts.broadcastMessage("\u53D6\u51FA\u7269\u54C1\u5931\u8D25", 2);
                    break;

                case 8:
                    Fonts.hideWaitScreen();
                    selectButton.exitMultiSelect();
                    reload();
                    Fonts.broadcastMessage("\u60A8\u7684\u6743\u9650\u4E0D\u8DB3", 2);
                    break;

                // Any status not listed gets the same cleanup with a generic failure message.
                default:
                    Fonts.hideWaitScreen();
                    selectButton.exitMultiSelect();
                    reload();
                    Fonts.broadcastMessage("\u53D6\u51FA\u7269\u54C1\u53D1\u751F\u672A\u77E5\u9519\u8BEF", 2);
                    break;
                }
                in.close();
            }
            catch(Exception exception)
            {
                // A parse error in a reply still hides the wait screen, leaves multi-select and
                // reloads, so the screen is not stuck waiting.
                exception.printStackTrace();
                Fonts.hideWaitScreen();
                selectButton.exitMultiSelect();
                reload();
            }
        }
    }

    /**
     * Holds one load of depot contents; building it sends the request at once, and its handler
     * fills the fields and itemLists.
     */
    private class DepotData
    {
        private class DepotLoadHandler
            implements MessageHandler
        {
            @Override
            public String prepare()
            {
                return String.valueOf(181);
            }

            @Override
            public void handle(ByteArrayInputStream input)
            {
                // The handler unregisters itself and hides the wait screen before parsing,
                // whatever the status.
                GameMain.screenFont.unregisterHandler(prepare());
                Fonts.hideWaitScreen();
                try
                {
                    ExtendedDataInput in = new ExtendedDataInput(input);
                    in.readByte();
                    byte status = in.readByte();
                    switch(status)
                    {
                    case 0:
                        depotLevel = in.readInt();
                        // Capacity and item count are read as unsigned bytes, so each lies in 0 to
                        // 255; a raw byte of -56 gives 200.
                        capacity = in.readByte() & 0xff;
                        itemCount = in.readByte() & 0xff;
                        for(int i = 0; i < itemCount; i++)
                        {
                            // Fields of each item record are read in this fixed order; reading one
                            // out of order would shift every later field and item.
                            int hp = in.readByte() & 0xff;
                            int iconId = in.readInt();
                            String text = in.readUTF();
                            String name = in.readUTF();
                            byte type = in.readByte();
                            int sex = in.readByte() & 0xff;
                            int mp = in.readInt();
                            int maxHp = in.readByte() & 0xff;
                            int maxSp = in.readInt();
                            byte star = in.readByte();
                            byte sp = in.readByte();
                            short maxExp = in.readShort();
                            int baseAtk = in.readByte() & 0xff;
                            byte baseDef = in.readByte();
                            String description = in.readUTF();
                            byte element = in.readByte();
                            BaseStats item;
                            // file the item under its category; every item also goes into the last list
                            switch(type)
                            {
                            case 1:
                            case 2:
                            case 33:
                                item = new BaseStats();
                                itemLists[2].addElement(item);
                                break;

                            case 3:
                            case 9:
                                item = new BaseStats();
                                itemLists[3].addElement(item);
                                break;

                            case 7:
                                {
                                    // Type 7 records carry extra fields after the common ones,
                                    // which must be read here before the next item begins.
                                    item = new CharacterStats();
                                    CharacterStats equipment = (CharacterStats)item;
                                    equipment.setIceResist(in.readByte());
                                    equipment.setStars(in.readByte());
                                    equipment.setMoveSpeed(in.readShort());
                                    equipment.setAttackSpeed(in.readShort());
                                    equipment.setHitRate(in.readShort());
                                    equipment.setDodgeRate(in.readShort());
                                    equipment.setMinAttack(in.readShort());
                                    equipment.setMaxAttack(in.readShort());
                                    equipment.setDefense(in.readShort());
                                    equipment.setAccuracy(in.readShort());
                                    equipment.setEvasion(in.readShort());
                                    equipment.setCritRate(in.readShort());
                                    equipment.setCritDamage(in.readShort());
                                    equipment.setSpeed(in.readShort());
                                    equipment.setLuck(in.readShort());
                                    equipment.setResistance(in.readShort());
                                    equipment.setFireResist(in.readByte());
                                    equipment.setMagicAttack(in.readShort());
                                    equipment.setMagicDefense(in.readShort());
                                    equipment.setShieldRate(in.readByte());
                                    // A shield rate of 1 to 9 files the equipment under list 0 and
                                    // 10 to 23 under list 1; any other value puts it in no
                                    // category list, only in the last list.
                                    switch(equipment.getShieldRate())
                                    {
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 8:
                                    case 9:
                                        itemLists[0].addElement(equipment);
                                        break;

                                    case 10:
                                    case 11:
                                    case 12:
                                    case 13:
                                    case 14:
                                    case 15:
                                    case 16:
                                    case 17:
                                    case 18:
                                    case 19:
                                    case 20:
                                    case 21:
                                    case 22:
                                    case 23:
                                        itemLists[1].addElement(equipment);
                                        break;

                                    default:
                                        break;
                                    }
                                    break;
                                }

                            default:
                                item = new BaseStats();
                                itemLists[4].addElement(item);
                                break;
                            }
                            if(item != null)
                            {
                                item.setHp(hp);
                                item.setIconId(iconId);
                                item.setText(text);
                                item.setName(name);
                                item.setType(type);
                                item.setSex((byte) sex);
                                item.setMp(mp);
                                item.setMaxHp(maxHp);
                                item.setMaxSp(maxSp);
                                item.setStar(star);
                                item.setSp(sp);
                                item.setMaxExp(maxExp);
                                item.setBaseAtk(baseAtk);
                                item.setBaseDef(baseDef);
                                item.setDescription(description);
                                item.setElement(element);
                                item.loadFont();
                                itemLists[5].addElement(item);
                            }
                        }

                        // Lists are sorted and the tabs refreshed only for status 0; other
                        // statuses just broadcast a message.
                        applyData(DepotData.this);
                        break;

                    case 1:
                        Fonts.broadcastMessage("\u6CA1\u6709\u516C\u4F1A\u5EFA\u7B51", 2);
                        break;

                    case 2:
                        Fonts.broadcastMessage("\u5EFA\u7B51\u7269\u6CA1\u6709\u8BE5\u529F\u80FD", 2);
                        break;

                    case 3:
                        Fonts.broadcastMessage("\u4E0D\u662F\u81EA\u5DF1\u516C\u4F1A\u7684\u5EFA\u7B51", 2);
                        break;

                    case 4:
                        Fonts.broadcastMessage("\u60A8\u8FD8\u6CA1\u6709\u516C\u4F1A", 2);
                        break;

                    default:
                        Fonts.broadcastMessage("\u67E5\u770B\u516C\u4F1A\u4ED3\u5E93\u53D1\u751F\u672A\u77E5\u9519\u8BEF", 2);
                        break;
                    }
                    in.close();
                    // loaded is set after any status that parsed without an exception, error
                    // statuses included; if parsing throws, it stays false and dataReady never
                    // turns true.
                    loaded = true;
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                }
            }
        }


        /**
         * Read by checkLoaded on each draw to set dataReady.
         */
        public boolean loaded;
        public int depotLevel;
        public int itemCount;
        public int capacity;
        /**
         * Six lists indexed like the tabs: 0 to 4 by category, 5 holding every parsed item.
         */
        public Vector itemLists[];


        /**
         * Registers the load handler, then sends the value 12 and the player's getCount() with
         * command byte -75; the wait screen is hidden by the handler when the reply comes.
         */
        public void requestLoad()
        {
            try
            {
                GameMain.screenFont.unregisterHandler(String.valueOf(172));
                GameMain.screenFont.registerHandler(new DepotLoadHandler());
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                ExtendedDataOutput out = new ExtendedDataOutput(stream);
                out.writeByte(12);
                out.writeInt(player.getCount());
                byte bytes[] = stream.toByteArray();
                stream.close();
                out.close();
                GameMain.screenFont.sendCommandWithData((byte)-75, bytes);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        }

        public DepotData()
        {
            itemLists = new Vector[6];
            for(int i = 0; i < itemLists.length; i++)
                itemLists[i] = new Vector();

            // The request goes out from the constructor, so creating a DepotData is all reload
            // needs to do.
            requestLoad();
        }
    }


    /**
     * These values match the categoryIndex given to each tab and the itemLists indexes.
     */
    private final byte weaponTab = 0;
    private final byte armorTab = 1;
    private final byte consumableTab = 2;
    private final byte materialTab = 3;
    private final byte specialTab = 4;
    private final byte allTab = 5;

    private Refreshable player;

    private Image titleImage;


    private CategoryBar categoryBar;
    private ItemList itemList;
    private ButtonList buttonBar;
    private SelectModeButton selectButton;
    private ExpandButton expandButton;
    private WithdrawButton withdrawButton;
    private ScrollHelper scroller;
    /**
     * Non-null only during multi-select; it holds the selectable cards and the current selection.
     */
    private SlotPool selection;
    private WithdrawHandler withdrawHandler;
    private DepotData depotData;
    /**
     * True once the current DepotData reports loaded; reset to false by reload.
     */
    private boolean dataReady;


    public GuildDepotScreen(Refreshable refreshable, int x, int y, int width, int height, int anchor)
    {
        setRect(x, y, width, height, anchor);
        player = refreshable;
        titleImage = loadImage("screen_title_depot_larger.png", 5);
        // The category bar sits at the screen's left, 112 below its top; the item list starts at
        // the bar's right edge, 104 below the top.
        categoryBar = new CategoryBar(getLeft(), getTop() + 112, 260, 272, 20);
        itemList = new ItemList(categoryBar.getRight(), getTop() + 104, 20);
        buttonBar = new ButtonList();
        selectButton = new SelectModeButton();
        withdrawButton = new WithdrawButton();
        // Expand is added before Select; enterMultiSelect relies on this order when it removes
        // index 0.
        buttonBar.add(new ExpandButton());
        buttonBar.add(selectButton);
        scroller = new ScrollHelper(itemList);
        // Built last: its reply calls applyData, which uses the category bar and, through the
        // tabs, the item list.
        depotData = new DepotData();
    }

    // binary insertion sort, ascending by getMaxHp()
    private Vector sortByKey(Vector items)
    {
        Vector sorted = new Vector();
        if(!items.isEmpty())
            sorted.addElement(items.firstElement());
        for(int i = 1; i < items.size(); i++)
        {
            BaseStats current = (BaseStats)items.elementAt(i);
            int high = sorted.size() - 1;
            int mid = 0;
            boolean insertBefore = false;
            for(int low = 0; low <= high;)
            {
                mid = (low + high) / 2;
                BaseStats probe = (BaseStats)sorted.elementAt(mid);
                // Worked case: inserting 5 into [3, 5, 8] probes 5 (not smaller, low becomes 2)
                // then 8 (smaller, high becomes 1), ends with mid 2 and insertBefore true, giving
                // [3, 5, 5, 8].
                if(current.getMaxHp() < probe.getMaxHp())
                {
                    high = mid - 1;
                    insertBefore = true;
                } else
                {
                    low = mid + 1;
                    insertBefore = false;
                }
            }

            // mid is the last probe: the new item goes before it when it was smaller than that
            // probe, otherwise right after it.
            if(insertBefore)
                sorted.insertElementAt(items.elementAt(i), mid);
            else
                sorted.insertElementAt(items.elementAt(i), mid + 1);
        }

        return sorted;
    }

    /**
     * Each list is replaced by a sorted copy before the tabs read sizes and the selected tab
     * rebuilds the cards.
     */
    private void applyData(DepotData data)
    {
        for(int i = 0; i < data.itemLists.length; i++)
            data.itemLists[i] = sortByKey(data.itemLists[i]);

        categoryBar.updateCounts(data);
        categoryBar.showSelectedTab();
    }

    /**
     * Clears dataReady, refreshes the player object, and starts a new load; the old DepotData is
     * dropped.
     */
    private void reload()
    {
        dataReady = false;
        player.refresh();
        depotData = new DepotData();
    }

    private void checkLoaded()
    {
        if(!dataReady)
            if(depotData != null && depotData.loaded)
                dataReady = true;
    }

    @Override
    public void press(int x, int y)
    {
        // A press goes only to the first child, in this order, that contains the point.
        if(scroller.isInside(x, y))
            scroller.press(x, y);
        else
        if(categoryBar.isInside(x, y))
            categoryBar.press(x, y);
        else
        if(itemList.isInside(x, y))
            itemList.press(x, y);
        else
        if(buttonBar.isInside(x, y))
            buttonBar.press(x, y);
        else
        if(expandButton != null && expandButton.isInside(x, y))
            expandButton.setSelected(true);
    }

    @Override
    public void draw(Graphics graphics)
    {
        graphics.drawImageAligned(titleImage, getLeft() + 128, getTop() + 54, 3);
        categoryBar.draw(graphics);
        itemList.draw(graphics);
        // The button bar is placed every frame at the right edge, 96 below the top, so it keeps
        // its position when buttons are swapped.
        buttonBar.place(getRight() - 16, getTop() + 96, 40);
        buttonBar.draw(graphics);
        if(expandButton != null)
        {
            expandButton.place(getRight() - 16, getTop() + 60, 40);
            expandButton.draw(graphics);
        }
        scroller.place(categoryBar.getPosX() - 8, categoryBar.getBottom() + 8, 17);
        scroller.draw(graphics);
        // Polling here, once per frame, is what turns a finished load into dataReady.
        checkLoaded();
    }

    @Override
    public void release(int x, int y)
    {
        // Release goes to every child whatever the position, so each one can clear its own pressed
        // state.
        scroller.release(x, y);
        categoryBar.release(x, y);
        itemList.release(x, y);
        buttonBar.release(x, y);
        if(expandButton != null)
        {
            // The expand action fires only if the button reports a normal click and the release is
            // inside it; its selected look is cleared either way.
            if(expandButton.onNormalClick() && expandButton.isInside(x, y))
                expandButton.onClaim();
            expandButton.setSelected(false);
        }
    }

    @Override
    public void onReleased(int x, int y)
    {
        scroller.onReleased(x, y);
        categoryBar.onReleased(x, y);
        itemList.onReleased(x, y);
    }

    @Override
    public boolean isModal()
    {
        // Returns true only after the current load has finished, and false again after each reload
        // until the next reply is parsed.
        return dataReady;
    }

    @Override
    protected void onDetach()
    {
        // Only the category bar, item list and button bar are disposed; each is checked for null
        // first.
        if(categoryBar != null)
            categoryBar.dispose();
        if(itemList != null)
            itemList.dispose();
        if(buttonBar != null)
            buttonBar.dispose();
    }
}
