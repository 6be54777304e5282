/*
 * Draws one 560 by 30 row of a member list in five columns: name, level, class name, title text
 * and online status. setMember turns a MemberInfo into display strings once, replacing missing
 * values with "-". draw only renders those stored strings, so later changes to the MemberInfo show
 * only after setMember is called again.
 */
package app.game.panel;

import app.data2.ClassPalette;
import app.battle6.Fonts;
import app.ui3.ListItem;
import app.engine.GameCanvas;
import javax.graphics.Font;
import javax.graphics.Graphics;
import app.sprite.ModeSprite;

public class MemberRow extends ListItem
{
    //成员数据
    // Group member data
    private MemberInfo member;
    
    //背景图像
    // Background image
    private ModeSprite background;
    
    //第几列坐标
    // Column coordinates
    private final int[] columnOffsets = {48, 160, 274, 388, 502};
    
    private final Font font = Fonts.fontSize20;
    
    private String note;
    
    private String title;
    
    private String rank;
    
    private String level;
    
    private String name;
    
    private boolean online;
    
    public MemberRow()
    {
        setRect(posX, posY, 560, 30, alignment);
        background = new ModeSprite(getWidth(), getHeight(), 1073741823);
    }
    
    public void setMember(MemberInfo member)
    {
        this.member = member;
        if (member.getName() == null)
        {
            name = "-";
        }
        else
        {
            name = member.getName();
        }
        // A null or empty class name from ClassPalette becomes "-".
        String classColor = ClassPalette.getNameById(member.getRank());
        if (classColor == null || classColor.equals(""))
        {
            rank = "-";
        }
        else
        {
            rank = classColor;
        }
        // Levels of 0 or below show "-", e.g. level 0 gives "-" and level 7 gives "7".
        if (member.getLevel() > 0)
        {
            level = String.valueOf(member.getLevel());
        }
        else
        {
            level = "-";
        }
        if (member.getNote() == null)
        {
            title = "-";
        }
        else
        {
            title = member.getNote();
        }
        if (member.getTitle() == null)
        {
            note = "-";
        }
        else
        {
            note = member.getTitle();
        }
        online = member.isOnline();
    }
    
    /**
     * 绘图，离线成员用灰色
     */
    @Override
    public void draw(Graphics g)
    {
        background.place(getPosX(), getPosY(), 3);
        // Background strip is drawn only when getNormalImage() is true; the text is drawn either
        // way.
        if (getNormalImage())
        {
            background.draw(g);
        }
        g.setFont(font);
        g.setRgb(online ? 16777215 : 12632256);
        // Each text is drawn at getPosY() minus half the font's line height, e.g. a 20-px line
        // height puts it 10 px above posY; columnOffsets indexes 0 to 4 give the column x
        // positions.
        g.drawText(name, getLeft() + columnOffsets[0], getPosY() - (font.getLineHeight() >> 1), 17);
        g.drawText(level, getLeft() + columnOffsets[1], getPosY() - (font.getLineHeight() >> 1), 17);
        g.drawText(rank, getLeft() + columnOffsets[2], getPosY() - (font.getLineHeight() >> 1), 17);
        g.drawText(title, getLeft() + columnOffsets[3], getPosY() - (font.getLineHeight() >> 1), 17);
        // 在线 means online and 离线 means offline.
        g.drawText(online ? "在线" : "离线", getLeft() + columnOffsets[4], getPosY() - (font.getLineHeight() >> 1), 17);
        // Restoring the default font keeps this row's font from carrying over to later drawing.
        g.setFont(GameCanvas.defaultFont);
    }
    
    public MemberInfo getMember()
    {
        return member;
    }
}
