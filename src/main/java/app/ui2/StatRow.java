/*
 * Lays two StateItems out in one 268x34 row, one against the left edge and one against the right,
 * both on the row's posY. Both are disposed when the row is detached.
 */
package app.ui2;

import app.sprite.Sprite;
import game.lottery.StateItem;
import javax.graphics.Graphics;

public class StatRow extends Sprite
{
    private StateItem left;
    private StateItem right;

    public StatRow(StateItem left, StateItem right)
    {
        this.left = left;
        this.right = right;
        this.setRect(this.posX, this.posY, 268, 34, this.alignment);
    }

    @Override
    public void draw(Graphics g) {
        this.left.place(this.getLeft(), this.getPosY(), 6);
        this.left.draw(g);
        this.right.place(this.getRight(), this.getPosY(), 10);
        this.right.draw(g);
    }

    @Override
    protected void onDetach() {
        if(this.left != null) {
            this.left.dispose();
        }

        if(this.right != null) {
            this.right.dispose();
        }

    }
}
