/*
 * Draws a level number badge above an experience bar. The constructor sizes a fill strip from exp
 * and maxExp against a 60-pixel shadow track, and draw stacks the badge, then the track, then the
 * fill beneath it.
 */
package game.lottery;

import app.level.Level2Badge;
import app.game2.Util;
import javax.graphics.Graphics;

/**
 * 经验进度条组件
 * 显示等级数字和经验值进度条
 */
public class ExpBar extends app.sprite.Sprite {

    // 等级显示标签
    private Level2Badge levelLabel;

    // 经验进度条
    private app.ui.frame.ProgressBar expStrip;

    // 经验进度条阴影
    private app.ui.frame.ProgressBar expShadow;

    /**
     * 构造函数
     *
     * @param level   当前等级
     * @param exp     当前经验值
     * @param maxExp  最大经验值
     * @param levelId 未使用
     */
    public ExpBar(int level, int exp, int maxExp, int levelId) {
        levelLabel = new Level2Badge();
        levelLabel.setText(String.valueOf(level));

        // 计算进度条宽度
        int progressWidth = Util.scaleByRatio(exp, maxExp, 60);

        // The fill is capped at 60, the track's width, so whatever scaleByRatio returns, the fill
        // never draws past the track.
        expStrip = new app.ui.frame.ProgressBar(loadImage("exp_strip.png", 5), Math.min(progressWidth, 60));
        expShadow = new app.ui.frame.ProgressBar(loadImage("exp_strip_shadow.png", 5), 60);
        // Height is the label plus the strip plus 2 pixels.
        setRect(0, 0, 60, levelLabel.getHeight() + expStrip.getHeight() + 2, 20);
    }

    @Override
    public void draw(Graphics g) {
        levelLabel.place(getLeft(), getTop(), 20);
        levelLabel.draw(g);
        expShadow.place(levelLabel.getLeft(), levelLabel.getBottom() + 4, 20);
        expStrip.place(levelLabel.getLeft(), levelLabel.getBottom() + 4, 20);
        // The shadow track is drawn first so the fill, placed at the same spot, paints over its
        // left part.
        expShadow.draw(g);
        expStrip.draw(g);
    }
}
