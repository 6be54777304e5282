/*
 * Composes the detail view for one skill: a stretched frame holding a job title, a
 * level-and-counts row and a scrolling list, with a divider image under the counts row. setSkill
 * passes one skill record to all three children, and reset clears them for reuse. Pointer input is
 * forwarded only to the list.
 */
package app.ui.skill;

import app.sprite.Sprite;
import app.sprite.StripSprite;

import javax.graphics.Graphics;
import javax.graphics.Image;

import app.model.DisplayOptions;

public class SkillDetailPanel extends Sprite {

    private StripSprite frame;
    private JobPanel jobPanel;
    private SpecialSkillPanel specialPanel;
    private SkillListPanel skillList;
    private Image lineImage;

    public SkillDetailPanel() {
        this.frame = new StripSprite(loadImage("rect4.png", 5), 300);
        this.jobPanel = new JobPanel();
        this.specialPanel = new SpecialSkillPanel(frame.getWidth() - 16, 56);
        // 248 is the list's pixel height, which the list rounds down to whole rows.
        this.skillList = new SkillListPanel(frame.getWidth() - 16, 248);
        this.lineImage = loadImage("line7.png", 5);
        setRect(posX, posY, frame.getWidth(), frame.getHeight() + 18, alignment);
    }

    @Override
    public void press(int x, int y) {
        skillList.press(x, y);
    }

    public void setSkill(DisplayOptions skill) {
        // The children read the job number from getColumnCount and the level from getRowCount. The
        // list reloads its rows from the same record.
        jobPanel.setJob(skill.getColumnCount());
        specialPanel.setSkill(skill);
        skillList.loadSkills(skill);
    }

    public void addGrowth(String name, int value) {
        skillList.addGrowthRow(name, value);
    }

    @Override
    public void draw(Graphics g) {
        frame.place(getLeft(), getBottom(), 36);
        frame.draw(g);

        jobPanel.place(frame.getLeft() + 8, frame.getTop() + 10, 36);
        jobPanel.draw(g);

        specialPanel.place(frame.getPosX(), frame.getTop() + 8, 17);
        specialPanel.draw(g);

        // The list is placed 8 px below the counts row's bottom, so the counts row must be placed
        // before it.
        skillList.place(frame.getLeft() + 8, specialPanel.getBottom() + 8, 20);
        skillList.draw(g);

        g.drawImageAligned(lineImage, specialPanel.getPosX(), specialPanel.getBottom(), 33);
    }

    @Override
    public void release(int x, int y) {
        skillList.release(x, y);
    }

    @Override
    public void onReleased(int x, int y) {
        skillList.onReleased(x, y);
    }

    public void reset() {
        specialPanel.reset();
        jobPanel.releaseWord();
        skillList.reset();
    }

    @Override
    public void onDetach() {
        if (frame != null) frame.dispose();
        if (jobPanel != null) jobPanel.dispose();
        if (specialPanel != null) specialPanel.dispose();
        if (skillList != null) skillList.dispose();
    }
}
