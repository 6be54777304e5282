/*
 * Draws a title frame with an optional job word image on top of it. The frame image sets the
 * panel's size, and the word image is chosen by job number.
 */
package app.ui.skill;

import app.sprite.ImageLayer;
import app.sprite.Sprite;

import javax.graphics.Graphics;

/**
 * 职业面板
 * 显示标题框和职业文字标签
 */
public class JobPanel extends Sprite {

    private ImageLayer titleFrame;
    private ImageLayer jobWord;

    public JobPanel() {
        this.titleFrame = new ImageLayer(loadImage("title_frame2.png", 5));
        setRect(posX, posY, titleFrame.getWidth(), titleFrame.getHeight(), alignment);
    }

    public JobPanel(int job) {
        this();
        setJob(job);
    }

    public void setJob(int job) {
        // The image name is built from the number: job 3 loads word_title_job_3.png. Each call
        // loads a new layer.
        this.jobWord = new ImageLayer(loadImage("word_title_job_" + job + ".png", 7));
    }

    @Override
    public void draw(Graphics g) {
        titleFrame.place(getLeft(), getBottom(), 36);
        titleFrame.draw(g);

        // This stays null until setJob runs, so a panel made with the plain constructor draws only
        // the frame.
        if (jobWord != null) {
            jobWord.place(titleFrame.getPosX(), titleFrame.getPosY(), 3);
            jobWord.draw(g);
        }
    }

    public void releaseWord() {
        if (jobWord != null) {
            jobWord.dispose();
        }
    }

    @Override
    public void onDetach() {
        if (titleFrame != null) titleFrame.dispose();
        if (jobWord != null) jobWord.dispose();
    }
}
