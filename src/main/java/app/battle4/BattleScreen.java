/*
 * Draws and animates the battle band. An opening banner first grows to full height, and after that
 * a HUD image, two rows of player cards and scrolling line streaks are drawn. When a QuickEffect
 * sets the screen active, tick shakes the band for maxSteps cycles. It then holds the band still
 * while one batch of hp and mp updates is read from input, and finally clears active, which
 * BattleLayer checks before spawning. Cards whose hp falls to 0 switch to grayscale copies that
 * are built once and cached on the screen.
 */
package app.battle4;

import app.ImageFilter;
import app.battle2.Frame;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.TextLabel;
import app.data2.ClassPalette;
import app.digits.PlainDigits;
import app.engine.GameCanvas;
import app.game2.Util;
import app.game4.GameMain;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.ui.widget.AnimatedFace;
import game.ProgressBar;
import io.data.ExtendedDataInput;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class BattleScreen extends Sprite
{
    /**
     * headFrameScaled, tiaoCache, hpBarCache, mpBarCache and numberImages hold grayscale copies
     * made on first need by PlayerCard.loadNumberImages and then shared by every card in both
     * rows.
     */
    private Image headFrameScaled;
    private Image tiaoCache;
    private Image hpBarCache;
    private Image mpBarCache;
    private Image[] numberImages;
    /**
     * Source of one hp/mp update batch; tick reads it once in the end phase and sets it to null
     * five ticks later.
     */
    private ExtendedDataInput input;
    /**
     * Counts end-phase ticks while input is set; it returns to 0 when input is dropped.
     */
    private byte pollCount;
    /**
     * One-tick shake displacement: tick moves the sprite by it, and draw passes it to the trail
     * and then zeroes it.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Holds the sign of the last shake move on each axis; tick flips it every tick, and a zero
     * start counts as the side that begins a new step for the chosen pattern.
     */
    private int velocityX;
    private int velocityY;
    private int speedX = 2;
    private int speedY = 2;
    private boolean active;
    /**
     * Counts shake cycles, one per move toward the starting direction; the shake ends once it
     * reaches maxSteps.
     */
    private byte steps;
    private byte pattern;
    private byte maxSteps = 2;
    private byte paddingA = 4;
    private byte paddingB = 8;
    private Image background;
    private ImageLayer hud;
    private Image tiaoImage;
    private Image hpImage;
    private Image mpImage;
    private Image headFrame;
    private Image headFrame2;
    private Image quickChaImage;
    private CardRow[] cardRows;
    private ProgressBanner countdown;
    private LineTrail lineTrail;
    private int resultX;
    private int resultY;

    /**
     * Sets the rect at half the canvas width and height, full canvas width and 174 high, loads the
     * images, and lays out two card rows on either side of the HUD image.
     */
    public BattleScreen()
    {
        this.setRect(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,
                GameCanvas.screenWidth, 174, 3);
        this.background = this.loadImage("bg.png", 5);
        Image vsImage = this.loadImage("vs.png", 12);
        int posX = this.getPosX();
        int posY = this.getPosY();
        this.hud = new ImageLayer(vsImage, posX, posY, 3);
        this.tiaoImage = this.loadImage("tiao.png", 12);
        this.hpImage = this.loadImage("b_hp.png", 5);
        this.mpImage = this.loadImage("b_mp.png", 5);
        this.headFrame = this.loadImage("headframe.png", 12);
        this.headFrame2 = this.loadImage("headframe2.png", 12);
        this.quickChaImage = this.loadImage("quickcha.png", 12);
        this.cardRows = new CardRow[2];
        int rowX = this.getPosX();
        // cardRows[1] starts at the HUD's right edge and reaches 10 pixels short of the screen's
        // right side; cardRows[0] is measured from the HUD's left edge with the width posX -
        // hudWidth/2 - 10.
        int rightX = this.hud.getWidth() / 2 + rowX;
        int rowY = this.getPosY();
        int rightWidth = GameCanvas.screenWidth - (this.getPosX() + this.hud.getWidth() / 2) - 10;
        // A row is two head frames high minus 5 pixels, which leaves room for the two lines
        // CardRow.draw uses once a row holds more than five cards.
        int rightSpacing = this.headFrame.getHeight() * 2 - 5;
        this.cardRows[1] = new CardRow(rightX, rowY, rightWidth, rightSpacing, 6, 1);
        int leftX = this.getPosX() - this.hud.getWidth() / 2;
        int leftY = this.getPosY();
        int leftWidth = this.getPosX() - this.hud.getWidth() / 2 - 10;
        int leftSpacing = this.headFrame.getHeight() * 2 - 5;
        this.cardRows[0] = new CardRow(leftX, leftY, leftWidth, leftSpacing, 10, 0);
        this.countdown = new ProgressBanner();
        int top = this.getTop();
        int width = this.getWidth();
        int height = this.getHeight();
        // LineTrail takes (baseY, baseX, width), so it receives this top as baseY, this width as
        // baseX and this height as its width field, which bounds where segments spawn vertically.
        this.lineTrail = new LineTrail(top, width, height);
        this.resultX = this.getLeft();
        // These record the starting left and top; tick returns the sprite here in the end phase.
        this.resultY = this.getTop();
    }

    /**
     * Reads one batch: a leading byte that is skipped, a count byte, then count records, each an
     * int card key, a short hp and a short mp. Each key is looked up in cardRows[0] first and then
     * in cardRows[1]. A key found in neither row is still read past, so the stream stays aligned.
     * The count is a signed byte, so a value of 128 or more reads as negative and no records are
     * read. On IOException the stack trace is printed and the rest of the batch is abandoned.
     */
    private void readUpdates()
    {
        try
        {
            this.input.readByte();
            byte count = this.input.readByte();

            for (int i = 0; i < count; ++i)
            {
                int cardKey = this.input.readInt();
                short hp = this.input.readShort();
                short mp = this.input.readShort();
                PlayerCard card;

                if (this.cardRows[0].containsCard(cardKey))
                {
                    card = this.cardRows[0].getCard(cardKey);

                    // The check runs before setHp so the old hp is still visible: only a drop from
                    // nonzero to 0 turns the card gray, and a repeated 0 does not rebuild its
                    // images.
                    if (hp == 0 && card.getHp() != 0)
                        card.loadNumberImages();

                    card.setHp(hp);
                    card.setMp(mp);
                }
                else if (this.cardRows[1].containsCard(cardKey))
                {
                    card = this.cardRows[1].getCard(cardKey);

                    if (hp == 0 && card.getHp() != 0)
                        card.loadNumberImages();

                    card.setHp(hp);
                    card.setMp(mp);
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Every caller in this file passes level 0, and the result is used only for cards whose hp has
     * reached 0.
     */
    public Image processImage(Image image, int level)
    {
        return ImageFilter.toGrayscale(image, level);
    }

    /**
     * tick acts on values 1 to 8; QuickEffect passes Util.randomInt(8) + 1.
     */
    public void setPattern(int value)
    {
        this.pattern = (byte) value;
    }

    @Override
    public void draw(Graphics g)
    {
        // The banner draws, and grows, on every call; the HUD, rows and trail wait until it is
        // full.
        this.countdown.draw(g);

        if (this.countdown.isFull())
        {
            this.lineTrail.draw(g, this.offsetX, this.offsetY);
            // The HUD and both rows are placed again from the current position each frame, so they
            // follow the moves tick makes during a shake.
            this.hud.place(this.getPosX(), this.getPosY(), 3);
            this.hud.draw(g);
            this.cardRows[1].place(this.getPosX() + this.hud.getWidth() / 2 + 5, this.getPosY(), 6);
            this.cardRows[1].draw(g);
            this.cardRows[0].place(this.getPosX() - this.hud.getWidth() / 2 + 4, this.getPosY(), 10);
            this.cardRows[0].draw(g);
            // Zeroing after the draw shifts the trail only by the latest tick's offset; tick sets
            // a fresh one on every shake move.
            this.offsetX = 0;
            this.offsetY = 0;
        }

    }

    // Draws a frame of the given size from a border image split into a 3x3 grid of cells
    public final void drawBorder(Graphics g, Image border, int x, int y, int width, int height)
    {
        // Each cell is a third of the image in each direction. For every cell drawn, the whole
        // image is placed so that the wanted cell lands on a one-cell clip box. A border image
        // under 3 pixels wide or high gives a zero cell size, and the modulo below then throws
        // ArithmeticException.
        int cellW = border.getWidth() / 3;
        int cellH = border.getHeight() / 3;
        int cols;

        // cols and rows are ceilings. With cellW 10 and width 45, cols is 5: three middle columns
        // sit at x+10, x+20 and x+30, and the last is clipped to 45 - 4*10 = 5 pixels, ending at
        // x+35 where the right edge cell begins. With width 40, cols is 4 and the last middle
        // column keeps its full 10 pixels.
        if (width % cellW == 0)
            cols = width / cellW;
        else
            cols = width / cellW + 1;

        int rows;

        if (height % cellH == 0)
            rows = height / cellH;
        else
            rows = height / cellH + 1;

        int i;

        // Fills the interior with the centre cell, clipping the last row and column to the
        // leftover. When the width or height is at most two cells, cols - 2 or rows - 2 is zero or
        // less and no interior is tiled.
        for (i = 0; i < rows - 2; ++i)
        {
            for (int j = 0; j < cols - 2; ++j)
            {
                if (i == rows - 3)
                {
                    if (j == cols - 3)
                        g.clipRect(x + cellW + cellW * j, y + cellH + cellH * i,
                                width - (cols - 1) * cellW, height - (rows - 1) * cellH);
                    else
                        g.clipRect(x + cellW + cellW * j, y + cellH + cellH * i,
                                cellW, height - (rows - 1) * cellH);
                }
                else if (j == cols - 3)
                {
                    g.clipRect(x + cellW + cellW * j, y + cellH + cellH * i,
                            width - (cols - 1) * cellW, cellH);
                }
                else
                {
                    g.clipRect(x + cellW + cellW * j, y + cellH + cellH * i, cellW, cellH);
                }

                // Drawing the whole image at (x + j*cellW, y + i*cellH) puts its centre cell
                // exactly on the clip box opened just above.
                g.drawImageAligned(border, cellW * j + x, cellH * i + y, 20);
            }
        }

        // The top edge uses the same placement with the image at row y, which shows its top-middle
        // cell. The three loops after it do the left, right and bottom edges; the right and bottom
        // loops move the image back three cells so that its last column or row meets the frame's
        // edge.
        for (i = 0; i < cols - 2; ++i)
        {
            if (i == cols - 3)
                g.clipRect(x + cellW + cellW * i, y, width - (cols - 1) * cellW, cellH);
            else
                g.clipRect(x + cellW + cellW * i, y, cellW, cellH);

            g.drawImageAligned(border, cellW * i + x, y, 20);
        }

        for (i = 0; i < rows - 2; ++i)
        {
            if (i == rows - 3)
                g.clipRect(x, y + cellH + i * cellH, cellW, height - (rows - 1) * cellH);
            else
                g.clipRect(x, y + cellH + i * cellH, cellW, cellH);

            g.drawImageAligned(border, x, i * cellH + y, 20);
        }

        for (i = 0; i < rows - 2; ++i)
        {
            if (i == rows - 3)
                g.clipRect(x + width - cellW, y + cellH + i * cellH, cellW,
                        height - (rows - 1) * cellH);
            else
                g.clipRect(x + width - cellW, y + cellH + i * cellH, cellW, cellH);

            g.drawImageAligned(border, x + width - cellW * 3, i * cellH + y, 20);
        }

        for (i = 0; i < cols - 2; ++i)
        {
            if (i == cols - 3)
                g.clipRect(cellW + cellW * i + x, y + height - cellH,
                        width - (cols - 1) * cellW, cellH);
            else
                g.clipRect(cellW + cellW * i + x, y + height - cellH, cellW, cellH);

            g.drawImageAligned(border, cellW * i + x, y + height - cellH * 3, 20);
        }

        // The corners go last, each clipped to the single cell at its corner of the frame.
        g.clipRect(x, y, cellW, cellH);
        g.drawImageAligned(border, x, y, 20);
        g.clipRect(x + width - cellW, y, cellW, cellH);
        g.drawImageAligned(border, x + width, y, 24);
        g.clipRect(x, y + height - cellH, cellW, cellH);
        g.drawImageAligned(border, x, y + height, 36);
        g.clipRect(x + width - cellW, y + height - cellH, cellW, cellH);
        g.drawImageAligned(border, x + width, y + height, 40);
        Fonts.drawBackground(g);
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    /**
     * A frame whose getWidth() equals side joins cardRows[0] with headframe.png; every other frame
     * joins cardRows[1] with headframe2.png. Each card is keyed by getKey(), the same key
     * readUpdates matches.
     */
    public void addCards(Frame[] frames, byte side)
    {
        int length = frames.length;

        for (int i = 0; i < length; ++i)
        {
            if (frames[i].getWidth() == side)
                this.cardRows[0].addCard(new BattleScreen.PlayerCard(this.headFrame, frames[i]), frames[i].getKey());
            else
                this.cardRows[1].addCard(new BattleScreen.PlayerCard(this.headFrame2, frames[i]), frames[i].getKey());
        }

    }

    /**
     * Does nothing unless active. Below maxSteps it moves the sprite by one shake offset for the
     * pattern. At maxSteps it enters the end phase: it keeps the sprite at its recorded spot,
     * reads one batch if input is set, and once input is gone clears the shake state.
     */
    public void tick()
    {
        if (this.active)
        {
            // With maxSteps 2 and pattern 1 from rest: tick 1 moves -2 in y and counts step 1,
            // tick 2 moves back +2, tick 3 moves -2 and counts step 2, and tick 4 moves back. Tick
            // 5 therefore lands here with a net displacement of zero.
            if (this.steps >= this.maxSteps)
            {
                if (this.input != null)
                {
                    if (this.pollCount == 0)
                        this.readUpdates();

                    // Uses a post-increment: readUpdates ran at 0, and input is dropped on the
                    // tick that sees 4, so input stays set for five end-phase ticks.
                    if (this.pollCount++ >= 4)
                    {
                        this.input = null;
                        this.pollCount = 0;
                    }
                }
                else
                {
                    // Zeroing steps, pattern and both velocities lets the next shake start from
                    // rest; clearing active lets BattleLayer's spawn checks pass again.
                    this.active = false;
                    this.steps = 0;
                    this.offsetX = 0;
                    this.offsetY = 0;
                    this.pattern = 0;
                    this.velocityY = 0;
                    this.velocityX = 0;

                    try
                    {
                        // Command 112 is sent once per finished shake; an IOException is only
                        // printed, and the reset above still stands.
                        GameMain.screenFont.sendCommand((byte) 112);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }

                // Runs on every end-phase tick and puts the sprite back at the left and top
                // recorded in the constructor.
                this.place(this.resultX, this.resultY, 20);
            }
            else
            {
                // Shake the screen in the direction chosen by the pattern
                switch (this.pattern)
                {

                    // Patterns 1 and 2 shake along y (1 starts toward negative y, 2 toward
                    // positive y) and 3 and 4 along x in the same way. Patterns 5 to 8 move on
                    // both axes every tick, and only the x flip counts steps.
                    case 1:
                        if (this.velocityY >= 0)
                        {
                            this.velocityY = -this.speedY;
                            this.offsetY = this.velocityY;
                            ++this.steps;
                        }
                        else
                        {
                            this.velocityY = this.speedY;
                            this.offsetY = this.velocityY;
                        }

                        break;

                    case 2:
                        if (this.velocityY <= 0)
                        {
                            this.velocityY = this.speedY;
                            this.offsetY = this.velocityY;
                            ++this.steps;
                        }
                        else
                        {
                            this.velocityY = -this.speedY;
                            this.offsetY = this.velocityY;
                        }

                        break;

                    case 3:
                        if (this.velocityX >= 0)
                        {
                            this.velocityX = -this.speedX;
                            this.offsetX = this.velocityX;
                            ++this.steps;
                        }
                        else
                        {
                            this.velocityX = this.speedX;
                            this.offsetX = this.velocityX;
                        }

                        break;

                    case 4:
                        if (this.velocityX <= 0)
                        {
                            this.velocityX = this.speedX;
                            this.offsetX = this.velocityX;
                            ++this.steps;
                        }
                        else
                        {
                            this.velocityX = -this.speedX;
                            this.offsetX = this.velocityX;
                        }

                        break;

                    case 5:
                        if (this.velocityY >= 0)
                        {
                            this.velocityY = -this.speedY;
                            this.offsetY = this.velocityY;
                        }
                        else
                        {
                            this.velocityY = this.speedY;
                            this.offsetY = this.velocityY;
                        }

                        if (this.velocityX >= 0)
                        {
                            this.velocityX = -this.speedX;
                            this.offsetX = this.velocityX;
                            ++this.steps;
                        }
                        else
                        {
                            this.velocityX = this.speedX;
                            this.offsetX = this.velocityX;
                        }

                        break;

                    case 6:
                        if (this.velocityY >= 0)
                        {
                            this.velocityY = -this.speedY;
                            this.offsetY = this.velocityY;
                        }
                        else
                        {
                            this.velocityY = this.speedY;
                            this.offsetY = this.velocityY;
                        }

                        if (this.velocityX <= 0)
                        {
                            this.velocityX = this.speedX;
                            this.offsetX = this.velocityX;
                            ++this.steps;
                        }
                        else
                        {
                            this.velocityX = -this.speedX;
                            this.offsetX = this.velocityX;
                        }

                        break;

                    case 7:
                        if (this.velocityY <= 0)
                        {
                            this.velocityY = this.speedY;
                            this.offsetY = this.velocityY;
                        }
                        else
                        {
                            this.velocityY = -this.speedY;
                            this.offsetY = this.velocityY;
                        }

                        if (this.velocityX >= 0)
                        {
                            this.velocityX = -this.speedX;
                            this.offsetX = this.velocityX;
                            ++this.steps;
                        }
                        else
                        {
                            this.velocityX = this.speedX;
                            this.offsetX = this.velocityX;
                        }

                        break;

                    case 8:
                        if (this.velocityY <= 0)
                        {
                            this.velocityY = this.speedY;
                            this.offsetY = this.velocityY;
                        }
                        else
                        {
                            this.velocityY = -this.speedY;
                            this.offsetY = this.velocityY;
                        }

                        if (this.velocityX <= 0)
                        {
                            this.velocityX = this.speedX;
                            this.offsetX = this.velocityX;
                            ++this.steps;
                        }
                        else
                        {
                            this.velocityX = -this.speedX;
                            this.offsetX = this.velocityX;
                        }
                }

                // Moves relative to the current left and top, so alternating -speed and +speed
                // ticks return the sprite to where it began.
                this.place(this.getLeft() + this.offsetX, this.getTop() + this.offsetY, 20);
            }
        }

    }

    @Override
    public void onDetach()
    {
        // Hands the named images back to ImageLoader, including the ten number_n digits that
        // loadNumberImages may have loaded, then releases the trail's images and disposes both
        // rows.
        ImageLoader.releaseImage("bg.png", 5);
        ImageLoader.releaseImage("vs.png", 12);
        ImageLoader.releaseImage("tiao.png", 12);
        ImageLoader.releaseImage("b_hp.png", 12);
        ImageLoader.releaseImage("b_mp.png", 12);
        ImageLoader.releaseImage("headframe.png", 12);
        ImageLoader.releaseImage("headframe2.png", 12);
        ImageLoader.releaseImage("quickcha.png", 12);

        for (int i = 0; i < 10; ++i)
        {
            ImageLoader.releaseImage("number_n_" + i + ".png", 8);
        }

        this.lineTrail.release();
        this.cardRows[0].dispose();
        this.cardRows[1].dispose();
    }

    /**
     * True from the moment a QuickEffect starts a shake until tick ends the update phase;
     * BattleLayer will not spawn meanwhile.
     */
    public boolean isActive()
    {
        return this.active;
    }

    public boolean isCountdownDone()
    {
        return this.countdown.isFull();
    }

    /**
     * Called once per frame from BattleLayer.prepare. Shake ticks and trail movement wait for the
     * banner to fill, as draw does.
     */
    public void updateScreen()
    {
        if (this.countdown.isFull())
        {
            this.tick();
            this.lineTrail.update();
        }

    }

    /**
     * Opening animation: a band grows toward its target height inside the screen's border, then
     * the full-size border is drawn with lines along the top and bottom. isFull gates the screen's
     * drawing and ticking and BattleLayer's spawning.
     */
    public class ProgressBanner extends Sprite
    {
        private int progress;
        /**
         * Added to height on each grow and then raised by 20, so the steps run 10, 30, 50, 70, 90
         * and so on.
         */
        private int increment = 10;
        /**
         * Read once, at construction, from this banner's own height.
         */
        private int target = this.getHeight();

        private void grow()
        {
            if (this.height < this.target)
            {
                // Starting at 0 with a target of 174, height runs 10, 40, 90, 160, then 250
                // clamped to 174, so the banner fills on its fifth draw.
                this.height += this.increment;
                this.increment += 20;

                if (this.height > this.target)
                    this.height = this.target;

                // Recomputes posY from the new height as (screenHeight - height) / 2.
                this.posY = (GameCanvas.screenHeight - this.height) / 2;
            }
        }

        @Override
        public void draw(Graphics g)
        {
            // Growth happens inside draw, so the banner advances once per drawn frame rather than
            // once per prepare.
            this.grow();

            if (!this.isFull())
            {
                // While growing, the border uses the screen's left and width but this banner's top
                // and height.
                drawBorder(g, BattleScreen.this.background, BattleScreen.this.getLeft(), this.getTop(),
                        BattleScreen.this.getWidth(), this.getHeight());
            }
            else
            {
                drawBorder(g, BattleScreen.this.background, BattleScreen.this.getLeft(), BattleScreen.this.getTop(),
                        BattleScreen.this.getWidth(), BattleScreen.this.getHeight());
                g.setRgb(16777215);
                g.drawLine(BattleScreen.this.getLeft(), BattleScreen.this.getTop(),
                        BattleScreen.this.getWidth(), BattleScreen.this.getTop());
                g.drawLine(BattleScreen.this.getLeft(), BattleScreen.this.getBottom(),
                        BattleScreen.this.getWidth(), BattleScreen.this.getBottom());
            }

        }

        public boolean isFull()
        {
            return this.height >= this.target;
        }
    }

    /**
     * One participant's head frame, face, hp/mp bar, level digits and name. readUpdates sets hp
     * and mp, and an hp of 0 both overlays quickcha.png and, through loadNumberImages, switches
     * the card to grayscale art.
     */
    public class PlayerCard extends Sprite
    {
        private ImageLayer headSprite;
        private AnimatedFace nameLabel;
        private int mirrored;
        private int hp;
        private int mp;
        private int maxHp;
        private int maxMp;
        private ProgressBar hpBar;
        private PlainDigits levelText;
        private TextLabel infoLabel;

        public PlayerCard(Image image, Frame frame)
        {
            this.setRect(this.posX, this.posY, image.getWidth(), image.getHeight(), this.alignment);
            this.headSprite = new ImageLayer(image, this.getLeft(), this.getTop(), 20);
            this.nameLabel = new AnimatedFace(frame.getHairId());
            this.infoLabel = new TextLabel(Fonts.fontSize12, frame.getName());
            this.infoLabel.setBaseColor(ClassPalette.getColorById(frame.getKind()));
            // Inverts frame.getWidth() into the mode for nameLabel.paintWithMode: 0 becomes 1, and
            // anything else becomes 0.
            this.mirrored = frame.getWidth();
            if (this.mirrored == 0)
                this.mirrored = 1;
            else
                this.mirrored = 0;

            // Max hp, max mp, hp and mp come from the frame's getCenterX, getCenterY, getOffsetX
            // and getOffsetY, in that order.
            this.maxHp = frame.getCenterX();
            this.maxMp = frame.getCenterY();
            this.hp = frame.getOffsetX();
            this.mp = frame.getOffsetY();
            // The bar starts on the screen's shared colour images; loadNumberImages swaps in the
            // grayscale copies.
            this.hpBar = new ProgressBar(tiaoImage, hpImage, mpImage);
            this.levelText = new PlainDigits("" + (int) frame.getAttr2(), this.getLeft() + 15, this.getTop(), 17);
        }

        public void setHp(int value)
        {
            this.hp = value;
        }

        @Override
        public void draw(Graphics g)
        {
            this.headSprite.place(this.getPosX(), this.getPosY(), 3);
            this.headSprite.draw(g);
            this.nameLabel.place(this.headSprite.getPosX() + 4, this.headSprite.getTop() + 15, 17);
            this.nameLabel.paintWithMode(g, this.mirrored);
            // Both bar lengths are recomputed on every draw from the current hp and mp, scaled
            // against the tiao image's width by Util.scaleByRatio.
            this.hpBar.setWidth(Util.scaleByRatio(this.hp, this.maxHp, tiaoImage.getWidth()));
            this.hpBar.setSecondaryWidth(Util.scaleByRatio(this.mp, this.maxMp, tiaoImage.getWidth()));
            this.hpBar.draw(g, this.headSprite.getRight() - 9, this.nameLabel.getTop() + 3, 40);
            this.levelText.place(this.getLeft() + 22, this.getTop() + 7, 17);
            this.levelText.draw(g);
            this.infoLabel.place(this.getPosX(), this.getBottom() - 16, 33);
            this.infoLabel.draw(g);
            // quickcha.png is drawn last, over the rest of the card, for as long as hp is 0.
            if (this.hp == 0)
                g.drawImageAligned(quickChaImage, this.getPosX(), this.getPosY(), 3);

        }

        public void setMp(int value)
        {
            this.mp = value;
        }

        public int getHp()
        {
            return this.hp;
        }

        @Override
        public void onDetach()
        {
            this.nameLabel.dispose();
        }

        // Switches the card's frame, bars and digits to grayscale copies
        public void loadNumberImages()
        {
            // Each cache is built on first need and kept on the outer screen, so the first card to
            // reach 0 hp pays for the conversion and later cards reuse it.
            if (BattleScreen.this.headFrameScaled == null)
                BattleScreen.this.headFrameScaled = BattleScreen.this.processImage(BattleScreen.this.headFrame, 0);

            // draw places this new head sprite from the card's position every frame, so the
            // coordinates given here only serve as a start.
            this.headSprite = new ImageLayer(BattleScreen.this.headFrameScaled, this.getLeft(), this.getTop(), 20);
            this.infoLabel.setBaseColor(7829367);
            // tiaoCache alone guards all three bar copies, which are built together here.
            if (BattleScreen.this.tiaoCache == null)
            {
                BattleScreen.this.tiaoCache = BattleScreen.this.processImage(BattleScreen.this.tiaoImage, 0);
                BattleScreen.this.hpBarCache = BattleScreen.this.processImage(BattleScreen.this.hpImage, 0);
                BattleScreen.this.mpBarCache = BattleScreen.this.processImage(BattleScreen.this.mpImage, 0);
            }

            this.hpBar.setImages(BattleScreen.this.tiaoCache, BattleScreen.this.hpBarCache, BattleScreen.this.mpBarCache);
            if (BattleScreen.this.numberImages == null)
            {
                // The ten digit images are loaded through this card and converted; the screen's
                // onDetach releases them by name.
                BattleScreen.this.numberImages = new Image[10];

                for (int i = 0; i < 10; ++i)
                {
                    BattleScreen.this.numberImages[i] = BattleScreen.this.processImage(this.loadImage("number_n_" + i + ".png", 8), 0);
                }
            }

            this.levelText.setGlyphs(BattleScreen.this.numberImages);
        }
    }

    /**
     * Holds cards in insertion order for drawing, plus a Hashtable keyed by String.valueOf(key)
     * for readUpdates to look them up.
     */
    public class CardRow extends Sprite
    {
        private Hashtable cardsByKey;
        private Vector cards;
        private byte layout;

        /**
         * The fifth argument goes to setRect as given. Layout 0 lines cards up from the right edge
         * toward smaller x, and layout 1 from the left edge toward larger x.
         */
        public CardRow(int x, int y, int w, int h, int spacing, int layout)
        {
            this.setRect(x, y, w, h, spacing);
            this.cardsByKey = new Hashtable();
            this.cards = new Vector();
            this.layout = (byte) layout;
        }

        public BattleScreen.PlayerCard getCard(int key)
        {
            return (BattleScreen.PlayerCard) this.cardsByKey.get(String.valueOf(key));
        }

        /**
         * A repeated key leaves the earlier card in the Vector, where it is still drawn, while
         * getCard and containsCard now find the newer one.
         */
        public void addCard(BattleScreen.PlayerCard card, int key)
        {
            this.cards.addElement(card);
            this.cardsByKey.put(String.valueOf(key), card);
        }

        @Override
        public void draw(Graphics g)
        {
            Enumeration enumeration = this.cards.elements();
            byte index = 0;

            while (enumeration.hasMoreElements())
            {
                BattleScreen.PlayerCard card = (BattleScreen.PlayerCard) enumeration.nextElement();

                // Cards step by the head frame width minus 6. With five or fewer cards they share
                // one line at the row's posY. From six cards on, indices 0 to 4 go on the top line
                // and index 5 onward restart at the edge on the bottom line. For example, with a
                // head frame 50 wide, index 2 sits at right - 88 and index 6 at right - 44 on the
                // bottom line.
                if (this.layout == 0)
                {
                    if (this.cards.size() <= 5)
                        card.place(this.getRight() - (BattleScreen.this.headFrame.getWidth() - 6) * index, this.getPosY(), 10);
                    else if (index < 5)
                        card.place(this.getRight() - (BattleScreen.this.headFrame.getWidth() - 6) * index, this.getTop() + 3, 24);
                    else
                        card.place(this.getRight() - (index - 5) * (BattleScreen.this.headFrame.getWidth() - 6), this.getBottom(), 40);
                }
                else if (this.layout == 1)
                {
                    // Mirrors layout 0, stepping toward larger x from getLeft() - 10.
                    if (this.cards.size() <= 5)
                        card.place(this.getLeft() + (BattleScreen.this.headFrame.getWidth() - 6) * index - 10, this.getPosY(), 6);
                    else if (index < 5)
                        card.place(this.getLeft() + (BattleScreen.this.headFrame.getWidth() - 6) * index - 10, this.getTop() + 3, 20);
                    else
                        card.place(this.getLeft() + (index - 5) * (BattleScreen.this.headFrame.getWidth() - 6) - 10, this.getBottom(), 36);
                }

                card.draw(g);
                ++index;
            }

        }

        public boolean containsCard(int key)
        {
            return this.cardsByKey.containsKey(String.valueOf(key));
        }

        @Override
        public void onDetach()
        {
            // Disposes every card, then empties both collections so getCard finds nothing
            // afterward.
            Enumeration enumeration = this.cards.elements();

            while (enumeration.hasMoreElements())
            {
                ((BattleScreen.PlayerCard) enumeration.nextElement()).dispose();
            }

            this.cards.removeAllElements();
            this.cardsByKey.clear();
        }
    }
}
