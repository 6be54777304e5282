/*
 * Shows up to three skill cards for one hero over a battle scene and starts target selection for
 * the chosen skill. The constructor registers the overlay; the first prepare call while enabled
 * builds the list in populateSkills, and later prepare calls advance its row each frame. canUse
 * compares the player's unit defense with each skill's cost, and skills that fail are greyed out
 * but still listed. Picking a usable card records its index, disables this screen and pushes a
 * BattleSelectScreen with a SkillPanelHandler that supplies the battle's unit table and the hero.
 * The effect layer's "SkillA" slot remembers the last chosen card across rebuilds.
 */
package app.battle5;

import app.ImageFilter;
import app.audio.SoundEffects;
import app.battle3.SceneTransition;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.battle.skill.MagicNames;
import app.data.GameContext;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.model.Channel;
import app.ui.team.TeamScreen;
import game.BattleUnit;
import game.battle.action.BackButton;
import game.battle.action.BattleHandler;
import game.battle.action.LabItem;
import game.battle.ui.BattleLargeIcon;
import game.battle.ui.BattleSkillPanel;
import game.battle.ui.BattleSkillSlot;
import javax.graphics.Graphics;
import javax.graphics.Image;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 战场技能选择界面覆盖层，实现 BattleHandler 接口，
 * 管理战场角色技能的展示与选择逻辑。
 */
public class SkillMenuScreen extends Component implements BattleHandler {
    /**
     * False until the first prepare call while enabled; it makes populateSkills run once and gates
     * press and release.
     */
    private boolean active;

    private SkillMenuScreen.SkillExitButton useButton;

    /**
     * Stays null when the hero's mode is 0, since selection then skips the list; every use of it
     * is null-checked.
     */
    private BattleSkillPanel skillList;

    /**
     * Index of the last activated usable skill, from 0 to 2.
     */
    private byte selectedKind;

    /**
     * Starts true; cleared when a skill opens target selection or auto battle takes over, which
     * stops prepare, draw, press and release.
     */
    private boolean enabled;

    private BattleScene parentScene;

    private Channel hero;

    private SceneTransition game;

    public SkillMenuScreen(final SceneTransition game, final BattleScene parent,
            final Channel hero) {
        this.enabled = true;
        this.parentScene = parent;
        this.hero = hero;
        this.game = game;
        this.game.addOverlay(this);
    }

    /**
     * Returns true when the player's unit cannot pay for skill index (0 to 2); the caller passes
     * the result to SkillEntry as its disabled flag.
     */
    private boolean canUse(final Channel job, final int index) {
        BattleUnit unit = null;
        // The player's unit is looked up by user id in the units table of the player's battle, or
        // of the enemy's battle when there is no player.
        if (this.parentScene.getPlayer() != null) {
            unit = (BattleUnit) this.parentScene.getPlayer().
                    getBattle().units.get(
                            String.valueOf(app.map.BattleScene.player.userId));
        } else if (this.parentScene.getEnemy() != null) {
            unit = (BattleUnit) this.parentScene.getEnemy().
                    getBattle().units.get(
                            String.valueOf(app.map.BattleScene.player.userId));
        }
        // Types 45 and 46 are checked against the channel's depth; all other types against
        // calcCost with index plus one.
        if (job.getType() != 45 && job.getType() != 46) {
            int remaining = this.parentScene.getWeightPenalty() - this.parentScene.getBurdenPenalty();
            // For example, index 1 with defense 10 and calcCost(job, 2) of 12 gives true, so that
            // card is greyed.
            if (index == 0) {
                if (unit.getDefense() < this.parentScene.calcCost(job, 1)) {
                    return true;
                }
            } else if (index == 1) {
                if (unit.getDefense() < this.parentScene.calcCost(job, 2)) {
                    return true;
                }
            } else if (index == 2
                    && unit.getDefense() < this.parentScene.calcCost(job, 3)) {
                return true;
            }
        } else if (unit.getDefense() < job.getDepth()) {
            return true;
        }
        // An index outside 0 to 2 on the cost path never counts as unaffordable.
        return false;
    }

    @Override
    public void onRemoved() {
        // The exit button is disposed here as well as the list, since init created it.
        this.useButton.dispose();
        game.removeOverlay(this);
        if (this.skillList != null) {
            this.skillList.dispose();
        }
    }

    @Override
    public void prepare() {
        // The list row advances each frame here, not in draw as in the item screen.
        if (this.enabled) {
            if (this.skillList != null) {
                this.skillList.advanceRow();
            }
            // The list is built lazily on the first enabled frame rather than in init or the
            // constructor.
            if (!this.active) {
                this.active = true;
                this.populateSkills();
            }
        }
    }

    @Override
    public void press(final int x, final int y) {
        // Uses the same target order as the item screen, ending with the skill list when it exists
        // and its row state is -1.
        if (this.enabled && this.active) {
            if (this.game.getStateBar().hitsToggle(x, y)) {
                this.game.getStateBar().setLocked(true);
            } else if (this.game.getStateBar().hitsList(x, y)) {
                this.game.getStateBar().press(x, y);
            } else if (this.useButton.contains(x, y)) {
                this.useButton.setEnabled(true);
            } else if (this.game.getUnitSelector().isInside(x, y)) {
                this.game.getUnitSelector().press(x, y);
            } else if (this.game.getCommandMenu().isInside(x, y)) {
                this.game.getCommandMenu().setEnabled(true);
            } else if (TeamScreen.toolbarButton.isInside(x, y)) {
                TeamScreen.toolbarButton.press(x, y);
            } else if (this.skillList != null) {
                byte rowState = this.skillList.getCurrentRow().getState();
                if (rowState == (byte) -1) {
                    this.skillList.press(x, y);
                }
            }
        }
    }

    @Override
    public void draw(final Graphics g) {
        if (this.enabled) {
            if (this.skillList != null) {
                this.skillList.draw(g);
            }
            // The exit button is drawn even when no list was built.
            this.useButton.draw(g);
        }
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void release(final int x, final int y) {
        if (this.enabled && this.active) {
            // A release after a state bar toggle press only unlocks the bar.
            if (this.game.getStateBar().isLocked()) {
                this.game.getStateBar().setLocked(false);
            } else {
                this.game.getUnitSelector().release(x, y);
                if (this.useButton.isActive() && this.useButton.contains(x, y)) {
                    this.useButton.activate();
                } else if (this.game.getCommandMenu().isActive()
                        && this.game.getCommandMenu().isInside(x, y)) {
                    this.game.getCommandMenu().activate();
                    if (SceneTransition.autoBattleMode == 1) {
                        this.setEnabled(false);
                        this.game.clearCountdown();
                    }
                } else if (TeamScreen.toolbarButton.isInside(x, y)) {
                    TeamScreen.toolbarButton.release(x, y);
                } else if (this.game.getStateBar().isHidden()) {
                    this.game.getStateBar().release(x, y);
                } else if (this.skillList != null) {
                    byte rowState = this.skillList.getCurrentRow().getState();
                    if (rowState == (byte) -1) {
                        this.skillList.release(x, y);
                        if (this.skillList.isLocked()) {
                            // A tap that leaves no card focused closes the screen; a different
                            // focused card disables the card held in "SkillA".
                            if (this.skillList.getFocusedItem() == null) {
                                this.useButton.activate();
                            } else if (this.game.getEffectLayer().find("SkillA") != null) {
                                if (this.game.getEffectLayer()
                                        .find("SkillA") != this.skillList.getFocusedItem()) {
                                    this.game.getEffectLayer().find("SkillA").setEnabled(false);
                                }
                            }
                        }
                    }
                }
                // These resets run after every handled release.
                this.useButton.setEnabled(false);
                this.game.getCommandMenu().setEnabled(false);
                this.game.getStateBar().setHidden(false);
                TeamScreen.toolbarButton.release(x, y);
            }
        }
    }

    @Override
    public void init() {
        // Only the exit button is made here; the list waits for prepare.
        this.useButton = new SkillMenuScreen.SkillExitButton(GameCanvas.screenWidth - 10,
                GameCanvas.screenHeight - 195, 10);
    }

    @Override
    public void reset() {
        GameMain.pushScreen(null);
    }

    /**
     * Drag releases are not forwarded to the skill list.
     */
    @Override
    public void onReleased(final int x, final int y) {
    }

    @Override
    public boolean isDone() {
        return false;
    }

    public byte getSelectedKind() {
        return this.selectedKind;
    }

    /**
     * Builds the skill cards from the hero's mode bits, or goes straight to target selection when
     * the mode is 0.
     */
    public void populateSkills() {
        final int topY = 95;
        final int midX = GameCanvas.screenWidth >> 1;
        final int panelY = GameCanvas.screenHeight - 195;
        int prevId;
        boolean canUse;
        // With mode 0 this screen is popped, the parent scene is deactivated and a
        // BattleSelectScreen is pushed with this hero's handler.
        if (this.hero.getMode() == 0) {
            GameMain.pushScreen(null);
            this.parentScene.setActive(false);
            GameMain.pushScreen(new BattleSelectScreen(this.game, this.parentScene,
                    new SkillMenuScreen.SkillPanelHandler(this.hero)));
        } else {
            // Index of the card last stored in "SkillA", or -1 when empty.
            if (this.game.getEffectLayer().find("SkillA") != null) {
                prevId = this.game.getEffectLayer().find("SkillA").getOrder();
            } else {
                prevId = -1;
            }
            this.skillList = new BattleSkillPanel(topY, midX, panelY, 3);
            Vector skillSlots = new Vector();
            // Skill 0 is always listed; the canUse result greys it out when the unit cannot pay.
            canUse = this.canUse(this.hero, 0);
            skillSlots.addElement(new SkillEntry(this.hero, 0, this.skillList.getPosY(),
                    6, 0, canUse));
            if (prevId == 0) {
                this.game.getEffectLayer().putForSlot("SkillA",
                        (SkillMenuScreen.SkillEntry) skillSlots.lastElement());
            }
            // Bit 1 adds skill 1 and bit 2 adds skill 2; mode 3 lists all three, while mode 2
            // lists skills 0 and 2.
            if ((this.hero.getMode() & 1) > 0) {
                canUse = this.canUse(this.hero, 1);
                skillSlots.addElement(new SkillEntry(this.hero, 0, this.skillList.getPosY(),
                        6, 1, canUse));
                if (prevId == 1) {
                    this.game.getEffectLayer().putForSlot("SkillA",
                            (SkillMenuScreen.SkillEntry) skillSlots.lastElement());
                }
            }
            if ((this.hero.getMode() & 2) > 0) {
                canUse = this.canUse(this.hero, 2);
                skillSlots.addElement(new SkillEntry(this.hero, 0, this.skillList.getPosY(),
                        6, 2, canUse));
                if (prevId == 2) {
                    this.game.getEffectLayer().putForSlot("SkillA",
                            (SkillMenuScreen.SkillEntry) skillSlots.lastElement());
                }
            }
            // Cards are added in index order after the "SkillA" slot has been re-pointed at the
            // matching new entry.
            for (int i = 0; i < skillSlots.size(); ++i) {
                this.skillList.addCard((BattleSkillSlot) skillSlots.elementAt(i));
            }
            this.skillList.collapseFirst();
            if (this.game.getEffectLayer().find("SkillA") != null) {
            }
        }
    }

    /**
     * Card for one skill of a channel; its order is the skill index, which is what the "SkillA"
     * slot compares against.
     */
    public class SkillEntry extends BattleSkillSlot implements LabItem {
        private Image icon;

        private byte kind;

        private Channel owner;

        public SkillEntry(final Channel owner, final int x, final int y, final int size,
                final int index, final boolean disabled) {
            super(x, y, size, "");
            this.owner = owner;
            MagicNames names = new MagicNames(this.owner);
            // The badge image name is the owner's width cast to int followed by .png, so a width
            // of 12 loads 12.png.
            this.badge = new BattleLargeIcon((int) this.owner.getWidth() + ".png", this.getPosX(),
                    this.getTop() + 55, 3);
            this.sideFrame = new TextLabel(Fonts.fontSize16, names.getSkillName(index));
            // 16777215 is 0xFFFFFF, white.
            this.sideFrame.setBaseColor(16777215);
            this.kind = (byte) index;
            // A disabled card is switched off and pre-rendered into a greyscale image by draw.
            if (disabled) {
                this.setEnabledState(false);
                this.draw();
            }
        }

        @Override
        protected void drawOverlay(final Graphics g) {
        }

        /**
         * Renders the card into an offscreen image of its own size and converts that image to
         * greyscale.
         */
        public void draw() {
            this.icon = GameMain.createImage(this.getWidth(), this.getHeight());
            super.drawAt(this.icon.getGraphics(), 0, 0, 20, 13421772);
            this.icon = ImageFilter.toGrayscale(this.icon, 255);
        }

        @Override
        public void onDetach() {
            this.badge.dispose();
        }

        @Override
        public void activate() {
            // The card is stored in "SkillA" before the enabled check, so even a greyed card is
            // remembered for the next rebuild.
            SkillMenuScreen.this.game.getEffectLayer().putForSlot("SkillA", this);
            if (!this.isEnabled()) {
                SoundEffects.playSound((byte) 3, 1);
            } else {
                // All three indexes do the same: disable this screen, record the index and push
                // target selection with this screen as parent; any other kind does nothing more.
                switch (this.kind) {
                case 0:
                    SkillMenuScreen.this.setEnabled(false);
                    SkillMenuScreen.this.selectedKind = this.kind;
                    GameMain.pushScreen(new BattleSelectScreen(SkillMenuScreen.this.game,
                            SkillMenuScreen.this,
                            new SkillMenuScreen.SkillPanelHandler(this.owner)));
                    break;
                case 1:
                    SkillMenuScreen.this.setEnabled(false);
                    SkillMenuScreen.this.selectedKind = this.kind;
                    GameMain.pushScreen(new BattleSelectScreen(SkillMenuScreen.this.game,
                            SkillMenuScreen.this,
                            new SkillMenuScreen.SkillPanelHandler(this.owner)));
                    break;
                case 2:
                    SkillMenuScreen.this.setEnabled(false);
                    SkillMenuScreen.this.selectedKind = this.kind;
                    GameMain.pushScreen(new BattleSelectScreen(SkillMenuScreen.this.game,
                            SkillMenuScreen.this,
                            new SkillMenuScreen.SkillPanelHandler(this.owner)));
                }
            }
        }

        @Override
        public int getX() {
            return this.getPosX();
        }

        @Override
        public int getY() {
            return this.getPosY();
        }

        /**
         * Returns the skill index, matched against the remembered "SkillA" order when the list is
         * rebuilt.
         */
        @Override
        public int getOrder() {
            return this.kind;
        }
    }

    /**
     * Bottom-right button that gives control back to the parent scene and pops this screen.
     */
    private class SkillExitButton extends BackButton {
        public SkillExitButton(final int x, final int y, final int size) {
            super(x, y, size);
        }

        @Override
        public void activate() {
            this.setEnabled(true);
            SkillMenuScreen.this.parentScene.setActive(true);
            SoundEffects.playSound((byte) 3, 1);
            GameMain.pushScreen(null);
        }
    }

    /**
     * Context given to BattleSelectScreen: it exposes the current battle's unit table and the hero
     * whose skill is being aimed.
     */
    private class SkillPanelHandler implements GameContext {
        private Channel hero;

        public SkillPanelHandler(final Channel hero) {
            this.hero = hero;
        }

        @Override
        public Hashtable getCache() {
            // Uses the player's battle when there is one, otherwise the enemy's, and returns null
            // when neither exists.
            Hashtable cache = null;
            if (SkillMenuScreen.this.parentScene.getPlayer() != null) {
                cache = SkillMenuScreen.this.parentScene.getPlayer().getBattle().units;
            } else if (SkillMenuScreen.this.parentScene.getEnemy() != null) {
                cache = SkillMenuScreen.this.parentScene.getEnemy().getBattle().units;
            }
            return cache;
        }

        @Override
        public Channel getScreen() {
            return this.hero;
        }

        @Override
        public void reset() {
            // Clears the countdown of the battle that getCache reads from.
            if (SkillMenuScreen.this.parentScene.getPlayer() != null) {
                SkillMenuScreen.this.parentScene.getPlayer().getBattle().clearCountdown();
            } else if (SkillMenuScreen.this.parentScene.getEnemy() != null) {
                SkillMenuScreen.this.parentScene.getEnemy().getBattle().clearCountdown();
            }
        }

        @Override
        public void release() {
        }
    }
}
