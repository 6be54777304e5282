/*
 * Builds the role-creation screen from a panel of preview and selectors, a job info panel, a
 * constellation description panel and a back button, and places each of them again on every draw
 * relative to the others. Each selector cycles through a fixed table and pushes its choice into
 * the preview figure, the attribute grid, the description panel or the job panel. Confirming sends
 * the hair and cloth positions, the JobSelector index, the name and a job code as packet 10, and
 * registers a reply handler under the same key. While that request is pending, loadingPanel is
 * non-null and all touch input is ignored. A success reply closes this screen and opens the login
 * task, and any other reply clears loadingPanel so the user can try again.
 */
package app.role.create;

import android.widget.EditText;

import app.audio.SoundEffects;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.Interpolator;
import app.battle6.PacketBuilder;
import app.battle6.ScriptReader;
import app.battle6.TextLabel;
import app.data2.ClassPalette;
import app.data2.Constellation;
import app.effects2.TextEffect;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game.GameManager;
import app.game2.TimedBar;
import app.game4.GameMain;
import app.role.action.GameLoginTask;
import app.sprite.ImageLayer;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import app.ui.MenuButton;
import app.ui.frame.NinePatch;
import app.ui.widget.button.ButtonBase;
import app.ui.widget.icon.AlignedIcon;
import app.ui2.SlotView;
import app.ui3.ListItem;
import game.battle.Squad;
import game.lottery.StateItem;
import input.dialog.InputCallback;
import input.dialog.InputDialog;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import ysj.main.GameActivity;
import ysj.sdk.ObjectCache;

import java.io.ByteArrayInputStream;

/**
 * Panel for creating a new role.
 *
 * <p>Shows an appearance panel on the left, a job description panel on the right
 * and a constellation description panel below it.
 *
 * <p>This panel handles:
 * <ul>
 *   <li>Hair style selection (8 styles)</li>
 *   <li>Clothing selection (8 styles)</li>
 *   <li>Constellation selection (12 constellations)</li>
 *   <li>Job selection (14 jobs)</li>
 *   <li>Name input</li>
 *   <li>Attribute preview based on the selected constellation</li>
 * </ul>
 *
 * @see SlotView
 * @see AlignedIcon
 */
public class RoleCreatePanel extends Component {
    /**
     * The manager this screen opens over. Its children stay hidden while the screen is up, and the
     * back button and a successful create both make them visible again.
     */
    private GameManager host;

    private AppearancePanel appearancePanel;
    private SkillPanel skillPanel;
    private JobPanel jobPanel;
    private BackButton backButton;
    /**
     * Null while the form is usable. It is set just before the create packet goes out and reset to
     * null on a failure reply; press, release and onReleased do nothing while it is set, and draw
     * paints it over everything else.
     */
    private LoadingPanel loadingPanel;
    /** Hair style indices available during character creation. */
    private final byte[] hairCodes = new byte[]{11, 13, 15, 17, 9, 19, 21, 23};
    /** Clothing style indices available during character creation. */
    private final byte[] clothCodes = new byte[]{11, 13, 17, 15, 9, 19, 21, 23};
    /** Base attribute values for each constellation (STR, CON, SPI, WIS, AGI, LUK). */
    private final byte[][] attributeTable = new byte[][]{
            {20, 14, 14, 14, 16, 14},
            {16, 18, 14, 16, 14, 14},
            {16, 14, 16, 14, 18, 14},
            {16, 16, 14, 18, 14, 14},
            {20, 14, 16, 14, 14, 14},
            {16, 14, 18, 16, 14, 14},
            {17, 15, 15, 15, 15, 15},
            {18, 14, 18, 14, 14, 14},
            {16, 14, 14, 14, 18, 16},
            {16, 17, 14, 17, 14, 14},
            {16, 17, 17, 14, 14, 14},
            {19, 14, 14, 14, 14, 17}
    };
    /** Codes of the jobs offered during character creation. */
    private final byte[] constellationCodes = new byte[]{1, 2, 3, 4, 5, 6, 7, 9, 10, 11, 12, 13, 14, 15};

    /**
     * Filled in by the confirm button before sending, and handed to GameActivity.onCreateRole
     * after a success reply. It stays null until the first confirm.
     */
    private Squad roleInfo;

    /**
     * Builds all four children up front, so draw and the input handlers never meet a null child;
     * only loadingPanel is created later.
     */
    public RoleCreatePanel(GameManager parent) {
        this.host = parent;
        appearancePanel = new AppearancePanel();
        skillPanel = new SkillPanel();
        jobPanel = new JobPanel();
        backButton = new BackButton();
        // Hides the host's children while this screen is open. Both exits restore them with
        // setChildrenVisible(true).
        host.setChildrenVisible(false);
    }

    /**
     * Maps a style code to its 1-based position in the clothing order.
     *
     * @param hairCode the style code
     * @return the position (1-8), or 0 for any other value
     */
    private int mapHairCode(int hairCode) {
        int index = 0;
        // For example, 17 gives 3 and 15 gives 4, the reverse of mapClothCode, which follows
        // clothCodes where 17 comes before 15.
        switch (hairCode) {
            case 11 -> index = 1;
            case 13 -> index = 2;
            case 17 -> index = 3;
            case 15 -> index = 4;
            case 9 -> index = 5;
            case 19 -> index = 6;
            case 21 -> index = 7;
            case 23 -> index = 8;
        }
        return index;
    }

    /**
     * Maps a style code to its 1-based position in the hair order.
     *
     * @param clothCode the style code
     * @return the position (1-8), or 0 for any other value
     */
    private int mapClothCode(int clothCode) {
        int index = 0;
        // Here 15 gives 3 and 17 gives 4, which follows hairCodes. The two maps differ only in
        // that pair.
        switch (clothCode) {
            case 11 -> index = 1;
            case 13 -> index = 2;
            case 15 -> index = 3;
            case 17 -> index = 4;
            case 9 -> index = 5;
            case 19 -> index = 6;
            case 21 -> index = 7;
            case 23 -> index = 8;
        }
        return index;
    }

    @Override
    public void press(int x, int y) {
        // Touches reach the children only while no create request is pending. Each child tests its
        // own bounds, so a press is passed to all of them.
        if (loadingPanel == null) {
            appearancePanel.press(x, y);
            skillPanel.press(x, y);
            jobPanel.press(x, y);
            // The back button only marks itself here; its action fires in release.
            if (backButton.isInside(x, y)) {
                backButton.setSelected(true);
            }
        }
    }

    @Override
    public void draw(Graphics g) {
        // Positions are worked out again every frame from one another, so order matters. The job
        // panel uses the appearance panel's top, and the skill panel uses the job panel's right
        // edge and the appearance panel's bottom, which hold only after those place calls.
        appearancePanel.place(48, (GameCanvas.screenHeight >> 1) + 48, 6);
        appearancePanel.draw(g);
        jobPanel.place(GameCanvas.screenWidth - 48, appearancePanel.getTop(), 24);
        jobPanel.draw(g);
        skillPanel.place(jobPanel.getRight(), appearancePanel.getBottom(), 40);
        skillPanel.draw(g);
        backButton.place(GameCanvas.screenWidth - 56, 14, 24);
        backButton.draw(g);

        // Drawn last so the pending overlay covers the form.
        if (loadingPanel != null) {
            loadingPanel.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            loadingPanel.draw(g);
        }
    }

    @Override
    public void release(int x, int y) {
        if (loadingPanel == null) {
            appearancePanel.release(x, y);
            skillPanel.release(x, y);
            jobPanel.release(x, y);
            // onClaim runs only when onNormalClick is true and the release lands inside the
            // button. The selection from press is cleared either way, so a press that slides off
            // and is released elsewhere does nothing.
            if (backButton.onNormalClick() && backButton.isInside(x, y)) {
                backButton.onClaim();
            }
            backButton.setSelected(false);
        }
    }

    @Override
    public void onReleased(int x, int y) {
        // Only the job panel takes this event, which drives its scrolling list.
        if (loadingPanel == null) {
            jobPanel.onReleased(x, y);
        }
    }

    /**
     * Overlay shown while the create request is pending: a frame image with a text effect centred
     * on it.
     */
    private class LoadingPanel extends Sprite {
        private ImageLayer frame = new ImageLayer(loadImage("frame2.png", 36));
        private TextEffect label = new TextEffect(Fonts.fontSize28, "人物创建中...", 16777215);

        public LoadingPanel() {
            // The text effect is started once here, when confirm creates the overlay.
            label.start();
            // Sizes the sprite to the frame image. posX, posY and alignment are the sprite's
            // current values, and draw places it again each frame.
            setRect(posX, posY, frame.getWidth(), frame.getHeight(), alignment);
        }

        @Override
        public void draw(Graphics g) {
            frame.place(getPosX(), getPosY(), 3);
            frame.draw(g);
            label.place(frame.getPosX(), frame.getPosY(), 3);
            label.draw(g);
        }
    }

    /**
     * Leaves the screen without creating a role.
     */
    private class BackButton extends MenuButton {
        public BackButton() {
            onKeyReleased(0);
            onIndexChanged(6);
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 3, 1);
            // Restores the host's children before removing this screen, undoing the hide in the
            // constructor.
            RoleCreatePanel.this.host.setChildrenVisible(true);
            GameMain.removeScreen(RoleCreatePanel.this);
        }

        @Override
        public Image createIcon() {
            return loadImage("back.png", 36);
        }
    }

    /**
     * Shows the selected job as a portrait, the name in the job's palette colour, a type label and
     * a scrolling list of the job's texts from jobinfo.dat. Beside the list sits a bar that is fed
     * the list's scroll state.
     */
    private class JobPanel extends Sprite {
        private ImageLayer portrait;
        private ImageLayer background;
        private TextLabel titleText;
        private TextLabel descText;
        private ScrollPanel jobList;
        private TimedBar statList;

        public JobPanel() {
            Image image = new NinePatch(ImageLoader.acquireImage("rect12.png", 5), 415, 345).getImage();
            background = new ImageLayer(image);
            titleText = new TextLabel(Fonts.fontSize28, "");
            titleText.setBaseColor(16777215);
            descText = new TextLabel(Fonts.fontSize14, "");
            descText.setBaseColor(16777215);
            // The list is 48 narrower and 100 shorter than the frame, which leaves room for the
            // portrait and title above it; a 415 by 345 frame gives 367 by 245.
            jobList = new ScrollPanel(background.getWidth() - 48, background.getHeight() - 100);
            jobList.setVGap(8);
            // The bar is six sevenths of the list height, for example 245 * 6 / 7 = 210 for a
            // 245-high list.
            statList = new TimedBar(jobList.getHeight() * 6 / 7);
            // Must show code 1 to agree with ConstellationSelector, whose first entry is
            // constellationCodes[0] = 1.
            showJob(1);
            setRect(posX, posY, background.getWidth(), background.getHeight(), alignment);
        }

        /**
         * Rebuilds everything for one job code. It runs once from the constructor and again on
         * every step of ConstellationSelector, with a value taken from constellationCodes.
         */
        public void showJob(int jobIndex) {
            // The portrait file name is the code itself, so code 3 loads 3.png.
            portrait = new ImageLayer(loadImage(jobIndex + ".png", 16));
            titleText.setText(ClassPalette.getNameById(jobIndex));
            titleText.setBaseColor(ClassPalette.getColorById(jobIndex));
            String type = "";
            // Any code not listed, such as 8, leaves type empty, so the label shows its
            // surrounding text with nothing between.
            switch (jobIndex) {
                case 1 -> type = "辅助型";
                case 2 -> type = "战斗型";
                case 3 -> type = "防御型";
                case 4 -> type = "战斗型";
                case 5 -> type = "战斗型";
                case 6 -> type = "防御型";
                case 7 -> type = "辅助型";
                case 9 -> type = "辅助型";
                case 10 -> type = "战斗型";
                case 11 -> type = "辅助型";
                case 12 -> type = "辅助型";
                case 13 -> type = "辅助型";
                case 14 -> type = "辅助型";
                case 15 -> type = "辅助型";
            }
            descText.setText("（偏向" + type + "）");
            try {
                // The list is cleared before the file is read. If reading throws, the catch only
                // prints the trace, and the list keeps whatever items were added before the
                // failure, possibly none.
                jobList.clear();
                String jobName = ClassPalette.getNameById(jobIndex);
                ScriptReader reader = new ScriptReader(GameMain.openFileStream("jobinfo.dat"));
                // Each section is looked up by the job name plus a fixed suffix, and passes
                // through replaceLineBreaks with "$" before it is wrapped to the list width.
                String infoText = reader.replaceLineBreaks(reader.extractBracketed(jobName + "职业说明"), String.valueOf('$'));
                TextLabel infoLabel = new TextLabel(Fonts.fontSize18, infoText, jobList.getWidth(), 4);
                infoLabel.setBaseColor(16777215);
                jobList.addItem(infoLabel);
                // The two labelled rows use the same name-plus-suffix lookup for their two
                // sections.
                JobInfoRow traitItem = new JobInfoRow("职业特性", reader.replaceLineBreaks(reader.extractBracketed(jobName + "职业特性"), String.valueOf('$')), jobList.getWidth());
                jobList.addItem(traitItem);
                JobInfoRow growthItem = new JobInfoRow("职业成长", reader.replaceLineBreaks(reader.extractBracketed(jobName + "职业成长"), String.valueOf('$')), jobList.getWidth());
                jobList.addItem(growthItem);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void press(int x, int y) {
            // Presses outside the list are ignored; the panel has no other touch target.
            if (jobList.isInside(x, y)) {
                jobList.press(x, y);
            }
        }

        @Override
        public void draw(Graphics g) {
            background.place(getPosX(), getPosY(), 3);
            background.draw(g);
            // The list is anchored to the frame's bottom, and the portrait, title and type label
            // are chained from it, so the list must be placed first.
            jobList.place(background.getPosX() - 4, background.getBottom() - 24, 33);
            jobList.draw(g);

            if (portrait != null) {
                portrait.place(jobList.getLeft(), jobList.getTop() - 8, 36);
                portrait.draw(g);
                // The title sits to the right of the portrait and the type label to the right of
                // the title, each reading the bounds of the item before it.
                titleText.place(portrait.getRight() + 16, portrait.getPosY(), 6);
                titleText.draw(g);
                descText.place(titleText.getRight() + 8, titleText.getBottom(), 36);
                descText.draw(g);
            }

            // Skipped when the list is empty, for example after showJob failed before adding any
            // item.
            if (!jobList.isEmpty()) {
                statList.place(jobList.getRight() + 8, jobList.getPosY(), 3);
                // The bar gets the list's top, the top of the item returned by onNormalClick, the
                // content and viewport heights and the current scroll offset.
                statList.adjust(jobList.getTop(), jobList.onNormalClick().getTop(), jobList.getContentHeight(), jobList.getHeight(), jobList.getScrollOffset());
                statList.draw(g);
            }
        }

        @Override
        public void release(int x, int y) {
            jobList.release(x, y);
        }

        @Override
        public void onReleased(int x, int y) {
            jobList.onReleased(x, y);
            // After a release, the bar's start is called only if the list is still scrolling.
            if (jobList.isScrolling()) {
                statList.start();
            }
        }

        /**
         * A list row with a heading strip and a wrapped text block beneath it.
         */
        private class JobInfoRow extends Sprite {
            private ImageLayer stripImage;
            private TextLabel labelText;
            private TextLabel valueText;

            public JobInfoRow(String label, String content, int width) {
                stripImage = new ImageLayer(loadImage("name_strip.png", 5));
                labelText = new TextLabel(Fonts.font22, label);
                labelText.setBaseColor(16449520);
                valueText = new TextLabel(Fonts.fontSize18, content, width, 4);
                valueText.setBaseColor(16777215);
                // Height is the strip, an 8-pixel gap and the wrapped text, so the row grows with
                // its text; width is the list width passed in.
                setRect(posX, posY, width, stripImage.getHeight() + 8 + valueText.getHeight(), alignment);
            }

            @Override
            public void draw(Graphics g) {
                stripImage.place(getLeft(), getTop(), 20);
                stripImage.draw(g);
                labelText.place(stripImage.getLeft(), stripImage.getPosY(), 6);
                labelText.draw(g);
                // The text hangs from the row's bottom, under the strip and the gap that the
                // height reserves.
                valueText.place(getPosX(), getBottom(), 33);
                valueText.draw(g);
            }
        }
    }

    /**
     * Shows the wrapped description for JobSelector's index, which goes straight to
     * Constellation.getDescription.
     */
    private class SkillPanel extends Sprite {
        private ImageLayer background;
        private TextLabel label;

        public SkillPanel() {
            Image image = new NinePatch(ImageLoader.acquireImage("rect12.png", 5), 415, 120).getImage();
            background = new ImageLayer(image);
            // The wrap width is the frame width less 48, which matches the 24-pixel left inset
            // used in draw plus the same on the right.
            label = new TextLabel(Fonts.fontSize18, "", background.getWidth() - 48, 4);
            label.setBaseColor(16777215);
            // Index 0 matches JobSelector's starting index.
            showSkill(0);
            setRect(posX, posY, background.getWidth(), background.getHeight(), alignment);
        }

        public void showSkill(int skillIndex) {
            // Wraps again to the same width on each change, so a longer description still fits the
            // frame.
            label.setTextWrapped(Constellation.getDescription(skillIndex), background.getWidth() - 48);
        }

        @Override
        public void draw(Graphics g) {
            background.place(getPosX(), getPosY(), 3);
            background.draw(g);
            label.place(background.getLeft() + 24, background.getTop() + 16, 20);
            label.draw(g);
        }
    }

    /**
     * Holds the preview figure, the four selectors, the attribute grid, the name field and the
     * confirm button, and owns the accepted name.
     */
    private class AppearancePanel extends Sprite {
        /**
         * Empty until the dialog accepts a name, and the confirm button refuses to send while it
         * is empty.
         */
        private String roleName = "";
        private ImageLayer background;
        private SlotView previewFigure;
        private SelectorBase hairSelector;
        private SelectorBase clothSelector;
        private ImageLayer jobTitle;
        private ImageLayer constellationTitle;
        private SelectorBase jobSelector;
        private SelectorBase constellationSelector;
        private AttributeList attributeList;
        private NameInput nameInput;
        private ConfirmButton confirmButton;

        public AppearancePanel() {
            Image image = new NinePatch(ImageLoader.acquireImage("rect12.png", 5), 415, 469).getImage();
            background = new ImageLayer(image);
            previewFigure = new SlotView();
            // The figure takes the cloth code first and the hair code second. Each selector later
            // changes one of the two and reads the other back from the figure.
            previewFigure.setColor(clothCodes[0], hairCodes[0], 0);
            hairSelector = new HairSelector();
            clothSelector = new ClothSelector();
            jobTitle = new ImageLayer(loadImage("word_title_job.png", 7));
            constellationTitle = new ImageLayer(loadImage("word_title_constellation.png", 7));
            jobSelector = new JobSelector();
            // JobSelector uses attributeList and skillPanel only in onPrev and onNext, which run
            // after construction, so building attributeList after it leaves no use of a null
            // field.
            constellationSelector = new ConstellationSelector();
            attributeList = new AttributeList();
            nameInput = new NameInput();
            confirmButton = new ConfirmButton();
            setRect(posX, posY, background.getWidth(), background.getHeight(), alignment);
        }

        @Override
        public void press(int x, int y) {
            // Every selector gets the press and checks its own arrows. The name field and confirm
            // button are exclusive, and the name field wins if both contain the point.
            hairSelector.press(x, y);
            clothSelector.press(x, y);
            jobSelector.press(x, y);
            constellationSelector.press(x, y);
            if (nameInput.isInside(x, y)) {
                nameInput.setSelected(true);
            } else if (confirmButton.isInside(x, y)) {
                confirmButton.setSelected(true);
            }
        }

        @Override
        public void draw(Graphics g) {
            background.place(getPosX(), getPosY(), 3);
            background.draw(g);
            previewFigure.place(background.getLeft() + 32, background.getTop() + 24, 20);
            previewFigure.draw(g);
            hairSelector.place(background.getRight() - 48, previewFigure.getTop() + 40, 24);
            hairSelector.draw(g);
            clothSelector.place(background.getRight() - 48, hairSelector.getBottom() + 8, 24);
            clothSelector.draw(g);
            // The name field is placed from the hair selector, so hairSelector must be placed
            // before it.
            nameInput.place(hairSelector.getPosX(), hairSelector.getTop() - 8, 33);
            nameInput.draw(g);
            // The row under the figure pairs the constellation title with jobSelector, and the
            // next row pairs the job title with constellationSelector. Each row is placed from the
            // bottom of the one above.
            constellationTitle.place(previewFigure.getLeft(), previewFigure.getBottom() + 24, 20);
            constellationTitle.draw(g);
            jobSelector.place(constellationTitle.getRight() + 24, constellationTitle.getPosY(), 6);
            jobSelector.draw(g);
            jobTitle.place(previewFigure.getLeft(), jobSelector.getBottom() + 16, 20);
            jobTitle.draw(g);
            constellationSelector.place(jobTitle.getRight() + 24, jobTitle.getPosY(), 6);
            constellationSelector.draw(g);
            attributeList.place(previewFigure.getLeft(), constellationSelector.getBottom() + 16, 20);
            attributeList.draw(g);
            confirmButton.place(background.getPosX() - 4, background.getBottom() - 28, 33);
            confirmButton.draw(g);
        }

        @Override
        public void release(int x, int y) {
            hairSelector.release(x, y);
            clothSelector.release(x, y);
            jobSelector.release(x, y);
            constellationSelector.release(x, y);
            // Same press-then-release rule as the back button. Both flags are cleared afterwards,
            // whether or not a click fired.
            if (nameInput.onNormalClick() && nameInput.isInside(x, y)) {
                nameInput.onClaim();
            } else if (confirmButton.onNormalClick() && confirmButton.isInside(x, y)) {
                confirmButton.onClaim();
            }
            confirmButton.setSelected(false);
            nameInput.setSelected(false);
        }

        public String getRoleName() {
            return roleName;
        }

        /**
         * Tapping opens a text dialog. An accepted name replaces the prompt text and is stored in
         * roleName.
         */
        private class NameInput extends ButtonBase {
            private ImageLayer frame = new ImageLayer(loadImage("frame_z3.png", 5));
            private TextLabel placeholder = new TextLabel(Fonts.fontSize20, "点此输入名称");

            public NameInput() {
                placeholder.setBaseColor(12632256);
                setRect(posX, posY, frame.getWidth(), frame.getHeight(), alignment);
            }

            @Override
            public void draw(Graphics g) {
                frame.place(getPosX(), getPosY(), 3);
                frame.draw(g);
                placeholder.place(frame.getPosX(), frame.getPosY(), 3);
                placeholder.draw(g);
            }

            /**
             * Returns true when every character is an ASCII digit or letter, or lies from '一' up
             * to but not including U+E76C. For example, "Ab3" passes and "a_b" fails on '_'; an
             * empty string passes because the loop never runs.
             */
            public boolean isValidName(String name) {
                boolean valid = false;
                for (int i = 0; i < name.length(); ++i) {
                    char ch = name.charAt(i);
                    if ((ch < '0' || ch >= ':') && (ch < 'A' || ch >= '[') && (ch < 'a' || ch >= '{') && (ch < '一' || ch >= '\uE76C')) {
                        return valid;
                    }
                }
                valid = true;
                return valid;
            }

            @Override
            public void onClaim() {
                SoundEffects.playSound((byte) 4, 1);
                new InputDialog("输入角色名称", 20, new InputCallback() {
                    @Override
                    public void onInput(EditText text) {
                        // Trimmed first, so leading and trailing spaces never reach the checks or
                        // the stored name.
                        String name = text.getText().toString().trim();
                        // Checks run in order: character set, then byteLength above 10, then
                        // emptiness. An empty entry passes the character check and is left for the
                        // last test, which takes no action and shows no message.
                        if (!isValidName(name)) {
                            // Each message goes through resourceLoader.convertString when a loader
                            // exists; otherwise the literal is shown.
                            Fonts.broadcastMessage(GameMain.resourceLoader != null ? GameMain.resourceLoader.convertString("角色名称不能含有特殊字符") : "角色名称不能含有特殊字符", 2);
                        } else if (Interpolator.byteLength(name) > 10) {
                            Fonts.broadcastMessage(GameMain.resourceLoader != null ? GameMain.resourceLoader.convertString("角色名称输入过长\n最长为5个汉字或10个字母") : "角色名称输入过长\n最长为5个汉字或10个字母", 2);
                        } else if (name != null && !name.equals("")) {
                            // The stored and displayed name is the output of maskBadWords, so what
                            // is sent can differ from what was typed.
                            String filtered = GameMain.pixelCanvas.maskBadWords(name);
                            placeholder.setText(filtered);
                            // Switches the text from the prompt colour to the entered-name colour.
                            placeholder.setBaseColor(16777215);
                            roleName = filtered;
                        }
                    }
                });
            }
        }

        /**
         * Sends the create request built from the current selections.
         */
        private class ConfirmButton extends MenuButton {
            public ConfirmButton() {
                onKeyReleased(4);
            }

            @Override
            public void onClaim() {
                SoundEffects.playSound((byte) 4, 1);
                // Nothing is sent while no name has been accepted; a message is shown instead.
                if (!AppearancePanel.this.getRoleName().equals("")) {
                    try {
                        // The second slot gets mapHairCode of the cloth selector's 1-based
                        // position, and the third gets mapClothCode of the hair selector's. This
                        // array feeds only the local Squad, not the packet.
                        int[] tempConfig = new int[]{1, mapHairCode(AppearancePanel.this.clothSelector.getIndex() + 1),
                                mapClothCode(AppearancePanel.this.hairSelector.getIndex() + 1), 0, 0, 0};
                        roleInfo = new Squad(tempConfig, (byte) 5);
                        roleInfo.name = AppearancePanel.this.getRoleName();
                        // energy gets the job code shown by ConstellationSelector; for example,
                        // position 7 gives constellationCodes[7] = 9.
                        roleInfo.energy = constellationCodes[AppearancePanel.this.constellationSelector.getIndex()];
                        roleInfo.rank = 1;
                        // Set before the packet goes out, so input is blocked from here until the
                        // reply handler clears it or the screen closes.
                        loadingPanel = new LoadingPanel();
                        // Registered before sending so the handler is already in place when the
                        // reply comes; it removes itself using the key from prepare().
                        GameMain.screenFont.registerHandler(new CreateResponseHandler());
                        PacketBuilder packet = new PacketBuilder();
                        ExtendedDataOutput out = packet.getWriter();
                        // Packet body, in order: hair position 1-8, cloth position 1-8,
                        // JobSelector index 0-11, the name as UTF, then the job code from
                        // constellationCodes. The packet is sent as code 10, the same key the
                        // handler uses.
                        out.writeByte(AppearancePanel.this.hairSelector.getIndex() + 1);
                        out.writeByte(AppearancePanel.this.clothSelector.getIndex() + 1);
                        out.writeByte(AppearancePanel.this.jobSelector.getIndex());
                        out.writeUTF(AppearancePanel.this.getRoleName());
                        out.writeByte(constellationCodes[AppearancePanel.this.constellationSelector.getIndex()]);
                        packet.send((byte) 10);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Fonts.broadcastMessage("人物名称不能为空", 2);
                }
            }

            @Override
            public Image createIcon() {
                return loadImage("create.png", 36);
            }

            /**
             * Handles the reply to packet 10. Its first byte is a status: 0 for success, and 1 to
             * 5 for the errors it reports.
             */
            private class CreateResponseHandler implements MessageHandler {
                @Override
                public String prepare() {
                    return String.valueOf(10);
                }

                @Override
                public void handle(ByteArrayInputStream resp) {
                    // Unregisters first, so each confirm pairs with a freshly registered handler.
                    GameMain.screenFont.unregisterHandler(prepare());
                    try {
                        ExtendedDataInput in = new ExtendedDataInput(resp);
                        byte status = in.readByte();
                        switch (status) {
                            case 0:
                                // On success, the host's active screen is closed, and a
                                // GameLoginTask is opened over whatever getActiveScreen returns
                                // afterwards. This screen is then removed and the host's children
                                // shown again.
                                if (host.getActiveScreen() != null) {
                                    host.getActiveScreen().close();
                                }

                                new GameLoginTask(host).open(host.getActiveScreen());
                                GameMain.removeScreen(RoleCreatePanel.this);
                                host.setChildrenVisible(true);
                                // A screen cached under key "10" is pushed again if one exists.
                                if (ObjectCache.getByKey(String.valueOf(10)) != null) {
                                    GameMain.pushScreen(ObjectCache.getByKey(String.valueOf(10)));
                                }

                                if (GameActivity.getInstance() != null) {
                                    // roleInfo, built on confirm, is passed to the activity here.
                                    GameActivity.getInstance().onCreateRole(GameActivity.instance, roleInfo);
                                }
                                break;
                            case 1:
                                Fonts.broadcastMessage("头发编号错误！", 2);
                                break;
                            case 2:
                                Fonts.broadcastMessage("衣服编号错误！", 2);
                                break;
                            case 3:
                                Fonts.broadcastMessage("星座编号错误！", 2);
                                break;
                            case 4:
                                Fonts.broadcastMessage("名称含有非法词汇！", 2);
                                break;
                            case 5:
                                Fonts.broadcastMessage("用户名重复，请重新输入！", 2);
                        }

                        // Any non-zero status, including values with no message above, clears the
                        // overlay so the form takes input again. roleName and the selections are
                        // kept for a retry.
                        if (status != 0) {
                            loadingPanel = null;
                        }

                        in.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Runs after success, failure and exceptions alike.
                    Fonts.hidePopup();
                }
            }
        }

        /**
         * Six attribute rows in a grid, showing the row of attributeTable picked by JobSelector.
         */
        private class AttributeList extends Sprite {
            private StateItem[] attributeRows = new StateItem[6];

            public AttributeList() {
                attributeRows[0] = new StateItem(loadImage("icon_state_str.png", 6), loadImage("word_state_str.png", 7));
                attributeRows[1] = new StateItem(loadImage("icon_state_con.png", 6), loadImage("word_state_con.png", 7));
                attributeRows[2] = new StateItem(loadImage("icon_state_spi.png", 6), loadImage("word_state_spi.png", 7));
                attributeRows[3] = new StateItem(loadImage("icon_state_wis.png", 6), loadImage("word_state_wis.png", 7));
                attributeRows[4] = new StateItem(loadImage("icon_state_agi.png", 6), loadImage("word_state_agi.png", 7));
                attributeRows[5] = new StateItem(loadImage("icon_state_luk.png", 6), loadImage("word_state_luk.png", 7));
                showAttributes(0);
                // Fixed bounds of 408 by 96: two 204-wide columns of three rows.
                setRect(posX, posY, 408, 96, alignment);
            }

            /**
             * The argument is JobSelector's index 0-11 and picks one row of attributeTable; for
             * example, index 6 gives 17, 15, 15, 15, 15, 15 across the six rows.
             */
            public void showAttributes(int jobIndex) {
                attributeRows[0].setValue(String.valueOf(attributeTable[jobIndex][0]));
                attributeRows[1].setValue(String.valueOf(attributeTable[jobIndex][1]));
                attributeRows[2].setValue(String.valueOf(attributeTable[jobIndex][2]));
                attributeRows[3].setValue(String.valueOf(attributeTable[jobIndex][3]));
                attributeRows[4].setValue(String.valueOf(attributeTable[jobIndex][4]));
                attributeRows[5].setValue(String.valueOf(attributeTable[jobIndex][5]));
            }

            @Override
            public void draw(Graphics g) {
                for (int i = 0; i < attributeRows.length; ++i) {
                    // Rows 0-2 fill the left column and 3-5 the right: i / 3 picks a 204-pixel
                    // column and i % 3 a 42-pixel row, so i = 4 lands at left + 204, top + 42.
                    attributeRows[i].place(getLeft() + i / 3 * 204, getTop() + i % 3 * 42, 20);
                    attributeRows[i].draw(g);
                }
            }
        }

        /**
         * A label between two arrows. A click on an arrow calls onPrev or onNext, and each
         * subclass keeps and wraps its own index.
         */
        private abstract class SelectorBase extends Sprite {
            private ArrowButton prevArrow = new ArrowButton(1);
            private ArrowButton nextArrow = new ArrowButton(0);
            private TextLabel titleText = new TextLabel(Fonts.fontSize14, "");

            public SelectorBase(int width, int height) {
                titleText.setBaseColor(16777215);
                setRect(posX, posY, width, height, alignment);
            }

            @Override
            public void press(int x, int y) {
                // At most one arrow is highlighted per press, and prev is checked first.
                if (prevArrow.isInside(x, y)) {
                    prevArrow.setHighlighted(true);
                } else if (nextArrow.isInside(x, y)) {
                    nextArrow.setHighlighted(true);
                }
            }

            public void setText(String text) {
                titleText.setText(text);
            }

            @Override
            public void draw(Graphics g) {
                titleText.place(getPosX(), getPosY(), 3);
                titleText.draw(g);
                prevArrow.place(getLeft(), getPosY(), 6);
                prevArrow.draw(g);
                nextArrow.place(getRight(), getPosY(), 10);
                nextArrow.draw(g);
            }

            @Override
            public void release(int x, int y) {
                // An arrow fires only if press highlighted it and the release is still inside it.
                // Both highlights are cleared afterwards.
                if (prevArrow.isHighlighted() && prevArrow.isInside(x, y)) {
                    onPrev();
                } else if (nextArrow.isHighlighted() && nextArrow.isInside(x, y)) {
                    onNext();
                }
                nextArrow.setHighlighted(false);
                prevArrow.setHighlighted(false);
            }

            public abstract int getIndex();

            public abstract void onPrev();

            public abstract void onNext();
        }

        /**
         * Steps through hairCodes and changes only the figure's hair code, reading the cloth code
         * and blue value back from the figure.
         */
        private class HairSelector extends SelectorBase {
            private int index;

            public HairSelector() {
                super(200, 32);
                // The label shows the 1-based position, not the code, so position 1 stands for
                // code 11.
                setText("发型" + (index + 1));
            }

            @Override
            public int getIndex() {
                return index;
            }

            @Override
            public void onPrev() {
                if (index > 0) {
                    index--;
                    previewFigure.setColor(previewFigure.red, hairCodes[index], previewFigure.blue);
                } else {
                    // Wraps from the first entry to the last: index 0 goes to 7, code 23, label 8.
                    index = RoleCreatePanel.this.hairCodes.length - 1;
                    previewFigure.setColor(previewFigure.red, RoleCreatePanel.this.hairCodes[index], previewFigure.blue);
                }
                setText("发型" + (index + 1));
            }

            @Override
            public void onNext() {
                // Wraps from the last entry back to index 0.
                if (index < hairCodes.length - 1) {
                    index++;
                    previewFigure.setColor(previewFigure.red, hairCodes[index], previewFigure.blue);
                } else {
                    index = 0;
                    previewFigure.setColor(previewFigure.red, hairCodes[index], previewFigure.blue);
                }
                setText("发型" + (index + 1));
            }
        }

        /**
         * Works like the hair selector but over clothCodes, changing the figure's first value and
         * keeping green and blue.
         */
        private class ClothSelector extends SelectorBase {
            private int index;

            public ClothSelector() {
                super(200, 32);
                setText("服饰" + (index + 1));
            }

            @Override
            public int getIndex() {
                return index;
            }

            @Override
            public void onPrev() {
                if (index > 0) {
                    index--;
                    previewFigure.setColor(clothCodes[index], previewFigure.green, previewFigure.blue);
                } else {
                    index = RoleCreatePanel.this.clothCodes.length - 1;
                    previewFigure.setColor(clothCodes[index], previewFigure.green, previewFigure.blue);
                }
                setText("服饰" + (index + 1));
            }

            @Override
            public void onNext() {
                if (index < clothCodes.length - 1) {
                    index++;
                    previewFigure.setColor(clothCodes[index], previewFigure.green, previewFigure.blue);
                } else {
                    index = 0;
                    previewFigure.setColor(RoleCreatePanel.this.clothCodes[index], previewFigure.green, previewFigure.blue);
                }
                setText("服饰" + (index + 1));
            }
        }

        /**
         * Cycles indices 0-11, driving its label through Constellation.getName, the skill panel's
         * description and the attribute grid. Its index is sent as the third packet byte.
         */
        private class JobSelector extends SelectorBase {
            private int index;

            public JobSelector() {
                super(240, 32);
                setText(Constellation.getName(index));
            }

            @Override
            public int getIndex() {
                return index;
            }

            @Override
            public void onPrev() {
                if (index > 0) {
                    index--;
                } else {
                    // The last index is the literal 11, tied to the twelve rows of attributeTable
                    // rather than to an array length. If the table changes, this and the bound in
                    // onNext must change with it.
                    index = 11;
                }
                skillPanel.showSkill(index);
                attributeList.showAttributes(index);
                setText(Constellation.getName(index));
            }

            @Override
            public void onNext() {
                if (index < 11) {
                    index++;
                } else {
                    index = 0;
                }
                skillPanel.showSkill(index);
                attributeList.showAttributes(index);
                setText(Constellation.getName(index));
            }
        }

        /**
         * Cycles positions in constellationCodes, showing each code's name from ClassPalette and
         * loading that code into the job panel. The code at the current position is sent as the
         * last packet byte and stored as roleInfo.energy.
         */
        private class ConstellationSelector extends SelectorBase {
            private int index;

            public ConstellationSelector() {
                super(240, 32);
                // Starts at position 0 and shows code index + 1 = 1, which equals
                // constellationCodes[0]. Later steps look the code up in the array because the
                // codes skip 8.
                setText(ClassPalette.getNameById(index + 1));
            }

            @Override
            public int getIndex() {
                return index;
            }

            @Override
            public void onPrev() {
                if (index > 0) {
                    index--;
                } else {
                    // Wraps to position 13, which holds code 15.
                    index = constellationCodes.length - 1;
                }
                jobPanel.showJob(constellationCodes[index]);
                setText(ClassPalette.getNameById(constellationCodes[index]));
            }

            @Override
            public void onNext() {
                if (index < constellationCodes.length - 1) {
                    index++;
                } else {
                    index = 0;
                }
                jobPanel.showJob(constellationCodes[index]);
                setText(ClassPalette.getNameById(constellationCodes[index]));
            }
        }

        /**
         * A 32 by 32 arrow that swaps between two images by highlight state; the constructor
         * argument only sets the icons' alignment.
         */
        private class ArrowButton extends ListItem {
            private AlignedIcon idleArrow;
            private AlignedIcon activeArrow;

            public ArrowButton(int iconAlignment) {
                idleArrow = new AlignedIcon(loadImage("arrow3.png", 5), iconAlignment);
                activeArrow = new AlignedIcon(loadImage("arrow4.png", 5), iconAlignment);
                setRect(posX, posY, 32, 32, alignment);
            }

            @Override
            public void draw(Graphics g) {
                if (isHighlighted()) {
                    activeArrow.place(getPosX(), getPosY(), 3);
                    activeArrow.draw(g);
                } else {
                    idleArrow.place(getPosX(), getPosY(), 3);
                    idleArrow.draw(g);
                }
            }
        }
    }
}
