/*
 * Shows a guild-creation screen where the player enters a guild name and an introduction,
 * confirms, and sends a creation request to the server. The outer component forwards touches and
 * drawing to a GuildContentPanel, which holds a title row, an info row with the two input fields,
 * and close and confirm buttons. Each field's input dialog trims, length-checks and word-filters
 * the text, then writes accepted values into the shared GuildForm. The confirm button needs a name
 * before it pushes CreateGuildConfirm. That screen registers a response handler before sending the
 * request, and on a success code the handler closes this panel and calls the listener set through
 * setListener.
 */
package app.guild;

import android.widget.EditText;

import app.audio.SoundEffects;
import app.game4.GameMain;
import app.game4.WordFilter;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import input.dialog.InputCallback;
import input.dialog.InputDialog;
import app.engine.Component;
import app.engine.GameCanvas;
import app.ui.listener3.Callback;
import game.stats.BaseStats;
import app.battle6.Fonts;
import app.battle6.Interpolator;
import app.battle6.TextLabel;
import app.quest.BaseQuestScreen;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.widget.button.ButtonBase;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 创建公会面板
 */
public class GuildCreatePanel extends Component {
    /**
     * Only read when building the request, where its getMp() value is written as the first int.
     */
    private BaseStats session;

    /**
     * All input and drawing of this component goes through this panel.
     */
    private GuildContentPanel content;

    public GuildCreatePanel(BaseStats session) {
        this.session = session;

        // The form has to exist before any field dialog or the confirm button runs, because they
        // read and write it directly.
        this.guildInfo = new GuildForm();
        this.content = new GuildContentPanel(320);
    }

    /**
     * 关闭界面
     */
    private void dismiss() {
        // Removes the whole creation panel; the close button and a success reply use this.
        GameMain.removeScreen(this);
    }

    @Override
    public void press(int x, int y) {
        // A press is forwarded only when it lands inside the panel, so taps outside do nothing.
        if (content.isInside(x, y)) {
            content.press(x, y);
        }
    }

    @Override
    public void release(int x, int y) {
        // Release is forwarded wherever it happens, so a press that drifts outside the panel still
        // gets its matching release.
        content.release(x, y);
    }

    @Override
    public void onReleased(int x, int y) {
        content.onReleased(x, y);
    }

    @Override
    public void draw(Graphics g) {
        content.draw(g);
    }

    /**
     * Optional; it is only called after the server reports a successful creation, and a null value
     * is skipped.
     */
    private Callback listener;

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    /**
     * 公会创建表单
     */
    private class GuildForm {
        // 名字
        public String guildName;

        // 简介
        public String intro = "";
    }

    /**
     * Shared state: the name dialog sets guildName, the intro dialog sets intro, and the confirm
     * button and the request read both. intro starts as "" so the request always has a string to
     * write even if no introduction was entered.
     */
    private GuildForm guildInfo;

    /**
     * 公会内容面板
     */
    private class GuildContentPanel extends ItemPanel {
        public GuildContentPanel(int airTime) {
            // Centred on the screen, with the half width and half height taken by shifting right
            // one bit.
            super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, airTime, 3);

            this.addItem(new CreateGuildButtonRow());

            // The info row goes to the panel's right slot instead of the item list.
            setRightPanel(new GuildInfoRow());

            this.addItem(new CloseButton());

            this.addItem(new ConfirmButton());
        }

        /**
         * 公会信息栏
         */
        private class GuildInfoRow extends Sprite {
            private NameField nameField;
            private IntroField introField;

            public GuildInfoRow() {
                // The row is 96 pixels narrower than the panel and 200 pixels high.
                setRect(posX, posY, GuildContentPanel.this.getWidth() - 96, 200, alignment);

                this.nameField = new NameField();
                this.introField = new IntroField();
            }

            @Override
            public void press(int x, int y) {
                // Only the field under the pointer is marked selected, and the name field wins if
                // both somehow contain the point.
                if (nameField.isInside(x, y)) {
                    nameField.setSelected(true);
                } else if (introField.isInside(x, y)) {
                    introField.setSelected(true);
                }
            }

            @Override
            public void draw(Graphics g) {
                nameField.place(this.getLeft(), this.getTop(), 20);
                nameField.draw(g);

                introField.place(this.getLeft(), this.getBottom(), 36);
                introField.draw(g);
            }

            @Override
            public void release(int x, int y) {
                // A field's dialog opens only if the release is still inside that field. Both
                // fields are then deselected whatever happened, so no highlight stays on.
                if (nameField.onNormalClick() && nameField.isInside(x, y)) {
                    nameField.onClaim();
                } else if (introField.onNormalClick() && introField.isInside(x, y)) {
                    introField.onClaim();
                }

                nameField.setSelected(false);
                introField.setSelected(false);
            }

            /**
             * 名字栏位
             */
            private class NameField extends ButtonBase {
                private ImageLayer titleImage;
                private ImageLayer lineImage;
                private TextLabel label;

                public NameField() {
                    this.titleImage = new ImageLayer(loadImage("word_title_guildname.png", 7));
                    this.lineImage = new ImageLayer(loadImage("line11.png", 5));

                    // Grey placeholder text until a name is accepted; setText swaps in a larger
                    // white label.
                    this.label = new TextLabel(Fonts.fontSize18, "点此输入公会名称");
                    label.setBaseColor(0xc0c0c0);

                    setRect(posX, posY, 560, 32, alignment);
                }

                public void setText(String text) {
                    this.label = new TextLabel(Fonts.fontSize20, text);
                    label.setBaseColor(0xffffff);
                }

                @Override
                public void draw(Graphics g) {
                    titleImage.place(this.getLeft(), this.getPosY() + 2, 6);
                    titleImage.draw(g);

                    lineImage.place(this.getRight(), this.getBottom(), 40);
                    lineImage.draw(g);

                    // The label is placed from the underline's position set just above, so the
                    // line must be placed before the label.
                    label.place(this.lineImage.getLeft() + 24, this.lineImage.getTop() - 2, 36);
                    label.draw(g);
                }

                @Override
                public void onClaim() {
                    SoundEffects.playSound((byte) 4, 1);

                    new InputDialog("请输入公会名称，最多5个汉字或10个英文字母", 10,
                            new InputCallback() {
                                @Override
                                public void onInput(EditText editText) {
                                    // Blank input after trimming is ignored with no message and
                                    // keeps any earlier name. For example "  ab  " becomes "ab".
                                    String input = editText.getText().toString();
                                    if (input != null) {
                                        input = input.trim();
                                        if (!input.equals("")) {
                                            int len = Interpolator.byteLength(input);
                                            // The limit is on the byte length from
                                            // Interpolator.byteLength, not on the character count,
                                            // which fits the prompt's limit of five Chinese
                                            // characters or ten letters.
                                            if (len > 10) {
                                                Fonts.broadcastMessage("公会名称至多5个汉字或10个英文字母", 2);
                                            } else {
                                                WordFilter filter = new WordFilter();
                                                if (filter.containsBadWord(input)) {
                                                    Fonts.broadcastMessage("输入的内容含有非法字符", 2);
                                                } else {
                                                    // The form and the label change only after both the
                                                    // length check and the word filter pass.
                                                    guildInfo.guildName = input;
                                                    setText(input);
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                }
            }

            /**
             * 简介栏位
             */
            private class IntroField extends ButtonBase {
                /**
                 * Last text submitted in the dialog, used to prefill the next dialog. Text
                 * rejected by the word filter is kept here, but not in the form.
                 */
                private String intro;
                private ImageLayer titleImage;
                private ImageLayer lineImage;
                private TextLabel label;

                public IntroField() {
                    setRect(posX, posY, 560, 160, alignment);

                    this.titleImage = new ImageLayer(loadImage("word_title_guildintroduction.png", 7));
                    this.lineImage = new ImageLayer(loadImage("line11.png", 5));

                    // The label is wrapped to the field width minus 120.
                    this.label = new TextLabel(Fonts.fontSize18, "点此输入公会简介", getWidth() - 120, 12);
                    label.setBaseColor(0xc0c0c0);
                }

                public void setText(String text) {
                    // Line breaks are removed, so "a\r\nb" is shown as "ab"; the form still keeps
                    // the text with its line breaks.
                    text = text.replaceAll("\n", "");
                    text = text.replaceAll("\r", "");
                    this.label = new TextLabel(Fonts.fontSize20, text, getWidth() - 120, 12);
                    label.setBaseColor(0xffffff);
                }

                @Override
                public void draw(Graphics g) {
                    titleImage.place(this.getLeft(), this.getTop() + 7, 20);
                    titleImage.draw(g);

                    // 画横线
                    final int lineNum = 5;
                    for (int i = 0; i < lineNum; i++) {
                        // Five underlines are drawn upward from the bottom, 32 pixels apart
                        // (bottom, bottom-32, … bottom-128), which spans the 160-pixel field
                        // height.
                        lineImage.place(this.getRight(), this.getBottom() - i * 32, 40);
                        lineImage.draw(g);
                    }

                    // After the loop lineImage is still placed at the topmost line (i = 4), so the
                    // label text starts just above that top line.
                    label.place(this.lineImage.getLeft() + 24, this.lineImage.getTop() - 4 - Fonts.fontSize18.getLineHeight(), 20);
                    label.draw(g);
                }

                @Override
                public void onClaim() {
                    SoundEffects.playSound((byte) 4, 1);

                    InputDialog inputDlg = new InputDialog(intro != null ? intro : "", "请输入公会简介，最多100个汉字", 100, new InputCallback() {
                        @Override
                        public void onInput(EditText editText) {
                            String input = editText.getText().toString();
                            if (input != null) {
                                input = input.trim();
                                if (!input.equals("")) {
                                    int len = Interpolator.byteLength(input);
                                    // 200 byte-length units, the same rule as the name's limit of
                                    // 10, shown to the player as 100 Chinese characters.
                                    if (len > 200) {
                                        Fonts.broadcastMessage("公会简介最多100个汉字", 2);
                                    } else {
                                        WordFilter filter = new WordFilter();
                                        if (filter.containsBadWord(input)) {
                                            // The rejected text is kept in intro, so the player
                                            // can fix it when the dialog reopens, while
                                            // guildInfo.intro keeps the last accepted value.
                                            intro = input;
                                            Fonts.broadcastMessage("输入的内容含有非法字符", 2);
                                        } else {
                                            intro = input;
                                            guildInfo.intro = input;
                                            setText(input);
                                        }
                                    }
                                }
                            }
                        }
                    });
                    inputDlg.setCancelable(false);
                }
            }
        }

        /**
         * 标题栏
         */
        private class CreateGuildButtonRow extends Sprite {
            private ImageLayer icon;
            private TextLabel label;

            public CreateGuildButtonRow() {
                this.icon = new ImageLayer(loadImage("thumbtack.png", 6));
                this.label = new TextLabel(Fonts.fontSize20, "创建公会");
                this.label.setBaseColor(0xffffff);

                // The width is the icon, a 16-pixel gap and the label; the height is the label's
                // height.
                setRect(posX, posY, icon.getWidth() + 16 + label.getWidth(), label.getHeight(), alignment);
            }

            @Override
            public void draw(Graphics g) {
                this.icon.place(getLeft(), getPosY() + 4, 36);
                this.icon.draw(g);

                this.label.place(getRight(), getPosY(), 10);
                this.label.draw(g);
            }
        }

        /**
         * 关闭按钮
         */
        private class CloseButton extends FrameButton {

            @Override
            public Image loadIcon() {
                return loadImage("word_close.png", 7);
            }

            @Override
            public void onClaim() {
                // 播放音效
                SoundEffects.playSound((byte) 3, 1);

                // Closes the whole creation panel without sending anything; entered values are
                // dropped with it.
                GuildCreatePanel.this.dismiss();
            }
        }

        /**
         * 确定按钮
         */
        private class ConfirmButton extends FrameButton {
            @Override
            public Image loadIcon() {
                return loadImage("word_confirm.png", 7);
            }

            @Override
            public void onClaim() {
                // 播放音效
                SoundEffects.playSound((byte) 3, 1);

                // The name must be set before confirmation. This guarantees the request never
                // writes a null name, since only the name dialog sets it, and only to non-empty
                // text.
                if (guildInfo.guildName == null || guildInfo.guildName.equals("")) {
                    Fonts.broadcastMessage("请先决定公会名称", 2);
                } else {
                    GameMain.pushScreen(new CreateGuildConfirm(guildInfo.guildName));
                }
            }
        }
    }

    /**
     * 创建公会确认面板
     */
    private class CreateGuildConfirm extends BaseQuestScreen {
        private String guildName;

        public CreateGuildConfirm(String guildName) {
            this.guildName = guildName;

            // Centred on the screen the same way as the content panel.
            place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        }

        /**
         * 确认提示文本
         */
        @Override
        protected String getTitle() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("创建公会『").append("\u00a433A1C9").append(guildName).append("\u00a4FFFFFF").append("』，确定这么做吗？");
            return buffer.toString();
        }

        @Override
        protected void onDetach() {
            // Leaving the confirmation only removes this screen; the creation panel underneath
            // stays open.
            GameMain.removeScreen(this);
        }

        @Override
        protected void getRight() {
            // 关闭界面
            GameMain.removeScreen(this);

            try {
                // 发往服务器信息
                GameMain.screenFont.registerHandler(new CreateGuildResponseHandler());

                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                ExtendedDataOutput dataOut = new ExtendedDataOutput(byteStream);

                // Request layout: an int from the session, then the name and the intro as UTF
                // strings, in that order.
                dataOut.writeInt(GuildCreatePanel.this.session.getMp());
                dataOut.writeUTF(GuildCreatePanel.this.guildInfo.guildName);
                dataOut.writeUTF(GuildCreatePanel.this.guildInfo.intro);

                byte[] content = byteStream.toByteArray();

                // 关闭流
                byteStream.close();
                dataOut.close();

                // The command byte -78, read as an unsigned byte, is 178, the same value the
                // response handler returns from prepare().
                GameMain.screenFont.sendCommandWithData((byte) -78, content);
            } catch (Exception e) {
                // Any failure while building or sending is only printed; no message is shown and
                // the screens stay as they are.
                e.printStackTrace();
            }
        }

        private class CreateGuildResponseHandler implements MessageHandler {
            @Override
            public String prepare() {
                return String.valueOf(178);
            }

            @Override
            public void handle(ByteArrayInputStream byteStream) {
                // The handler removes itself on the first reply, so each confirmation handles
                // exactly one response.
                GameMain.screenFont.unregisterHandler(prepare());

                try  {
                    ExtendedDataInput dataIn = new ExtendedDataInput(byteStream);

                    // 读取消息代码
                    int code = dataIn.readByte();

                    switch (code) {
                        case 0:
                            SoundEffects.playSound((byte) 5, 2);
                            // Only on success is the creation panel closed and the listener
                            // called. Failure codes leave it open so the player can change the
                            // name and try again.
                            GuildCreatePanel.this.dismiss();
                            Fonts.broadcastMessage("公会创建成功！", 2);

                            if (GuildCreatePanel.this.listener != null) {
                                GuildCreatePanel.this.listener.onAction();
                            }
                            break;
                        case 1: // 未获得盟约之石
                            Fonts.broadcastMessage("你还未获得“盟约之石”", 2);
                            break;
                        case 2: // 已经加入了公会
                            Fonts.broadcastMessage("你已经有公会了", 2);
                            break;
                        case 3: // 创建公会失败
                            Fonts.broadcastMessage("创建公会失败", 2);
                            break;
                        case 4: // 该公会名称已经存在
                            Fonts.broadcastMessage("公会名称已经存在", 2);
                            break;
                        // Codes not listed above get a generic error message.
                        default:
                            Fonts.broadcastMessage("创建公会出现未知错误", 2);
                            break;
                    }

                    // 关闭输入流
                    dataIn.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
