/*
 * Mail list panel. When feature 0 is locked it only draws a NoticeBanner and ignores input.
 * Otherwise ItemLoader sends request 0x61, and its handler reads mail summaries that loadItems
 * turns into one Entry per mail (a checkbox plus a MailListItem) in ItemList. Tapping a row opens
 * MailDetailPage, whose delete sends a single-mail 0xD7 request. Checkbox taps and SelectAllButton
 * collect Entry objects in the shared selected vector, which DeleteButton sends through
 * DeleteConfirm as one 0xD7 request. DeleteHandler processes either reply by pruning the list and
 * loader.mails.
 */
package org.pelraro.ui.compose;

import app.audio.SoundEffects;
import app.engine.GameCanvas;
import app.ui.listener3.Callback;
import app.game2.TimedBar;
import app.game4.GameMain;
import app.mail.compose.MailListItem;
import app.model.Playlist;
import app.notice.FeatureUnlock;
import app.notice.NoticeBanner;
import app.quest.BaseQuestScreen;
import app.sprite.ListSprite;
import app.battle6.Fonts;
import app.ui.ButtonList;
import app.ui.CheckBox2;
import app.ui.frame.ProgressBar;
import app.ui.listener.Refreshable;
import app.ui.widget.button.themed.TextButton;
import game.state.Cooldown;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class MallPanel extends app.sprite.Sprite implements app.ui.listener.ViewListener {

    private Refreshable refreshable;
    private NoticeBanner notice;
    private ButtonList buttons;
    private ItemList itemList;
    private ItemLoader loader;

    // 界面的标题图片
    private Image titleImage;
    // 当前列表的选中的邮件列表
    private Vector selected;

    /**
     * Starts false on an unlocked panel and is set true in checkLoaded once the list has loaded; a
     * locked panel sets it true at once. isModal reports it.
     */
    private boolean modal;

    public MallPanel(Refreshable refresh, int x, int y, int width, int height, int anchor) {
        setRect(x, y, width, height, anchor);
        refreshable = refresh;

        // Holds Entry objects rather than mails. Checkbox taps and SelectAllButton fill it,
        // DeleteConfirm reads it, and DeleteHandler empties it after a batch delete.
        selected = new Vector<>();

        // 标题
        titleImage = loadImage("screen_title_mail_larger.png", 5);

        // When locked, itemList, buttons and loader stay null, which is why draw and every input
        // method test notice first.
        if (!FeatureUnlock.canUnlock(0)) {
            notice = new NoticeBanner("该功能尚未开启！", FeatureUnlock.describeUnlock(0));
            modal = true;
        } else {
            // 邮件列表
            itemList = new ItemList(getWidth() - 96, 336);
            // 列表区域的按钮
            buttons = new ButtonList();
            buttons.add(new DeleteButton());
            buttons.add(new ComposeButton());
            buttons.add(new SelectAllButton());
            // 初始化邮件列表
            loader = new ItemLoader();
        }
    }

    private void openMail(Entry pressed) {
        // The detail page is keyed by the mail number, and ReadCallback keeps the Entry so a
        // delete made from that page removes this row.
        MailDetailPage page = new MailDetailPage(pressed.item.getMail().getNumber());
        page.setListener(new ReadCallback(pressed));

        GameMain.pushScreen(page);
    }

    private void loadItems(ItemLoader itemLoader) {
        // 创建进度条的图片
        Image surface = new ProgressBar(loadImage("rect7.png", 5), itemList.getWidth() - 40).getImage();

        // Called from LoadHandler after all summaries are read; each mail gets its own Entry,
        // which is handed to itemList.draw(entry, 0).
        for (int i = 0; i < itemLoader.mails.size(); i++) {
            Entry entry = new Entry(new MailListItem(surface, (Playlist) itemLoader.mails.elementAt(i)));
            itemList.draw(entry, 0);
        }
    }

    /**
     * Polled from draw; once the loader has finished, modal becomes true, and nothing here sets it
     * back.
     */
    private void checkLoaded() {
        if (!modal) {
            if (loader != null) {
                if (loader.loaded) {
                    modal = true;
                }
            }
        }
    }

    @Override
    public void draw(Graphics g) {
        // 绘制标题
        g.drawImageAligned(titleImage, getLeft() + 128, getTop() + 54, 3);

        if (notice == null) {
            buttons.place(getRight() - 16, getTop() + 96, 40);
            buttons.draw(g);

            itemList.place(getPosX(), getTop() + 104, 17);
            itemList.draw(g);

            checkLoaded();
        } else {
            notice.place(getPosX(), getPosY(), 3);
            notice.draw(g);
        }
    }

    @Override
    public void press(int x, int y) {
        if (notice == null) {
            // Buttons take priority; a touch reaches the list only when it falls outside the
            // button area.
            if (buttons.isInside(x, y)) {
                buttons.press(x, y);
            } else if (itemList.isInside(x, y)) {
                itemList.press(x, y);
            }
        }
    }

    @Override
    public void release(int x, int y) {
        if (notice == null) {
            buttons.release(x, y);
            itemList.release(x, y);
        }
    }

    @Override
    public void onReleased(int x, int y) {
        if (notice == null) {
            itemList.onReleased(x, y);
        }
    }

    @Override
    public boolean isModal() {
        return modal;
    }

    // 邮件列表项目
    private class Entry extends app.sprite.Sprite {

        // 邮件条目
        public MailListItem item;
        // 邮件列表项目是否选中标记
        public CheckBox2 checkBox;

        public Entry(MailListItem listItem) {
            // 邮件条目
            item = listItem;
            // 标记框
            checkBox = new CheckBox2();
            // 初始化邮件列表项目界面大小
            setRect(this.posX, this.posY, listItem.getWidth() + checkBox.getWidth() + 16, listItem.getHeight(), this.alignment);
        }

        @Override
        public void draw(Graphics g) {
            // 绘制标记框
            checkBox.place(getLeft(), getPosY(), 6);
            checkBox.draw(g);
            // 绘制邮件条目
            item.place(getRight(), getPosY(), 10);
            item.draw(g);
        }

    }

    // 邮件列表
    private class ItemList extends ListSprite {

        private TimedBar bar;

        /**
         * The row whose mail item was last touched. release opens it if it is still highlighted
         * and clears it there.
         */
        private Entry pressed;

        public ItemList(int width, int height) {
            super(width, height);
            bar = new TimedBar(getHeight() - 24);
        }

        @Override
        public void press(int x, int y) {
            super.press(x, y);
            // Hit-testing happens only while isScrolling() is true; the row under the point comes
            // from setCount(x, y).
            if (isScrolling()) {
                // 计算出当前点击了哪一个邮件条目
                Entry entry = (Entry) setCount(x, y);
                if (entry != null) {
                    // Touching the mail item only arms it to open on release, while touching the
                    // checkbox toggles selection at once.
                    if (entry.item.isInside(x, y)) {
                        entry.item.setHighlighted(true);
                        pressed = entry;
                    } else if (entry.checkBox.isInside(x, y)) {
                        // 设置选中标记
                        if (!entry.checkBox.isChecked()) {
                            entry.checkBox.setChecked(true);
                            // 添加到选中列表
                            if (selected.indexOf(entry.item.getMail()) == -1) {
                                selected.addElement(entry);
                            }
                        } else {
                            entry.checkBox.setChecked(false);
                            // Unchecking removes that same Entry object from selected.
                            selected.remove(entry);
                        }
                    }
                }
            }
        }

        @Override
        public void draw(Graphics g) {
            super.draw(g);
            // 绘制进度条
            if (!getScrollOffset()) {
                bar.place(getRight() + 2, getPosY(), 6);
                bar.adjust(getTop(), getHeadItem().getTop(), getOffset(), getHeight(), getContentHeight());
                bar.draw(g);
            }
        }

        @Override
        public void release(int x, int y) {
            super.release(x, y);
            // The sound plays for any armed row, but the mail opens only if the row is still
            // highlighted. A highlight already cleared by onReleased makes this check fail.
            if (!this.setHGap(y)) {
                if (pressed != null) {
                    // 播放按钮点击音效
                    SoundEffects.playSound((byte) 4, 1);

                    if (pressed.item.isHighlighted()) {
                        openMail(pressed);
                    }

                    pressed.item.setHighlighted(false);
                    pressed = null;
                }
            }
        }

        @Override
        public void onReleased(int x, int y) {
            super.onReleased(x, y);

            // Clearing the highlight here while a row is armed cancels the open that release would
            // otherwise perform.
            if (setHGap(y) && pressed != null) {
                pressed.item.setHighlighted(false);
            }

            if (isScrolling()) {
                bar.start();
            }
        }

    }

    // 邮件列表项的 加载器
    private class ItemLoader {

        // 加载完毕标记
        public boolean loaded;
        // 邮件列表
        public Vector mails;

        /**
         * The handler is registered before the 0x61 command is sent. A send failure is only
         * printed, so loaded stays false and the panel never becomes modal.
         */
        public ItemLoader() {
            mails = new Vector<>();

            // 加载邮件界面列表
            GameMain.screenFont.registerHandler(new LoadHandler());
            try {
                GameMain.screenFont.sendCommand((byte) 0x61);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private class LoadHandler implements MessageHandler {

            @Override
            public String prepare() {
                // 0x61 as decimal text, "97", keys both the registration and the unregister call
                // at the end of handle.
                return String.valueOf(0x61);
            }

            @Override
            public void handle(ByteArrayInputStream bais) {
                try {
                    ExtendedDataInput input = new ExtendedDataInput(bais);

                    // The count is masked to unsigned, allowing up to 255 summaries. Each summary
                    // is an int number, title and subtitle strings and a long timestamp, with no
                    // status byte in front.
                    int mails = input.readByte() & 0xFF;
                    for (int i = 0; i < mails; i++) {
                        Playlist item = new Playlist();
                        // 邮件的编号
                        item.setNumber(input.readInt());
                        // 邮件的标题
                        item.setTitle(input.readUTF());
                        // 邮件的副标题
                        item.setSubtitle(input.readUTF());
                        // 邮件的时间戳
                        item.setTimestamp(input.readLong());

                        ItemLoader.this.mails.addElement(item);
                    }

                    // Rows are built before loaded is set, so checkLoaded only flips modal once
                    // they exist. An exception mid-read skips both, leaving any mails read so far
                    // in the vector but not on screen.
                    input.close();
                    // 加载邮件列表
                    loadItems(ItemLoader.this);
                    // 标记界面加载完毕
                    ItemLoader.this.loaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The handler removes itself after one reply, whether parsing succeeded or not.
                GameMain.screenFont.unregisterHandler(prepare());
            }

        }

    }

    // 默认的全选按钮
    private class SelectAllButton extends TextButton {

        public SelectAllButton() {
            setText("全选");
        }

        @Override
        public void onClaim() {
            // 播放按钮点击音效
            SoundEffects.playSound((byte) 4, 1);

            // This checks loader.mails, which DeleteHandler prunes, so the button does nothing
            // once every mail has been deleted.
            if (!loader.mails.isEmpty()) {
                // 选中所有可选中的项目
                for (int i = 0; i < itemList.isScrollable(); i++) {
                    Entry current = (Entry) itemList.getItem(i);
                    if (!current.checkBox.isChecked()) {
                        current.checkBox.setChecked(true);
                        // 添加到选中的列表中
                        if (selected.indexOf(current.item.getMail()) == -1) {
                            selected.addElement(current);
                        }
                    }
                }
            }
        }

    }

    // 默认的编写按钮
    private class ComposeButton extends TextButton {

        public ComposeButton() {
            setText("撰写");
        }

        @Override
        public void onClaim() {
            // 播放按钮点击音效
            SoundEffects.playSound((byte) 4, 1);

            GameMain.pushScreen(new MailComposeScreen());
        }

    }

    // 默认的删除按钮
    private class DeleteButton extends TextButton {

        public DeleteButton() {
            setText("删除");
        }

        @Override
        public void onClaim() {
            // 播放按钮点击音效
            SoundEffects.playSound((byte) 4, 1);

            // With nothing selected only a hint is shown; otherwise a confirm dialog opens centred
            // on the screen.
            if (selected.isEmpty()) {
                Fonts.broadcastMessage("请先选择欲要删除的邮件！", 2);
            } else {
                GameMain.pushScreen(new DeleteConfirm(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3));
            }
        }

        // 删除邮件的确认框
        private class DeleteConfirm extends BaseQuestScreen {

            public DeleteConfirm(int x, int y, int anchor) {
                super(x, y, anchor);
            }

            @Override
            protected String getTitle() {
                return "是否删除邮件？";
            }

            @Override
            protected void getRight() {
                // The dialog removes itself before sending. The handler is created without an
                // Entry, which sends DeleteHandler down its batch branch.
                GameMain.removeScreen(this);

                try {
                    GameMain.screenFont.registerHandler(new DeleteHandler());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    ExtendedDataOutput output = new ExtendedDataOutput(baos);

                    // 获取当前选中的邮件个数
                    int count = selected.size();
                    // 写入ID个数
                    output.writeByte(count);
                    // 写入ID
                    for (int i = 0; i < count; i++) {
                        output.writeInt(((Entry) selected.elementAt(i)).item.getMail().getNumber());
                    }

                    byte[] data = baos.toByteArray();

                    baos.close();
                    output.close();

                    GameMain.screenFont.sendCommandWithData((byte) 0xD7, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onDetach() {
                // Dismissing keeps the current selection.
                GameMain.removeScreen(this);
            }

        }

    }

    // 邮件详情界面的删除回调，删除对应的邮件
    private class ReadCallback implements Callback {

        private Entry entry;

        public ReadCallback(Entry mail) {
            // Runs when the detail page deletes its mail. It sends a one-mail 0xD7 request and
            // gives its Entry to DeleteHandler, so only that row is removed.
            this.entry = mail;
        }

        @Override
        public void onAction() {
            // 发送删除邮件的请求
            try {
                GameMain.screenFont.registerHandler(new DeleteHandler(entry));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ExtendedDataOutput output = new ExtendedDataOutput(baos);

                // 写入ID个数
                output.writeByte(1);
                // 写入ID
                output.writeInt(entry.item.getMail().getNumber());

                byte[] data = baos.toByteArray();

                baos.close();
                output.close();

                GameMain.screenFont.sendCommandWithData((byte) 0xD7, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    // 删除邮件的处理器
    private class DeleteHandler implements MessageHandler {

        private Entry entry;

        /**
         * Without an Entry, a successful reply removes every selected row.
         */
        public DeleteHandler() {
        }

        public DeleteHandler(Entry pressed) {
            entry = pressed;
        }

        @Override
        public String prepare() {
            return String.valueOf(0xD7);
        }

        @Override
        public void handle(ByteArrayInputStream bais) {
            try {
                ExtendedDataInput input = new ExtendedDataInput(bais);

                // Status 0 means the delete succeeded: rows go through itemList.setTopPanel, their
                // mails leave loader.mails, and Cooldown.reduce gets the number removed. Any other
                // status only shows a failure message and keeps the list and the selection
                // unchanged.
                switch (input.readByte()) {
                    case 0x00:
                        SoundEffects.playSound((byte) 6, 1);

                        if (entry != null) {
                            // The single-mail path leaves selected as it is.
                            itemList.setTopPanel(entry);

                            loader.mails.remove(entry.item.getMail());

                            Cooldown.reduce(1);

                        } else {
                            // size is read before the loop and the loop does not change selected,
                            // so Cooldown.reduce gets the number processed, e.g. 3 for three
                            // checked rows, before selected is emptied.
                            int size = selected.size();
                            for (int i = 0; i < selected.size(); i++) {
                                Entry current = (Entry) selected.elementAt(i);
                                itemList.setTopPanel(current);
                                loader.mails.remove(current.item.getMail());
                            }
                            
                            Cooldown.reduce(size);
                            selected.removeAllElements();
                        }

                        break;

                    default:
                        Fonts.broadcastMessage("删除邮件失败", 2);
                        break;
                }

                input.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Unregistered after every reply; each delete request registers a fresh handler.
            GameMain.screenFont.unregisterHandler(prepare());
        }

    }

}
