/*
 * Shows the details of one mail. The constructor wires close, reply and delete callbacks into a
 * MailDetailView, then MailLoader sends request 0x88 with the mail number and its MailHandler
 * parses the reply into a Playlist. draw polls applyMail every frame; until the reply has been
 * applied, the loading animation is drawn on top and press, release and onReleased are ignored.
 * Reply opens a compose screen titled after the mail. Delete closes the page and notifies the
 * listener given to setListener, asking for confirmation first when the view reports attachments.
 */
package org.pelraro.ui.compose;

import app.engine.GameCanvas;
import app.ui.listener3.Callback;
import app.game4.GameMain;
import app.loading.LoadingAnimation;
import app.mail.compose.MailDetailView;
import app.model.Playlist;
import app.quest.BaseQuestScreen;
import app.battle6.Fonts;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.graphics.Graphics;
import net.prinono.MessageHandler;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class MailDetailPage extends app.engine.Component {

    private MailLoader loader;
    private MailDetailView view = new MailDetailView();
    /**
     * Non-null while waiting for the reply; applyMail sets it to null once the mail is shown,
     * which stops the animation and unblocks input.
     */
    private LoadingAnimation loading;
    /**
     * Run after a delete is accepted; the mail list sets it to send the delete request, and if it
     * is never set, deleting from this page does nothing.
     */
    private Callback listener;

    public MailDetailPage(int mail) {
        // 设置界面的关闭回调
        view.removeItem(new CloseCallback());
        // 设置界面的回复按钮
        view.setReplyListener(new ReplyCallback());
        // 设置界面的删除按钮
        view.setDeleteListener(new DeleteCallback());

        // 加载邮件信息
        loader = new MailLoader(mail);
        // applyMail only acts while both loader and loading are non-null.
        loading = new LoadingAnimation();
    }

    private void showMail(Playlist item) {
        view.setMail(item);
    }

    /**
     * Because loading becomes null after the first hand-over, later frames skip this even though
     * loader stays loaded.
     */
    private void applyMail() {
        if (loading != null && loader != null) {
            if (loader.loaded) {
                showMail(loader.mail);
                loading = null;
            }
        }
    }

    private void close() {
        GameMain.removeScreen(this);
    }

    @Override
    public void onRemoved() {
        view.dispose();
    }

    @Override
    public void press(int x, int y) {
        // Touches are dropped until the mail is applied, so the reply and delete buttons cannot
        // fire on an empty view.
        if (loading == null) {
            if (view.isInside(x, y)) {
                view.press(x, y);
            }
        }
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    @Override
    public void draw(Graphics g) {
        view.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        view.draw(g);

        if (loading != null) {
            loading.draw(g);
        }

        // This runs after drawing, so the frame in which the reply is applied still shows the
        // animation, and the mail appears on the next draw.
        applyMail();
    }

    @Override
    public void release(int x, int y) {
        if (loading == null) {
            view.release(x, y);
        }
    }

    @Override
    public void onReleased(int x, int y) {
        if (loading == null) {
            view.onReleased(x, y);
        }
    }

    private class CloseCallback implements Callback {

        @Override
        public void onAction() {
            close();
        }

    }

    private class ReplyCallback implements Callback {

        @Override
        public void onAction() {
            // A compose screen opens only for a loaded mail with a title; the detail page closes
            // in every case.
            if (loader != null && loader.mail != null) {
                if (loader.mail.getTitle() != null) {
                    GameMain.pushScreen(new MailComposeScreen(loader.mail.getTitle()));
                }
            }
            close();
        }

    }

    private class DeleteCallback implements Callback {

        @Override
        public void onAction() {
            // Mails with attachments go through ConfirmDialog. Otherwise the page closes before
            // the listener runs, and with no listener nothing happens at all.
            if (view.hasAttachments()) {
                GameMain.pushScreen(new ConfirmDialog());
            } else {
                if (listener != null) {
                    close();
                    listener.onAction();
                }
            }
        }

        private class ConfirmDialog extends BaseQuestScreen {

            public ConfirmDialog() {
                super.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            }

            @Override
            protected String getTitle() {
                return "还有未提取的附件，是否继续删除该邮件？";
            }

            @Override
            protected void getRight() {
                // Confirming closes the detail page and then the dialog, and only then sends the
                // delete through the listener.
                MailDetailPage.this.close();
                GameMain.removeScreen(this);
                if (listener != null) {
                    listener.onAction();
                }
            }

            @Override
            protected void onDetach() {
                // Dismissing removes only the dialog, so the detail page stays open.
                GameMain.removeScreen(this);
            }

        }

    }

    // 邮件详细信息加载器
    private class MailLoader {

        // 邮件详情
        public Playlist mail;
        // 加载完毕的标记
        public boolean loaded;

        /**
         * The handler is registered before the request is sent, so it is in place when the 0x88
         * reply is dispatched. Any exception while building or sending is only printed and leaves
         * loaded false.
         */
        public MailLoader(int mail) {
            // 加载指定邮件的详细信息
            GameMain.screenFont.registerHandler(new MailHandler(mail));
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ExtendedDataOutput output = new ExtendedDataOutput(baos);
                // 写入邮件编号
                output.writeInt(mail);

                // The bytes are taken before the streams are closed; the payload is just the mail
                // number written as an int.
                byte[] data = baos.toByteArray();

                baos.close();
                output.close();

                GameMain.screenFont.sendCommandWithData((byte) 0x88, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private class MailHandler implements MessageHandler {

            private int mail;

            public MailHandler(int item) {
                mail = item;
            }

            @Override
            public String prepare() {
                // The key is the decimal text of the command, 0x88 giving "136", and the same
                // string is passed to unregisterHandler at the end of handle.
                return String.valueOf(0x88);
            }

            @Override
            public void handle(ByteArrayInputStream bais) {
                try {
                    ExtendedDataInput input = new ExtendedDataInput(bais);

                    // The first byte is a status. With 0 the detail follows; any other value shows
                    // an error message and leaves loaded false, so the page keeps showing the
                    // loading animation and ignoring input.
                    switch (input.readByte()) {
                        case 0x00:
                            // 解析邮件详细信息
                            MailLoader.this.mail = new Playlist();
                            MailLoader.this.mail.setNumber(mail);
                            MailLoader.this.mail.setTitle(input.readUTF());
                            MailLoader.this.mail.setSubtitle(input.readUTF());
                            MailLoader.this.mail.setDescription(input.readUTF());
                            MailLoader.this.mail.setTimestamp(input.readLong());
                            // 邮件包含的附件列表
                            int stats = input.readByte();
                            // The attachment count is read as a signed byte, so a value above 127
                            // reads negative, the allocation throws into the catch below, and
                            // loaded stays false.
                            BaseStats[] items = new BaseStats[stats];
                            // Each attachment record is read in a fixed order: int, string, rank
                            // byte, star byte masked to unsigned (raw -56 becomes 200), int, two
                            // bytes, short, icon byte masked the same way, font byte and string.
                            for (int i = 0; i < items.length; i++) {
                                // 物品的唯一标识
                                int id = input.readInt();
                                // 物品的名称
                                String name = input.readUTF();
                                // 物品的品质
                                byte rank = input.readByte();
                                // 物品的星阶
                                int star = input.readByte() & 0xFF;
                                // 物品的生命
                                int hp = input.readInt();
                                byte str_or_atk = input.readByte();
                                byte con_or_def = input.readByte();
                                short agi_or_spd = input.readShort();
                                // 物品的图标
                                int icon = input.readByte() & 0xFF;
                                byte font = input.readByte();
                                // 物品的描述
                                String desc = input.readUTF();

                                BaseStats item = null;

                                // 该品质带有额外的属性数据
                                if (rank == 7) {
                                    // Rank 7 records carry an extra block after the description:
                                    // two bytes, fourteen shorts and a final byte, 31 bytes in
                                    // all. It has to be consumed here, or the next record would be
                                    // read from the wrong offset.
                                    item = new CharacterStats();
                                    CharacterStats fileItem = (CharacterStats) item;
                                    // 冰抗
                                    fileItem.setIceResist(input.readByte());
                                    // 精灵的星阶
                                    fileItem.setStars(input.readByte());
                                    // 精灵的移动速度
                                    fileItem.setMoveSpeed(input.readShort());
                                    // 精灵的攻击速度
                                    fileItem.setAttackSpeed(input.readShort());
                                    // 精灵的命中率
                                    fileItem.setHitRate(input.readShort());
                                    // 精灵的躲避率
                                    fileItem.setDodgeRate(input.readShort());
                                    // 精灵的最小攻击力
                                    fileItem.setMinAttack(input.readShort());
                                    // 精灵的最大攻击力
                                    fileItem.setMaxAttack(input.readShort());
                                    // 精灵的防御力
                                    fileItem.setDefense(input.readShort());
                                    // 精灵的精准
                                    fileItem.setAccuracy(input.readShort());
                                    // 精灵的闪避
                                    fileItem.setEvasion(input.readShort());
                                    // 精灵的暴击率
                                    fileItem.setCritRate(input.readShort());
                                    // 精灵的暴击伤害
                                    fileItem.setCritDamage(input.readShort());
                                    fileItem.setSpeed(input.readShort());
                                    // 精灵的幸运
                                    fileItem.setLuck(input.readShort());
                                    // 精灵的抗性
                                    fileItem.setResistance(input.readShort());
                                    // 火抗
                                    fileItem.setFireResist(input.readByte());
                                }

                                // Any other rank gets a plain BaseStats, and both kinds then
                                // receive the common fields read above.
                                if (item == null) {
                                    item = new BaseStats();
                                }
                                item.setMp(id);
                                item.setText(name);
                                item.setRank(rank);
                                item.setStar((byte) star);
                                item.setHp(hp);
                                item.setMaxHp(str_or_atk);
                                item.setSp(con_or_def);
                                item.setMaxSp(agi_or_spd);
                                item.setBaseAtk(icon);
                                item.setMaxExp(font);
                                item.setDescription(desc);

                                // Called only after every field of the item has been set.
                                item.loadFont();

                                items[i] = item;
                            }
                            MailLoader.this.mail.setItems(items);
                            // loaded is set only after the items are attached, so applyMail reads
                            // a mail that already has its attachment list.
                            loaded = true;
                            break;

                        default:
                            Fonts.broadcastMessage("邮件信息异常", 1);
                            break;
                    }

                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The handler removes itself after every reply, success or failure, so each
                // MailLoader handles exactly one response.
                GameMain.screenFont.unregisterHandler(prepare());
            }

        }

    }

}
