/*
 * Draws a PlayerPanel at 70% size. The panel is rendered into an offscreen buffer, and that buffer
 * is drawn through a scale matrix centred on this item's position. The buffer is cleared after
 * every draw so the next frame starts empty.
 */
package game.ui.hud;

import android.graphics.Matrix;
import app.game4.GameMain;
import app.data.RoleData;
import app.ui3.ListItem;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class ScaledAvatar extends ListItem implements PlayerView {
    private final float scale = 0.7f;
    private Matrix scaleMatrix;
    private Image buffer;
    private Graphics bufferCanvas;
    private PlayerPanel avatar;

    public ScaledAvatar(RoleData player) {
        super();
        avatar = new PlayerPanel(player);
        initBuffer();
        // The reported size is the panel size times 0.7, truncated; for example, 203×72 becomes
        // 142×50.
        setRect(posX, posY, (int) (avatar.getWidth() * scale), (int) (avatar.getHeight() * scale), alignment);
    }

    private void initBuffer() {
        scaleMatrix = new Matrix();
        scaleMatrix.setScale(scale, scale);
        // The buffer adds 24 px in each direction, giving the centred panel a 12-px margin on
        // every side.
        buffer = GameMain.createImage(avatar.getWidth() + 24, avatar.getHeight() + 24);
        bufferCanvas = buffer.getGraphics();
    }

    @Override
    public RoleData getPlayer() {
        return avatar.getPlayer();
    }

    @Override
    public void draw(Graphics canvas) {
        avatar.place(buffer.getWidth() >> 1, buffer.getHeight() >> 1, 3);
        avatar.draw(bufferCanvas);
        // Centres the scaled buffer on posX; for example, a 227-wide buffer scales to 158, half of
        // which is 79, so sx = posX − 79.
        int sx = getPosX() - ((int) (buffer.getWidth() * scale) >> 1);
        int sy = getPosY() - ((int) (buffer.getHeight() * scale) >> 1);
        canvas.translate(sx, sy);
        canvas.drawImageMatrix(buffer, scaleMatrix);
        canvas.translate(-sx, -sy);
        bufferCanvas.clear();
    }
}
