/*
 * Draws a row of OpponentCards above a divider, with two word labels on the divider's left and a
 * number under each card. Cards are added through addCard and kept in insertion order. draw lays
 * them out left to right on every call.
 */
package game.ui.arena;

import app.engine.GameCanvas;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import java.util.Vector;
import javax.graphics.Font;
import javax.graphics.Graphics;

public class OpponentList extends Sprite {

    private Vector cards;
    private ImageLayer characterLabel;
    private ImageLayer levelLabel;
    private ImageLayer divider;
    private Font font;

    public OpponentList() {
        super();
        cards = new Vector();
        // A bold italic system font of size 18 is built once per list and used for the numbers
        // under the cards.
        font = Font.createFont(Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_ITALIC, 18);
        characterLabel = new ImageLayer(loadImage("eg_word_character.png", 7));
        levelLabel = new ImageLayer(loadImage("word_lv.png", 7));
        divider = new ImageLayer(loadImage("line2.png", 5));
        // The width comes from the divider image and the height is fixed at 72.
        setRect(posX, posY, divider.getWidth(), 72, alignment);
    }

    public void addCard(OpponentCard card) {
        cards.addElement(card);
    }

    @Override
    public void draw(Graphics g) {
        // The divider is centred 24 pixels above the bottom edge. The labels and cards are all
        // positioned from it.
        divider.place(getPosX(), getBottom() - 24, Graphics.HCENTER | Graphics.VCENTER);
        divider.draw(g);

        characterLabel.place(divider.getLeft() + 112, divider.getPosY() - 6, Graphics.RIGHT | Graphics.BOTTOM);
        characterLabel.draw(g);

        levelLabel.place(divider.getLeft() + 112, divider.getPosY() + 6, Graphics.RIGHT | Graphics.TOP);
        levelLabel.draw(g);

        g.setFont(font);
        g.setRgb(0xffffff);

        int count = cards.size();
        for (int i = 0; i < count; i++) {
            OpponentCard card = (OpponentCard) cards.elementAt(i);
            // Card i is centred 160 + 56 * i pixels from the divider's left edge, so the third
            // card (i = 2) sits at +272. Nothing here limits how many cards are drawn.
            card.place(divider.getLeft() + 160 + i * 56, divider.getPosY(),
                    Graphics.HCENTER | Graphics.BOTTOM);
            card.draw(g);
            // The number is drawn at the level label's height: an empty string for a card without
            // a hero, otherwise hero.getLineCount().
            if (card.getHero() == null) {
                g.drawText("", card.getPosX(), levelLabel.getPosY(),
                        Graphics.HCENTER | Graphics.VCENTER);
            } else {
                g.drawText(String.valueOf(card.getHero().getLineCount()),
                        card.getPosX(), levelLabel.getPosY(),
                        Graphics.HCENTER | Graphics.VCENTER);
            }
        }

        // Restores the default font so that the list's bold italic font does not carry over into
        // later drawing.
        g.setFont(GameCanvas.defaultFont);
    }
}
