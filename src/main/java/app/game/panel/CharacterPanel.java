/*
 * Draws one character slot in a list: a frame, a shadow, an avatar, an optional prestige ring and
 * light, and three bars for class name, level and title. While the slot holds no character, a
 * shade and a lock are drawn on top. Each constructor picks the frame set and sizes the panel,
 * then calls initWidgets, which must come after setRect because the shade is sized from the panel.
 * setPlayer builds every label and icon from an ExtendedConfig, and reset drops them and clears
 * the config so isEmpty turns true. draw places each part relative to the frame or avatar
 * positioned before it.
 */
package app.game.panel;

import android.graphics.Matrix;

import app.proto.AvatarWidget;
import game.effect.ReincarnationLight;
import game.effect.ReincarnationRing;
import app.data2.ClassPalette;
import app.model.ExtendedConfig;
import app.battle6.Fonts;
import app.battle6.Interpolator;
import app.battle6.TextLabel;
import app.level.Level6Badge;
import app.ui.frame.NinePatch;
import app.ui3.ListItem;
import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.sprite.ImageLayer;
import app.sprite.ModeSprite;
import app.sprite.Sprite;

public class CharacterPanel extends ListItem
{
    //角色阴影
    // Character shadow
    protected ImageLayer shadow;
    
    //角色信息面板
    // Character information panel
    protected AvatarWidget infoPanel;
    
    //名称
    // Name
    protected BadgeOverlay nameBar;
    
    //等级
    // Level
    protected BadgeOverlay levelBar;
    
    //称号
    // Title
    protected BadgeOverlay titleBar;
    
    //是否高亮
    // Whether highlighted
    protected boolean highlighted;
    
    //遮罩
    // Shade overlay
    protected ModeSprite shade;
    
    //上锁标识
    // Lock marker
    protected ImageLayer lock;
    
    /**
     * Prestige ring drawn behind the avatar; null unless Fonts.getRankLevel gives a positive level
     * for the current player.
     */
    protected ReincarnationRing weaponIcon;
    
    /**
     * Prestige light drawn over the avatar; it is set and cleared together with weaponIcon, so
     * both are null or both present.
     */
    protected ReincarnationLight armorIcon;
    
    //高亮背景框
    // Highlighted frame
    protected ImageLayer frameA;
    
    //普通背景框
    // Normal frame
    protected ImageLayer frameB;
    
    //固定背景框
    // Fixed frame
    protected ImageLayer frameC;
    
    //对象信息
    // Object Information
    protected ExtendedConfig player;
    
    public CharacterPanel()
    {
        // Both nine-patch frames are stretched to the same 124 by 104 size, so the panel can be
        // sized from frameA alone.
        Image rect15 = (new NinePatch(loadImage("rect15.png", 5), 124, 104)).getImage();
        Image rect13 = (new NinePatch(loadImage("rect13.png", 5), 124, 104)).getImage();
        frameA = new ImageLayer(rect15);
        frameB = new ImageLayer(rect13);
        // Eight extra pixels of height are reserved below the frame, so a 104-high frame gives a
        // 112-high panel. This must come before initWidgets, which sizes the shade from getWidth
        // and getHeight.
        setRect(posX, posY, frameA.getWidth(), frameA.getHeight() + 8, alignment);
        initWidgets();
    }
    
    public CharacterPanel(Image image)
    {
        // When frameC is set, draw always uses it instead of frameA or frameB, so highlighting has
        // no visible effect in this form, and no extra height is added.
        frameC = new ImageLayer(image);
        setRect(posX, posY, image.getWidth(), image.getHeight(), alignment);
        initWidgets();
    }
    
    public CharacterPanel(Image image1, Image image2)
    {
        // Only frameA's size sets the panel rect; frameB is drawn at the same anchor whatever its
        // size.
        frameA = new ImageLayer(image1);
        frameB = new ImageLayer(image2);
        setRect(posX, posY, frameA.getWidth(), frameA.getHeight() + 8, alignment);
        initWidgets();
    }
    
    /**
     * 初始化组件
     */
    private void initWidgets()
    {
        // Bars start without badges and infoPanel is an empty AvatarWidget, so a new panel draws
        // as an empty, locked slot until setPlayer runs.
        shadow = new ImageLayer(loadImage("shadow.png", 5));
        infoPanel = new AvatarWidget();
        nameBar = new BadgeOverlay(loadImage("line12.png", 5));
        levelBar = new BadgeOverlay(loadImage("line12.png", 5));
        titleBar = new BadgeOverlay(loadImage("line3.png", 5));
        // Shade is 8 px smaller than the panel each way, e.g. a 124 by 112 panel gives a 116 by
        // 104 shade.
        shade = new ModeSprite(getWidth() - 8, getHeight() - 8, 1711276032);
        lock = new ImageLayer(loadImage("lock.png", 5));
    }
    
    /**
     * 设置角色信息
     */
    public void setPlayer(ExtendedConfig config)
    {
        // A non-null player makes isEmpty false, which stops draw from covering the slot with the
        // shade and lock.
        player = config;
        infoPanel = new AvatarWidget(config);
        // Class name text and its colour are both looked up from config.getFormat().
        TextLabel nameLabel = new TextLabel(Fonts.fontSize20, ClassPalette.getNameById(config.getFormat()));
        nameLabel.setBaseColor(ClassPalette.getColorById(config.getFormat()));
        nameBar.setBadge(nameLabel);
        Level6Badge badgeIcon = new Level6Badge();
        badgeIcon.setText(String.valueOf(config.getLevel()));
        levelBar.setBadge(badgeIcon);
        // 长称号使用较小字体
        // Long titles use the smaller font
        Font font2 = Interpolator.byteLength(config.getLanguage()) < 12 ? Fonts.fontSize20 : Fonts.fontSize18;
        // Example: a title with a byteLength of 11 gets the 20-point font, and one of 12 or more
        // gets the 18-point font.
        TextLabel levelLabel = new TextLabel(font2, config.getLanguage());
        levelLabel.setBaseColor(0xffffff);
        titleBar.setBadge(levelLabel);
        // Icons from a previous player are dropped first, so a player with a prestige level of 0
        // or below shows none.
        weaponIcon = null;
        armorIcon = null;
        int prestigeLevel = Fonts.getRankLevel(config.getFlags());
        if (prestigeLevel > 0)
        {
            Matrix scaleFactor = new Matrix();
            // One shared matrix scales both prestige graphics to 65%.
            scaleFactor.setScale(0.65F, 0.65F);
            weaponIcon = new ReincarnationRing(prestigeLevel);
            armorIcon = new ReincarnationLight(prestigeLevel);
            weaponIcon.transform(scaleFactor);
            armorIcon.transform(scaleFactor);
        }
    }
    
    /**
     * 绘图
     */
    @Override
    public void draw(Graphics g)
    {
        Sprite selectedFrame;
        // frameC takes priority; otherwise highlighted picks frameA over frameB.
        if (frameC != null)
        {
            selectedFrame = frameC;
        }
        else if (highlighted)
        {
            selectedFrame = frameA;
        }
        else
        {
            selectedFrame = frameB;
        }
        // When getNormalImage() is true the frame moves one pixel right and down, and the shade
        // and lock below move by the same pixel.
        if (getNormalImage())
        {
            selectedFrame.place(getRight() + 1, getBottom() + 1, 40);
        }
        else
        {
            selectedFrame.place(getRight(), getBottom(), 40);
        }
        selectedFrame.draw(g);
        // Shadow sits 28 px right and 48 px down from the frame's top-left, and the avatar is
        // anchored to the shadow, so moving the shadow also moves the avatar and both prestige
        // graphics.
        shadow.place(selectedFrame.getLeft() + 28, selectedFrame.getTop() + 48, 3);
        shadow.draw(g);
        infoPanel.place(shadow.getPosX(), shadow.getPosY() + 4, 33);
        if (weaponIcon != null)
        {
            // Ring is drawn before infoPanel so that the avatar covers it.
            weaponIcon.place(infoPanel.getPosX() + 12, infoPanel.getBottom() + 2, 3);
            weaponIcon.draw(g);
        }
        infoPanel.draw(g);
        if (armorIcon != null)
        {
            armorIcon.place(infoPanel.getPosX() + 20, infoPanel.getBottom() + 52, 33);
            armorIcon.draw(g);
        }
        nameBar.place(selectedFrame.getRight() - 12, selectedFrame.getTop() + 6, 24);
        nameBar.draw(g);
        // Level bar starts at the name bar's right edge, so nameBar must be placed first.
        levelBar.place(nameBar.getRight(), selectedFrame.getTop() + 32, 24);
        levelBar.draw(g);
        titleBar.place(selectedFrame.getPosX(), infoPanel.getBottom() + 12, 17);
        titleBar.draw(g);
        // Shade and lock are drawn last so they cover every other part of an empty slot.
        if (isEmpty())
        {
            if (getNormalImage())
            {
                shade.place(getLeft() + 1, getTop() + 1, 20);
                lock.place(getLeft() + 5, getTop() + 5, 20);
            }
            else
            {
                shade.place(getLeft(), getTop(), 20);
                lock.place(getLeft() + 4, getTop() + 4, 20);
            }
            shade.draw(g);
            lock.draw(g);
        }
    }
    
    public void setHighlighted(boolean highlighted)
    {
        this.highlighted = highlighted;
    }
    
    /**
     * 重置条目
     */
    public void reset()
    {
        // highlighted is left unchanged; clearing player makes the next draw show the shade and
        // lock.
        infoPanel = new AvatarWidget();
        nameBar.clearBadge();
        levelBar.clearBadge();
        titleBar.clearBadge();
        weaponIcon = null;
        armorIcon = null;
        player = null;
    }
    
    public ExtendedConfig getPlayer()
    {
        return player;
    }
    
    public boolean isEmpty()
    {
        return player == null;
    }
    
    public boolean isHighlighted()
    {
        return highlighted;
    }
    
    /**
     * 带背景图的内容条
     * Bar with a background image and content
     */
    private class BadgeOverlay extends Sprite
    {
        //背景
        // Background
        private ImageLayer icon;
        
        //内容
        // Content
        private Sprite badge;
        
        /**
         * Height is fixed at 24 whatever the image height; width follows the image.
         */
        public BadgeOverlay(Image image)
        {
            icon = new ImageLayer(image);
            setRect(posX, posY, image.getWidth(), 24, alignment);
        }
        
        public void setBadge(Sprite badge)
        {
            this.badge = badge;
        }
        
        @Override
        public void draw(Graphics g)
        {
            // Background is anchored at this bar's horizontal position and bottom edge; the badge
            // then goes 4 px in from its left and 2 px above its top.
            icon.place(getPosX(), getBottom(), 33);
            icon.draw(g);
            // A bar without a badge, as after clearBadge, draws only its background.
            if (badge != null)
            {
                badge.place(icon.getLeft() + 4, icon.getTop() - 2, 36);
                badge.draw(g);
            }
        }
        
        public void clearBadge()
        {
            badge = null;
        }
    }
}
