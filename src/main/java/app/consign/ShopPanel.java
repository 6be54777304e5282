/*
 * Builds a consignment selling panel. Its parts are a header for one item, a three-way option row,
 * a numeric price keypad with a clear key, a charges line, and close, confirm and detail buttons.
 * The constructor wraps the given stats in one MediaItem that every part shares: the option row
 * writes its index and the confirm button writes its count. Touches go from ShopPanel to an
 * ItemPanel root and then to ShopContent, which sends each press to one child and sends each
 * release to all of them. Confirming with a positive count opens a PurchaseConfirm screen;
 * accepting it closes both screens and passes the item to the optional ItemView listener.
 */
package app.consign;

import app.audio.SoundEffects;
import app.digits.NumberLabelF;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.model.MediaItem;
import app.ui.listener3.Callback;
import app.data2.ColorUtil;
import app.ui3.ListItem;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.quest.BaseQuestScreen;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.StarRating;
import app.ui.widget.CheckBox2;
import app.ui.widget.button.ButtonBase;
import game.stats.BaseStats;
import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;
import shop.auction.ItemView;
import ui.panel.AnimationList;
import ui.panel.MoneyLabel;

public class ShopPanel extends Component {
    private ItemView listener;
    private ItemPanel root;
    private ShopContent content;

    /**
     * The root is centred on the screen, since ">> 1" halves the width and height. The single
     * shop1 instance goes to the header, the content and the confirm and detail buttons, so
     * changes made in one part are seen by the others.
     */
    public ShopPanel(BaseStats shop) {
        final MediaItem shop1 = new MediaItem(shop);
        root = new ItemPanel(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 386, 3);
        content = new ShopContent(shop1, 496);
        root.setLeftPanel(new HeaderPanel(shop1));
        root.setRightPanel(content);
        root.setTopPanel(new TrustChargesPanel());
        root.addItem(new CloseButton());
        root.addItem(new ConfirmButton(shop1));
        root.addItem(new DetailButton(shop1));
    }

    private void close() {
        GameMain.removeScreen(this);
    }

    @Override
    public void onRemoved() {
        // The root is created in the constructor, so this check only matters if onRemoved runs on
        // a panel whose constructor failed.
        if (root != null) {
            root.dispose();
        }
    }

    @Override
    public void press(int x, int y) {
        // Only presses inside the root are forwarded. Release and onReleased below are forwarded
        // without a bounds check, so a key pressed inside and released outside can still clear its
        // selected state.
        if (root.isInside(x, y)) {
            root.press(x, y);
        }
    }

    public void setListener(ItemView listener) {
        this.listener = listener;
    }

    @Override
    public void draw(Graphics g) {
        root.draw(g);
    }

    @Override
    public void release(int x, int y) {
        root.release(x, y);
    }

    @Override
    public void onReleased(int x, int y) {
        root.onReleased(x, y);
    }

    private class CloseButton extends FrameButton {
        @Override
        public Image loadIcon() {
            return loadImage("word_close.png", 7);
        }

        @Override
        public void onClaim() {
            // The same sound call is used by the confirm and detail buttons, while the keypad keys
            // use id 4.
            SoundEffects.playSound((byte) 3, 1);
            close();
        }
    }

    /**
     * A row of radio-style options. Each entry in values gets a white label and a CheckBox2, and
     * the checked entry's value is stored with shop.setIndex. The constructor checks the first box
     * and sets index 1, so the item always starts with a valid choice.
     */
    private class ItemRowPanel extends Sprite {
        private final int[] values = {1, 2, 3};
        private MediaItem shop;
        private ImageLayer title;
        private TextLabel[] labels;
        private CheckBox2[] toggles;

        public ItemRowPanel(MediaItem shop) {
            setRect(posX, posY, 364, 30, alignment);
            this.shop = shop;
            title = new ImageLayer(loadImage("word_consigntime.png", 7));
            labels = new TextLabel[values.length];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = new TextLabel(Fonts.fontSize18, values[i] + "");
                labels[i].setBaseColor(0xffffff);
            }
            toggles = new CheckBox2[values.length];
            for (int i = 0; i < toggles.length; i++) {
                toggles[i] = new CheckBox2();
            }
            toggles[0].setChecked(true);
            shop.setIndex(values[0]);
        }

        @Override
        public void press(int x, int y) {
            // The first toggle that contains the point wins. All boxes are cleared before that one
            // is checked, so exactly one stays checked. A press that hits no box changes nothing.
            for (int i = 0; i < toggles.length; i++) {
                if (toggles[i].isInside(x, y)) {
                    for (int j = 0; j < toggles.length; j++) {
                        toggles[j].setChecked(false);
                    }
                    toggles[i].setChecked(true);
                    shop.setIndex(values[i]);
                    break;
                }
            }
        }

        @Override
        public void draw(Graphics g) {
            title.place(getLeft(), getPosY(), 6);
            title.draw(g);
            for (int i = 0; i < values.length; i++) {
                // Each label is placed 24 pixels after the title, and each further label is 88
                // pixels on. For example, i = 2 lands at title right + 200, and its box sits 8
                // pixels to the right of the label.
                labels[i].place(title.getRight() + 24 + i * 88, title.getPosY(), 6);
                labels[i].draw(g);
                toggles[i].place(labels[i].getRight() + 8, labels[i].getPosY(), 6);
                toggles[i].draw(g);
            }
        }
    }

    private class ConfirmButton extends FrameButton {
        private MediaItem shop;

        public ConfirmButton(MediaItem shop) {
            this.shop = shop;
        }

        @Override
        public Image loadIcon() {
            return loadImage("word_confirm.png", 7);
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 3, 1);
            // The count is taken from the keypad at the moment of confirming, not as keys are
            // typed. The keypad's 8-digit limit keeps the parsed value within int range.
            shop.setCount(content.codePad.getValue());
            // A count of zero or less shows a message through Fonts instead of opening the
            // confirmation screen.
            if (shop.getCount() > 0) {
                GameMain.pushScreen(new PurchaseConfirm(shop));
            } else {
                Fonts.broadcastMessage("", 2);
            }
        }
    }

    private class DetailButton extends FrameButton {
        private MediaItem shop;

        public DetailButton(MediaItem shop) {
            this.shop = shop;
        }

        @Override
        public Image loadIcon() {
            return loadImage("word_detailed.png", 7);
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 3, 1);
            // If setListener was never called, the button plays its sound and does nothing else.
            if (listener != null) {
                listener.bind(shop);
            }
        }
    }

    private class HeaderPanel extends Sprite {
        private AnimationList portrait;
        private TextLabel text;
        private StarRating badge;

        /**
         * The label text starts with '¤' and a hex colour chosen from the item type and flags,
         * followed by the name. For types other than 7, a white " x" suffix and the port value are
         * added.
         */
        public HeaderPanel(MediaItem shop) {
            portrait = new AnimationList(shop.getConfig());
            StringBuffer buffer = new StringBuffer();
            buffer.append("¤" + ColorUtil.getColorHex(shop.getType(), shop.getFlags()) + shop.getName());
            if (shop.getType() != 7) {
                buffer.append("¤ffffff x" + shop.getPort());
            }
            text = new TextLabel(Font.createFont(0, 3, 28), buffer.toString());
            text.setBaseColor(0xffffff);
            // The star badge is only created when flags is positive, and its value is passed
            // through ColorUtil.capAtSix. Draw skips it while it is null.
            if (shop.getFlags() > 0) {
                badge = new StarRating(ColorUtil.capAtSix(shop.getFlags()));
            }
            // The width is the portrait plus the text plus an 8-pixel gap. The height follows the
            // text only, so a taller portrait is not counted.
            setRect(posX, posY, portrait.getWidth() + text.getWidth() + 8, text.getHeight(), alignment);
        }

        @Override
        public void draw(Graphics g) {
            portrait.place(getLeft(), getPosY(), 6);
            portrait.draw(g);
            text.place(getRight(), getPosY(), 10);
            text.draw(g);
            if (badge != null) {
                badge.place(text.getRight() + 16, text.getPosY(), 6);
                badge.draw(g);
            }
        }
    }

    private class PurchaseConfirm extends BaseQuestScreen {
        private MediaItem shop;

        public PurchaseConfirm(MediaItem item) {
            shop = item;
            place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        }

        @Override
        protected String getTitle() {
            // The title joins the coloured item name with its port, a white price caption and the
            // count in another colour. Each colour change is written as '¤' followed by a hex
            // string.
            return "" + '¤' + ColorUtil.getColorHex(shop.getType(), shop.getFlags()) + shop.getName() + shop.getPort() + '¤' + "ffffff" + "" + '$' + "出售价格：『" + '¤' + "6666cc"
                    + shop.getCount() + '¤' + "ffffff" + "";
        }

        @Override
        protected void getRight() {
            // Accepting removes this dialog, then the owning ShopPanel, and only then tells the
            // listener to refresh with the item and its count.
            GameMain.removeScreen(this);
            ShopPanel.this.close();
            if (listener != null) {
                listener.refresh(shop);
            }
        }

        @Override
        protected void onDetach() {
            // Leaving this way removes only the dialog, so the shop panel stays open with its
            // entered price.
            GameMain.removeScreen(this);
        }
    }

    private class TrustChargesPanel extends ListItem {
        private ImageLayer title;
        private MoneyLabel charges;

        public TrustChargesPanel() {
            setRect(posX, posY, 240, 24, alignment);
            title = new ImageLayer(loadImage("word_trustcharges.png", 7));
            // The charge amount is always created as zero here, and nothing in this panel changes
            // it.
            charges = new MoneyLabel(0);
        }

        @Override
        public void draw(Graphics g) {
            title.place(getLeft(), getPosY(), 6);
            title.draw(g);
            if (charges != null) {
                charges.place(getRight(), title.getPosY(), 10);
                charges.draw(g);
            }
        }
    }

    /**
     * Owns the option row, the keypad and the clear key. ConfirmButton reads codePad through the
     * outer class's content field.
     */
    public class ShopContent extends Sprite {
        private ItemRowPanel itemList;
        private CodePad codePad;
        private ClearButton clearBtn;

        public ShopContent(MediaItem shop, int width) {
            setRect(posX, posY, width, 240, alignment);
            itemList = new ItemRowPanel(shop);
            codePad = new CodePad();
            clearBtn = new ClearButton();
        }

        @Override
        public void press(int x, int y) {
            // The clear key is tested first, so any area it shares with the keypad counts as a
            // clear press. A press only marks the button selected, and the action waits for
            // release.
            if (clearBtn.isInside(x, y)) {
                clearBtn.setSelected(true);
            } else if (itemList.isInside(x, y)) {
                itemList.press(x, y);
            } else if (codePad.isInside(x, y)) {
                codePad.press(x, y);
            }
        }

        @Override
        public void draw(Graphics g) {
            itemList.place(getLeft() + 40, getBottom(), 36);
            itemList.draw(g);
            codePad.place(getPosX(), getTop() + 32, 17);
            codePad.draw(g);
            clearBtn.place(codePad.getRight(), codePad.getTop() + 32, 40);
            clearBtn.draw(g);
        }

        @Override
        public void release(int x, int y) {
            // The clear action runs only if the button was selected by a press and the release is
            // still inside it. The button is deselected either way, and the keypad and option row
            // then get the release too.
            if (clearBtn.onNormalClick() && clearBtn.isInside(x, y)) {
                clearBtn.onClaim();
            }
            clearBtn.setSelected(false);
            codePad.release(x, y);
            itemList.release(x, y);
        }

        private class ClearButton extends ItemButton {
            public ClearButton() {
                super("code_c");
            }

            @Override
            public void onClaim() {
                SoundEffects.playSound((byte) 4, 1);
                // Clearing puts the input back to "0" rather than an empty buffer, so getValue can
                // still parse it.
                codePad.reset();
            }
        }

        private class CodePad extends Sprite {
            private String[] codes;
            private final byte columnStep = 96;
            private final byte rowStep = 68;
            private ItemButton[] keys;
            private ImageLayer line;
            private Image icon;
            private ImageLayer priceTitle;
            private NumberLabelF display;
            private StringBuffer input;

            /**
             * Each key's image name is also its listener code, so DigitListener can map
             * "code_0".."code_9" to a digit. Reset must run after display exists, because it
             * writes the initial "0" to the display.
             */
            public CodePad() {
                codes = new String[] { "code_1", "code_2", "code_3", "code_4", "code_5", "code_6", "code_7", "code_8", "code_9", "code_0" };
                keys = new ItemButton[codes.length];
                for (int i = 0; i < keys.length; i++) {
                    keys[i] = new ItemButton(codes[i]);
                    keys[i].setListener(new DigitListener(keys[i].getName()));
                }
                line = new ImageLayer(loadImage("line.png", 44));
                this.icon = loadImage("icon_gem.png", 6);
                priceTitle = new ImageLayer(loadImage("word_cargo_price.png", 7));
                display = new NumberLabelF();
                reset();
                setRect(posX, posY, 480, 168, alignment);
            }

            @Override
            public void press(int x, int y) {
                for (int i = 0; i < keys.length; i++) {
                    if (keys[i].isInside(x, y)) {
                        keys[i].setSelected(true);
                        break;
                    }
                }
            }

            @Override
            public void draw(Graphics g) {
                line.place(getLeft() + 16, getTop() + 28, 6);
                line.draw(g);
                priceTitle.place(line.getLeft() + 16, line.getTop() - 4, 36);
                priceTitle.draw(g);
                display.place(line.getRight() - 16, line.getTop() - 4, 40);
                display.draw(g);
                if (icon != null) {
                    g.drawImageAligned(icon, priceTitle.getRight() + 8, display.getPosY(), 6);
                }
                // keys laid out in two rows of five
                for (int i = 0; i < keys.length; i++) {
                    // The ten keys form two rows of five, 96 pixels apart across and 68 down. For
                    // example, i = 7 ("code_8") is column 2, row 1: x = posX - 192 + 192 = posX
                    // and y = line bottom + 38 + 68.
                    keys[i].place(getPosX() - 240 + 48 + i % 5 * 96, line.getBottom() + 4 + 34 + i / 5 * 68, 3);
                    keys[i].draw(g);
                }
            }

            @Override
            public void release(int x, int y) {
                for (int i = 0; i < keys.length; i++) {
                    // A key fires only if it was selected in press and the release is still inside
                    // it. Every key is then deselected, including keys that were never pressed.
                    if (keys[i].onNormalClick() && keys[i].isInside(x, y)) {
                        keys[i].onClaim();
                    }
                    keys[i].setSelected(false);
                }
            }

            public void reset() {
                // A fresh buffer is made, not a cleared one. DigitListener does the same when it
                // drops a zero value.
                input = new StringBuffer();
                input.append("0");
                display.setText(input.toString());
            }

            @Override
            protected void onDetach() {
                for (int i = 0; i < keys.length; i++) {
                    keys[i].dispose();
                }
                if (display != null) {
                    display.dispose();
                }
            }

            public int getValue() {
                // The input always holds digits only, and never more than 8 of them. So it stays
                // within int range: the largest is 99999999.
                return Integer.parseInt(input.toString());
            }

            private class DigitListener implements Callback {
                private String code;

                public DigitListener(String code) {
                    this.code = code;
                }

                @Override
                public void onAction() {
                    // at most 8 digits; a zero value is replaced by the first digit typed
                    if (input.length() < 8) {
                        // For example, "0" followed by 5 gives "5", and then 0 gives "50".
                        // Pressing 0 on "0" gives "0" again, so leading zeros never build up. Once
                        // 8 digits are entered, further keys are ignored.
                        if (Integer.parseInt(input.toString()) <= 0) {
                            input = new StringBuffer();
                        }
                        if (code.equals("code_1")) {
                            input.append(1);
                            display.setText(input.toString());
                        } else if (code.equals("code_2")) {
                            input.append(2);
                            display.setText(input.toString());
                        } else if (code.equals("code_3")) {
                            input.append(3);
                            display.setText(input.toString());
                        } else if (code.equals("code_4")) {
                            input.append(4);
                            display.setText(input.toString());
                        } else if (code.equals("code_5")) {
                            input.append(5);
                            display.setText(input.toString());
                        } else if (code.equals("code_6")) {
                            input.append(6);
                            display.setText(input.toString());
                        } else if (code.equals("code_7")) {
                            input.append(7);
                            display.setText(input.toString());
                        } else if (code.equals("code_8")) {
                            input.append(8);
                            display.setText(input.toString());
                        } else if (code.equals("code_9")) {
                            input.append(9);
                            display.setText(input.toString());
                        } else if (code.equals("code_0")) {
                            input.append(0);
                            display.setText(input.toString());
                        }
                    }
                }
            }
        }

        private class ItemButton extends ButtonBase {
            private Callback listener;
            private String name;
            private Image image;

            public ItemButton(String name) {
                this.name = name;
                // The button's bounds come from the size of its image, and the same name is used
                // again by getName as the keypad code.
                image = loadImage(name + ".png", 44);
                setRect(posX, posY, image.getWidth(), image.getHeight(), alignment);
            }

            public void setListener(Callback listener) {
                this.listener = listener;
            }

            @Override
            public void draw(Graphics g) {
                // While onNormalClick is true, the image is drawn one pixel down and to the right
                // as pressed feedback.
                if (onNormalClick()) {
                    g.drawImageAligned(image, getPosX() + 1, getPosY() + 1, 3);
                } else {
                    g.drawImageAligned(image, getPosX(), getPosY(), 3);
                }
            }

            @Override
            public void onClaim() {
                // Every key plays this sound when it fires, even if no listener is set.
                SoundEffects.playSound((byte) 4, 1);
                if (listener != null) {
                    listener.onAction();
                }
            }

            public String getName() {
                return name;
            }
        }
    }
}
