/*
 * A ListItem that shows one character, sized to that character's width and the font's line height,
 * and drawn one pixel right and down while highlighted.
 */
package app.battle6;

import app.ui3.ListItem;
import javax.graphics.Font;
import javax.graphics.Graphics;

public class CharButton extends ListItem {

    private char ch;

    public CharButton(char pChar, Font pFont) {
        ch = pChar;

        int width = pFont.charWidth(pChar);

        int height = pFont.getLineHeight();

        setRect(posX, posY, width, height, alignment);
    }

    @Override
    public void draw(Graphics g) {
        
        if(isHighlighted()){
            g.drawChar(ch, getLeft()+1, getTop()+1, 20);
        }else{
            g.drawChar(ch, getLeft(), getTop(), 20);
        }

    }

    public char getChar() {
        return ch;
    }
}
