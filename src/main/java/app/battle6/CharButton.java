package app.battle6;

import app.ui3.ListItem;
import javax.graphics.d_2;
import javax.graphics.e_2;

public class CharButton extends ListItem {

    private char ch;

    public CharButton(char pChar, d_2 pFont) {
        ch = pChar;

        int width = pFont.a(pChar);

        int height = pFont.b();

        // Only the size comes from the font. Position and alignment are the inherited values at
        // construction time.
        setRect(posX, posY, width, height, alignment);
    }

    @Override
    public void draw(e_2 g) {
        
        // When highlighted, the character is drawn one unit right and one unit down.
        if(isHighlighted()){
            g.a(ch, getLeft()+1, getTop()+1, 20);
        }else{
            g.a(ch, getLeft(), getTop(), 20);
        }

    }

    public char getChar() {
        return ch;
    }
}
