/*
 * Draws one region row with the region name, a badge, a level range and two buttons, and turns
 * presses on those buttons into actions. setRegion builds the labels, and until it runs, draw
 * shows only the background. press selects the button under the point, and release fires onClaim
 * on a selected button that is still under the point. The depot button notifies the listener and
 * opens a GuildScreen; the transfer button opens a confirmation dialog that sends a transfer
 * request and reports failure codes from the reply.
 */
package app.game.panel;

import app.ui.listener3.Callback;
import app.quest.BaseQuestScreen;
import app.guild.GuildScreen;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.level.Level6Badge;
import app.ui.widget.button.ButtonBase;
import app.ui3.ListItem;
import app.audio.SoundEffects;
import app.engine.GameCanvas;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.game4.GameMain;
import net.prinono.MessageHandler;
import app.sprite.ImageLayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class RegionPanel extends ListItem
{
    //基础图像
    // Base image
    private ImageLayer background;
    
    //区域名称文本
    // Region name text
    private TextLabel levelLabel;
    
    //等级标签
    // Level Label
    private Level6Badge levelText;
    
    //等级范围文本
    // Level range text
    private TextLabel rangeLabel;
    
    //传送按钮
    // Transfer button
    private RegionButton transferButton;
    
    //仓库按钮
    // depot button
    private RegionButton depotButton;
    
    //分隔线
    // Divider
    private ImageLayer divider;
    
    //标题文本
    // Title text
    private TextLabel titleLabel;
    
    //区域信息
    // Area information
    private RegionInfo region;
    
    //操作监听
    // Operation Listen
    private Callback listener;
    
    public RegionPanel(Image image)
    {
        background = new ImageLayer(image);
        transferButton = new TransferButton();
        depotButton = new DepotButton();
        divider = new ImageLayer(loadImage("line6.png", 5));
        // 区域等级 means region level; this fixed title is drawn above the divider.
        titleLabel = new TextLabel(Fonts.fontSize20, "区域等级");
        titleLabel.setBaseColor(0xffffff);
        // Panel height is the background image height plus 7 px.
        setRect(posX, posY, image.getWidth(), image.getHeight() + 7, alignment);
    }
    
    /**
     * 鼠标按下
     */
    @Override
    public void press(int pX, int pY)
    {
        // Only one button is selected per press; the transfer button is checked first where the
        // two overlap.
        if (transferButton.isInside(pX, pY))
        {
            transferButton.setSelected(true);
        }
        else if (depotButton.isInside(pX, pY))
        {
            depotButton.setSelected(true);
        }
    }
    
    public void setListener(Callback listener)
    {
        this.listener = listener;
    }
    
    public void setRegion(RegionInfo region)
    {
        this.region = region;
        // The region name goes to levelLabel, the badge shows getPopulation(), and the range text
        // joins getMaxPopulation and getLimit, e.g. 30 and 40 give "30 ~ 40".
        levelLabel = new TextLabel(Fonts.fontSize24, region.getName());
        levelLabel.setBaseColor(0xffffff);
        rangeLabel = new TextLabel(Fonts.fontSize20, region.getMaxPopulation() + " ~ " + region.getLimit());
        rangeLabel.setBaseColor(0xffffff);
        levelText = new Level6Badge();
        levelText.setText(String.valueOf(region.getPopulation()));
    }
    
    /**
     * 绘图，未设置区域时只画背景
     */
    @Override
    public void draw(Graphics g)
    {
        background.place(getPosX(), getPosY(), 3);
        background.draw(g);
        // All labels are created together in setRegion, so this one null check covers them all.
        if (levelLabel != null)
        {
            levelLabel.place(background.getLeft() + 32, background.getPosY(), 6);
            levelLabel.draw(g);
            levelText.place(levelLabel.getRight() + 8, levelLabel.getPosY(), 6);
            levelText.draw(g);
            // Divider shares the background's anchor position; the title is placed 2 px above its
            // top and the range text 2 px below its bottom.
            divider.place(background.getPosX(), background.getPosY(), 3);
            divider.draw(g);
            titleLabel.place(divider.getPosX(), divider.getTop() - 2, 33);
            titleLabel.draw(g);
            rangeLabel.place(divider.getPosX(), divider.getBottom() + 2, 17);
            rangeLabel.draw(g);
            // Transfer button sits 16 px in from the background's right edge, and the depot button
            // is positioned from the transfer button's left edge, so the two move together.
            transferButton.place(background.getRight() - 16, background.getPosY(), 10);
            transferButton.draw(g);
            depotButton.place(transferButton.getLeft(), transferButton.getPosY(), 10);
            depotButton.draw(g);
        }
    }
    
    @Override
    public void release(int pX, int pY)
    {
        // A button fires only when onNormalClick() is true and the release point is still inside
        // it; both buttons are deselected afterwards either way, so a press that ends outside does
        // nothing.
        if (transferButton.onNormalClick() && transferButton.isInside(pX, pY))
        {
            transferButton.onClaim();
        }
        else if (depotButton.onNormalClick() && depotButton.isInside(pX, pY))
        {
            depotButton.onClaim();
        }
        transferButton.setSelected(false);
        depotButton.setSelected(false);
    }
    
    @Override
    protected void onDetach()
    {
        if (transferButton != null)
        {
            transferButton.dispose();
        }
        if (depotButton != null)
        {
            depotButton.dispose();
        }
    }
    
    /**
     * 带背景框的区域按钮
     * Region button with a frame background
     */
    private abstract class RegionButton extends ButtonBase
    {
        //背景图像
        // Background image
        private ImageLayer frame;
        
        //图标图像
        // Icon image
        private Image icon;
        
        //选中时的背景图像
        // Background image when selected
        private Image hoverImage;
        
        public RegionButton()
        {
            frame = new ImageLayer(loadImage("frame_button1.png", 5));
            hoverImage = loadImage("frame_button1_light.png", 5);
            // finish() is overridden by the subclasses and called from this constructor, so it
            // runs before the subclass constructor body.
            icon = finish();
            // Button width is 24 px narrower than its frame image; height equals the frame's.
            setRect(posX, posY, frame.getWidth() - 24, frame.getHeight(), alignment);
        }
        
        @Override
        public void draw(Graphics g)
        {
            // Highlight is drawn first so the frame and icon cover it, at the frame's position
            // from its last placement.
            if (onNormalClick())
            {
                g.drawImageAligned(hoverImage, frame.getPosX(), frame.getPosY(), 3);
            }
            if (frame != null)
            {
                frame.place(getPosX(), getPosY(), 3);
                frame.draw(g);
            }
            if (icon != null)
            {
                g.drawImageAligned(icon, getPosX(), getPosY(), 3);
            }
        }
        
        /**
         * 播放点击音效并执行按钮动作
         */
        @Override
        public void onClaim()
        {
            // Sound plays before the subclass action, for both buttons.
            SoundEffects.playSound((byte)4, 1);
            getNormalImage();
        }
        
        /**
         * 按钮文字图像
         */
        protected abstract Image finish();
        
        /**
         * 按钮动作
         */
        public abstract void getNormalImage();
    }
    
    /**
     * 仓库按钮
     */
    private class DepotButton extends RegionButton
    {
        private DepotButton()
        {}
        
        @Override
        protected Image finish()
        {
            return loadImage("word_btn_depot.png", 7);
        }
        
        @Override
        public void getNormalImage()
        {
            // The listener is notified before the guild screen is pushed; region must already be
            // set, or region.getLevel() throws NullPointerException.
            if (listener != null)
            {
                listener.onAction();
            }
            GameMain.pushScreen(new GuildScreen(region.getLevel()));
        }
    }
    
    /**
     * 传送按钮
     */
    private class TransferButton extends RegionButton
    {
        private TransferButton()
        {
        }
        
        @Override
        protected Image finish()
        {
            return loadImage("word_transfer.png", 7);
        }
        
        @Override
        public void getNormalImage()
        {
            GameMain.pushScreen(new TransferConfirmDialog());
        }
        
        /**
         * 传送确认对话框
         */
        private class TransferConfirmDialog extends BaseQuestScreen
        {
            public TransferConfirmDialog()
            {
                // Dialog is positioned at the screen's midpoint, using half the screen width and
                // height.
                super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            }
            
            @Override
            protected String getTitle()
            {
                // Message: transfer to the region, which consumes 『时空水晶』 (space-time crystal),
                // confirm? The ¤-prefixed six-digit codes set the region name and item name apart,
                // and ¤ffffff follows each.
                StringBuffer messageBuilder = new StringBuffer().append("传送至").append("¤c79c6e").append(region.getName()).append('¤').append("ffffff").append("，需消耗『").append("¤ba55d8").append("时空水晶").append("¤ffffff").append("』，确定要传送吗？");
                return messageBuilder.toString();
            }
            
            /**
             * 传送请求的应答处理
             */
            private class TransferResponse implements MessageHandler
            {
                public TransferResponse()
                {
                }
                
                /**
                 * 获取协议号
                 */
                @Override
                public String prepare()
                {
                    // The same string "181" registers and unregisters this handler, so both go
                    // through prepare().
                    return String.valueOf(181);
                }
                
                @Override
                public void handle(ByteArrayInputStream byteArrayInputStream)
                {
                    // Wait screen is hidden and the handler unregistered before parsing, so a
                    // reply that fails to parse still ends the wait and leaves no stale handler.
                    Fonts.hideWaitScreen();
                    GameMain.screenFont.unregisterHandler(prepare());
                    try
                    {
                        ExtendedDataInput stream = new ExtendedDataInput(byteArrayInputStream);
                        stream.readByte();
                        // The second byte is a status code: 1 reports no guild station, 2 a
                        // station not owned by the player's guild, 3 no guild; any other code
                        // shows nothing.
                        switch (stream.readByte())
                        {
                            case 1:
                                Fonts.broadcastMessage("没有公会驻地", 2);
                                break;
                            case 2:
                                Fonts.broadcastMessage("该驻地不属于己方公会", 2);
                                break;
                            case 3:
                                Fonts.broadcastMessage("您还没有公会", 2);
                                break;
                        }
                        stream.close();
                    }
                    catch (Exception exception)
                    {
                        exception.printStackTrace();
                    }
                }
            }
            
            @Override
            protected void onDetach()
            {
                // The dialog removes itself, then shows the wait screen and registers the reply
                // handler before sending, so the reply always finds its handler.
                GameMain.removeScreen(this);
                Fonts.showWaitScreen();
                GameMain.screenFont.registerHandler(new TransferResponse());
                try
                {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    ExtendedDataOutput output = new ExtendedDataOutput(byteArrayOutputStream);
                    // Payload is byte 18 followed by the region's level; the command byte -75 is
                    // passed separately to sendCommandWithData.
                    output.writeByte(18);
                    output.writeByte(region.getLevel());
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    byteArrayOutputStream.close();
                    output.close();
                    GameMain.screenFont.sendCommandWithData((byte)-75, byteArray);
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
            }
            
            @Override
            protected void getRight()
            {
                // This path only closes the dialog and sends no request.
                GameMain.removeScreen(this);
            }
        }
    }
}
