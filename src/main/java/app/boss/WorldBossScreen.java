/*
 * Shows a paged world-boss screen. Static boss data is read from worldbossinfo.dat when the screen
 * is built, while live values (rank, hp, tier, bonus, reborn time, challenge count, rankings)
 * arrive later from two server requests parsed by BossState's listener into the same BossInfo
 * objects. Each frame, draw ends with checkPending, which applies the loaded state to the page,
 * the status banner and the reset button once per load. The arrow buttons change bossIndex,
 * capture the page before and after refilling it, and hand both images to PageTransition; press
 * and release are ignored while it runs. The detail view and the rank panel take turns as
 * BossPage.content, and a confirmed reset empties the rankings and builds a new BossState to
 * reload everything.
 */
package app.boss;

import android.graphics.Matrix;

import app.audio.SoundEffects;
import app.boss.data.BossChallengeScreen;
import app.data2.ClassPalette;
import app.digits.NumberLabelA;
import app.digits.NumberLabelC;
import app.digits.PercentDigits;
import app.engine.GameCanvas;
import app.game2.TimedBar;
import app.game4.GameMain;
import app.level.Level5Badge;
import app.map.BattleScene;
import app.quest.BaseQuestScreen;
import app.sprite.ImageLayer;
import app.sprite.ModeSprite;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import app.ui.ButtonList;
import app.ui.FrameButton;
import app.ui.frame.NinePatch;
import app.ui.listener.ViewListener;
import app.ui.widget.button.ButtonBase;
import app.ui.widget.button.themed.TextButton;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.Interpolator;
import app.battle6.ScriptReader;
import app.battle6.TextLabel;
import game.ui.panel2.RechargeScreen;
import io.data.ExtendedDataInput;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import ui.panel.GemLabel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Each touch is routed through press, then release, then onReleased; all three do nothing while
 * pageTransition is non-null, so a page that is still animating cannot be clicked.
 */
public class WorldBossScreen extends Sprite implements ViewListener {

    // 状态
    private BossScreen menu;
    /**
     * Built by showState once the state has loaded; it stays null, and is not drawn, until then.
     */
    private TextLabel statusBanner;
    /**
     * Set by checkPending after the loaded state has been applied and cleared by reset, so the
     * next load is applied again; isModal returns it as well.
     */
    private boolean challenged;
    /**
     * Indexes both state.bosses and bossInfos, which line up because the flag-0 reply appends
     * bossInfos[i] to bosses in order. The arrow buttons keep it between 0 and bosses.size() - 1.
     */
    private int bossIndex;

    private Image titleImage;       // 标题：挑战
    private PrevArrowButton prevButton; // 向前翻页按钮
    private NextArrowButton nextButton; // 向后翻页按钮
    private ButtonList buttonBar;
    private TextLabel tipText;

    private BossPage pageView;          // boss分页视图
    /**
     * Non-null only while a page flip animates; draw drops it on the frame the animation reports
     * finished.
     */
    private PageTransition pageTransition;
    private BossState state;            // boss详细信息
    /**
     * An array of six, filled by loadBossInfos; the server reply later writes live values into
     * these same objects.
     */
    private BossInfo[] bossInfos;       // worldbossinfo.dat中的boss数据

    // 当前boss页面：左侧详情或排名，右侧属性信息
    private class BossPage extends Sprite {
        /**
         * Holds either a BossDetailView or a RankPanel; ReturnButton and RankButton replace it
         * directly from outside this class.
         */
        private Sprite content;
        private BossInfoPanel infoPanel;

        public BossPage() {
            // Width is the screen sprite's width minus 112; the height is fixed at 320, the same
            // height the child panels use.
            setRect(posX, posY, WorldBossScreen.this.getWidth() - 112, 320, alignment);
            content = new BossDetailView();
            infoPanel = new BossInfoPanel();
        }

        @Override
        public void press(int pX, int pY) {
            // The info panel is tested only when the point misses the content, so where the two
            // overlap the content gets the press.
            if (content.isInside(pX, pY)) {
                content.press(pX, pY);
            } else if (infoPanel.isInside(pX, pY)) {
                infoPanel.press(pX, pY);
            }
        }

        public void setState(BossState state) {
            // With no bosses received yet nothing changes, so elementAt(bossIndex) is never
            // reached on an empty vector.
            if (!state.bosses.isEmpty()) {
                // Keeps whichever view is showing: the detail view is refilled in place, while a
                // rank panel is rebuilt for the new boss, so flipping pages with rankings open
                // stays on rankings.
                if (content instanceof BossDetailView) {
                    ((BossDetailView) content).setBossInfo((BossInfo) state.bosses.elementAt(bossIndex));
                } else {
                    content = new RankPanel(((BossInfo) state.bosses.elementAt(bossIndex)).rankings);
                }
                infoPanel.showBoss((BossInfo) state.bosses.elementAt(bossIndex));
            }
        }

        @Override
        public void draw(Graphics g) {
            // Child positions are recomputed every frame from this page's left and right edges, so
            // the children follow wherever the page was last placed.
            content.place(getLeft(), getPosY(), 6);
            content.draw(g);
            infoPanel.place(getRight(), getPosY(), 10);
            infoPanel.draw(g);
        }

        @Override
        public void release(int x, int y) {
            // Release and onReleased reach both halves without hit-testing, so each child clears
            // its own pressed state and scroll tracking.
            content.release(x, y);
            infoPanel.release(x, y);
        }

        @Override
        public void onReleased(int x, int y) {
            content.onReleased(x, y);
            infoPanel.onReleased(x, y);
        }

        /**
         * Draws the page at its current placement into a screen-sized offscreen image; the arrow
         * buttons take one capture before setState and one after, and animate between the two.
         */
        public Image captureImage() {
            Image image = GameMain.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
            draw(image.getGraphics());
            return image;
        }
    }

    // boss详情页：头像、复活倒计时、介绍以及挑战/排名按钮
    private class BossDetailView extends Sprite {
        /**
         * All five children stay null until setBossInfo runs, and draw skips any that are null;
         * placing challengeButton and rebornPanel reads bossIcon, which setBossInfo always creates
         * along with them.
         */
        private BossIconPanel bossIcon;
        private RebornCountdownPanel rebornPanel;
        private BossDetailPanel detailPanel;
        private RankButton rankButton;
        private ChallengeButton challengeButton;

        public BossDetailView() {
            setRect(posX, posY, 400, 320, alignment);
        }

        @Override
        public void press(int pX, int pY) {
            // Only one child reacts to a press, checked in the order challenge button, rank
            // button, then the scrollable intro.
            if (challengeButton != null && challengeButton.isInside(pX, pY)) {
                challengeButton.setSelected(true);
            } else if (rankButton != null && rankButton.isInside(pX, pY)) {
                rankButton.setSelected(true);
            } else if (detailPanel != null && detailPanel.isInside(pX, pY)) {
                detailPanel.press(pX, pY);
            }
        }

        /**
         * Builds fresh children on every call, so nothing from the previous boss survives; the
         * name image is chosen by the server-supplied rank, e.g. rank 2 loads word_boss_2.png.
         */
        public void setBossInfo(BossInfo bossInfo) {
            bossIcon = new BossIconPanel(bossInfo.rank);
            bossIcon.onIndexChanged(bossInfo.hp);
            rebornPanel = null;
            // The countdown panel exists only for a positive reborn time; zero or a negative value
            // leaves it null, and it is not drawn.
            if (bossInfo.rebornTime > 0) {
                rebornPanel = new RebornCountdownPanel(bossInfo.rebornTime);
            }
            detailPanel = new BossDetailPanel(bossInfo.intro);
            rankButton = new RankButton();
            challengeButton = new ChallengeButton();
        }

        @Override
        public void draw(Graphics g) {
            if (bossIcon != null) {
                // Layout chains from the icon panel: the countdown sits 4 pixels below it, the
                // challenge button is placed from its right and bottom edges, and the rank button
                // continues from the challenge button's right edge and top.
                bossIcon.place(getPosX(), getTop() + 40, 17);
                bossIcon.draw(g);
            }
            if (rebornPanel != null) {
                rebornPanel.place(bossIcon.getPosX(), bossIcon.getBottom() + 4, 17);
                rebornPanel.draw(g);
            }
            if (detailPanel != null) {
                detailPanel.place(getPosX(), getBottom(), 33);
                detailPanel.draw(g);
            }
            if (challengeButton != null) {
                challengeButton.place(bossIcon.getRight(), bossIcon.getBottom(), 40);
                challengeButton.draw(g);
            }
            if (rankButton != null) {
                rankButton.place(challengeButton.getRight(), challengeButton.getTop(), 40);
                rankButton.draw(g);
            }
        }

        @Override
        public void release(int x, int y) {
            if (challengeButton != null) {
                // A button fires only if onNormalClick() returns true and the release point is
                // inside it; its selection is cleared either way, so the next press starts fresh.
                if (challengeButton.onNormalClick() && challengeButton.isInside(x, y)) {
                    challengeButton.onClaim();
                }
                challengeButton.setSelected(false);
            }
            if (rankButton != null) {
                if (rankButton.onNormalClick() && rankButton.isInside(x, y)) {
                    rankButton.onClaim();
                }
                rankButton.setSelected(false);
            }
            if (detailPanel != null) {
                detailPanel.release(x, y);
            }
        }
    }

    // 带边框的滚动文本框
    private class BossDetailPanel extends Sprite {
        private ImageLayer frame;
        private ScrollPanel content;
        private TimedBar bar;

        /**
         * Uses frame.png at its own size; BossInfoPanel passes a stretched NinePatch image through
         * the other constructor instead.
         */
        public BossDetailPanel(String intro) {
            this(ImageLoader.acquireImage("frame.png", 47), intro);
        }

        public BossDetailPanel(Image image, String intro) {
            frame = new ImageLayer(image);
            // The scroll area is the frame minus 72 pixels of width and 16 of height; a 458 by 144
            // frame gives 386 by 128.
            content = new ScrollPanel(frame.getWidth() - 72, frame.getHeight() - 16);
            // The intro is wrapped to the scroll area's width before relayout measures the content
            // height.
            TextLabel text = new TextLabel(Fonts.fontSize20, intro, content.getWidth(), 4);
            text.setBaseColor(16777215);
            content.addItem(text);
            content.relayout();
            // The indicator length is six sevenths of the visible height with integer division,
            // e.g. 128 * 6 / 7 = 109.
            bar = new TimedBar(content.getHeight() * 6 / 7);
            setRect(posX, posY, frame.getWidth(), frame.getHeight(), alignment);
        }

        @Override
        public void press(int x, int y) {
            if (content.isInside(x, y)) {
                content.press(x, y);
            }
        }

        @Override
        public void draw(Graphics g) {
            // The text area is placed 8 pixels below the frame's top and 4 pixels left of the
            // frame's x position.
            frame.place(getPosX(), getPosY(), 3);
            frame.draw(g);
            content.place(frame.getPosX() - 4, frame.getTop() + 8, 17);
            content.draw(g);
            // The bar is drawn only when the list has content; adjust is fed the view top, the top
            // of what onNormalClick() returns, the content height, the view height and the scroll
            // offset each frame, so it follows the current scroll.
            if (!content.isEmpty()) {
                bar.place(content.getRight() + 8, content.getPosY(), 3);
                bar.adjust(content.getTop(), content.onNormalClick().getTop(), content.getContentHeight(), content.getHeight(), content.getScrollOffset());
                bar.draw(g);
            }
        }

        @Override
        public void release(int x, int y) {
            content.release(x, y);
        }

        @Override
        public void onReleased(int x, int y) {
            content.onReleased(x, y);
            // The bar's timer restarts whenever a release leaves the content still scrolling.
            if (content.isScrolling()) {
                bar.start();
            }
        }
    }

    // boss头像以及血量
    private class BossIconPanel extends Sprite {
        private ImageLayer bossIcon;
        private ImageLayer iconImage;
        private ImageLayer shadowImage;
        private NumberLabelC hpText;

        /**
         * index is the boss rank from BossInfo. The width is fixed at 400, and the height is the
         * portrait's height plus 16.
         */
        public BossIconPanel(int index) {
            bossIcon = new ImageLayer(loadImage("word_boss_" + index + ".png", 47));
            iconImage = new ImageLayer(loadImage("boss_icon_1.png", 47));
            shadowImage = new ImageLayer(loadImage("boss_shadow.png", 47));
            setRect(posX, posY, 400, iconImage.getHeight() + 16, alignment);
        }

        /**
         * Called by setBossInfo with the boss hp. Zero or negative hp swaps both the portrait and
         * the name image for grayscale copies, the same hp test ChallengeButton uses to refuse a
         * challenge.
         */
        public void onIndexChanged(int hp) {
            hpText = new NumberLabelC(String.valueOf(hp));
            if (hp <= 0) {
                iconImage = new ImageLayer(Image.grayscaleOf(iconImage.getImage()));
                bossIcon = new ImageLayer(Image.grayscaleOf(bossIcon.getImage()));
            }
        }

        @Override
        public void draw(Graphics g) {
            // The shadow is placed at the panel's bottom, and the name image 16 pixels above the
            // portrait's top.
            iconImage.place(getPosX(), getTop(), 17);
            iconImage.draw(g);
            shadowImage.place(getPosX(), getBottom(), 33);
            shadowImage.draw(g);
            bossIcon.place(iconImage.getPosX(), iconImage.getTop() - 16, 33);
            bossIcon.draw(g);
            if (hpText != null) {
                // The hp callout is a two-segment line: starting at x = portrait right minus 32,
                // it rises 48 pixels over 40 to the right, then runs 112 pixels flat to x + 152;
                // the number sits at x + 96, the middle of the flat part, 4 pixels above it.
                g.setRgb(16777215);
                int x = iconImage.getRight() - 32;
                int y = iconImage.getPosY() + 16;
                g.drawLine(x, y, x + 40, y - 48);
                g.drawLine(x + 40, y - 48, x + 40 + 112, y - 48);
                hpText.place(x + 40 + 56, y - 52, 33);
                hpText.draw(g);
            }
        }
    }

    // 再生时长
    private class RebornCountdownPanel extends Sprite {
        /**
         * Milliseconds left, as given by the server; draw counts it down.
         */
        private long remaining;
        private ImageLayer label;
        private NumberLabelC timeText;
        /**
         * Time of the previous draw, so each frame subtracts only the time elapsed since then.
         */
        private long lastTick;

        public RebornCountdownPanel(long remaining) {
            this.remaining = remaining;
            label = new ImageLayer(loadImage("word_rebornlasttime.png", 7));
            timeText = new NumberLabelC(Interpolator.formatDuration(remaining));
            lastTick = System.currentTimeMillis();
            int i = this.posX;
            int j = this.posY;
            // Width is the label's width plus the time text's width plus 16, measured from the
            // first formatted value only.
            int k = timeText.getWidth() + 16;
            setRect(i, j, label.getWidth() + k, label.getHeight(), alignment);
        }

        @Override
        public void draw(Graphics g) {
            // The countdown advances only in draw: e.g. remaining 60000 with 16 ms since lastTick
            // becomes 59984 before formatting. Time spent without drawing is still subtracted when
            // drawing resumes, because lastTick is then older.
            timeText.layout(Interpolator.formatDuration(remaining -= System.currentTimeMillis() - lastTick), getRight(), getPosY(), 10);
            lastTick = System.currentTimeMillis();
            timeText.draw(g);
            label.place(getLeft(), getPosY(), 6);
            label.draw(g);
        }
    }

    // boss属性信息面板
    private class BossInfoPanel extends Sprite {
        /**
         * Five rows after showBoss; null before that, and draw skips them.
         */
        private InfoRow[] rows;
        private BossDetailPanel detailPanel;

        public BossInfoPanel() {
            setRect(posX, posY, 400, 320, alignment);
        }

        @Override
        public void press(int x, int y) {
            if (detailPanel != null && detailPanel.isInside(x, y)) {
                detailPanel.press(x, y);
            }
        }

        public void showBoss(BossInfo bossInfo) {
            rows = new InfoRow[5];
            // Rows in order are tier, threat, player range, bonus, and a kill-explanation heading
            // with no value; the explanation text itself goes into the scrollable detail panel
            // below the rows.
            rows[0] = new InfoRow(loadImage("word_boss_level.png", 47), new PercentDigits(String.valueOf(bossInfo.tier)));
            rows[1] = new InfoRow(loadImage("word_threat.png", 47), new ThreatLine(bossInfo.getThreat()));
            rows[2] = new InfoRow(loadImage("word_players.png", 47), new PlayersLine(bossInfo.getMinPlayers(), bossInfo.getMaxPlayers()));
            rows[3] = new InfoRow(loadImage("word_world_boss_bouns.png", 47), new PercentDigits(String.valueOf(bossInfo.bonus)));
            rows[4] = new InfoRow(loadImage("word_world_boss_killexplain.png", 47), null);
            // Stretches frame.png through NinePatch to 458 by 144 for the kill-explanation box.
            Image frame = (new NinePatch(loadImage("frame.png", 47), 458, 144)).getImage();
            detailPanel = new BossDetailPanel(frame, bossInfo.getKillExplain());
        }

        @Override
        public void draw(Graphics g) {
            if (rows != null) {
                for (int i = 0; i < rows.length; i++) {
                    // Rows are stacked 36 pixels apart from the top, and each row is 32 tall, so
                    // five rows reach 4 * 36 + 32 = 176 pixels.
                    rows[i].place(getLeft(), getTop() + i * 36, 20);
                    rows[i].draw(g);
                }
            }
            if (detailPanel != null) {
                // The explanation box is placed at the panel's bottom, at its x position, below
                // the rows.
                detailPanel.place(getPosX(), getBottom(), 33);
                detailPanel.draw(g);
            }
        }

        @Override
        public void release(int x, int y) {
            if (detailPanel != null) {
                detailPanel.release(x, y);
            }
        }

        @Override
        public void onReleased(int x, int y) {
            if (detailPanel != null) {
                detailPanel.onReleased(x, y);
            }
        }

        private class PlayersLine extends Sprite {
            private PercentDigits text;
            private ImageLayer icon;

            public PlayersLine(int minPlayers, int maxPlayers) {
                // Shown as min~max, e.g. 3 and 5 give "3~5", with the word_ren image after it.
                text = new PercentDigits(minPlayers + "~" + maxPlayers);
                icon = new ImageLayer(loadImage("word_ren.png", 47));
                // The width keeps 8 pixels between the number and the icon; the height follows the
                // number alone.
                setRect(posX, posY, text.getWidth() + icon.getWidth() + 8, text.getHeight(), alignment);
            }

            @Override
            public void draw(Graphics g) {
                text.place(getLeft(), getBottom(), 36);
                text.draw(g);
                icon.place(getRight(), getBottom(), 40);
                icon.draw(g);
            }
        }

        private class ThreatLine extends Sprite {
            private PercentDigits text;
            private ImageLayer icon;

            public ThreatLine(int threat) {
                // Single number followed by the word_xing image, laid out like PlayersLine but on
                // the vertical middle.
                text = new PercentDigits(String.valueOf(threat));
                icon = new ImageLayer(loadImage("word_xing.png", 47));
                setRect(posX, posY, text.getWidth() + icon.getWidth() + 8, text.getHeight(), alignment);
            }

            @Override
            public void draw(Graphics g) {
                text.place(getLeft(), getPosY(), 6);
                text.draw(g);
                icon.place(getRight(), getPosY(), 10);
                icon.draw(g);
            }
        }

        private class InfoRow extends Sprite {
            private final int iconOffset = 112;
            private ImageLayer icon;
            private Sprite content;
            private ImageLayer separator;

            /**
             * A null content gives a heading-only row: no separator is loaded, and draw shows just
             * the icon.
             */
            public InfoRow(Image icon, Sprite content) {
                this.icon = new ImageLayer(icon);
                this.content = content;
                if (content != null) {
                    separator = new ImageLayer(loadImage("line5.png", 5));
                }
                setRect(posX, posY, 320, 32, alignment);
            }

            @Override
            public void draw(Graphics g) {
                // The heading is placed 112 pixels in from the row's left at the row's bottom; the
                // separator starts 8 pixels before the heading's right edge, and the value 24
                // pixels after the separator's left edge.
                icon.place(getLeft() + 112, getBottom(), 40);
                icon.draw(g);
                if (content != null) {
                    separator.place(icon.getRight() - 8, getBottom(), 36);
                    separator.draw(g);
                    content.place(separator.getLeft() + 24, icon.getPosY(), 6);
                    content.draw(g);
                }
            }
        }
    }

    // 伤害排名panel
    private class RankPanel extends Sprite {
        private ImageLayer bossName;
        private ImageLayer rankTitle;
        private ImageLayer topLine;
        private ImageLayer bottomLine;
        private ScrollPanel rankList;
        private TimedBar bar;
        private ReturnButton returnButton;

        /**
         * vector holds this boss's RankRecord list, but the boss name image is looked up again
         * through state and bossIndex, so both must refer to the same boss when the panel is
         * built.
         */
        public RankPanel(Vector vector) {
            setRect(posX, posY, 400, 320, alignment);
            bossName = new ImageLayer(loadImage("word_boss_" + ((BossInfo) state.bosses.elementAt(bossIndex)).rank + ".png", 47));
            rankTitle = new ImageLayer(loadImage("word_title_totaldamagerank.png", 7));
            topLine = new ImageLayer(loadImage("line7.png", 5));
            bottomLine = new ImageLayer(loadImage("line2.png", 5));
            // The list takes the panel's 320 pixels minus 56, i.e. 264, leaving the space above
            // for the title, name and rule lines; the bar is 264 * 6 / 7 = 226 long.
            rankList = new ScrollPanel(getWidth(), getHeight() - 56);
            bar = new TimedBar(rankList.getHeight() * 6 / 7);
            returnButton = new ReturnButton();
            // One RankRow per record, 8 pixels narrower than the list and 65 tall, in the order
            // the server sent them; an empty vector gives an empty list and no scroll bar.
            for (int i = 0; i < vector.size(); i++) {
                RankRecord record = (RankRecord) vector.elementAt(i);
                WorldBossScreen.RankPanel.RankRow rankRow = new RankRow(rankList.getWidth() - 8, 65);
                rankRow.setRecord(record);
                rankList.addItem(rankRow);
            }

        }

        @Override
        public void press(int x, int y) {
            // The list wins when both contain the point; the return button is selected only
            // outside the list.
            if (rankList.isInside(x, y)) {
                rankList.press(x, y);
            } else if (returnButton.isInside(x, y)) {
                returnButton.setSelected(true);
            }
        }

        @Override
        public void draw(Graphics g) {
            // Drawn from the bottom up: the lower rule, the list 4 pixels above it, then the upper
            // rule, the title and the boss name, each 4 pixels higher; the return button is placed
            // at the panel's top-right point.
            bottomLine.place(getPosX(), getBottom(), 33);
            bottomLine.draw(g);
            rankList.place(getLeft(), getBottom() - 4, 36);
            rankList.draw(g);
            topLine.place(getLeft(), rankList.getTop() - 4, 36);
            topLine.draw(g);
            rankTitle.place(topLine.getLeft() + 16, topLine.getTop() - 4, 36);
            rankTitle.draw(g);
            bossName.place(rankTitle.getLeft(), rankTitle.getTop() - 4, 36);
            bossName.draw(g);
            returnButton.place(getRight(), getTop(), 24);
            returnButton.draw(g);
            if (!rankList.isEmpty()) {
                bar.place(rankList.getRight(), rankList.getPosY(), 3);
                bar.adjust(rankList.getTop(), rankList.onNormalClick().getTop(), rankList.getContentHeight(), rankList.getHeight(), rankList.getScrollOffset());
                bar.draw(g);
            }
        }

        @Override
        public void release(int x, int y) {
            // Same fire-on-release rule as the detail buttons; the list still receives the release
            // afterwards.
            if (returnButton.onNormalClick() && returnButton.isInside(x, y)) {
                returnButton.onClaim();
            }
            returnButton.setSelected(false);
            rankList.release(x, y);
        }

        @Override
        public void onReleased(int x, int y) {
            rankList.onReleased(x, y);
            if (rankList.isScrolling()) {
                bar.start();
            }
        }

        @Override
        protected void onDetach() {
            // Clearing on detach drops the rows; a new RankPanel is built each time the rank view
            // opens.
            rankList.clear();
        }

        // 排名行：名次图标、名字、伤害及荣誉奖励
        private class RankRow extends Sprite {
            private ModeSprite background;
            private Sprite rankBadge;
            private TextLabel nameText;
            private TextLabel damagePercentText;
            private Level5Badge damageBadge;
            private ImageLayer damageLabel;
            private ImageLayer honorLabel;
            private NumberLabelC honorText;
            private NumberLabelC honorRewardText;
            private WorldBossScreen.RankRecord record;

            public RankRow(int width, int height) {
                setRect(posX, posY, width, height, alignment);
            }

            /**
             * rank is the 1-based position in the server list, set while parsing: ranks 1 to 3 get
             * icon_rank_N.png scaled to 60 by 60, and rank 4 and up get the number drawn as
             * digits.
             */
            public void setRecord(WorldBossScreen.RankRecord rankRecord) {
                record = rankRecord;
                if (rankRecord.rank < 4) {
                    Image image = Image.scaledOf(loadImage("icon_rank_" + rankRecord.rank + ".png", 6), 60, 60);
                    rankBadge = new ImageLayer(image);
                } else {
                    rankBadge = new NumberLabelA(String.valueOf(rankRecord.rank));
                }
                nameText = new TextLabel(Fonts.fontSize24, rankRecord.playerName);
                nameText.setBaseColor(16777215);
                damageBadge = new Level5Badge();
                damageBadge.setText(String.valueOf(rankRecord.damage));
                // damagePercent is used as an id into ClassPalette for both the shown name and its
                // color.
                damagePercentText = new TextLabel(Fonts.fontSize24, ClassPalette.getNameById(rankRecord.damagePercent));
                damagePercentText.setBaseColor(ClassPalette.getColorById(rankRecord.damagePercent));
                damageLabel = new ImageLayer(loadImage("word_title_totaldamage.png", 7));
                honorText = new NumberLabelC(String.valueOf(rankRecord.honor));
                honorLabel = new ImageLayer(loadImage("word_title_honorreward.png", 7));
                honorRewardText = new NumberLabelC(String.valueOf(rankRecord.honorReward));
                // Every even rank (2, 4, 6, ...) gets a tinted background, giving alternating
                // stripes; odd ranks leave background null.
                if (rankRecord.rank % 2 == 0) {
                    background = new ModeSprite(this.getWidth(), this.getHeight(), 0x26C0C0C0);
                }
            }

            @Override
            public void draw(Graphics g) {
                if (background != null) {
                    background.place(getPosX(), getPosY(), 3);
                    background.draw(g);
                }
                if (record != null) {
                    // The badge sits 40 pixels in from the left. The name and the damage badge
                    // share the top line, and the palette name sits on the middle line under the
                    // name. damageLabel pairs with honorText on the middle line and honorLabel
                    // with honorRewardText at the bottom, the numbers 4 pixels from the right edge
                    // and the labels 144 pixels in.
                    rankBadge.place(getLeft() + 40, getPosY(), 3);
                    rankBadge.draw(g);
                    nameText.place(rankBadge.getPosX() + 32, getTop() + 4, 20);
                    nameText.draw(g);
                    damageBadge.place(nameText.getRight() + 16, nameText.getPosY(), 6);
                    damageBadge.draw(g);
                    damagePercentText.place(nameText.getLeft(), getPosY(), 6);
                    damagePercentText.draw(g);
                    honorText.place(getRight() - 4, getPosY(), 10);
                    honorText.draw(g);
                    damageLabel.place(getRight() - 144, honorText.getPosY(), 10);
                    damageLabel.draw(g);
                    honorRewardText.place(getRight() - 4, getBottom() - 4, 40);
                    honorRewardText.draw(g);
                    honorLabel.place(getRight() - 144, honorRewardText.getBottom(), 40);
                    honorLabel.draw(g);
                }
            }
        }
    }

    // 返回详情页的按钮
    private class ReturnButton extends FrameButton {
        @Override
        public Image loadIcon() {
            return loadImage("word_return.png", 7);
        }

        @Override
        public void onClaim() {
            // Every button on this screen plays the same sound on claim before acting.
            SoundEffects.playSound((byte) 4, 1);
            // Replaces the page content with a fresh detail view for the current boss; the rank
            // panel is dropped, and its onDetach is not called here.
            pageView.content = new BossDetailView();
            ((BossDetailView) pageView.content).setBossInfo((BossInfo) state.bosses.elementAt(bossIndex));
        }
    }

    // 挑战按钮
    private class ChallengeButton extends FrameButton {
        @Override
        public Image loadIcon() {
            return loadImage("word_challenge.png", 7);
        }

        @Override
        public void onClaim() {
            // Checks run in order: the canChallenge flag from state first, then the boss's live
            // hp, and only then is the confirmation dialog pushed; each refusal broadcasts a
            // message instead.
            SoundEffects.playSound((byte) 4, 1);
            if (!state.canChallenge) {
                Fonts.broadcastMessage("您的挑战次数已耗尽", 2);
            } else {
                // bossInfos[bossIndex] is the same object as state.bosses.elementAt(bossIndex), so
                // this reads the hp the server sent.
                BossInfo bossInfo = bossInfos[bossIndex];
                if (bossInfo.getHp() > 0) {
                    GameMain.pushScreen(new ConfirmChallengeDialog());
                } else {
                    Fonts.broadcastMessage("魔物正处于沉睡状态中...", 2);
                }
            }
        }
    }

    private class ConfirmChallengeDialog extends BaseQuestScreen {

        public ConfirmChallengeDialog() {
            // Placed at the screen center using half the screen width and height.
            place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        }

        @Override
        protected String getTitle() {
            return "确定挑战吗？";
        }

        /**
         * Confirm action: the dialog removes itself first; a player with a roomGroup whose
         * hasGroupA() is false gets a message, and anyone else gets the challenge screen.
         */
        @Override
        protected void getRight() {
            GameMain.removeScreen(this);
            if (BattleScene.player.roomGroup != null && !BattleScene.player.hasGroupA()) {
                Fonts.broadcastMessage("您不是队长，不能进行此操作", 2);
            } else {
                // The challenge screen receives the menu and the current index, not the BossInfo
                // itself.
                GameMain.pushScreen(new BossChallengeScreen(menu, bossIndex));
            }
        }

        @Override
        protected void onDetach() {
            GameMain.removeScreen(this);
        }
    }

    // 排名按钮
    private class RankButton extends FrameButton {
        @Override
        public Image loadIcon() {
            return loadImage("word_btn_rank.png", 7);
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            // Swaps in a rank panel for the current boss; BossPage.setState then keeps rebuilding
            // rank panels on later page flips until ReturnButton restores the detail view.
            pageView.content = new RankPanel(((BossInfo) state.bosses.elementAt(bossIndex)).rankings);
        }
    }

    // 向左翻页按钮
    private class PrevArrowButton extends ButtonBase {
        private Image arrowImage;

        public PrevArrowButton() {
            arrowImage = ImageLoader.acquireImage("big_arrow_left.png", 47);
            // The extra 16 pixels widen the touch area beyond the arrow image.
            setRect(posX, posY, arrowImage.getWidth() + 16, arrowImage.getHeight(), alignment);
        }

        @Override
        public void draw(Graphics g) {
            // While onNormalClick() is true, the arrow is drawn 3 pixels further left; the right
            // arrow mirrors this with 3 pixels to the right.
            if (onNormalClick()) {
                g.drawImageAligned(arrowImage, getPosX() - 3, getPosY(), 3);
            } else {
                g.drawImageAligned(arrowImage, getPosX(), getPosY(), 3);
            }
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            // At index 0 the click only plays the sound. Otherwise the page is captured, refilled
            // for the new index and captured again, and the pair animates with direction 1, which
            // slides the old page off to the right.
            if (bossIndex > 0) {
                bossIndex--;
                Image fromImage = pageView.captureImage();
                pageView.setState(state);
                Image toImage = pageView.captureImage();
                pageTransition = new PageTransition(fromImage, toImage, 1);
            }
        }
    }

    // 页面切换动画：旧页面缩小、滑动切换、新页面放大
    private class PageTransition extends Sprite {
        private byte phase;         // 0: 当前页面缩小, 1: 滑动切换新页面, 2: 新页面恢复原大小
        /**
         * Read by the screen's draw, which drops the transition on the frame this becomes true.
         */
        private boolean finished;
        /**
         * 0 slides the old page off to the left with the new page following on its right; any
         * other value slides it off to the right with the new page on its left.
         */
        private int direction;
        private WorldBossScreen.ArrowFrame outgoing;        // 原来页面
        private WorldBossScreen.ArrowFrame incoming;        // 新加的页面

        public PageTransition(Image fromImage, Image toImage, int direction) {
            // Size comes from the captured image, which is screen-sized, which is why the screen
            // places the transition at the screen center.
            setRect(posX, posY, fromImage.getWidth(), fromImage.getHeight(), alignment);
            this.direction = direction;
            outgoing = new ArrowFrame(fromImage, false);
            // Only the outgoing frame starts shrinking now; the incoming frame stays at its
            // smallest scale until phase 1 ends.
            outgoing.startFade();
            incoming = new ArrowFrame(toImage, true);
        }

        @Override
        public void draw(Graphics g) {
            switch(phase) {
                case 0: // 当前页面缩小
                    outgoing.place(getPosX(), getPosY(), 3);
                    outgoing.draw(g);
                    // Phase 0 lasts until the outgoing frame has stepped through all four scales,
                    // which takes four draws.
                    if (outgoing.finished) {
                        phase = 1;
                    }
                    break;
                case 1: // 滑动切换新页面
                    if (direction == 0) {
                        // Interpolator.approach gets the target left edge, fully past this
                        // sprite's left side, and the current left edge; phase 2 starts only when
                        // the left edge equals that target exactly.
                        outgoing.place(Interpolator.approach(getLeft() - outgoing.getWidth(), outgoing.getLeft()), getPosY(), 6);
                        incoming.place(outgoing.getRight(), getPosY(), 6);
                        if (getLeft() - outgoing.getWidth() == outgoing.getLeft()) {
                            incoming.startFade();
                            phase = 2;
                        }
                    } else {
                        // Mirror case: the target left edge is this sprite's right edge, i.e. the
                        // old page fully off to the right.
                        outgoing.place(Interpolator.approach(getRight(), outgoing.getLeft()), getPosY(), 6);
                        incoming.place(outgoing.getLeft(), getPosY(), 10);
                        if (getRight() == outgoing.getLeft()) {
                            incoming.startFade();
                            phase = 2;
                        }
                    }
                    outgoing.draw(g);
                    incoming.draw(g);
                    break;
                case 2: // 新页面恢复原大小
                    // The new page is placed at this sprite's position and grows back through the
                    // scales; incoming.finished turns true on the same draw that shows full size.
                    incoming.place(getPosX(), getPosY(), 3);
                    incoming.draw(g);
                    if (incoming.finished) {
                        finished = true;
                    }
                    break;
            }
        }
    }

    // 逐帧缩放的页面截图
    private class ArrowFrame extends Sprite {
        /**
         * One scale per frame; the outgoing page goes forward from 1.0 to 0.91, and the reversed
         * incoming page goes backward from 0.91 to 1.0.
         */
        private float[] scales = {1.0F, 0.97F, 0.94F, 0.91F};
        private Image image;
        private boolean reversed;
        /**
         * Current step in scales: it starts at 0, or at the last step when reversed.
         */
        private int index;
        private boolean fadeStarted;
        private boolean finished;

        public ArrowFrame(Image image, boolean reversed) {
            this.image = image;
            this.reversed = reversed;
            if (reversed) {
                index = scales.length - 1;
            }
            setRect(posX, posY, image.getWidth(), image.getHeight(), alignment);
        }

        @Override
        public void draw(Graphics g) {
            Matrix matrix = new Matrix();
            matrix.postScale(scales[index], scales[index]);
            // The scaled image is centered on the position: e.g. a 960-wide image at 0.97 is 931
            // wide after truncation, so left = posX - 465.
            int left = getPosX() - ((int) (image.getWidth() * scales[index]) >> 1);
            int top = getPosY() - ((int) (image.getHeight() * scales[index]) >> 1);
            matrix.postTranslate(left, top);
            g.drawImageMatrix(image, matrix);
            matrix.postTranslate(-left, -top);
            // Moves one scale step per draw once startFade has been called; finished is set on the
            // draw that shows the last step, so a run of four steps takes four draws.
            if (!finished && fadeStarted) {
                if (reversed) {         // 新页面
                    if (index > 0) {
                        index--;
                    } else {
                        finished = true;
                    }
                } else {                // 旧页面
                    if (index < scales.length - 1) {
                        index++;
                    } else {
                        finished = true;
                    }
                }
            }
        }

        public void startFade() {
            fadeStarted = true;
        }
    }

    // 向右翻页按钮
    private class NextArrowButton extends ButtonBase {
        private Image arrowImage;

        public NextArrowButton() {
            arrowImage = loadImage("big_arrow_right.png", 47);
            // As with the left arrow, the extra 16 pixels widen the touch area.
            setRect(posX, posY, arrowImage.getWidth() + 16, arrowImage.getHeight(), alignment);
        }

        @Override
        public void draw(Graphics g) {
            if (onNormalClick()) {
                g.drawImageAligned(arrowImage, getPosX() + 3, getPosY(), 3);
            } else {
                g.drawImageAligned(arrowImage, getPosX(), getPosY(), 3);
            }
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            // Stops at the last boss received; with an empty bosses vector size() - 1 is -1, so
            // nothing happens. Otherwise the page is captured before and after refilling, and
            // direction 0 slides the old page off to the left.
            if (bossIndex < state.bosses.size() - 1) {
                bossIndex++;
                Image fromImage = pageView.captureImage();
                pageView.setState(state);
                Image toImage = pageView.captureImage();
                pageTransition = new PageTransition(fromImage, toImage, 0);
            }
        }
    }

    // 世界boss状态及排名数据
    private class BossState {
        /**
         * Filled from the flag-0 reply; showState passes it to ResetPanel, where it is shown in
         * GemLabel and used as the reset dialog's gem cost.
         */
        public int challengeCount;
        /**
         * From the flag-0 reply; it picks the banner text and decides whether ChallengeButton
         * proceeds and whether ResetPanel offers a reset.
         */
        public boolean canChallenge;
        /**
         * Set only after a flag-3 reply is parsed without an exception; checkPending waits for it.
         */
        public boolean loaded;
        /**
         * Receives the shared BossInfo objects from the flag-0 reply in server order; a new
         * BossState starts with an empty vector.
         */
        public Vector bosses;

        public BossState() {
            bosses = new Vector();
            try {
                // The handler is registered before either request is sent. Value 0 asks for boss
                // data and 3 for rankings, and the flag-3 parsing needs the flag-0 reply to have
                // been handled first.
                GameMain.screenFont.registerHandler(new StateListener());
                GameMain.screenFont.sendCommandWithValue((byte) -98, (byte) 0);
                GameMain.screenFont.sendCommandWithValue((byte) -98, (byte) 3);
            } catch(Exception ex) {
                // Failures while registering or sending are only printed and not retried.
                ex.printStackTrace();
            }
        }

        // 接收服务器数据
        private class StateListener implements MessageHandler {

            @Override
            public String prepare() {
                // Handler key "158", shared with ResetListener and used again below to unregister.
                return String.valueOf(158);
            }

            @Override
            public void handle(ByteArrayInputStream stream) {
                // Every reply starts with a flag byte: 0 carries boss data and challenge state, 3
                // carries rankings, and other flags are read and otherwise ignored.
                try {
                    ExtendedDataInput eStream = new ExtendedDataInput(stream);
                    byte flag = eStream.readByte();

                    // 获取世界boss数据
                    if (flag == 0) {
                        int size = eStream.readInt();
                        // Entries are written into bossInfos from index 0, so the array's six
                        // slots bound how many fit; each entry reads rank, hp, tier, bonus, reward
                        // and reborn time, then is appended to bosses.
                        for (int i = 0; i < size; i++) {
                            WorldBossScreen.BossInfo bossInfo = bossInfos[i];
                            // The wire value is an unsigned byte plus one, e.g. a byte 0 becomes
                            // rank 1, which selects word_boss_1.png.
                            bossInfo.setRank((eStream.readByte() & 0xff) + 1);      // 值+1
                            bossInfo.setHp(eStream.readInt());
                            bossInfo.setTier(eStream.readByte() & 0xff);
                            bossInfo.setBonus(eStream.readInt());
                            bossInfo.setReward(eStream.readInt());
                            bossInfo.setRebornTime(eStream.readLong());
                            bosses.addElement(bossInfo);

                        }

                        // The challenge count and the canChallenge flag follow the last boss entry
                        // in the same reply.
                        challengeCount = eStream.readInt();
                        canChallenge = eStream.readBoolean();
                    } else if (flag == 3) { // 获取每个boss排名
                        // count is read as a signed byte; the i-th ranking list belongs to
                        // bosses.elementAt(i), which the flag-0 reply must already have filled, or
                        // elementAt throws and loaded stays false.
                        byte count = eStream.readByte();
                        for (int i = 0; i < count; i++) {
                            WorldBossScreen.BossInfo bossInfo = (WorldBossScreen.BossInfo) bosses.elementAt(i);
                            int itemCount = eStream.readInt();
                            for (int j = 0; j < itemCount; j++) {
                                WorldBossScreen.RankRecord record = new WorldBossScreen.RankRecord();
                                // rank is not sent; it is the 1-based position within this boss's
                                // list, which RankRow uses for medals and stripes.
                                record.rank = j + 1;
                                record.playerName = eStream.readUTF();
                                record.honor = eStream.readInt();
                                // Fields arrive in the order name, honor, damage, damagePercent,
                                // bonusFlag, honorReward; the three middle fields are single
                                // signed bytes widened to int.
                                record.damage = eStream.readByte();
                                record.damagePercent = eStream.readByte();
                                record.bonusFlag = eStream.readByte();
                                record.honorReward = eStream.readInt();
                                // Records are appended, never replaced, which is why reset empties
                                // every rankings vector before reloading.
                                bossInfo.rankings.addElement(record);
                            }
                        }
                        loaded = true;
                    }

                    eStream.close();
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
                // The handler stays registered after the flag-0 reply and is removed only once
                // rankings have loaded, so the one handler serves both replies.
                if (loaded) {
                    GameMain.screenFont.unregisterHandler(prepare());
                }
            }
        }
    }

    // 列表item
    private class RankRecord {
        private int rank;
        private String playerName;
        private int damage;
        private int damagePercent;
        private int bonusFlag;
        private int honor;
        private int honorReward;

        public RankRecord() {
        }
    }

    // 具体世界boss页面的数据
    private class BossInfo {
        /**
         * rank, hp, tier, bonus, reward and rebornTime come from the server; threat, the player
         * range, intro and killExplain come from worldbossinfo.dat.
         */
        private int rank;
        private int hp;
        private int tier;
        private int minPlayers;
        private int maxPlayers;
        private int threat;
        private int bonus;
        private int reward;
        private long rebornTime;
        private String intro;
        private String killExplain;
        /**
         * Appended to by each flag-3 reply and emptied by reset.
         */
        public Vector rankings;

        public BossInfo() {
            // Only rankings is initialized here; the strings stay null until loadBossInfos sets
            // them.
            rankings = new Vector();
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setRebornTime(long rebornTime) {
            this.rebornTime = rebornTime;
        }

        public int getThreat() {
            return threat;
        }

        public void setKillExplain(String killExplain) {
            this.killExplain = killExplain;
        }

        public void setHp(int hp) {
            this.hp = hp;
        }

        public int getHp() {
            return hp;
        }

        public int getMinPlayers() {
            return minPlayers;
        }

        public void setTier(int tier) {
            this.tier = tier;
        }

        public int getMaxPlayers() {
            return maxPlayers;
        }

        public void setThreat(int threat) {
            this.threat = threat;
        }

        public String getKillExplain() {
            return killExplain;
        }

        public void setBonus(int bonus) {
            this.bonus = bonus;
        }

        public void setReward(int reward) {
            this.reward = reward;
        }

        public void setMinPlayers(int minPlayers) {
            this.minPlayers = minPlayers;
        }

        public void setMaxPlayers(int maxPlayers) {
            this.maxPlayers = maxPlayers;
        }
    }

    /**
     * Order matters: pageView starts empty before any data exists, and bossInfos must be loaded
     * before BossState is built, because BossState sends its requests at once and its reply
     * handler writes into that array.
     */
    public WorldBossScreen(BossScreen menu, int x, int y, int width, int height, int anchor) {
        setRect(x, y, width, height, anchor);
        this.menu = menu;
        titleImage = loadImage("screen_title_challenge_larger.png", 5);
        prevButton = new PrevArrowButton();
        nextButton = new NextArrowButton();
        buttonBar = new ButtonList();
        pageView = new BossPage();
        bossInfos = loadBossInfos();
        tipText = new TextLabel(Fonts.fontSize18, "会员每日有两次免费挑战世界魔王的机会哦~");
        tipText.setBaseColor(16776960);
        state = new BossState();
    }

    /**
     * Applies a loaded state: it fills the page for bossIndex, picks the banner text from
     * canChallenge, and replaces the button bar's contents with a single new ResetPanel for the
     * current challenge count, so repeated calls do not stack buttons.
     */
    private void showState(BossState bossState) {
        pageView.setState(bossState);
        if (bossState.canChallenge) {
            statusBanner = new TextLabel(Fonts.fontSize20, "世界魔王挑战状态：¤00FF00可挑战");
        } else {
            statusBanner = new TextLabel(Fonts.fontSize20, "世界魔王挑战状态：¤FF0000已挑战");
        }
        statusBanner.setBaseColor(16777215);
        buttonBar.clear();
        WorldBossScreen.ResetPanel resetPanel = new WorldBossScreen.ResetPanel(bossState.challengeCount);
        buttonBar.add(resetPanel);
    }

    /**
     * Reads the entries keyed "1" to "6" from worldbossinfo.dat. Both text fields get the same two
     * word substitutions, and the kill explanation's line breaks go through replaceLineBreaks with
     * "$".
     */
    private BossInfo[] loadBossInfos() {
        WorldBossScreen.BossInfo[] infos = new WorldBossScreen.BossInfo[6];
        try {
            ScriptReader reader = new ScriptReader(GameMain.openFileStream("worldbossinfo.dat"));
            for (int i = 0; i < infos.length; i++) {
                String key = String.valueOf(i + 1);
                infos[i] = new WorldBossScreen.BossInfo();
                // Only IOException is caught, and a non-numeric value throws out of the
                // constructor. After an IOException, entries created before it are kept and the
                // later slots stay null.
                int threat = Integer.parseInt(reader.extractValue(key, "威胁"));
                int minPlayers = Integer.parseInt(reader.extractValue(key, "最少人数"));
                int maxPlayers = Integer.parseInt(reader.extractValue(key, "最大人数"));
                String intro = reader.extractValue(key, "介绍").replaceAll("首杀", "首次").replaceAll("击杀", "击败");
                // The kill explanation is a separate section named by the key plus 击杀说明, e.g.
                // "3击杀说明" for the third boss.
                String killExplain = reader.replaceLineBreaks(reader.extractSection(key + "击杀说明"), String.valueOf('$')).replaceAll("首杀", "首次").replaceAll("击杀", "击败");
                infos[i].setThreat(threat);
                infos[i].setMinPlayers(minPlayers);
                infos[i].setMaxPlayers(maxPlayers);
                infos[i].setIntro(intro);
                infos[i].setKillExplain(killExplain);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return infos;
    }

    // 显示"重置" 某刷新需要的宝石数等
    private class ResetPanel extends TextButton {
        /**
         * Taken from BossState.challengeCount when showState builds this panel; it is shown in
         * GemLabel and passed on as the dialog's gem cost.
         */
        private int challengeCount;
        private Image onImage;
        private Image offImage;
        private TextLabel label;
        private GemLabel gemLabel;

        public ResetPanel(int challengeCount) {
            this.challengeCount = challengeCount;
            onImage = loadImage("black_button_on.png", 5);
            offImage = loadImage("black_button_off.png", 5);
            label = new TextLabel(Fonts.fontSize20, "重置");
            label.setBaseColor(16777215);
            gemLabel = new GemLabel(challengeCount);
            setRect(posX, posY, onImage.getWidth(), onImage.getHeight(), alignment);
        }

        @Override
        public void draw(Graphics g) {
            // The off image is drawn while onNormalClick() is true, and the on image otherwise.
            if (onNormalClick()) {
                g.drawImageAligned(offImage, getPosX(), getPosY(), 3);
            } else {
                g.drawImageAligned(onImage, getPosX(), getPosY(), 3);
            }
            label.place(getPosX() - 16, getPosY(), 3);
            label.draw(g);
            gemLabel.place(label.getRight() + 4, getPosY(), 6);
            gemLabel.draw(g);
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            // A reset is offered only when canChallenge is false; otherwise a message says the
            // state is already challengeable.
            if (state.canChallenge) {
                Fonts.broadcastMessage("已是\"可挑战\"状态", 2);
            } else {
                GameMain.pushScreen(new WorldBossScreen.ResetPanel.ConfirmResetDialog(this.challengeCount));
            }
        }

        @Override
        public boolean isInside(int pX, int pY) {
            // Bounds are exclusive and reach 8 pixels above and below the image, e.g. a
            // 40-pixel-tall button with top 100 accepts y from 93 to 147.
            return pX > getLeft() && pX < getRight() && pY > getTop() - 8 && pY < getBottom() + 8;
        }

        private class ConfirmResetDialog extends BaseQuestScreen {
            private int gemCost;

            public ConfirmResetDialog(int gemCost) {
                this.gemCost = gemCost;
                place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            }

            @Override
            protected String getTitle() {
                // Puts the gem cost inside the 『』 brackets, e.g. a cost of 20 reads 20宝石 there.
                return "刷新列表，需『" + '¤' + "6666cc" + gemCost + "宝石" + '¤' + "ffffff" + "』，确定这样做吗？";
            }

            @Override
            protected void getRight() {
                GameMain.removeScreen(this);
                Fonts.showWaitScreen();
                try {
                    GameMain.screenFont.registerHandler(new ResetListener());
                    GameMain.screenFont.sendCommandWithValue((byte) -98, (byte) 2);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            protected void onDetach() {
                GameMain.removeScreen(this);
            }

            private class ResetListener implements MessageHandler {

                @Override
                public String prepare() {
                    return String.valueOf(158);
                }

                @Override
                public void handle(ByteArrayInputStream stream) {
                    // Any reply on this key ends the wait and unregisters the handler, even one
                    // with another flag; only flag 2 is acted on.
                    Fonts.hideWaitScreen();
                    GameMain.screenFont.unregisterHandler(prepare());
                    try {
                        ExtendedDataInput eStream = new ExtendedDataInput(stream);
                        byte flag = eStream.readByte();
                        if (flag == 2) {
                            // Result values other than 0 and 1 are read and ignored.
                            switch(eStream.readByte()) {
                                case 0: // 重置成功
                                    SoundEffects.playSound((byte) 6, 1);
                                    Fonts.broadcastMessage("重置成功", 2);
                                    reset();
                                    break;
                                case 1: // 打开充值界面
                                    GameMain.pushScreen(new RechargeScreen(1));
                                    break;
                            }
                        }

                        eStream.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Reload after a successful reset: it empties every rankings vector so the next flag-3 reply
     * does not append duplicates, clears challenged so checkPending applies the new state, and
     * builds a new BossState, which registers the handler again and sends both requests again.
     */
    private void reset() {
        state = null;
        challenged = false;
        for (int i = 0; i < bossInfos.length; i++) {
            bossInfos[i].rankings.removeAllElements();
        }
        state = new BossState();
    }

    /**
     * Runs at the end of every draw and applies the state only after loaded becomes true, then
     * sets challenged so later frames skip it.
     */
    private void checkPending() {
        if (!challenged && state != null && state.loaded) {
            showState(state);
            challenged = true;
        }
    }

    @Override
    public void press(int x, int y) {
        if (pageTransition == null) {      // 切换动画期间不处理
            // Arrows are tested first, then the page, then the reset bar; only the first match
            // gets the press.
            if (prevButton.isInside(x, y)) {
                prevButton.setSelected(true);
            } else if (nextButton.isInside(x, y)) {
                nextButton.setSelected(true);
            } else if (pageView.isInside(x, y)) {
                pageView.press(x, y);
            } else if (buttonBar.isInside(x, y)) {     // 重置按钮
                buttonBar.press(x, y);
            }
        }
    }

    @Override
    public void draw(Graphics g) {
        g.drawImageAligned(titleImage, getLeft() + 128, getTop() + 54, 3);
        // 重置按钮
        buttonBar.place(getRight() - 16, getTop() + 96, 40);
        buttonBar.draw(g);
        if (statusBanner != null) {
            statusBanner.place(buttonBar.getRight() - 240, buttonBar.getBottom() - 16, 10);
            statusBanner.draw(g);
        }
        if (pageTransition != null) {      // 切换动画
            // Placed at the screen center because the captures are screen-sized; the live page is
            // not drawn while the animation runs.
            pageTransition.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            pageTransition.draw(g);
            // The transition is dropped on the frame it finishes, so the live page is drawn again
            // from the next frame.
            if (pageTransition.finished) {
                pageTransition = null;
            }
        } else {                    // 整个界面
            pageView.place(getPosX(), getPosY() - 4, 3);
            pageView.draw(g);
        }
        // 向左箭头
        prevButton.place(getLeft() + 40, getPosY(), 3);
        prevButton.draw(g);
        // 向右箭头
        nextButton.place(getRight() - 40, getPosY(), 3);
        nextButton.draw(g);
        tipText.place(getRight() - 32, getTop() + 44, 10);
        tipText.draw(g);
        // Runs after everything is drawn, so newly loaded data first appears on the following
        // frame.
        checkPending();
    }

    @Override
    public void release(int x, int y) {
        if (pageTransition == null) {
            // An arrow that fires takes the release for itself; otherwise both the reset bar and
            // the page receive it. Arrow selection is cleared either way.
            if (prevButton.onNormalClick() && prevButton.isInside(x, y)) {
                prevButton.onClaim();
            } else if (nextButton.onNormalClick() && nextButton.isInside(x, y)) {
                nextButton.onClaim();
            } else {
                buttonBar.release(x, y);
                pageView.release(x, y);
            }
            prevButton.setSelected(false);
            nextButton.setSelected(false);
        }
    }

    @Override
    public void onReleased(int x, int y) {
        if (pageTransition == null) {
            pageView.onReleased(x, y);
        }
    }

    @Override
    public boolean isModal() {
        // True only after loaded data has been applied, and false again from a reset until the
        // next load is applied.
        return challenged;
    }
}
