/*
 * Runs a modal equipment-upgrade screen: the player picks a piece of equipment, then a material,
 * and the server answers with an aid item, a price and a before/after preview before the upgrade
 * request is sent. All server traffic goes through UpgradeNetHandler on message 124 with sub-codes
 * 4 (equipment chosen), 5 (material chosen) and 6 (perform upgrade), and each reply updates the
 * nested panels held by mainPanel. Item pickers load the player's items with command 41 through
 * ItemListPacket subclasses and fill itemsById, which the sub-code 4 reply uses to turn returned
 * ids into the selectedItems list offered as materials. The steps have to run in that order: a
 * material can only be picked once equipment is set, and the upgrade button checks that the
 * equipment, material and aid slots are all filled. A successful upgrade resets the panels and
 * pushes RefineScene, which reloads the item list to show the resulting item.
 */
package app.forge.scene;

import app.ui.MenuButton;
import protocol.command.IntCommand1;
import game.ui.panel2.RechargeScreen;
import app.battle6.PacketBuilder;

import app.sprite.ModeSprite;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import app.engine.Component;
import app.engine.GameCanvas;
import app.sprite.Sprite;
import app.sprite.ImageLayer;
import app.sprite.ScrollPanel;
import app.sprite.FrameSprite;
import app.ui.listener.ViewListener;
import app.game4.GameMain;
import app.game2.TimedBar;
import app.proto.MenuPanel;
import app.data2.ColorUtil;
import app.ui3.ListItem;
import game.tutorial.ArrowSprite;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.TextLabel;
import app.battle6.LineList;
import app.arena.ItemListPacket;
import app.audio.SoundEffects;
import app.ui2.CardPanel;
import app.ui.frame.NinePatch;
import app.ui.frame.ProgressBar;
import app.ui.menu2.ItemCard;
import app.ui.menu2.CharacterSlot;
import game.effect.BoomEffect;
import game.effect.ScienceEffect;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import game.state.GameState;
import game.ui.panel.ItemInfoScreen;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;
import ui.panel.MoneyLabel;
import javax.graphics.Graphics;
import javax.graphics.Image;

/**
 * Root sprite of the screen; it draws the title background and forwards touch events to mainPanel,
 * while the inner classes read and write its shared fields itemsById and selectedItems.
 */
public class UpgradeScreen extends Sprite implements ViewListener{
    private UpgradePanel mainPanel;
    private Image background;
    private ForgeScreen2 listener;
    /**
     * Every item loaded by the equipment picker, keyed by String.valueOf(getMp()); the sub-code 4
     * reply looks up returned ids here, so it has to be filled before that reply arrives.
     */
    private Hashtable itemsById;
    /**
     * Items the server allows as materials for the current equipment; cleared by
     * ItemPickDialog.reloadItems, filled by the sub-code 4 reply and offered by the material
     * picker.
     */
    private Vector selectedItems;
    public UpgradeScreen(ForgeScreen2 listener, int x, int y, int w, int h, int anchor) {
        setRect(x, y, w, h, anchor);
        this.listener=listener;
        background = loadImage("screen_title_advanced_larger.png", 5);
        mainPanel = new UpgradePanel();
        itemsById = new Hashtable();
        selectedItems = new Vector();
        // One UpgradeNetHandler is registered here for the screen's lifetime; the handler
        // instances created later in the file are used only to send requests.
        GameMain.screenFont.registerHandler(new UpgradeNetHandler());
    }

    @Override
    public void press(int x, int y) {
        // Only presses inside the panel are forwarded, but release and onReleased below are always
        // forwarded, so a touch that began inside and ended outside still clears the children's
        // pressed state.
        if(mainPanel.isInside(x,y)) mainPanel.press(x, y);
    }

    @Override
    public void draw(Graphics g) {
        // The panel is re-placed on every frame relative to the screen's own position, so moving
        // the screen moves every child on the next draw.
        g.drawImageAligned(background, getLeft()+128, getTop()+54, 3);
        mainPanel.place(getPosX(), getTop()+116, 17);
        mainPanel.draw(g);
    }

    @Override
    public void release(int x, int y) {
        mainPanel.release(x, y);
    }

    @Override
    public void onReleased(int x, int y) { mainPanel.onReleased(x, y); }

    @Override
    public boolean isModal() { return true; }

    /**
     * Confirmation dialog shown when the sub-code 5 reply reported true for its first boolean; it
     * keeps the three ids captured at the moment the upgrade button was pressed and sends the
     * upgrade request only after the player answers.
     */
    private class ConfirmPanel extends Component {
        private int equipmentId;
        private int materialId;
        private int aidId;
        private ConfirmView view;

        public ConfirmPanel(int equipmentId, int materialId, int aidId) {
            this.equipmentId = equipmentId;
            this.materialId = materialId;
            this.aidId = aidId;
            view = new ConfirmView();
        }

        @Override
        public void press(int x, int y) { view.press(x, y); }

        @Override
        public void draw(Graphics g) {
            // Re-centred on every frame, so it stays centred if GameCanvas.screenWidth or
            // screenHeight change.
            view.place(GameCanvas.screenWidth>>1, GameCanvas.screenHeight>>1, 3);
            view.draw(g);
        }

        @Override
        public void release(int x, int y) { view.release(x, y); }

        private class ConfirmView extends MenuPanel {
            public ConfirmView() {
                // The prompt asks whether the material's trait attributes should overwrite the
                // equipment's existing ones, warning that the original traits disappear once
                // overwritten.
                super("¤ffff00是否使用材料上的特质属性覆盖原有的特质属性？$覆盖之后原装备的特质属性将消失");
            }

            @Override
            public Image getNormalImage() {
                return loadImage("word_yes.png", 7);
            }

            @Override
            public Image getGemImage() {
                return loadImage("word_no.png", 7);
            }

            @Override
            public void onNormalClick() {
                // The dialog removes itself before sending, so the wait screen that
                // sendEnhanceRequest shows is not hidden behind it; the "yes" choice sends useGem
                // as true.
                GameMain.removeScreen(ConfirmPanel.this);
                new UpgradeNetHandler().sendEnhanceRequest(equipmentId, materialId, aidId, true);
            }

            @Override
            public void onGemClick() {
                // The "no" choice still performs the upgrade, but with useGem false; only
                // onCloseClick cancels without sending anything.
                GameMain.removeScreen(ConfirmPanel.this);
                new UpgradeNetHandler().sendEnhanceRequest(equipmentId, materialId, aidId, false);
            }

            @Override
            public void onCloseClick() {
                GameMain.removeScreen(ConfirmPanel.this);
            }
        }
    }

    /**
     * Container that lays out the four working panels and routes input to them; its reset and
     * refreshAll methods are what the network replies call to clear state between steps.
     */
    private class UpgradePanel extends Sprite {
        private EquipInfoPanel equipInfoPanel;
        private EnhancePanel enhancePanel;
        private MaterialInfoPanel materialInfoPanel;
        private RefinePanel refinePanel;

        public UpgradePanel() {
            // Fixed 904 by 320 box; the children are positioned from its edges in draw, so
            // changing this size moves them all.
            setRect(posX, posY, 904, 320, alignment);
            equipInfoPanel = new EquipInfoPanel();
            refinePanel = new RefinePanel();
            materialInfoPanel = new MaterialInfoPanel();
            enhancePanel = new EnhancePanel();
        }
        @Override
        public void press(int x, int y) {
            // Press goes only to the first child whose bounds contain the point, checked in this
            // order; release and onReleased below go to all four, so each child clears its own
            // pressed state.
            if(equipInfoPanel.isInside(x, y)) equipInfoPanel.press(x,y);
            else if(enhancePanel.isInside(x, y)) enhancePanel.press(x, y);
            else if(materialInfoPanel.isInside(x, y)) materialInfoPanel.press(x, y);
            else if(refinePanel.isInside(x, y)) refinePanel.press(x, y);
        }

        @Override
        public void draw(Graphics g) {
            // Children are placed on every frame from this panel's edges: the equipment panel at
            // the top-left, the refine preview just below it, the enhance panel at the top-right
            // and the material info at the bottom-right.
            equipInfoPanel.place(getLeft(), getTop(), 20);
            equipInfoPanel.draw(g);
            refinePanel.place(getLeft()+8, getTop()+92, 20);
            refinePanel.draw(g);
            enhancePanel.place(getRight(), getTop(), 24);
            enhancePanel.draw(g);
            materialInfoPanel.place(getRight(), getBottom(), 40);
            materialInfoPanel.draw(g);
        }

        @Override
        public void release(int x, int y) {
            equipInfoPanel.release(x, y);
            enhancePanel.release(x, y);
            materialInfoPanel.release(x, y);
            refinePanel.release(x, y);
        }

        @Override
        public void onReleased(int x, int y) {
            equipInfoPanel.onReleased(x, y);
            enhancePanel.onReleased(x, y);
            materialInfoPanel.onReleased(x, y);
            refinePanel.onReleased(x, y);
        }

        /**
         * Full reset used after a successful upgrade: it clears the equipment slot, the price and
         * the status label, then everything refreshAll clears.
         */
        public void reset() {
            equipInfoPanel.reset();
            enhancePanel.clearResult();
            refreshAll();
        }

        /**
         * Partial reset used when new equipment has been accepted (sub-code 4 reply): it empties
         * the material and aid slots and drops the preview cards but keeps the chosen equipment.
         */
        public void refreshAll() {
            equipInfoPanel.materialSelector.makeMaterialButton.clear();
            equipInfoPanel.materialSelector.aidButton.clear();
            refinePanel.reset();
        }

        /**
         * Before/after preview: two frames with an arrow between them, each holding a CardPanel
         * read from the sub-code 5 reply; both cards stay null, and only the frames and titles are
         * drawn, until showResults runs.
         */
        private class RefinePanel extends Sprite {
            private FrameSprite frame;
            private ImageLayer valueLabel;
            private ImageLayer valueTitle;
            private ImageLayer resultTitle;
            private ArrowSprite arrow;
            private CardPanel leftPanel;
            private CardPanel rightPanel;
            private boolean drawLeft;
            private boolean drawRight;
            public RefinePanel() {
                setRect(posX, posY, 584, 240, alignment);
                // One FrameSprite is shared by both sides; draw places and draws it twice per
                // frame, once on the left and once on the right. With the panel height of 240 it
                // is 264 by 208.
                frame = new FrameSprite(loadImage("rect14.png", 5), 264, getHeight()-32);
                ProgressBar progressBar = new ProgressBar(loadImage("rect9.png", 5), 160);
                valueLabel = new ImageLayer(progressBar.getImage());
                valueTitle = new ImageLayer(loadImage("word_title_value.png", 7));
                resultTitle = new ImageLayer(loadImage("word_title_result.png", 7));
                arrow = new ArrowSprite();
            }

            @Override
            public void press(int x, int y) {
                if(leftPanel!=null) leftPanel.press(x, y);
                if(rightPanel!=null) rightPanel.press(x, y);
            }

            /**
             * Reads two card descriptions, one after the other, from the reply stream, so the
             * caller must already have consumed every field that comes before them.
             */
            public void showResults(ExtendedDataInput input) {
                reset();
                // CardPanel.font is a static setting read while a card is built; it is switched to
                // fontSize18 for these two cards and set to fontSize20 afterwards, so CardPanels
                // built later use fontSize20.
                CardPanel.font = Fonts.fontSize18;
                // The left card, describing the state before the upgrade, must be built first
                // because it consumes the first block of the stream; the right card reads the next
                // block.
                leftPanel = new CardPanel(input, frame.getWidth()-16, frame.getHeight()-16);
                leftPanel.setHideBackground(true);
                rightPanel = new CardPanel(input, frame.getWidth()-16, frame.getHeight()-16);
                rightPanel.setHideBackground(true);
                CardPanel.font = Fonts.fontSize20;
            }

            @Override
            public void draw(Graphics g) {
                frame.place(getLeft(),getBottom(),36);
                frame.draw(g);
                valueLabel.place(frame.getRight(), frame.getTop()-2, 40);
                valueLabel.draw(g);
                valueTitle.place(valueLabel.getPosX(), valueLabel.getPosY(), 3);
                valueTitle.draw(g);
                if(leftPanel!=null) {
                    // Each card is placed only once, on the first draw after showResults, while
                    // the shared frame sits at the left position; reset clears the flag so the
                    // next pair is placed again.
                    if(!drawLeft) {
                        drawLeft = true;
                        leftPanel.place(frame.getPosX(), frame.getPosY(), 3);
                    }
                    leftPanel.draw(g);
                }
                arrow.place(getPosX(), frame.getPosY()-4, 33);
                arrow.draw(g);
                arrow.place(getPosX(), frame.getPosY()+4, 17);
                arrow.draw(g);
                // Moving the shared frame to the right edge here is why the left card had to be
                // placed before this point.
                frame.place(getRight(), getBottom(), 40);
                frame.draw(g);
                valueLabel.place(frame.getRight(), frame.getTop()-2, 40);
                valueLabel.draw(g);
                resultTitle.place(valueLabel.getPosX(), valueLabel.getPosY(), 3);
                resultTitle.draw(g);
                if(rightPanel!=null) {
                    if(!drawRight) {
                        drawRight = true;
                        rightPanel.place(frame.getPosX(), frame.getPosY(), 3);
                    }
                    rightPanel.draw(g);
                }
            }

            @Override
            public void release(int x, int y) {
                if(leftPanel!=null) leftPanel.release(x, y);
                if(rightPanel!=null) rightPanel.release(x, y);
            }

            @Override
            public void onReleased(int x, int y) {
                if(leftPanel!=null) leftPanel.onReleased(x, y);
                if(rightPanel!=null) rightPanel.onReleased(x, y);
            }

            /**
             * Dropping both cards and both placement flags returns the panel to its empty look;
             * showResults calls this first, so an earlier preview never survives a new reply.
             */
            public void reset() {
                leftPanel = rightPanel = null;
                drawRight = drawLeft = false;
            }
        }

        /**
         * Top strip showing the chosen equipment (slot, name, level) and the material selector;
         * tapping the slot opens the picker that starts the whole upgrade sequence.
         */
        private class EquipInfoPanel extends Sprite {
            private ImageLayer background;
            private ItemSlot itemSlot;
            private ImageLayer frame;
            private TextLabel nameLabel;
            private TextLabel levelLabel;
            private MaterialSelectPanel materialSelector;
            public EquipInfoPanel() {
                itemSlot = new ItemSlot(loadImage("word_title_equipment.png", 7));
                TextLabel label = new TextLabel(Fonts.fontSize18, "点击");
                label.setBaseColor(0xC0C0C0);
                itemSlot.setSubPanel(label);
                frame = new ImageLayer(loadImage("line9.png", 5));
                nameLabel = new TextLabel(Fonts.fontSize18, "名称：");
                nameLabel.setBaseColor(0xFFFFFF);
                levelLabel = new TextLabel(Fonts.fontSize18, "装备等级：");
                levelLabel.setBaseColor(0xFFFFFF);
                // The nine-patch background is as wide as the divider image and 96 tall, while the
                // panel's own rect is 80 tall, so the background spills 8 pixels above and below
                // the rect when both are centred.
                background = new ImageLayer(new NinePatch(loadImage("strip3.png", 5), frame.getWidth(), 96).getImage());
                materialSelector = new MaterialSelectPanel();
                setRect(posX, posY, background.getWidth(), 80, alignment);
            }

            @Override
            public void press(int x, int y) {
                if(itemSlot.isInside(x, y)) itemSlot.setPressed(true);
                else if(materialSelector.isInside(x, y)) materialSelector.press(x, y);
            }

            public void setEquipment(CharacterStats item) {
                itemSlot.setItem(item);
                // The name is prefixed with a colour code built from
                // ColorUtil.getColorHex(getSex(), getStar()), so the name is coloured by that
                // result; the level label shows getBaseDef().
                nameLabel.setText("名称："+ "¤"+ ColorUtil.getColorHex(item.getSex(), item.getStar())+item.getText());
                levelLabel.setText("装备等级：" + item.getBaseDef());
            }

            @Override
            public void draw(Graphics g) {
                background.place(getPosX(), getPosY(), 3);
                background.draw(g);
                itemSlot.place(getLeft()+16, getTop(), 20);
                itemSlot.draw(g);
                levelLabel.place(itemSlot.getRight()+8, itemSlot.getBottom(), 36);
                levelLabel.draw(g);
                nameLabel.place(levelLabel.getLeft(), levelLabel.getTop()-8, 36);
                nameLabel.draw(g);
                materialSelector.place(background.getLeft()+440, itemSlot.getPosY(), 3);
                materialSelector.draw(g);
                frame.place(getPosX(), itemSlot.getBottom()+12, 17);
                frame.draw(g);
            }

            @Override
            public void release(int x, int y) {
                // Works as a press/release pair: press marks the slot with setPressed(true), and
                // the picker opens only when getNormalImage() reports true and the release point
                // is still inside the slot.
                if(itemSlot.getNormalImage()&&itemSlot.isInside(x, y)) {
                    ItemPickDialog dialog = new ItemPickDialog(itemSlot.getPosX(), itemSlot.getPosY(), 20);
                    // reloadItems also clears itemsById and selectedItems, so any earlier material
                    // list is discarded as soon as a new equipment picker opens.
                    dialog.reloadItems();
                    dialog.setCallback(new ItemCallback() {
                        @Override
                        public void onItemPicked(CharacterStats card) {
                            if(card!=null) {
                                equipInfoPanel.setEquipment(card);
                                // The id sent is the card's getMp() value; the server's sub-code 4
                                // answer then resets the material slots and lists which loaded
                                // items may be used as materials.
                                new UpgradeNetHandler().sendItemId(card.getMp());
                            }
                        }
                    });
                    GameMain.pushScreen(dialog);
                }
                // The selector gets the release even when the picker opened, and the slot's
                // pressed mark is cleared afterwards whatever happened.
                materialSelector.release(x, y);
                itemSlot.setPressed(false);
            }

            @Override
            public void onReleased(int x, int y) {
                materialSelector.onReleased(x, y);
            }

            public void reset() {
                itemSlot.clear();
                nameLabel.setText("名称：");
                levelLabel.setText("装备等级：");
            }

            public CharacterStats getSelected() {
                return (CharacterStats) itemSlot.getItem();
            }

        }

        /**
         * Holds the material slot, which the player fills from a picker, and the aid slot, which
         * only the sub-code 5 reply fills.
         */
        private class MaterialSelectPanel extends Sprite {
            private EquipmentSlotPanel makeMaterialButton;
            private EquipmentSlotPanel aidButton;

            public MaterialSelectPanel() {
                makeMaterialButton = new EquipmentSlotPanel(loadImage("make_word_material.png", 7),
                        loadImage("3997697.png", 2));
                aidButton = new EquipmentSlotPanel(loadImage("word_title_aid.png", 7),
                        loadImage("429.png", 2));
                setRect(posX, posY, 184, aidButton.getHeight(), alignment);
            }

            /**
             * The parameter shadows the field of the same name; only the material slot does
             * anything, and it requires equipment to be chosen first, otherwise a message asks the
             * player to select the equipment to enhance.
             */
            private void onMaterialSelected(EquipmentSlotPanel aidButton) {
                SoundEffects.playSound((byte)4, 1);
                if(aidButton == makeMaterialButton) {
                    if(equipInfoPanel.getSelected()!=null) {
                        ItemPickDialog dialog = new ItemPickDialog(aidButton.getPosX() + 4, aidButton.getPosY() + 4, 20);
                        // The picker is filled only from selectedItems, not from the server, so if
                        // the sub-code 4 reply listed nothing the list is empty.
                        dialog.addItems(selectedItems);
                        dialog.setCallback(new ItemCallback() {
                            @Override
                            public void onItemPicked(CharacterStats card) {
                                makeMaterialButton.setItem(card);
                                // Sends the equipment's getMp() value and then the material's; the
                                // sub-code 5 reply fills the aid slot, the preview cards and the
                                // price.
                                new UpgradeNetHandler().sendMaterial(equipInfoPanel.getSelected().getMp(), card.getMp());
                            }
                        });
                        GameMain.pushScreen(dialog);
                    } else {
                        Fonts.broadcastMessage("请先选择需要强化的装备", 2);
                    }
                }
            }

            @Override
            public void press(int x, int y) {
                if(aidButton.isInside(x, y)) aidButton.setPressed(true);
                else if(makeMaterialButton.isInside(x, y)) makeMaterialButton.setPressed(true);
            }

            @Override
            public void draw(Graphics g) {
                makeMaterialButton.place(getLeft(), getTop(), 20);
                makeMaterialButton.draw(g);
                aidButton.place(makeMaterialButton.getRight()+16, makeMaterialButton.getPosY(), 6);
                aidButton.draw(g);
            }

            @Override
            public void release(int x, int y) {
                // only the material slot opens a picker; the aid slot is filled by the server reply
                if((!aidButton.getNormalImage()||!aidButton.isInside(x, y))&&makeMaterialButton.getNormalImage()&&makeMaterialButton.isInside(x, y)) {
                    // The material picker opens only when the release ends on the material slot
                    // that press marked, and not on a marked aid slot.
                    onMaterialSelected(makeMaterialButton);
                }
                // Both pressed marks are cleared on every release, even one that did not hit
                // either slot.
                makeMaterialButton.setPressed(false);
                aidButton.setPressed(false);
            }
        }

        /**
         * Scrollable help text loaded from advancedInfo.dat, with a scroll bar that is drawn only
         * while the list has content.
         */
        private class MaterialInfoPanel extends Sprite {
            private ImageLayer background;
            private ImageLayer titleImage;
            private ImageLayer divider;
            private ScrollPanel materialList;
            private TimedBar scroller;
            public MaterialInfoPanel() {
                setRect(posX, posY, 288, 224, alignment);
                // The background is 8 pixels larger than the 288 by 224 panel in each direction,
                // so it forms a border around it when centred.
                background = new ImageLayer(new NinePatch(loadImage("strip3.png", 5), getWidth()+8, getHeight()+8).getImage());
                // The list is 280 by 192 (panel width minus 8, panel height minus 32), leaving
                // room at the top for the title image and divider.
                materialList = new ScrollPanel(getWidth()-8, getHeight()-32);
                TextLabel label = new TextLabel(Fonts.fontSize20, loadMaterialInfo(), materialList.getWidth(), 4);
                label.setBaseColor(0xFFFFFF);
                materialList.addItem(label);
                // Scroll bar length is six sevenths of the list height, using integer division:
                // with a list 192 tall, 192*6/7 gives 164.
                scroller = new TimedBar(materialList.getHeight()*6/7);
                titleImage = new ImageLayer(loadImage("word_title_stoneglance.png", 7));
                divider = new ImageLayer(loadImage("line13.png", 5));
            }

            /**
             * Joins every line of advancedInfo.dat into one string with '$' between lines but not
             * after the last one: lines "a", "b", "c" become "a$b$c". An empty file gives an empty
             * string.
             */
            private String loadMaterialInfo() {
                StringBuffer sb = new StringBuffer();
                LineList file = new LineList("advancedInfo.dat");
                for(int i = 0; i<file.getLines().size(); i++) {
                    sb.append(file.getLines().elementAt(i));
                    if(i<file.getLines().size()-1) sb.append('$');
                }

                return sb.toString();
            }

            @Override
            public void press(int x, int y) {
                if(materialList.isInside(x, y)) materialList.press(x, y);
            }

            @Override
            public void draw(Graphics g) {
                background.place(getPosX(), getPosY(), 3);
                background.draw(g);
                titleImage.place(getLeft(), getTop(), 20);
                titleImage.draw(g);
                divider.place(getPosX(), titleImage.getBottom()+2, 17);
                divider.draw(g);
                materialList.place(getLeft(), getBottom()-4, 36);
                materialList.draw(g);
                if(!materialList.isEmpty()) {
                    scroller.place(materialList.getRight()+6, materialList.getPosY(), 6);
                    scroller.adjust(materialList.getTop(), materialList.onNormalClick().getTop(),
                                        materialList.getContentHeight(), materialList.getHeight(),
                                        materialList.getScrollOffset());
                    scroller.draw(g);
                }
            }

            @Override
            public void release(int x, int y) {
                materialList.release(x, y);
            }

            @Override
            public void onReleased(int x, int y) {
                materialList.onReleased(x, y);
                // The scroll bar's timer restarts only when the list reports it is scrolling after
                // the release.
                if(materialList.isScrolling()) scroller.start();
            }
        }

        /**
         * Shows the upgrade button, the price returned by the sub-code 5 reply and a status line;
         * isEnhanceMode decides whether the button asks for confirmation first.
         */
        private class EnhancePanel extends Sprite {
            private EnhanceButton enhanceButton;
            private MoneyLabel gauge;
            private TextLabel resultLabel;
            private boolean isEnhanceMode;
            public EnhancePanel() {
                setRect(posX, posY, 288, 72, alignment);
                enhanceButton = new EnhanceButton();
                gauge = new MoneyLabel(0);
            }

            @Override
            public void press(int x, int y) {
                if(enhanceButton.isInside(x, y)) {
                    enhanceButton.setSelected(true);
                }
            }

            /**
             * Called from the sub-code 5 reply with its price and its first boolean; creating
             * resultLabel here is what turns on the status line in draw.
             */
            public void setEnhanceMode(int price, boolean enhance) {
                this.isEnhanceMode = enhance;
                gauge.setValue(price);
                resultLabel = new TextLabel(Fonts.fontSize20, "");
                resultLabel.setBaseColor(0x00FF00);
            }

            @Override
            public void draw(Graphics g) {
                enhanceButton.place(getPosX()-16, getBottom(), 40);
                enhanceButton.draw(g);
                gauge.place(getPosX()+16, enhanceButton.getPosY()-4, 36);
                gauge.draw(g);
                // The status is recomputed on every frame: both slots filled and a getBaseDef()
                // below 90 gives the green "can enhance" text; both filled but no equipment or a
                // value of 90 or more gives the orange "limit reached" text; a missing slot gives
                // the red "not enough materials" text. For example, 89 shows green and 90 shows
                // orange.
                if(resultLabel!=null) {
                    if(mainPanel.equipInfoPanel.materialSelector.makeMaterialButton.getItem()!=null
                            && mainPanel.equipInfoPanel.materialSelector.aidButton.getItem()!=null){
                        CharacterStats base = mainPanel.equipInfoPanel.getSelected();
                        if(base!=null&&base.getBaseDef()<90){
                            resultLabel.setText("可以强化！！");
                            resultLabel.setBaseColor(0x00FF00);
                        } else {
                            resultLabel.setText("已达上限！！");
                            resultLabel.setBaseColor(0xFF6100);
                        }
                    }else {
                        resultLabel.setText("材料不足！！");
                        resultLabel.setBaseColor(0xFF0000);
                    }
                    resultLabel.place(gauge.getLeft(), enhanceButton.getPosY()+4, 20);
                    resultLabel.draw(g);
                }
            }

            @Override
            public void release(int x, int y) {
                // The upgrade runs only when onNormalClick() reports true and the release is
                // inside the button, which press prepared with setSelected(true).
                if(enhanceButton.onNormalClick()&&enhanceButton.isInside(x, y)) {
                    enhanceButton.onClaim();
                }
                enhanceButton.setSelected(false);
            }

            /**
             * Setting resultLabel to null hides the status line until the next sub-code 5 reply
             * calls setEnhanceMode again.
             */
            public void clearResult() {
                gauge.setValue(0);
                resultLabel = null;
            }

            private class EnhanceButton extends MenuButton {
                private ScienceEffect effectPlayer;

                public EnhanceButton() {
                    effectPlayer = new ScienceEffect();
                }

                @Override
                public void draw(Graphics g) {
                    // The effect is centred 32 pixels left of the button and drawn before
                    // super.draw, so the button appears on top of it.
                    effectPlayer.place(getPosX()-32, getPosY(), 3);
                    effectPlayer.draw(g);
                    super.draw(g);
                }

                @Override
                public Image createIcon() {
                    return loadImage("function_icon_advanced.png", 5);
                }

                /**
                 * Checks run in this order: equipment first, then both the material and the aid,
                 * each failure showing its own message and sending nothing.
                 */
                @Override
                public void onClaim() {
                    SoundEffects.playSound((byte)4, 1);
                    CharacterStats card = mainPanel.equipInfoPanel.getSelected();
                    BaseStats material = mainPanel.equipInfoPanel.materialSelector.makeMaterialButton.getItem();
                    BaseStats aid = mainPanel.equipInfoPanel.materialSelector.aidButton.getItem();
                    if(card==null) {
                        Fonts.broadcastMessage("请先确定需强化的装备！", 2);
                    } else if(material==null || aid==null) {
                        Fonts.broadcastMessage("材料不足！", 2);
                    } else {
                        // Mode true (the reply's first boolean) goes through ConfirmPanel, whose
                        // answer decides useGem; mode false sends right away with useGem false.
                        if(isEnhanceMode) {
                            final ConfirmPanel panel = new ConfirmPanel(card.getMp(),
                                    material.getMp(), aid.getMp());
                            GameMain.pushScreen(panel);
                        } else new UpgradeNetHandler().sendEnhanceRequest(card.getMp(),
                                    material.getMp(), aid.getMp(), false);

                    }

                }
            }
        }
    }

    /**
     * Slot used for the material and aid positions; its empty state shows the second image in
     * grayscale, and items put into it are wrapped before display.
     */
    private class EquipmentSlotPanel extends ItemSlot {

        public EquipmentSlotPanel(Image frameImage, Image frameSubImage) {
            super(frameImage);
            setSubPanel(new ImageLayer(Image.grayscaleOf(frameSubImage)));
        }

        @Override
        public void setItem(BaseStats item) {
            // Unlike ItemSlot.setItem, the item is passed to a new BaseStats built from it, and
            // setMaxExp(1) is called on that new object before the card is rendered.
            BaseStats mItem = new BaseStats(item);
            mItem.setMaxExp(1);
            itemSprite = new ItemCard(mItem);
            itemRenderer.setCard(itemSprite);
        }
    }

    /**
     * Square item display built around a CharacterSlot; an optional frame image is drawn over it
     * and a sub-panel is shown only while no item has been set.
     */
    private class ItemSlot extends ListItem {
        protected ItemCard itemSprite;
        protected CharacterSlot itemRenderer;
        protected ImageLayer frameImage;
        protected Sprite subPanel;
        public ItemSlot() { this(null); }

        public ItemSlot(Image frameImage) {
            itemRenderer = new CharacterSlot();
            this.frameImage = new ImageLayer(frameImage);
            setRect(posX, posY, itemRenderer.getWidth(), itemRenderer.getHeight(), alignment);
        }

        public void setItem(BaseStats item) {
            itemSprite = new ItemCard(item);
            itemRenderer.setCard(itemSprite);
        }

        public void setSubPanel(Sprite sprite) {
            this.subPanel = sprite;
        }

        @Override
        public void draw(Graphics g) {
            itemRenderer.place(getPosX(), getPosY(), 3);
            itemRenderer.draw(g);
            if(frameImage!=null) {
                // When the renderer's getNormalImage() is true, the frame is shifted by one pixel
                // right and down, matching the one-pixel shift used for the sub-panel below.
                if(itemRenderer.getNormalImage()) frameImage.place(itemRenderer.getPosX()+1, itemRenderer.getTop()+1, 3);
                else frameImage.place(itemRenderer.getPosX(), itemRenderer.getTop(), 3);
                frameImage.draw(g);
            }
            // itemSprite is null until setItem and after clear, so the placeholder sub-panel shows
            // only in the empty state.
            if(itemSprite==null&&subPanel!=null) {
                if(itemRenderer.getNormalImage()) subPanel.place(itemRenderer.getPosX()+1, itemRenderer.getPosY()+1, 3);
                else subPanel.place(itemRenderer.getPosX(), itemRenderer.getPosY(), 3);
                subPanel.draw(g);
            }
        }

        @Override
        public void setPressed(boolean selected) { itemRenderer.setPressed(selected); }

        public void clear() {
            itemSprite = null;
            itemRenderer.removeCard();
        }

        /**
         * The item is read back from the renderer, not from itemSprite, so it reflects whatever
         * card the renderer currently holds.
         */
        public BaseStats getItem() {
            return itemRenderer.getSelectedItem();
        }

        @Override
        public boolean getNormalImage() {
            return itemRenderer.getNormalImage();
        }
    }

    /**
     * Pop-up list of items pushed as its own screen; the caller fills it with reloadItems (from
     * the server) or addItems (from a vector) and receives the chosen item through the callback.
     */
    private class ItemPickDialog extends Component {
        private ItemPickView view;
        private ItemCallback callback;
        public ItemPickDialog(int x, int y, int anchor) {
            view = new ItemPickView(x, y, anchor);
        }

        private void close() { GameMain.removeScreen(this); }

        @Override
        public void press(int x,int y) {
            // A press outside the view closes the dialog without calling the callback, so the
            // caller's slot stays unchanged.
            if(view.isInside(x, y)) view.press(x, y);
            else if(!view.isInside(x,y)) close();
        }

        public void setCallback(ItemCallback callback) {
            this.callback = callback;
        }

        /**
         * Every element must be a CharacterStats, or the cast throws ClassCastException.
         */
        public void addItems(Vector items) {
            for(int i = 0; i<items.size(); i++) {
                CharacterStats item = (CharacterStats) items.elementAt(i);
                view.list.addItem(item);
            }
        }

        @Override
        public void draw(Graphics g) { view.draw(g); }

        @Override
        public void release(int x, int y) { view.release(x, y); }

        @Override
        public void onReleased(int x, int y) { view.onReleased(x, y); }

        /**
         * Both shared collections are emptied before the new list is requested, so itemsById holds
         * only the items of this load and selectedItems waits for the next sub-code 4 reply.
         */
        public void reloadItems() {
            UpgradeScreen.this.itemsById.clear();
            selectedItems.removeAllElements();
            // The ItemListLoader registered here receives the answer to command 41 and fills both
            // this dialog's list and itemsById; the wait screen shown next is hidden by that
            // loader.
            GameMain.screenFont.registerHandler(new ItemListLoader());
            try {
                GameMain.screenFont.sendCommand((byte)41);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Fonts.showWaitScreen();
        }

        private class ItemPickView extends Sprite {
            private FrameSprite frame;
            private ItemListView list;
            public ItemPickView(int x, int y, int anchor) {
                frame = new FrameSprite(loadImage("rect3.png", 5), 280, 320);
                list = new ItemListView(frame.getWidth()-32, frame.getHeight()-32);
                setRect(x, y, frame.getWidth(), frame.getHeight(), anchor);
            }

            @Override
            public void press(int x, int y) {
                if(list.isInside(x, y)) list.press(x, y);
            }

            @Override
            public void draw(Graphics g) {
                frame.place(getLeft(), getTop(), 20);
                frame.draw(g);
                list.place(frame.getPosX(), frame.getPosY(), 3);
                list.draw(g);
            }

            @Override
            public void release(int x, int y) { list.release(x, y); }

            @Override
            public void onReleased(int x, int y) { list.onReleased(x, y); }

            /**
             * Scrolling list of ItemInfoPanel rows with its own scroll bar; it tracks the row
             * under the last press so release can report it.
             */
            private class ItemListView extends ScrollPanel {
                private TimedBar scroller;
                private ItemInfoPanel selectedItem;
                public ItemListView(int width, int height) {
                    super(width, height);
                    super.setVGap(8);
                    scroller = new TimedBar(getHeight()-24);
                }

                @Override
                public void press(int x, int y) {
                    super.press(x, y);
                    // The row under the finger is marked pressed and remembered only when
                    // isScrolling() reports true after the base press.
                    if(isScrolling()) {
                        ItemInfoPanel panel = (ItemInfoPanel) itemAt(x, y);
                        if(panel!=null) {
                            panel.setPressed(true);
                            selectedItem = panel;
                        }
                    }
                }

                public void addItem(CharacterStats item) {
                    super.addItem(new ItemInfoPanel(item));
                }

                @Override
                public void draw(Graphics g) {
                    if(!isEmpty()) {
                        scroller.place(getRight(), getPosY(), 6);
                        scroller.adjust(getTop(), onNormalClick().getTop(),
                                        getContentHeight(), getHeight(), getScrollOffset());
                        scroller.draw(g);
                    }
                    super.draw(g);
                }

                @Override
                public void release(int x, int y) {
                    super.release(x, y);
                    if(selectedItem!=null) {
                        // A pick needs the remembered row to still report getNormalImage() true
                        // and the release to be inside it; the dialog closes before the callback
                        // runs, so screens the callback pushes are not covered by it.
                        if(selectedItem.getNormalImage()&&selectedItem.isInside(x, y)) {
                            SoundEffects.playSound((byte)4, 1);
                            close();
                            if(callback!=null) callback.onItemPicked(selectedItem.getItem());
                        }
                        selectedItem.setPressed(false);
                    }
                }

                @Override
                public void onReleased(int x, int y) {
                    super.onReleased(x, y);
                    // If the drag went beyond the limit checked by isDragBeyond, the row's pressed
                    // mark is cleared so the following release does not pick it.
                    if(isDragBeyond(y)&&selectedItem!=null) {
                        selectedItem.setPressed(false);
                    }
                    if(isScrolling()) scroller.start();
                }
            }
        }

        /**
         * Answer to command 41 for the equipment picker: every item from group 0 is shown, but
         * items from group 1 only when getFireResist() is below 20, so 19 is listed and 20 is not.
         */
        private class ItemListLoader extends ItemListPacket {
            @Override
            protected void getRight() {
                Fonts.hideWaitScreen();
                // Vector 0 and vector 1 come from onIndexChanged; each listed card is also stored
                // in itemsById under String.valueOf(getMp()), the same key the sub-code 4 reply
                // uses.
                final Vector cards = onIndexChanged(0);
                Vector tempCards = onIndexChanged(1);
                for(int i = 0; i<cards.size(); i++) {
                    CharacterStats card = (CharacterStats) cards.elementAt(i);
                    view.list.addItem(card);
                    itemsById.put(String.valueOf(card.getMp()), card);
                }

                for (int i = 0; i < tempCards.size(); i++) {
                    CharacterStats card = (CharacterStats) tempCards.elementAt(i);
                    if(card.getFireResist()<20) {
                        view.list.addItem(card);
                        itemsById.put(String.valueOf(card.getMp()), card);
                    }
                }

            }
        }
    }

    /**
     * Receives the item chosen in an ItemPickDialog; it is called only after a successful pick,
     * never when the dialog is dismissed.
     */
    private interface ItemCallback {
        public void onItemPicked(CharacterStats item);
    }

    /**
     * One picker row: a small item slot with the coloured name and the getBaseDef() value beside
     * it, keeping the CharacterStats it was built from for getItem.
     */
    private class ItemInfoPanel extends ListItem {
        private ItemSlot itemSlot;
        private TextLabel nameLabel;
        private TextLabel levelLabel;
        private CharacterStats item;
        public ItemInfoPanel(CharacterStats item) {
            this.item = item;
            itemSlot = new ItemSlot();
            itemSlot.setItem(item);
            nameLabel = new TextLabel(Fonts.fontSize18, "名称：" + "¤"+ColorUtil.getColorHex(item.getSex(), item.getStar())+item.getText());
            nameLabel.setBaseColor(0xFFFFFF);
            levelLabel = new TextLabel(Fonts.fontSize18, "装备等级：" + item.getBaseDef());
            levelLabel.setBaseColor(0xFFFFFF);
            setRect(posX, posY, 160, itemSlot.getHeight(), alignment);
        }

        @Override
        public void draw(Graphics g) {
            // The slot moves one pixel right and down while getNormalImage() is true.
            if(getNormalImage()) itemSlot.place(getLeft()+1, getPosY()+1, 6);
            else itemSlot.place(getLeft(), getPosY(), 6);
            itemSlot.draw(g);
            levelLabel.place(itemSlot.getRight()+8, itemSlot.getBottom(), 36);
            levelLabel.draw(g);
            nameLabel.place(levelLabel.getLeft(), levelLabel.getTop()-8, 36);
            nameLabel.draw(g);
        }

        public CharacterStats getItem() {
            return item;
        }
    }

    /**
     * Sends the three upgrade requests on message 124 and parses their replies; every request
     * starts with its sub-code byte, and every reply starts with that same sub-code and then a
     * status byte where 0 means success.
     */
    private class UpgradeNetHandler implements MessageHandler{

        // message id used for this screen's requests and replies
        @Override
        public String prepare() { return String.valueOf(124); }

        public void sendItemId(int itemId) {
            // The wait screen shown here is hidden at the end of handle when the reply arrives.
            Fonts.showWaitScreen();
            try{
                PacketBuilder outputStream = new PacketBuilder();
                ExtendedDataOutput writer = outputStream.getWriter();
                // Layout: byte 4, then the equipment id as an int.
                writer.writeByte(4);
                writer.writeInt(itemId);
                outputStream.send((byte)124);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void sendMaterial(int equipmentId, int materialId) {
            Fonts.showWaitScreen();
            try{
                PacketBuilder outputStream = new PacketBuilder();
                ExtendedDataOutput writer = outputStream.getWriter();
                // Layout: byte 5, the equipment id, then the material id, both ints.
                writer.writeByte(5);
                writer.writeInt(equipmentId);
                writer.writeInt(materialId);
                outputStream.send((byte)124);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void sendEnhanceRequest(int equipment, int material, int aids, boolean useGem) {
            Fonts.showWaitScreen();
            try{
                PacketBuilder outputStream = new PacketBuilder();
                ExtendedDataOutput writer = outputStream.getWriter();
                // Layout: byte 6, the equipment, material and aid ids as ints, then the useGem
                // boolean.
                writer.writeByte(6);
                writer.writeInt(equipment);
                writer.writeInt(material);
                writer.writeInt(aids);
                writer.writeBoolean(useGem);
                outputStream.send((byte)124);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void handle(ByteArrayInputStream inputStream) {
            try{
                ExtendedDataInput reader = new ExtendedDataInput(inputStream);
                // The first byte picks the request this reply answers; an unrecognised value is
                // skipped without reading further, and the wait screen is still hidden below.
                byte startFlag = reader.readByte();
                switch (startFlag) {
                    case 4: {
                        byte flag = reader.readByte();
                        switch (flag) {
                            case 0: {
                                // Success for sub-code 4 clears the material and aid slots and the
                                // preview before filling the material list, so old materials
                                // cannot be combined with the new equipment.
                                mainPanel.refreshAll();
                                int count = reader.readInt();
                                for(int i = 0; i<count; i++) {
                                    int cardId = reader.readInt();
                                    // Each id is looked up in itemsById, so ids of items the
                                    // picker never loaded are silently dropped; the list is
                                    // appended to, relying on reloadItems having emptied it.
                                    CharacterStats previousItem = (CharacterStats) itemsById.get(String.valueOf(cardId));
                                    if(previousItem!=null) selectedItems.addElement(previousItem);
                                }
                            } break;
                            // Error texts for statuses 1 to 3: the item does not exist, only
                            // equipment can be advanced, this item cannot be advanced; any other
                            // status shows an unknown-error message.
                            case 1: Fonts.broadcastMessage("道具不存在", 2); break;
                            case 2: Fonts.broadcastMessage("只有装备可以进阶", 2); break;
                            case 3: Fonts.broadcastMessage("该物品不可进阶", 2); break;
                            default: Fonts.broadcastMessage("未知错误", 2);
                        }
                    } break;
                    case 5: {
                        byte flag = reader.readByte();
                        switch (flag) {
                            case 0: {
                                // Success layout: a boolean that becomes isEnhanceMode, the price,
                                // two ints for the aid item, then the two preview cards; these
                                // must be read in exactly this order.
                                final boolean hasGem = reader.readBoolean();
                                int price = reader.readInt();
                                int materialId = reader.readInt();
                                int auxId = reader.readInt();
                                // The aid slot is filled only when both ints are non-zero, using
                                // the first as icon id and the second as the value later sent from
                                // getMp(); if either is 0 the aid slot stays empty, since
                                // refreshAll emptied it, and onClaim will report missing
                                // materials.
                                if(materialId!=0&&auxId!=0) {
                                    BaseStats materialItem = new BaseStats();
                                    materialItem.setIconId(materialId);
                                    materialItem.setMp(auxId);
                                    materialItem.loadFont();
                                    mainPanel.equipInfoPanel.materialSelector.aidButton.setItem(materialItem);
                                }
                                // showResults must run after the four fields above because it
                                // reads the card data that follows them in the same stream.
                                mainPanel.refinePanel.showResults(reader);
                                mainPanel.enhancePanel.setEnhanceMode(price, hasGem);
                            } break;
                            case 1: Fonts.broadcastMessage("道具不存在", 2); break;
                            case 2: Fonts.broadcastMessage("只有装备可以进阶", 2); break;
                            case 3: Fonts.broadcastMessage("该物品不可进阶", 2); break;
                            default: Fonts.broadcastMessage("未知错误", 2);
                        }
                    } break;
                    case 6: {
                        byte flag = reader.readByte();
                        switch (flag) {
                            case 0: {
                                // Success for sub-code 6 clears all panels, calls
                                // GameState.sync(), and then shows RefineScene for the id returned
                                // by the server.
                                mainPanel.reset();
                                GameState.sync();
                                int receivedId = reader.readInt();
                                GameMain.pushScreen(new RefineScene(receivedId));
                            } break;
                            case 1: Fonts.broadcastMessage("道具不存在", 2); break;
                            case 2: Fonts.broadcastMessage("只有装备可以进阶", 2); break;
                            case 3: Fonts.broadcastMessage("该物品不可进阶", 2); break;
                            // Status 4 opens RechargeScreen instead of a message; statuses 5 to 8
                            // report a mismatched material, a material level mismatch, not enough
                            // materials and not enough bag space.
                            case 4: GameMain.pushScreen(new RechargeScreen(0)); break;
                            case 5: Fonts.broadcastMessage("进阶材料不匹配", 2); break;
                            case 6: Fonts.broadcastMessage("进阶材料等级不匹配", 2); break;
                            case 7: Fonts.broadcastMessage("材料不足", 2); break;
                            case 8: Fonts.broadcastMessage("背包空间不足", 2); break;
                            default: Fonts.broadcastMessage("未知错误", 2);
                        }
                    } break;
                }
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Placed after the try/catch so the wait screen from the request is hidden even when
            // parsing throws an Exception.
            Fonts.hideWaitScreen();
        }
    }

    /**
     * Result pop-up shown after a successful upgrade: it requests the item list again, finds the
     * item whose getMp() equals the returned id, and shows its image with a burst effect; tapping
     * the image opens ItemInfoScreen.
     */
    private class RefineScene extends Component {
        private int itemId;
        private boolean closeFlag;
        private ImageLayer okButton;
        private ImageLayer frame;
        private ImageLayer titleImage;
        private ModeSprite titlePanel;
        private ModeSprite progressPanel;
        private BoomEffect effectSprite;
        private TextLabel itemNameLabel;
        private TextLabel subtitleLabel;
        public RefineScene(int receivedId) {
            this.itemId = receivedId;
            NinePatch ninePatch = new NinePatch(ImageLoader.acquireImage("rect5.png", 5), 320, 200);
            frame = new ImageLayer(ninePatch.getImage());
            effectSprite = new BoomEffect();
            titleImage = new ImageLayer(ImageLoader.acquireImage("get_prop_title.png", 5));
            progressPanel = new ModeSprite(64, 64, 0xB2000000);
            // Until ResultLoader calls setResult, okButton is null, so draw, press and release all
            // do nothing and only the wait screen is visible.
            GameMain.screenFont.registerHandler(new ResultLoader(receivedId));
            try {
                GameMain.screenFont.sendCommand((byte)41);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Fonts.showWaitScreen();
        }

        /**
         * Fills in the result: the name coloured by ColorUtil.getColorValue, a dark title strip 64
         * wider and 8 taller than the name, and the card's image as the tappable okButton; it also
         * starts the burst effect.
         */
        private void setResult(CharacterStats card) {
            itemNameLabel = new TextLabel(Fonts.fontSize20, card.getText());
            itemNameLabel.setStyle(3);
            itemNameLabel.setColors(ColorUtil.getColorValue(card.getSex(), card.getStar()), 0xFFFFFF);
            titlePanel = new ModeSprite(itemNameLabel.getWidth()+64, itemNameLabel.getHeight()+8,0x66000000);
            titlePanel.setMode((byte)1);
            okButton = new ImageLayer(card.getFont());
            effectSprite.start();
        }

        /**
         * A press outside the frame only sets closeFlag; the scene closes on the following
         * release, and only if that release is also outside the frame.
         */
        @Override
        public void press(int x, int y) {
            if(okButton!=null) {
                if (okButton.isInside(x, y)) {
                    okButton.setPressed(true);
                } else if(!frame.isInside(x, y)) {
                    closeFlag = true;
                }
            }
        }

        @Override
        public void draw(Graphics g) {
            if(okButton!=null) {
                // Drawing order matters: the effect is drawn before okButton so the item image
                // sits on top of it, and the name label after its strip so it is not covered.
                frame.place(GameCanvas.screenWidth>>1, GameCanvas.screenHeight>>1, 3);
                frame.draw(g);
                titleImage.place(frame.getPosX(), frame.getTop()+16, 17);
                titleImage.draw(g);
                progressPanel.place(frame.getPosX(), frame.getPosY()+8, 3);
                progressPanel.draw(g);
                g.setRgb(0xFFFFFF);
                g.strokeRect(progressPanel.getLeft(), progressPanel.getTop(),
                        progressPanel.getWidth(), progressPanel.getHeight());
                okButton.place(progressPanel.getPosX(), progressPanel.getPosY(), 3);
                effectSprite.place(okButton.getPosX(), okButton.getPosY(), 3);
                effectSprite.draw(g);
                okButton.draw(g);
                titlePanel.place(okButton.getPosX(), frame.getBottom()-16, 33);
                titlePanel.draw(g);
                itemNameLabel.place(titlePanel.getPosX(), titlePanel.getPosY(), 3);
                itemNameLabel.draw(g);
                if(subtitleLabel!=null) {
                    subtitleLabel.place(frame.getPosX(), frame.getBottom()-24, 33);
                    subtitleLabel.draw(g);
                }
            }
        }

        @Override
        public void release(int x, int y) {
            if(okButton!=null) {
                if (okButton.getNormalImage() && okButton.isInside(x, y)) {
                    // Tapping the item opens ItemInfoScreen for the stored id and pushes it on
                    // top, leaving this scene open underneath.
                    GameMain.pushScreen(new ItemInfoScreen(new IntCommand1(itemId)));
                } else if (closeFlag && !frame.isInside(x, y)) {
                    GameMain.removeScreen(this);
                }
            }

        }

        /**
         * Answer to command 41 for the result scene: it looks for the target id in group 0, then
         * in group 1, with no getFireResist filter, and stops at the first match.
         */
        private class ResultLoader extends ItemListPacket {
            private int targetId;
            public ResultLoader(int targetId) {
                this.targetId = targetId;
            }

            @Override
            protected void getRight() {
                Fonts.hideWaitScreen();
                final Vector cards = onIndexChanged(0);
                Vector tempCards = onIndexChanged(1);
                for(int i = 0; i<cards.size(); i++) {
                    CharacterStats card = (CharacterStats) cards.elementAt(i);
                    // The first card whose getMp() equals the target is used, and the loader
                    // returns at once; if neither group contains it, setResult is never called and
                    // the scene stays empty.
                    if(card.getMp()==this.targetId) {
                        setResult(card);
                        return;
                    }
                }

                for (int i = 0; i < tempCards.size(); i++) {
                    CharacterStats card = (CharacterStats) tempCards.elementAt(i);
                    if(card.getMp()==targetId) {
                        setResult(card);
                        return;
                    }
                }

            }
        }
    }

}
