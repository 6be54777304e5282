/*
 * Shows a match result screen parsed from an ExtendedDataInput: MatchData reads a sign flag,
 * points, reputation, coins and two lists of word cards, and ResultStage turns them into a title,
 * a countdown, three animated reward counters and a card list. The outer component recentres the
 * stage on every draw and forwards touches to it. Drawing drives the state, since each draw steps
 * every counter by one digit and polls the countdown. A first press jumps the counters to their
 * final values; after that, presses or the expired countdown close the screen, and releasing on a
 * card opens its info screen.
 */
package game.ui.panel2;

import app.ImageFilter;
import app.digits.SignedDigits;
import app.digits.SymbolDigits;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.sprite.ContainerSprite;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.ui.ItemPanel;
import app.ui.dialog.card.LevelCard;
import app.game.panel2.CountdownPanel;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import game.ui.panel.ItemInfoScreen;
import io.data.ExtendedDataInput;
import java.io.IOException;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;
import protocol.command.IntCommand1;

public class MatchResultScreen extends Component {
    private ResultStage stage;

    public MatchResultScreen(ExtendedDataInput in) {
        // The whole stream is parsed here, before any drawing, so every sprite below is built from
        // an already filled MatchData.
        stage = new ResultStage(new MatchData(in));
    }

    private void closeScreen() {
        GameMain.pushScreen(null);
    }

    @Override
    public void onRemoved() {
        // Disposing the stage reaches the nested sprites through their onDetach overrides, which
        // free the labels, cards and list container.
        if (stage != null)
            stage.dispose();
    }

    @Override
    public void press(int x, int y) {
        // Presses outside the stage are dropped, while release and onReleased below are always
        // forwarded so a drag that ends outside still clears its state.
        if (stage.isInside(x, y))
            stage.press(x, y);
    }

    @Override
    public void draw(Graphics g) {
        // Placement runs every frame, so the stage follows the current screen size; the shifts
        // halve the width and height, e.g. 800 by 480 gives the point 400, 240.
        stage.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        stage.draw(g);
    }

    @Override
    public void release(int x, int y) {
        stage.release(x, y);
    }

    @Override
    public void onReleased(int x, int y) {
        stage.onReleased(x, y);
    }

    /**
     * Holds one parsed result: the reward sign and amounts plus the won cards in words and the
     * lost cards in lostWords, each element a BaseStats.
     */
    private class MatchData {
        public Vector words;
        public Vector lostWords;
        public boolean positive;
        public int points;
        public int reputation;
        public int coins;

        public MatchData(ExtendedDataInput in) {
            words = new Vector();
            lostWords = new Vector();
            try {
                // A zero byte means the rewards are gains; any other value makes every counter
                // show them as losses.
                positive = in.readByte() == 0;
                points = in.readInt();
                reputation = in.readInt();
                coins = in.readInt();
                // Counts are read as signed bytes, so a count of zero or a negative value skips
                // its loop and leaves that list empty.
                int e = in.readByte();
                for (int i = 0; i < e; ++i)
                    lostWords.addElement(readItem(in));
                // Lost cards come first in the stream and won cards second, the reverse of the
                // order in which WordList shows them.
                e = in.readByte();
                for (int i = 0; i < e; ++i)
                    words.addElement(readItem(in));
            } catch (Exception e) {
                // If reading fails partway, the fields and lists keep whatever was read before the
                // error, and the screen is still built from them.
                e.printStackTrace();
            }
        }

        // 解析单个单词卡片数据
        private BaseStats readItem(ExtendedDataInput in) throws IOException {
            // Reads the fields common to every card in a fixed order, then the character block
            // only for type 7, so the stream position stays right only if the sender writes the
            // same layout.
            int id = in.readInt();
            String name = in.readUTF();
            String text = in.readUTF();
            byte type = in.readByte();
            // Element, rank and icon id are read as unsigned values from 0 to 255; element and
            // rank are narrowed back to byte when stored.
            int element = in.readByte() & 0xff;
            int rank = in.readByte() & 0xff;
            int maxExp = in.readInt();
            byte star = in.readByte();
            byte sp = in.readByte();
            short width = in.readShort();
            int iconId = in.readByte() & 0xff;
            byte font = in.readByte();
            String text2 = in.readUTF();
            BaseStats stats = null;
            // Type 7 carries seventeen extra character fields; any other type consumes only the
            // common fields and the method returns null, which the caller adds to its list
            // unchanged.
            if (type == 7) {
                stats = new CharacterStats();
                CharacterStats roleStats = (CharacterStats) stats;
                roleStats.setIceResist(in.readByte());
                roleStats.setStars(in.readByte());
                roleStats.setMoveSpeed(in.readShort());
                roleStats.setAttackSpeed(in.readShort());
                roleStats.setHitRate(in.readShort());
                roleStats.setDodgeRate(in.readShort());
                roleStats.setMinAttack(in.readShort());
                roleStats.setMaxAttack(in.readShort());
                roleStats.setDefense(in.readShort());
                roleStats.setAccuracy(in.readShort());
                roleStats.setEvasion(in.readShort());
                roleStats.setCritRate(in.readShort());
                roleStats.setCritDamage(in.readShort());
                roleStats.setSpeed(in.readShort());
                roleStats.setLuck(in.readShort());
                roleStats.setResistance(in.readShort());
                roleStats.setFireResist(in.readByte());
            }
            if (stats != null) {
                // The card id is stored with setMp, and WordList later reads it back with getMp to
                // request the item info screen.
                stats.setMp(id);
                stats.setName(name);
                stats.setDescription(text);
                stats.setType(type);
                stats.setElement((byte) element);
                stats.setRank((byte) rank);
                stats.setMaxExp(maxExp);
                stats.setStar(star);
                stats.setSp(sp);
                stats.setWidth(width);
                stats.setIconId(iconId);
                stats.setSex(font);
                stats.setText(text2);
                // loadFont runs after every field, including both texts, has been assigned.
                stats.loadFont();
            }
            return stats;
        }
    }

    /**
     * Lays out the result panel and owns the countdown that ends the screen; pollRound is called
     * from draw, so the timer only runs while the screen is drawn.
     */
    private class ResultStage extends ItemPanel {
        private CountdownPanel roundTimer; // 倒计时，结束后关闭界面
        private long lastTickTime;      // 上次计时器刷新时间
        private ResultContent content;  // 对战奖励内容
        private Image dragonImage;

        public ResultStage(MatchData data) {
            super(500);
            super.addItem(new ResultTitle());
            roundTimer = new CountdownPanel();
            super.setTopPanel(roundTimer);
            content = new ResultContent(data);
            super.setRightPanel(content);
            dragonImage = ImageFilter.adjustColor(loadImage("dragon.png", 18), 153, 0, 0, 0);
        }

        /**
         * Ticks the countdown at most once per second: lastTickTime starts at 0, so the first draw
         * ticks at once, and later draws tick only after more than 1000 ms.
         */
        private void pollRound() {
            if (System.currentTimeMillis() - lastTickTime <= 1000L)
                return;
            lastTickTime = System.currentTimeMillis();
            roundTimer.tick();
            // Once the seconds run out, a countdown that reports done closes the screen; otherwise
            // it is marked finished and checked again on the next tick.
            if (roundTimer.getSeconds() <= 0) {
                if (roundTimer.isDone())
                    closeScreen();
                else
                    roundTimer.setFinished(true);
            }
        }

        @Override
        public void press(int x, int y) {
            super.press(x, y);
            // Until all three counters are done, a press only skips their animation, so the first
            // press never closes the screen.
            if (content.isRewardDone()) {
                if (roundTimer.isDone())
                    closeScreen();
                else
                    roundTimer.setFinished(true);
            } else
                content.showFinalValues();
        }

        @Override
        public void draw(Graphics g) {
            super.draw(g);
            g.drawImageAligned(dragonImage, getRight(), getTop() - 20, 24);
            // Polling after drawing means the frame that closes the screen has still been drawn in
            // full.
            pollRound();
        }

        // 对战结果标题
        private class ResultTitle extends Sprite {
            private Image sportsOverImage = loadImage("word_sportsover.png", 7);
            private Image competitionOverImage = loadImage("word_competitionisover.png", 7);

            public ResultTitle() {
                // The width is both title images side by side with an 8 pixel gap between them.
                setRect(posX, posY, sportsOverImage.getWidth() + 8 + competitionOverImage.getWidth(), height, alignment);
            }

            @Override
            public void draw(Graphics g) {
                g.drawImageAligned(sportsOverImage, getLeft(), getPosY(), 6);
                g.drawImageAligned(competitionOverImage, getRight(), getPosY() + 8, 10);
            }
        }

        // 对战结果卡片内容
        private class ResultContent extends Sprite {
            private RewardPanel rewardPanel; // 分数/威望/金币
            private WordList wordList;       // 获得/失去的单词

            public ResultContent(MatchData data) {
                setRect(posX, posY, 560, 336, alignment);
                rewardPanel = new RewardPanel(data);
                wordList = new WordList(data);
            }

            @Override
            public void press(int x, int y) {
                // Only the word list takes presses; the reward panel reacts to no touch.
                if (wordList.isInside(x, y))
                    wordList.press(x, y);
            }

            @Override
            public void draw(Graphics g) {
                // Both children are placed again on every draw, so they follow the content
                // wherever the stage puts it, with the list starting 16 pixels below the reward
                // panel.
                rewardPanel.place(getPosX(), getTop(), 17);
                rewardPanel.draw(g);
                wordList.place(getPosX(), rewardPanel.getBottom() + 16, 17);
                wordList.draw(g);
            }

            @Override
            public void release(int x, int y) {
                wordList.release(x, y);
            }

            @Override
            public void onReleased(int x, int y) {
                wordList.onReleased(x, y);
            }

            public void showFinalValues() {
                rewardPanel.showFinalValues();
            }

            @Override
            protected void onDetach() {
                if (rewardPanel != null)
                    rewardPanel.dispose();
                if (wordList != null)
                    wordList.dispose();
            }

            public boolean isRewardDone() {
                return rewardPanel.isDone();
            }

            // 积分/金币/威望
            private class RewardPanel extends Sprite {
                private ImageLayer background;      // 面板背景
                private RewardCounter[] counters;   // 积分/金币/威望计数器

                public RewardPanel(MatchData data) {
                    setRect(posX, posY, 546, 150, alignment);
                    background = new ImageLayer(loadImage("r_jiesuan.png", 12));
                    counters = new RewardCounter[3];
                    // All three counters share the one sign flag, in the order points, coins,
                    // reputation.
                    counters[0] = new RewardCounter(loadImage("word_cpvpoint.png", 7), data.points, data.positive);
                    counters[1] = new RewardCounter(loadImage("r_jinbi.png", 12), data.coins, data.positive);
                    counters[2] = new RewardCounter(loadImage("r_shengwang.png", 12), data.reputation, data.positive);
                }

                @Override
                public void draw(Graphics g) {
                    background.place(getLeft(), getTop(), 20);
                    background.draw(g);
                    for (int i = 0; i < counters.length; ++i) {
                        // Counters stack below the background at 40, 80 and 120 pixels from its
                        // bottom edge.
                        counters[i].place(background.getLeft(), background.getBottom() + (i + 1) * 40, 36);
                        counters[i].draw(g);
                    }
                }

                public void showFinalValues() {
                    for (int i = 0; i < counters.length; ++i)
                        counters[i].finish();
                }

                @Override
                protected void onDetach() {
                    for (int i = 0; i < counters.length; ++i)
                        counters[i].dispose();
                }

                /**
                 * True only when all three counters have finished, either by stepping through
                 * every digit or by finish.
                 */
                public boolean isDone() {
                    for (int i = 0; i < counters.length; ++i)
                        if (!counters[i].isFinished())
                            return false;
                    return true;
                }

                // 积分/金币/威望计数器
                private class RewardCounter extends Sprite {
                    private int digitIndex;      // 当前累加的位
                    private int displayedValue;  // 已显示数字
                    private boolean finished;    // 是否已完成动画
                    private boolean positive;    // true为增加，false为减少
                    private int target;          // 目标数值
                    private char[] digits;       // 各位数字（如123 -> ['1','2','3']）
                    private ImageLayer icon;     // 图标
                    private SymbolDigits positiveLabel;  // “+”号及数字
                    private ImageLayer line;     // 分割线
                    private SignedDigits negativeLabel;  // “-”号及数字

                    public RewardCounter(Image iconImage, int target, boolean positive) {
                        this.positive = positive;
                        this.target = target;  // 目标值
                        this.digits = String.valueOf(target).toCharArray();  // 拆分数字 -> ['1','2','3']
                        this.icon = new ImageLayer(iconImage);  // 图标
                        if (positive) {
                            // displayedValue is still 0 here, so the label is created showing 0;
                            // only the label for the given sign is created, which is why onDetach
                            // checks both for null.
                            if (displayedValue == 0)
                                positiveLabel = new SymbolDigits(String.valueOf(displayedValue)); // 创建文字对象
                            else
                                positiveLabel = new SymbolDigits("+ " + displayedValue); // 创建文字对象
                        } else {
                            if (displayedValue == 0)
                                negativeLabel = new SignedDigits(String.valueOf(displayedValue));
                            else
                                negativeLabel = new SignedDigits("- " + displayedValue);
                        }
                        this.line = new ImageLayer(loadImage("line9.png", 5));
                        // The counter's size is taken from the divider line image.
                        setRect(posX, posY, line.getWidth(), line.getHeight(), alignment);
                    }

                    /**
                     * Advances the display by one unit of the current digit position per call. For
                     * target 123: 0 goes to 1, 2, 3, then the tens step 13, 23, then the hundreds
                     * 123, and one more call marks it finished. A target of 0 finishes on the
                     * first call.
                     */
                    private void stepDigit() {
                        if (finished)
                            return;
                        double value = displayedValue;
                        double scale = Math.pow(10.0, digitIndex + 1); // 当前位及以下的取模基数
                        double targetDigit = target % scale; // 目标值在当前位及以下的部分，如123在十位时为23
                        if (value < targetDigit) {
                            double step = Math.pow(10.0, digitIndex); // 按当前位递增
                            displayedValue = (int) (value + step);
                            if (positive)
                                positiveLabel.setText("+" + String.valueOf(displayedValue));
                            else
                                negativeLabel.setText("-" + String.valueOf(displayedValue));
                        } else {
                            // The last position is digits.length - 1, so 123 stops after the
                            // hundreds place.
                            if (digitIndex < digits.length - 1) // 未完成所有位数累加则凑下一个位数
                                ++digitIndex;
                            else
                                finished = true;
                        }
                    }

                    @Override
                    public void draw(Graphics g) {
                        line.place(getPosX(), getBottom(), 33);
                        line.draw(g);
                        // 图标
                        icon.place(line.getLeft() + 50, line.getBottom() - 7, 36);
                        icon.draw(g);
                        // 分数内容
                        if (positive) {
                            positiveLabel.place(line.getLeft() + 255, line.getBottom() - 7, 40);
                            positiveLabel.draw(g);
                        } else {
                            negativeLabel.place(line.getLeft() + 255, line.getBottom() - 7, 40);
                            negativeLabel.draw(g);
                        }
                        // Stepping after drawing means the new value shows on the next frame, one
                        // step per frame.
                        stepDigit();
                    }

                    public void finish() {
                        // Jumps straight to the target and sets finished, so later stepDigit calls
                        // return at once.
                        displayedValue = target;
                        if (positive)
                            positiveLabel.setText("+" + String.valueOf(displayedValue));
                        else
                            negativeLabel.setText("-" + String.valueOf(displayedValue));
                        finished = true;
                    }

                    @Override
                    protected void onDetach() {
                        if (positiveLabel != null)
                            positiveLabel.dispose();
                        if (negativeLabel != null)
                            negativeLabel.dispose();
                    }

                    public boolean isFinished() {
                        return finished;
                    }
                }
            }

            // 获得/失去的单词列表
            private class WordList extends Sprite {
                private LevelCard selectedCard;   // 被选中的卡片
                private ImageLayer background;    // 面板背景
                private ContainerSprite itemList; // 单词列表容器

                public WordList(MatchData data) {
                    setRect(posX, posY, 546, 144, alignment);
                    background = new ImageLayer(loadImage("word_items.png", 7));
                    // Each card gets 110 pixels, capped at the panel width less 32: 3 cards give
                    // 330, while 6 cards give 660, which is cut to 514.
                    int contentW = Math.min(getWidth() - 32, (data.words.size() + data.lostWords.size()) * 110);
                    itemList = new ContainerSprite(contentW, 120);
                    // Won cards are added first and lost cards after them, each lost one carrying
                    // the lost overlay.
                    for (int j = 0; j < data.words.size(); ++j)
                        itemList.addChild(new WordItem((BaseStats) data.words.elementAt(j)));
                    for (int i = 0; i < data.lostWords.size(); ++i) {
                        WordItem wordItem = new WordItem((BaseStats) data.lostWords.elementAt(i));
                        wordItem.markLost();
                        itemList.addChild(wordItem);
                    }
                }

                @Override
                public void press(int x, int y) {
                    if (itemList.isInside(x, y)) {
                        itemList.press(x, y);
                        // A card is remembered and highlighted only when the touched item's card
                        // has a selected item, which release needs for its id.
                        WordItem word = (WordItem) itemList.childAt(x, y);
                        if (word != null && word.card != null && word.card.getSelectedItem() != null) {
                            selectedCard = word.card;
                            selectedCard.setHighlighted(true);
                        }
                    }
                }

                @Override
                public void draw(Graphics g) {
                    background.place(getLeft(), getTop(), 20);
                    background.draw(g);
                    itemList.place(getLeft() + 16, getBottom(), 36);
                    itemList.draw(g);
                }

                @Override
                public void release(int x, int y) {
                    itemList.release(x, y);
                    if (selectedCard != null) {
                        // The info screen opens only if the release lands inside the same enabled
                        // card, and it is requested with the id read into the card's stats.
                        if (selectedCard.isEnabled() && selectedCard.isInside(x, y))
                            GameMain.pushScreen(new ItemInfoScreen(new IntCommand1(selectedCard.getSelectedItem().getMp())));
                        // The highlight is cleared whether or not the info screen opened.
                        selectedCard.setHighlighted(false);
                    }
                }

                @Override
                public void onReleased(int x, int y) {
                    itemList.onReleased(x, y);
                    if (selectedCard != null && selectedCard.isEnabled() && itemList.hasChildAt(8))
                        selectedCard.setHighlighted(false);
                }

                @Override
                protected void onDetach() {
                    itemList.dispose();
                }

                private class WordItem extends Sprite {
                    public LevelCard card;   // 单词卡片
                    private Image lostImage; // 未获得单词卡片上的“未获得”图片

                    public WordItem(BaseStats stats) {
                        card = new LevelCard();
                        card.bind(stats);
                        // The extra 16 pixels spread neighbouring cards apart in the list.
                        setRect(posX, posY, card.getWidth() + 16, card.getHeight(), alignment);
                    }

                    @Override
                    public void draw(Graphics g) {
                        card.place(getPosX(), getPosY(), 3);
                        card.draw(g);
                        // Only items marked by markLost draw the overlay, at the card's own
                        // position and anchor.
                        if (lostImage != null)
                            g.drawImageAligned(lostImage, card.getPosX(), card.getPosY(), 3);
                    }

                    public void markLost() {
                        lostImage = loadImage("word_lost.png", 7);
                    }

                    @Override
                    protected void onDetach() {
                        card.dispose();
                    }
                }
            }
        }
    }
}
