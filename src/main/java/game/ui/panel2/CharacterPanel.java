/*
 * Displays a character details panel: a nine-patch background with a title bar, a scrollable grid
 * of labelled stat rows, and an outlined portrait box. The constructor starts a PlayerInfo for the
 * given id and a loading animation. While that animation exists, input is ignored and draw keeps
 * polling unit.loaded; on the first frame it is true, the animation is dropped and
 * StatsList.updateStats fills in each row's value. StatsSource adapts the loaded BaseConfig to
 * RoleData for the head panel. A press and a release that both fall outside the background remove
 * the screen, which then fires the listener.
 */
package game.ui.panel2;

import app.ui.listener3.Callback;
import app.data.RoleData;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.loading.LoadingAnimation;
import app.map.BattleScene;
import app.model.BaseConfig;
import app.data2.ClassPalette;
import app.model.ExtendedConfig;
import app.proto.PlayerInfo;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.TextLabel;
import app.sprite.ImageLayer;
import app.sprite.ModeSprite;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import app.ui.frame.NinePatch;
import game.effect.WordFireEffect;
import game.ui.hud.PlayerHeadPanel;
import java.util.Vector;
import javax.graphics.Font;
import javax.graphics.Graphics;

public class CharacterPanel extends Component {
	private final int margin = 16;
	private final int topOffset = 72;
	private final int columnSpacing = 240;

	private ImageLayer background;
	private ModeSprite titleBar;
	private ScrollPanel contentPanel;
	private StatsList statsList;

	private TextLabel titleLabel;
	private ImageLayer divider;

	private boolean clickPending;
	/**
	 * Callback run when this screen is removed; it may stay null.
	 */
	private Callback listener;
	private PlayerInfo unit;
	private LoadingAnimation overlay;

	public CharacterPanel() {
		// The no-argument form passes BattleScene.player.userId as the id for the new PlayerInfo.
		this(BattleScene.player.userId);
	}

	public CharacterPanel(int classId) {
		background = new ImageLayer(new NinePatch(ImageLoader.acquireImage("rect14.png", 5), 758, 352).getImage());
		titleBar = new ModeSprite(background.getWidth() - 8, 56, -1090519040);
		// The nine-patch is stretched to 758 by 352, and titleBar is 8 pixels narrower than it.
		// This 720 by 256 viewport is shorter than StatsList's 512-pixel height, so the lower half
		// of the rows lies below the visible area.
		contentPanel = new ScrollPanel(720, 256);
		statsList = new StatsList();
		contentPanel.addItem(statsList);
		titleLabel = new TextLabel(Fonts.fontSize24, "\u4eba\u7269\u8be6\u60c5");
		titleLabel.setAlignment(3);
		titleLabel.setColors(16777215, 16776960);
		divider = new ImageLayer(ImageLoader.acquireImage("line5.png", 5));
		unit = new PlayerInfo(classId);
		// A non-null overlay marks the loading phase; draw clears it once the unit reports loaded.
		overlay = new LoadingAnimation();
	}

	@Override
	public void onRemoved() {
		if (listener != null) {
			// When a listener is set, it is notified on removal, including removal by the outside
			// tap handled in release.
			listener.onAction();
		}
	}

	@Override
	public void press(int x, int y) {
		if (overlay == null) {
			// clickPending records a press outside the background; the press is still forwarded to
			// contentPanel.
			if (!background.isInside(x, y)) {
				clickPending = true;
			}
			contentPanel.press(x, y);
		}
	}

	public void setListener(Callback listener) {
		this.listener = listener;
	}

	@Override
	public void draw(Graphics graphics) {
		background.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		background.draw(graphics);
		// The title bar, title label and dividers are all positioned from the background's
		// top-left on every frame, so they follow the centered background. The one divider image
		// is drawn twice, 64 pixels on either side of the title.
		titleBar.place(background.getLeft() + 2, background.getTop() + 72, 36);
		titleBar.draw(graphics);
		titleLabel.place(titleBar.getPosX(), titleBar.getPosY(), 3);
		titleLabel.draw(graphics);
		divider.place(titleBar.getPosX() - 64, titleBar.getPosY(), 10);
		divider.draw(graphics);
		divider.place(titleBar.getPosX() + 64, titleBar.getPosY(), 6);
		divider.draw(graphics);
		contentPanel.place(background.getLeft() + 16, background.getTop() + 72, 20);
		contentPanel.draw(graphics);
		if (overlay != null) {
			overlay.draw(graphics);
			// updateStats runs exactly once, on the first frame after the unit loads, because
			// overlay is set to null first and this block is skipped from then on.
			if (unit.loaded) {
				overlay = null;
				statsList.updateStats(unit);
			}
		}
	}

	@Override
	public void release(int x, int y) {
		if (overlay == null) {
			// The screen closes only when both the press and this release fall outside the
			// background. clickPending is cleared after every release, so an old flag cannot close
			// the screen later.
			if (clickPending && !background.isInside(x, y)) {
				GameMain.removeScreen(this);
			}
			contentPanel.release(x, y);
			clickPending = false;
		}
	}

	@Override
	public void onReleased(int x, int y) {
		if (overlay == null) {
			contentPanel.onReleased(x, y);
		}
	}

	// ====== Inner classes ======

	private class StatsSource implements RoleData {
		/**
		 * Each RoleData getter below reads exactly one getter of this config. isBoss is always
		 * false, getSkills returns a new empty Vector on each call, and getElement gives the
		 * ExtendedConfig kind, or 0 for any other config.
		 */
		private BaseConfig source;

		public StatsSource(BaseConfig source) {
			this.source = source;
		}

		@Override
		public int getMaxLevel() {
			// This reads the same getVideoMode value that updateStats uses to choose row 0's
			// value.
			return source.getVideoMode();
		}

		@Override
		public int getMinLevel() {
			return source.getCodecLevel();
		}

		@Override
		public boolean isBoss() {
			return false;
		}

		@Override
		public String getCharacterName() {
			return source.getName();
		}

		@Override
		public int getAttack() {
			return source.getPortNumber();
		}

		@Override
		public int getDefense() {
			return source.getPollInterval();
		}

		@Override
		public int getSpeed() {
			return source.getRetryInterval();
		}

		@Override
		public byte getRank() {
			return (byte) source.getLineCount();
		}

		@Override
		public int getHp() {
			return source.getHairId();
		}

		@Override
		public int getMp() {
			return source.getQuality();
		}

		@Override
		public Vector getSkills() {
			return new Vector();
		}

		@Override
		public byte getElement() {
			return source instanceof ExtendedConfig ? ((ExtendedConfig) source).getKind() : 0;
		}
	}

	private class PortraitSlot extends Sprite {
		private WordFireEffect icon;

		public PortraitSlot(int element) {
			// The slot is a fixed 32 by 32; the fire effect is drawn 16 pixels below the slot's
			// position.
			super.setRect(super.posX, super.posY, 32, 32, super.alignment);
			icon = new WordFireEffect(element);
		}

		@Override
		public void draw(Graphics graphics) {
			icon.place(getPosX(), getPosY() + 16, 33);
			icon.draw(graphics);
		}
	}

	public class StatRow extends Sprite {
		private Sprite subLabel;
		private ModeSprite badge;
		private Sprite valueWidget;

		public StatRow(Sprite pic, int width, boolean highlight) {
			// Rows are always 32 pixels high, which matches the 32-pixel step StatsList.draw uses.
			// Only highlighted rows get a badge backdrop the full size of the row.
			super.setRect(super.posX, super.posY, width, 32, super.alignment);
			if (highlight) {
				badge = new ModeSprite(getWidth(), getHeight(), 2130706432);
			}
			// This form shows the given sprite, such as an icon, in place of a text caption.
			valueWidget = pic;
		}

		public StatRow(String text, int width, boolean highlight) {
			super.setRect(super.posX, super.posY, width, 32, super.alignment);
			if (highlight) {
				badge = new ModeSprite(getWidth(), getHeight(), 2130706432);
			}
			TextLabel label = new TextLabel(Fonts.fontSize20, text);
			label.setAlignment(3);
			label.setColors(16777215, 153);
			valueWidget = label;
		}

		public void setSubLabel(Sprite subLabel) {
			this.subLabel = subLabel;
		}

		@Override
		public void draw(Graphics graphics) {
			// Drawing goes badge, caption, then sub label, so later pieces paint over earlier
			// ones. The caption sits 8 pixels in from the left edge and the sub label 8 pixels in
			// from the right.
			if (badge != null) {
				badge.place(getLeft(), getPosY(), 6);
				badge.draw(graphics);
			}
			valueWidget.place(getLeft() + 8, getPosY(), 6);
			valueWidget.draw(graphics);
			if (subLabel != null) {
				subLabel.place(getRight() - 8, getPosY(), 10);
				subLabel.draw(graphics);
			}
		}
	}

	private class StatsList extends Sprite {
		private PlayerHeadPanel extraIcon;
		private StatRow[] rows;

		public StatsList() {
			super.setRect(super.posX, super.posY, 720, 512, super.alignment);
			// Of the 48 rows, indices 0 to 45 get a value in updateStats, while 46 and 47 have
			// empty captions and no value and only fill the last grid slots. The first three rows
			// are 160 wide and the rest 240, and the highlight mostly alternates from row to row.
			rows = new StatRow[48];
			rows[0] = new StatRow("\u8f6c\u751f\u7b49\u7ea7", 160, false);
			rows[1] = new StatRow("\u5f53\u524d\u804c\u4e1a", 160, true);
			rows[2] = new StatRow("\u7235\u4f4d", 160, false);
			rows[3] = new StatRow("\u751f\u547d\u503c", 240, true);
			rows[4] = new StatRow("\u9b54\u529b\u503c", 240, false);
			rows[5] = new StatRow("\u7ecf\u9a8c", 240, true);
			rows[6] = new StatRow("\u51cf\u514d\u7269\u7406\u4f24\u5bb3", 240, false);
			rows[7] = new StatRow("\u51cf\u514d\u9b54\u6cd5\u4f24\u5bb3", 240, true);
			rows[8] = new StatRow("\u661f\u5ea7(constellation)", 240, true);
			rows[9] = new StatRow("\u517c\u804c(parttime)", 240, false);
			rows[10] = new StatRow("\u536b\u961f(guard)", 240, true);
			rows[11] = new StatRow("\u5f3a\u9b42(soul)", 240, false);
			rows[12] = new StatRow("\u98ce(wind)", 240, true);
			rows[13] = new StatRow("\u706b(fire)", 240, false);
			rows[14] = new StatRow("\u6c34(water)", 240, true);
			rows[15] = new StatRow("\u571f(soil)", 240, false);
			rows[16] = new StatRow("\u653b\u51fb(atk)", 240, false);
			rows[17] = new StatRow("\u9632\u5fa1(def)", 240, true);
			rows[18] = new StatRow("\u9b54\u653b(mag)", 240, false);
			rows[19] = new StatRow("\u9b54\u6297(inv)", 240, true);
			rows[20] = new StatRow("\u547d\u4e2d(hit)", 240, false);
			rows[21] = new StatRow("\u56de\u907f(avo)", 240, true);
			rows[22] = new StatRow("\u8d1f\u91cd(loa)", 240, false);
			rows[23] = new StatRow("\u884c\u52a8(rat)", 240, true);
			rows[24] = new StatRow("\u683c\u6321(par)", 240, false);
			rows[25] = new StatRow("\u53cd\u51fb(ctk)", 240, true);
			rows[26] = new StatRow("\u8fc5\u6377(swi)", 240, false);
			rows[27] = new StatRow("\u4e13\u6ce8(foc)", 240, true);
			rows[28] = new StatRow("\u51a5\u60f3(med)", 240, false);
			rows[29] = new StatRow("\u5f3a\u8fd0(sna)", 240, true);
			rows[30] = new StatRow("\u7edf\u7387(com)", 240, false);
			rows[31] = new StatRow("\u8fde\u643a(eve)", 240, true);
			rows[32] = new StatRow("\u66b4\u51fb\u7387(cri)", 240, true);
			rows[33] = new StatRow("\u7edd\u5bf9\u95ea\u907f(abs)", 240, false);
			rows[34] = new StatRow("\u529b\u91cf(str)", 240, true);
			rows[35] = new StatRow("\u4f53\u8d28(con)", 240, false);
			rows[36] = new StatRow("\u7cbe\u795e(spi)", 240, true);
			rows[37] = new StatRow("\u777f\u667a(wis)", 240, false);
			rows[38] = new StatRow("\u654f\u6377(agi)", 240, true);
			rows[39] = new StatRow("\u5e78\u8fd0(luk)", 240, false);
			// Rows 40 and 41 use icon images as captions instead of text.
			ImageLayer gemIcon = new ImageLayer(ImageLoader.acquireImage("icon_gem.png", 6));
			rows[40] = new StatRow(gemIcon, 240, false);
			ImageLayer moneyIcon = new ImageLayer(ImageLoader.acquireImage("icon_money.png", 6));
			rows[41] = new StatRow(moneyIcon, 240, true);
			rows[42] = new StatRow("\u58f0\u671b", 240, false);
			rows[43] = new StatRow("\u7ade\u6280\u70b9", 240, true);
			rows[44] = new StatRow("\u8363\u8a89\u70b9", 240, false);
			rows[45] = new StatRow("\u5723\u5854\u79ef\u5206", 240, true);
			rows[46] = new StatRow("", 240, false);
			rows[47] = new StatRow("", 240, true);
		}

		public void updateStats(PlayerInfo info) {
			// The head panel is built from the panel's own unit through StatsSource. The one font
			// created here is shared by every value label below.
			extraIcon = new PlayerHeadPanel(new StatsSource(unit.stats));
			Font font = Font.createFont(0, 0, 16);
			// A positive value shows a PortraitSlot built with the value minus one, so 3 gives
			// element 2; zero or a negative value shows a plain text label instead.
			if (info.stats.getVideoMode() > 0) {
				PortraitSlot slot = new PortraitSlot(info.stats.getVideoMode() - 1);
				rows[0].setSubLabel(slot);
			} else {
				TextLabel label0 = new TextLabel(font, "无");
				label0.setBaseColor(16777215);
				rows[0].setSubLabel(label0);
			}
			TextLabel label1 = new TextLabel(font, ClassPalette.getNameById(info.stats.getFormat()));
			label1.setBaseColor(16777215);
			rows[1].setSubLabel(label1);
			TextLabel label2 = new TextLabel(font, info.name);
			label2.setBaseColor(16777215);
			rows[2].setSubLabel(label2);
			// Rows 3 and 4 join two stats as "a/b", and rows 6, 7, 32 and 33 add a percent sign.
			TextLabel label3 = new TextLabel(font, info.stats.getCodecLevel() + "/" + info.stats.getPortNumber());
			label3.setBaseColor(16777215);
			rows[3].setSubLabel(label3);
			TextLabel label4 = new TextLabel(font, info.stats.getPollInterval() + "/" + info.stats.getRetryInterval());
			label4.setBaseColor(16777215);
			rows[4].setSubLabel(label4);
			TextLabel label5 = new TextLabel(font, String.valueOf(info.stats.getMaxConnections()));
			label5.setBaseColor(16777215);
			rows[5].setSubLabel(label5);
			TextLabel label6 = new TextLabel(font, info.stats.getTimeout() + "%");
			label6.setBaseColor(16777215);
			rows[6].setSubLabel(label6);
			TextLabel label7 = new TextLabel(font, info.stats.getRetryCount() + "%");
			label7.setBaseColor(16777215);
			rows[7].setSubLabel(label7);
			TextLabel label8 = new TextLabel(font, info.stats.getLanguage());
			label8.setBaseColor(16777215);
			rows[8].setSubLabel(label8);
			TextLabel label9 = new TextLabel(font,
					info.faction == 0 ? "--/--" : (int) info.classId + "/" + (int) info.faction);
			label9.setBaseColor(16777215);
			rows[9].setSubLabel(label9);
			TextLabel label10 = new TextLabel(font,
					info.vip == 0 ? "--/--" : (int) info.gender + "/" + (int) info.vip);
			label10.setBaseColor(16777215);
			rows[10].setSubLabel(label10);
			TextLabel label11 = new TextLabel(font, String.valueOf(info.level));
			label11.setBaseColor(16777215);
			rows[11].setSubLabel(label11);
			TextLabel label12 = new TextLabel(font, String.valueOf(info.stats.getCacheSize()));
			label12.setBaseColor(16777215);
			rows[12].setSubLabel(label12);
			TextLabel label13 = new TextLabel(font, String.valueOf(info.stats.getBufferSize()));
			label13.setBaseColor(16777215);
			rows[13].setSubLabel(label13);
			TextLabel label14 = new TextLabel(font, String.valueOf(info.stats.getDelay()));
			label14.setBaseColor(16777215);
			rows[14].setSubLabel(label14);
			TextLabel label15 = new TextLabel(font, String.valueOf(info.stats.getTempo()));
			label15.setBaseColor(16777215);
			rows[15].setSubLabel(label15);
			TextLabel label16 = new TextLabel(font, String.valueOf(info.stats.getGainLevel()));
			label16.setBaseColor(16777215);
			rows[16].setSubLabel(label16);
			TextLabel label17 = new TextLabel(font, String.valueOf(info.stats.getSliceWidth()));
			label17.setBaseColor(16777215);
			rows[17].setSubLabel(label17);
			TextLabel label18 = new TextLabel(font, String.valueOf(info.stats.getSliceCount()));
			label18.setBaseColor(16777215);
			rows[18].setSubLabel(label18);
			TextLabel label19 = new TextLabel(font, String.valueOf(info.stats.getSliceHeight()));
			label19.setBaseColor(16777215);
			rows[19].setSubLabel(label19);
			TextLabel label20 = new TextLabel(font, String.valueOf(info.stats.getTileOffset()));
			label20.setBaseColor(16777215);
			rows[20].setSubLabel(label20);
			TextLabel label21 = new TextLabel(font, String.valueOf(info.stats.getTileSpacing()));
			label21.setBaseColor(16777215);
			rows[21].setSubLabel(label21);
			TextLabel label22 = new TextLabel(font, String.valueOf(info.stats.getTileMargin()));
			label22.setBaseColor(16777215);
			rows[22].setSubLabel(label22);
			TextLabel label23 = new TextLabel(font, String.valueOf(info.stats.getBrightness()));
			label23.setBaseColor(16777215);
			rows[23].setSubLabel(label23);
			TextLabel label24 = new TextLabel(font, String.valueOf(info.stats.getBass()));
			label24.setBaseColor(16777215);
			rows[24].setSubLabel(label24);
			TextLabel label25 = new TextLabel(font, String.valueOf(info.stats.getTreble()));
			label25.setBaseColor(16777215);
			rows[25].setSubLabel(label25);
			TextLabel label26 = new TextLabel(font, String.valueOf(info.stats.getBalance()));
			label26.setBaseColor(16777215);
			rows[26].setSubLabel(label26);
			TextLabel label27 = new TextLabel(font, String.valueOf(info.stats.getFade()));
			label27.setBaseColor(16777215);
			rows[27].setSubLabel(label27);
			TextLabel label28 = new TextLabel(font, String.valueOf(info.stats.getReverb()));
			label28.setBaseColor(16777215);
			rows[28].setSubLabel(label28);
			TextLabel label29 = new TextLabel(font, String.valueOf(info.stats.getEcho()));
			label29.setBaseColor(16777215);
			rows[29].setSubLabel(label29);
			TextLabel label30 = new TextLabel(font, String.valueOf(info.stats.getChorus()));
			label30.setBaseColor(16777215);
			rows[30].setSubLabel(label30);
			TextLabel label31 = new TextLabel(font, String.valueOf(info.stats.getPitch()));
			label31.setBaseColor(16777215);
			rows[31].setSubLabel(label31);
			TextLabel label32 = new TextLabel(font, (int) info.stats.getTileCount() + "%");
			label32.setBaseColor(16777215);
			rows[32].setSubLabel(label32);
			TextLabel label33 = new TextLabel(font, (int) info.stats.getTileSize() + "%");
			label33.setBaseColor(16777215);
			rows[33].setSubLabel(label33);
			TextLabel label34 = new TextLabel(font, String.valueOf(info.stats.getContrast()));
			label34.setBaseColor(16777215);
			rows[34].setSubLabel(label34);
			TextLabel label35 = new TextLabel(font, String.valueOf(info.stats.getSaturation()));
			label35.setBaseColor(16777215);
			rows[35].setSubLabel(label35);
			TextLabel label36 = new TextLabel(font, String.valueOf(info.stats.getSharpness()));
			label36.setBaseColor(16777215);
			rows[36].setSubLabel(label36);
			TextLabel label37 = new TextLabel(font, String.valueOf(info.stats.getGamma()));
			label37.setBaseColor(16777215);
			rows[37].setSubLabel(label37);
			TextLabel label38 = new TextLabel(font, String.valueOf(info.stats.getHue()));
			label38.setBaseColor(16777215);
			rows[38].setSubLabel(label38);
			TextLabel label39 = new TextLabel(font, String.valueOf(info.stats.getVolume()));
			label39.setBaseColor(16777215);
			rows[39].setSubLabel(label39);
			// Rows 40 to 45 take plain PlayerInfo fields rather than stats getters.
			TextLabel label40 = new TextLabel(font, String.valueOf(info.playerId));
			label40.setBaseColor(16777215);
			rows[40].setSubLabel(label40);
			TextLabel label41 = new TextLabel(font, String.valueOf(info.sessionId));
			label41.setBaseColor(16777215);
			rows[41].setSubLabel(label41);
			TextLabel label42 = new TextLabel(font, String.valueOf(info.hp));
			label42.setBaseColor(16777215);
			rows[42].setSubLabel(label42);
			TextLabel label43 = new TextLabel(font, String.valueOf(info.mp));
			label43.setBaseColor(16777215);
			rows[43].setSubLabel(label43);
			TextLabel label44 = new TextLabel(font, String.valueOf(info.attack));
			label44.setBaseColor(16777215);
			rows[44].setSubLabel(label44);
			TextLabel label45 = new TextLabel(font, String.valueOf(info.defense));
			label45.setBaseColor(16777215);
			rows[45].setSubLabel(label45);
		}

		@Override
		public void draw(Graphics graphics) {
			// The 48 rows form two blocks of 24 (rows.length - 24). Each block is laid out as 3
			// columns of 8 rows, 240 pixels apart, starting 240 pixels from the left, which leaves
			// that leftmost strip for the portrait box. A row's y is (index % 8) * 32, plus 256
			// for the second block. For i = 13: x = left + 240 + 1*240 = left + 480, and y = top +
			// 5*32 = top + 160. For i = 30: j = 6, x = left + 240, and y = top + 256 + 192 = top +
			// 448.
			for (int i = 0; i < rows.length; i++) {
				if (i < rows.length - 24) {
					rows[i].place(getLeft() + 240 + i / 8 * 240, getTop() + i % 8 * 32, 24);
				} else {
					rows[i].place(getLeft() + 240 + (i - (rows.length - 24)) / 8 * 240,
							getTop() + 256 + (i - (rows.length - 24)) % 8 * 32, 24);
				}
				rows[i].draw(graphics);
			}
			graphics.setRgb(16777215);
			// The head panel is placed 40 right and 56 down from the list's corner, inside the 79
			// by 95 outline. It is drawn only once updateStats has created it.
			graphics.strokeRect(getLeft(), getTop(), 79, 95);
			if (extraIcon != null) {
				extraIcon.place(getLeft() + 40, getTop() + 56, 3);
				extraIcon.draw(graphics);
			}
		}
	}
}
