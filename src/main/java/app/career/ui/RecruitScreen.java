/*
 * Shows the selected party member's stats together with a skill panel or a troop panel, and lets
 * the player dismiss a companion or switch whether it fights. Data arrives asynchronously.
 * Selecting a card in ScreenListener creates loaders, and each loader registers a MessageHandler
 * on GameMain.screenFont before sending its command. Each handler fills its loader's fields,
 * pushes them into the shared panels, sets a ready flag and unregisters itself by its prepare()
 * key. draw() calls checkReady() every frame, and checkReady() builds the right-hand panel once
 * the flags required for the current selection are set. The player needs detail, info, recruit and
 * troop data; a companion needs only detail data plus the HirePanel.
 */
package app.career.ui;

import game.lottery.NameStrip;
import game.lottery.HeroCard;
import game.lottery.PartyPanel;
import game.lottery.SelectionListener;
import game.lottery.TitleStrip;
import game.lottery.BattlePanel;
import game.lottery.StatePanel;
import game.lottery.StatusBarPanel;
import game.lottery.PrimaryStatPanel;
import game.ui.panel2.StatusDialog;
import game.ui.panel2.TacticWindow;
import game.ui.panel2.CharacterPanel;
import app.battle6.Fonts;
import app.battle6.EffectTable;
import app.data2.ClassPalette;
import app.data2.BossData;
import app.ui.listener3.Callback;
import app.sprite.Sprite;
import app.sprite.ImageLayer;
import app.ui.listener.ViewListener;
import app.ui.ButtonList;
import app.ui.skill.SkillPickPanel;
import app.ui.skill.SkillDetailPanel;
import app.ui.widget.button.ButtonBase;
import app.ui.widget.button.themed.TextButton;
import app.digits.SymbolDigits;
import app.model.BaseConfig;
import app.model.Channel;
import app.model.DisplayOptions;
import app.model.ExtendedConfig;
import app.arena.PlayerDataPacket;
import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.map.BattleScene;
import app.proto.NameplateSprite;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;
import javax.graphics.Graphics;
import javax.graphics.Image;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Owns every child panel and the current loaders. The built flag ensures buildDetail() runs once
 * per selection; reset() clears it when a new card is chosen.
 */
public class RecruitScreen extends Sprite implements ViewListener {
	private Image titleImage;// 标题
	private NameStrip tagList;// 角色名
	private StatusBarPanel statusBar;// 左侧面板
	private PrimaryStatPanel primaryStats;// 基础属性面板
	private StatePanel statePanel;// 右侧面板
	private BattlePanel battlePanel;// 兵种面板
	/**
	 * Holds a SkillPickPanel when the player is selected and a SkillDetailPanel otherwise. It is
	 * null until the first build, which draw() checks for.
	 */
	private Sprite skillPanel;// 技能面板
	private ButtonList buttonList;// 右上按钮列表
	/**
	 * Exists only while a companion is selected. onSelect drops it for the player, and press, draw
	 * and release check it for null.
	 */
	private HirePanel hirePanel;
	private PartyPanel partyPanel;// 编制/招募按钮面板
	/**
	 * Created by showInfo() for the player; onSelect clears it when a companion is chosen, so this
	 * strip and hirePanel share the same slot at the bottom.
	 */
	private TitleStrip titleStrip;// 头衔信息栏
	private RunePanel runePanel;
	/**
	 * Set by checkReady() after buildDetail(), cleared by reset() on every selection, and returned
	 * by isModal().
	 */
	private boolean built;
	/**
	 * Flipped by SpecialSkillTab. When false, draw and input go to skillPanel; when true, they go
	 * to battlePanel.
	 */
	private boolean specialMode;
	/**
	 * Id passed to TacticWindow; buildDetail() sets it to the player's userId or to the companion
	 * profile's quality. It stays 0 until the first build.
	 */
	private int tacticMode;
	/**
	 * Replaced on every selection. The other three loaders are created only when the player's own
	 * card is selected.
	 */
	private DetailLoader detailLoader;
	private RecruitListLoader recruitLoader;
	private InfoLoader infoLoader;
	private TroopListLoader troopLoader;

	/**
	 * Stores runePanel so its tabIndex can seed PartyPanel's initial selection and be updated
	 * later. The three tab buttons are added in display order: special skill, tactics, character
	 * info.
	 */
	public RecruitScreen(RunePanel runePanel, int left, int top, int right, int bottom, int anchor) {
		setRect(left, top, right, bottom, anchor);

		this.runePanel = runePanel;

		titleImage = loadImage("screen_title_state_larger.png", 5);

		battlePanel = new BattlePanel();
		partyPanel = new PartyPanel(runePanel.tabIndex);
		partyPanel.setListener(new ScreenListener());
		tagList = new NameStrip();

		statusBar = new StatusBarPanel();
		primaryStats = new PrimaryStatPanel();
		statePanel = new StatePanel();
		buttonList = new ButtonList();
		buttonList.add(new SpecialSkillTab());
		buttonList.add(new BattleTab());
		buttonList.add(new CharInfoTab());
	}

	/**
	 * Builds the notice strip from the rank reply. It reads the name from detailLoader, which
	 * onSelect always creates before InfoLoader. The profile name may still be empty if the detail
	 * reply has not arrived yet.
	 */
	private void showInfo(InfoLoader loader) {
		// 公告栏
		StringBuffer buffer = new StringBuffer();
		buffer.append("    允许同时兼职");
		buffer.append("\u00a4ffff99" + loader.maxCount + "\u00a4ffffff");
		buffer.append("个职业，最大可携带");
		buffer.append("\u00a4ffff99" + loader.limit + "\u00a4ffffff");
		buffer.append("个佣兵角色出战。");
		// rankGain stays 0 when the reply has no next-rank block, so the promotion sentence is
		// left out.
		if (loader.rankGain > 0) {
			buffer.append("还需\u00a4ffff99" + loader.rankGain + "\u00a4ffffff声望晋升\u00a4ffff99"
					+ loader.rank + "\u00a4ffffff！");
		}

		titleStrip = new TitleStrip();
		titleStrip.setText(buffer.toString());

		// 名字
		String name = loader.title + " · " + detailLoader.stats.profile.getName();
		tagList.setNameAndBadge(name, detailLoader.stats.profile.getVideoMode(), 0xffffff);
	}

	/**
	 * Rebuilds battlePanel from the troop reply. Battle units are added first, then reserve units,
	 * each list in the order TroopListHandler left it.
	 */
	private void showTroops(TroopListLoader loader) {
		battlePanel.reset();
		// 上阵
		for (int i = 0; i < loader.battleUnits.size(); i++) {
			Channel unit = (Channel) loader.battleUnits.elementAt(i);
			battlePanel.addCard(unit);
		}
		// 替补区
		for (int i = 0; i < loader.reserveUnits.size(); i++) {
			Channel unit = (Channel) loader.reserveUnits.elementAt(i);
			// Reserve units with priority 7, 8 or 9 stay in reserveUnits but get no card in the
			// panel.
			if (unit.getPriority() == 7 || unit.getPriority() == 8 || unit.getPriority() == 9) {
				continue;
			}
			battlePanel.addCard(unit);
		}
	}

	/**
	 * Copies profile values into the three stat panels. Both DetailHandler and DetailCallback call
	 * it. The six HireStats counters are filled only by DetailHandler, so for a companion the
	 * pluralism, guard and destiny pairs show their initial 0 values.
	 */
	private void showDetail(DetailLoader loader) {
		// 左侧面板数据
		statusBar.setLevel(loader.stats.profile.getLineCount());
		// HP and MP each take a current and a maximum value, read through the same getters that
		// saveUnit copies into the player's unit record.
		statusBar.setHp(loader.stats.profile.getCodecLevel(), loader.stats.profile.getPortNumber());
		statusBar.setMp(loader.stats.profile.getPollInterval(), loader.stats.profile.getRetryInterval());
		statusBar.setExp(loader.stats.profile.getMaxConnections());
		statusBar.setNext(loader.stats.profile.getMinBufferMs());
		// 右侧面板数据
		primaryStats.setStr(loader.stats.profile.getContrast());// 力量
		primaryStats.setCon(loader.stats.profile.getSaturation());// 体质
		primaryStats.setSpi(loader.stats.profile.getSharpness());// 精神
		primaryStats.setWis(loader.stats.profile.getGamma());// 睿智
		primaryStats.setAgi(loader.stats.profile.getHue());// 敏捷
		primaryStats.setLuk(loader.stats.profile.getVolume());// 幸运
		// language holds the string that DetailHandler reads at the position it marks as loyalty.
		statePanel.setSeat(loader.stats.profile.getLanguage());
		statePanel.setPluralism(loader.stats.jobCount, loader.stats.maxCount);// 兼职
		statePanel.setGuard(loader.stats.fameNeed, loader.stats.fameLevel);// 护卫
		statePanel.setDestiny(loader.stats.curDestiny, loader.stats.maxDestiny);// 天命
		statePanel.setWind(loader.stats.profile.getCacheSize()); // 风
		statePanel.setFire(loader.stats.profile.getBufferSize()); // 火
		statePanel.setWater(loader.stats.profile.getDelay()); // 水
		statePanel.setSoil(loader.stats.profile.getTempo()); // 土
	}

	/**
	 * Called at the end of every draw(). The guards run in order, so nothing is built until the
	 * party panel is loaded and the detail flag is set. For a companion card, only those two
	 * conditions matter. For the player's own card, all four loaders must also report ready.
	 * infoLoader signals this through visible rather than loaded.
	 */
	private void checkReady() {
		// 已经构建
		if (built) {
			return;
		}
		// 编制面板未加载
		if (partyPanel == null || !partyPanel.isLoaded()) {
			return;
		}
		// 无数据
		if (detailLoader == null || !detailLoader.loaded) {
			return;
		}
		// 选中玩家本人时还需等待以下数据
		HeroCard card = partyPanel.getSelected();
		// The member's level field serves as the character id here and in DetailLoader, where it
		// is copied into the profile's quality.
		if (card.getMember().getLevel() == BattleScene.player.userId) {
			// 招募数据
			if (recruitLoader == null || !recruitLoader.loaded) {
				return;
			}
			// 爵位信息
			if (infoLoader == null || !infoLoader.visible) {
				return;
			}
			// 兵种数据
			if (troopLoader == null || !troopLoader.loaded) {
				return;
			}
		}

		// 构建右侧面板
		buildDetail();
		built = true;
	}

	/**
	 * Fills the right-hand panel once per selection. temp starts as a DisplayOptions built from
	 * four profile values and becomes the first skill entry in both branches.
	 */
	private void buildDetail() {
		DetailLoader loader = detailLoader;

		// 临时用于展示的技能选项
		DisplayOptions temp = new DisplayOptions();
		temp.setColumnCount(loader.stats.profile.getFormat());
		temp.setRowCount(loader.stats.profile.getPageSize());
		temp.setSpacing(loader.stats.profile.getSampleRate());
		temp.setPadding(loader.stats.profile.getChannelCount());

		// 选中的是玩家本人
		if (loader.stats.profile.getQuality() == BattleScene.player.userId) {
			// 名字
			String name = loader.stats.profile.getName();
			tagList.setNameAndBadge(name, loader.stats.profile.getVideoMode(), 0xffffff);
			// 技能面板
			SkillPickPanel panel = new SkillPickPanel(300, 335);
			skillPanel = panel;
			Vector skills = new Vector();
			skills.addElement(temp);
			// The recruit reply entries follow temp, so index 0 of the pick list is always the
			// character's own entry.
			for (int i = 0; i < recruitLoader.skills.size(); i++) {
				skills.addElement(recruitLoader.skills.elementAt(i));
			}
			panel.setSkills(skills);
			tacticMode = BattleScene.player.userId;
		} else {
			// 忠诚
			HeroCard actor = partyPanel.getSelected();
			statePanel.setLoyalty(actor.getMember().getJob());

			// 称号+名字
			int heroId = ((ExtendedConfig) loader.stats.profile).getFlags();
			String title = BossData.getInstance().getTitle(heroId);
			// A null or empty title gives no prefix; otherwise the title is joined with " · ", so
			// a title T and name N show as "T · N".
			if (title == null || title.equals("")) {
				title = "";
			} else {
				title += " · ";
			}
			int color = BossData.getInstance().getTitleColor(heroId);
			tagList.setNameAndBadge(title + loader.stats.profile.getName(), loader.stats.profile.getVideoMode(),
					color);

			// 技能面板
			SkillDetailPanel panel = new SkillDetailPanel();
			skillPanel = panel;
			// battlePanel is shared with the troop view, so it is cleared here before the
			// companion's own channels are added.
			panel.reset();
			battlePanel.reset();

			// 角色各项能力成长系数
			ExtendedConfig myUnit = ((ExtendedConfig) loader.stats.profile);
			// Six growth rows in the same order as the primary stat panel, taken from the offset,
			// size and margin getters.
			panel.addGrowth("力量", myUnit.getOffsetX());
			panel.addGrowth("体质", myUnit.getOffsetY());
			panel.addGrowth("精神", myUnit.getWidth());
			panel.addGrowth("睿智", myUnit.getHeight());
			panel.addGrowth("敏捷", myUnit.getMarginLeft());
			panel.addGrowth("幸运", myUnit.getMarginTop());

			// 角色兵种
			Vector vec = myUnit.getChannels();
			for (int i = 0; i < vec.size(); i++) {
				Channel unit = (Channel) vec.elementAt(i);
				battlePanel.addCard(unit);
			}
			
			// 角色技能
			temp.setRowCount(myUnit.getLineCount());
			panel.setSkill(temp);

			tacticMode = loader.stats.profile.getQuality();
		}
	}

	/**
	 * Clearing the flag only lets checkReady() build again. Panels keep their old content until
	 * the new data arrives, and isModal() returns false meanwhile.
	 */
	private void reset() {
		built = false;
	}

	/**
	 * The first matching region wins: party panel, tab buttons, hire panel, then the two stat
	 * panels, which open a dialog each. A touch anywhere else goes to whichever right-hand panel
	 * specialMode selects.
	 */
	@Override
	public void press(int x, int y) {
		if (partyPanel.isInside(x, y)) {
			partyPanel.press(x, y);
		} else if (buttonList.isInside(x, y)) {
			buttonList.press(x, y);
		} else if (hirePanel != null && hirePanel.isInside(x, y)) {
			hirePanel.press(x, y);
		} else if (primaryStats.isInside(x, y)) {
			// 弹出基础属性详情
			SoundEffects.playSound((byte) 4, 1);
			GameMain.pushScreen(new StatusDialog("基础属性"));
		} else if (statePanel.isInside(x, y)) {
			// 弹出特殊属性详情
			SoundEffects.playSound((byte) 4, 1);
			GameMain.pushScreen(new StatusDialog("特殊属性"));
		} else if (!specialMode) {
			if (skillPanel.isInside(x, y)) {
				skillPanel.press(x, y);
			}
		} else {
			if (battlePanel.isInside(x, y)) {
				battlePanel.press(x, y);
			}
		}
	}

	/**
	 * Positions are recomputed every frame relative to this sprite. Some children are placed from
	 * another child's edges, so the placement order matters.
	 */
	@Override
	public void draw(Graphics g) {
		// 左上方标题
		g.drawImageAligned(titleImage, getLeft() + 128, getTop() + 54, 3);
		// 左侧编制区
		partyPanel.place(getLeft() + 32, getTop() + 112, 20);
		partyPanel.draw(g);
		// 左侧信息栏
		tagList.place(getLeft(), getTop() + 168, 20);
		tagList.draw(g);
		// 状态面板
		statusBar.place(getLeft() + 32, tagList.getBottom(), 20);
		statusBar.draw(g);
		// 右上方状态面板
		statePanel.place(getLeft() + 624, getTop() + 168, 24);
		statePanel.draw(g);
		// 右侧数值列表
		primaryStats.place(statePanel.getLeft() - 56, statePanel.getTop(), 24);
		primaryStats.draw(g);
		// 公告栏 or 招募面板
		if (titleStrip != null) {
			titleStrip.place(getLeft() - 20, getTop() + 452, 36);
			titleStrip.draw(g);
		}
		if (hirePanel != null) {
			hirePanel.place(getLeft(), getTop() + 452, 36);
			hirePanel.draw(g);
		}
		// 右上方按钮组
		buttonList.place(getRight() - 16, getTop() + 96, 40);
		buttonList.draw(g);
		// 右侧区
		if (!specialMode) {
			if (skillPanel != null) {
				// The skill panel is drawn under statePanel's bottom edge, right-aligned 24 pixels
				// in from this sprite's right edge.
				skillPanel.place(getRight() - 24, statePanel.getBottom(), 40);
				skillPanel.draw(g);
			}
		} else {
			battlePanel.place(getRight(), getTop() + 120, 24);
			battlePanel.draw(g);
		}

		// Building runs after the frame is drawn, so a newly built panel first appears on the next
		// frame.
		checkReady();
	}

	@Override
	public void release(int x, int y) {
		// Release is forwarded to every child. Each child decides, from its own pressed state,
		// whether the gesture completes a click.
		partyPanel.release(x, y);
		buttonList.release(x, y);
		if (hirePanel != null) {
			hirePanel.release(x, y);
		}
		if (!specialMode) {
			skillPanel.release(x, y);
		} else {
			battlePanel.release(x, y);
		}
	}

	@Override
	public void onReleased(int x, int y) {
		// Only the right-hand panel chosen by specialMode is notified, then the party panel.
		if (!specialMode) {
			skillPanel.onReleased(x, y);
		} else {
			battlePanel.onReleased(x, y);
		}

		partyPanel.onReleased(x, y);
	}

	/**
	 * Reports modal only after the detail panel has been built for the current selection.
	 */
	@Override
	public boolean isModal() {
		return built;
	}

	/**
	 * Per-selection data: the profile plus six counters that only the player's detail reply
	 * provides.
	 */
	private class HireStats {
		// 同时兼职数量
		public int jobCount;
		public int maxCount;
		// 护卫
		public int fameNeed;
		// 护卫
		public int fameLevel;
		// 天命
		public int curDestiny;
		// 天命
		public int maxDestiny;
		// 角色基础信息
		public BaseConfig profile;

		/**
		 * profile starts as an empty BaseConfig so DetailLoader can store the id in it before any
		 * reply arrives.
		 */
		public HireStats() {
			profile = new BaseConfig();
		}
	}

	/**
	 * Bottom strip shown for a companion, holding a dismiss button and a fight/standby toggle. A
	 * button is selected on press and claimed on release only if it is still selected and the
	 * release is inside it.
	 */
	private class HirePanel extends Sprite {
		private ImageLayer background;
		private HeroCard hero;
		private HireButton hireButton;
		private ButtonBase fireButton;

		public HirePanel(HeroCard card) {
			// Default placement; draw() repositions the background at the panel's position on each
			// frame.
			this(card, 0, 0, 20);
		}

		public HirePanel(HeroCard hero, int x, int y, int anchor) {
			background = new ImageLayer(loadImage("strip4.png", 5));
			this.hero = hero;
			hireButton = new HireButton();
			fireButton = new FireButton();
			setRect(x, y, background.getWidth(), background.getHeight(), anchor);
		}

		@Override
		public void press(int x, int y) {
			if (fireButton.isInside(x, y)) {
				fireButton.setSelected(true);
			} else if (hireButton.isInside(x, y)) {
				hireButton.setSelected(true);
			}
		}

		@Override
		public void draw(Graphics g) {
			background.place(getPosX(), getPosY(), 3);
			background.draw(g);
			// 解雇
			fireButton.place(background.getRight() - 48, background.getPosY(), 10);
			fireButton.draw(g);
			// 出战/待命
			hireButton.place(fireButton.getLeft() - 8, fireButton.getPosY(), 10);
			hireButton.draw(g);
		}

		@Override
		public void release(int x, int y) {
			// At most one button is claimed per release, with the dismiss button checked first.
			// Both are then deselected whatever happened.
			if (fireButton.onNormalClick() && fireButton.isInside(x, y)) {
				fireButton.onClaim();
			} else if (hireButton.onNormalClick() && hireButton.isInside(x, y)) {
				hireButton.onClaim();
			}
			fireButton.setSelected(false);
			hireButton.setSelected(false);
		}

		// 切换伙伴时 重置按钮状态
		public void resetButtons() {
			hireButton.resetState();
		}

		/**
		 * Toggle button for the card this panel was created with. It pairs a label image, chosen
		 * by whether the member's race field is 1, with an x/y count from the server.
		 */
		private class HireButton extends ButtonBase {
			private ImageLayer frame;
			private Image frameLight;
			private CountLabel countLabel;

			public HireButton() {
				frame = new ImageLayer(loadImage("frame_button2.png", 5));
				frameLight = loadImage("frame_button2_light.png", 5);
				countLabel = new CountLabel();
				countLabel.setActive(hero.getMember().getRace() == 1);
				// Uses the inherited position and alignment; the hit width is 8 pixels narrower
				// than the frame image.
				setRect(posX, posY, frame.getWidth() - 8, frame.getHeight(), alignment);
			}

			/**
			 * The handler is registered before the command is sent, so the reply has a listener.
			 * Its key 129 is the command byte -127 read as unsigned.
			 */
			private void resetState() {
				try {
					GameMain.screenFont.registerHandler(new ToggleReplyHandler());
					GameMain.screenFont.sendCommand((byte) -127);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void draw(Graphics g) {
				// The light frame is drawn beneath the normal frame while the button is held.
				if (onNormalClick()) {
					g.drawImageAligned(frameLight, getPosX(), getPosY(), 3);
				}
				frame.place(getPosX(), getPosY(), 3);
				frame.draw(g);
				countLabel.place(getPosX(), getPosY(), 3);
				countLabel.draw(g);
			}

			@Override
			public void onClaim() {
				SoundEffects.playSound((byte) 4, 1);
				if (hero.getUnit() != null && hero.getUnit() instanceof ExtendedConfig
						&& ((ExtendedConfig) hero.getUnit()).getFlags() == 16600) {
					Fonts.broadcastMessage("新手教官之魂必须出战", 2);
				} else {
					try {
						Fonts.showWaitScreen();
						GameMain.screenFont.registerHandler(new HireReplyHandler());
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						ExtendedDataOutput dos = new ExtendedDataOutput(baos);
						dos.writeInt(hero.getMember().getLevel());
						byte[] data = baos.toByteArray();
						baos.close();
						dos.close();
						GameMain.screenFont.sendCommandWithData((byte) -103, data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			/** 响应点击：出战或待命 */
			private class HireReplyHandler implements MessageHandler {
				@Override
				public String prepare() {
					return String.valueOf(153);
				}

				@Override
				public void handle(ByteArrayInputStream data) {
					Fonts.hideWaitScreen();
					try {
						ExtendedDataInput dis = new ExtendedDataInput(data);

						switch (dis.readByte()) {
						case 0:// 成功
							if (hero.getMember().getRace() == 0) {
								hero.getMember().setRace((byte) 1);
								saveUnit();
							} else {
								hero.getMember().setRace((byte) 0);
								releaseUnit();
							}
							countLabel.setActive(hero.getMember().getRace() == 1);
							hero.updateIcons();
							resetState();
							break;
						default:
							Fonts.broadcastMessage("佣兵出战人数已达上限", 2);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs after the try block, so the handler is removed even when parsing
					// throws.
					GameMain.screenFont.unregisterHandler(prepare());
				}

				/**
				 * Copies name, equalizer value, HP and MP current and maximum, and line count into
				 * the player's record keyed by the member id. This mirrors the fields showDetail
				 * puts in the status bar.
				 */
				private void saveUnit() {
					BattleScene.player.addUnit(hero.getMember().getLevel(),
							hero.getUnit().getName(), hero.getUnit().getEqualizer());
					BattleScene.player.setUnitValue(hero.getMember().getLevel(), hero.getUnit().getCodecLevel());
					BattleScene.player.setUnitMax(hero.getMember().getLevel(), hero.getUnit().getPortNumber());
					BattleScene.player.setUnitMoves(hero.getMember().getLevel(), hero.getUnit().getPollInterval());
					BattleScene.player.setUnitMaxMoves(hero.getMember().getLevel(), hero.getUnit().getRetryInterval());
					BattleScene.player.setUnitMode(hero.getMember().getLevel(), hero.getUnit().getLineCount());
				}

				private void releaseUnit() {
					BattleScene.player.removeUnit(hero.getMember().getLevel());
				}
			}

			/** 出战人数（x/y） */
			private class CountLabel extends Sprite {
				public int level;
				public int count;
				private Image image;
				private SymbolDigits digits;

				public CountLabel() {
					setRect(posX, posY, 112, 36, alignment);
					digits = new SymbolDigits("0/0");
				}

				@Override
				public void draw(Graphics g) {
					if (image != null) {
						g.drawImageAligned(image, getLeft(), getPosY(), 6);
						digits.place(getRight(), getPosY(), 10);
						digits.draw(g);
					}
				}

				public void setActive(boolean active) {
					image = active ? loadImage("word_mer_stay.png", 7)
							: loadImage("word_mer_battle.png", 7);
				}

				/**
				 * Rebuilds the digit sprite from both numbers, e.g. 3 and 5 give "3/5".
				 */
				public void setCounts(int battle, int max) {
					level = battle;
					count = max;
					digits = new SymbolDigits(battle + "/" + max);
				}
			}

			/** 查询出战情况 */
			private class ToggleReplyHandler implements MessageHandler {
				@Override
				public String prepare() {
					return String.valueOf(129);
				}

				@Override
				public void handle(ByteArrayInputStream data) {
					try {
						ExtendedDataInput dis = new ExtendedDataInput(data);
						// The reply carries two signed bytes: the units now fighting, then the
						// limit.
						byte count = dis.readByte();
						byte max = dis.readByte();

						countLabel.setCounts(count, max);

						dis.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					GameMain.screenFont.unregisterHandler(prepare());
				}
			}
		}

		/**
		 * Opens a confirmation dialog. The dismiss request itself is only sent from that dialog's
		 * confirm action.
		 */
		private class FireButton extends ButtonBase {
			private ImageLayer frame;
			private Image frameLight;
			private Image wordImage;

			public FireButton() {
				frame = new ImageLayer(loadImage("frame_button1.png", 5));
				frameLight = loadImage("frame_button1_light.png", 5);
				wordImage = loadImage("word_mer_fire.png", 7);
				setRect(posX, posY, frame.getWidth() - 8, frame.getHeight(), alignment);
			}

			@Override
			public void draw(Graphics g) {
				if (onNormalClick()) {
					g.drawImageAligned(frameLight, getPosX(), getPosY(), 3);
				}
				frame.place(getPosX(), getPosY(), 3);
				frame.draw(g);
				g.drawImageAligned(wordImage, getPosX(), getPosY(), 3);
			}

			@Override
			public void onClaim() {
				SoundEffects.playSound((byte) 4, 1);
				GameMain.pushScreen(new FireConfirmDialog());
			}

			private class FireConfirmDialog extends Component {
				private FireConfirmBox box;

				public FireConfirmDialog() {
					// The name comes from the party panel's current selection, while the request
					// uses the HirePanel's card. onSelect recreates HirePanel on each selection,
					// so the two refer to the same card.
					HeroCard unit = partyPanel.getSelected();
					String title = ClassPalette.getNameById(unit.getUnit().getFormat());
					String name = "『" + title + "』" + unit.getUnit().getName();
					// The box is centred by halving the screen size, e.g. 800×480 gives 400,240.
					box = new FireConfirmBox(name, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
				}

				@Override
				public void press(int x, int y) {
					if (box.isInside(x, y)) {
						box.press(x, y);
					}
				}

				@Override
				public void draw(Graphics g) {
					box.draw(g);
				}

				@Override
				public void release(int x, int y) {
					box.release(x, y);
				}

				private class FireConfirmBox extends NameplateSprite {
					public FireConfirmBox(String name, int x, int y, int anchor) {
						super("解雇\u00a4fff000" + name + "\u00a4ffffff，确定这样做吗？", x, y, anchor);
					}

					@Override
					public void onCancel() {
						SoundEffects.playSound((byte) 3, 1);
						GameMain.pushScreen((Component) null);
					}

					/**
					 * Closes the dialog, shows the wait screen, then sends the hero's id as one
					 * int with command -102. The reply key is 154, i.e. -102 & 0xff.
					 */
					@Override
					public void onConfirm() {
						SoundEffects.playSound((byte) 4, 1);
						GameMain.pushScreen((Component) null);
						Fonts.showWaitScreen();
						try {
							GameMain.screenFont.registerHandler(new FireReplyHandler());
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							ExtendedDataOutput dos = new ExtendedDataOutput(baos);
							dos.writeInt(hero.getMember().getLevel());
							byte[] data = baos.toByteArray();
							baos.close();
							dos.close();
							GameMain.screenFont.sendCommandWithData((byte) -102, data);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				/**
				 * Status 0 carries the dismissed id. That id is removed from the player's record,
				 * the card is dropped from the party list, and the first card is selected. Other
				 * statuses are ignored without a message.
				 */
				private class FireReplyHandler implements MessageHandler {
					@Override
					public String prepare() {
						return String.valueOf(154);
					}

					@Override
					public void handle(ByteArrayInputStream data) {
						try {
							ExtendedDataInput dis = new ExtendedDataInput(data);
							switch (dis.readByte()) {
							case 0:// 成功解雇
								int id = dis.readInt();
								BattleScene.player.removeUnit(id);
								partyPanel.getCards().remove(hero);
								partyPanel.selectFirst();
								Fonts.broadcastMessage("解雇成功", 0);
								break;
							default:
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						GameMain.screenFont.unregisterHandler(prepare());
						// The wait screen is hidden after the handler is unregistered, on success
						// and failure alike.
						Fonts.hideWaitScreen();
					}
				}
			}
		}
	}

	/** 角色基础信息 */
	private class DetailLoader {
		public boolean loaded;
		private HeroCard unit;
		private HireStats stats;

		public DetailLoader(HeroCard unit) {
			this.unit = unit;
			stats = new HireStats();
			stats.profile.setQuality(unit.getMember().getLevel());

			try {
				if (unit.getMember().getLevel() == BattleScene.player.userId) {
					GameMain.screenFont.registerHandler(new DetailHandler());
					GameMain.screenFont.sendCommand((byte) 40);
				} else {
					GameMain.screenFont.registerHandler(new DetailCallback());
					PlayerDataPacket.onIndexChanged(unit.getMember().getLevel());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Replaces the placeholder profile with the received config, so later code can cast it to
		 * ExtendedConfig. The config is also attached to the card.
		 */
		private class DetailCallback extends PlayerDataPacket {

			@Override
			public void onConfigLoaded(ExtendedConfig profile) {
				stats.profile = profile;
				unit.setUnit(profile);
				// 显示
				showDetail(DetailLoader.this);
				loaded = true;
				
				GameMain.screenFont.unregisterHandler(prepare());
			}
			
		}
		
		/** 处理主角 */
		private class DetailHandler implements MessageHandler {
			@Override
			public String prepare() {
				return String.valueOf(40);
			}

			@Override
			public void handle(ByteArrayInputStream data) {
				ExtendedDataInput dis = new ExtendedDataInput(data);
				try {
					BaseConfig profile = stats.profile;
					// 角色信息
					profile.setName(dis.readUTF());// 角色姓名
					profile.setVideoMode(dis.readByte());
					// & 0xff reads the byte as unsigned, so a raw -56 becomes 200. The six
					// counters below are kept signed.
					profile.setLineCount(dis.readByte() & 0xff);// 角色等级
					profile.setMaxConnections(dis.readInt());// 经验
					profile.setMinBufferMs(dis.readInt());// 升级经验
					profile.setFormat(dis.readByte());
					profile.setPageSize(dis.readByte() & 0xff);
					profile.setSampleRate(dis.readInt());
					profile.setChannelCount(dis.readInt());
					profile.setCodecLevel(dis.readInt());
					profile.setPortNumber(dis.readInt());
					profile.setPollInterval(dis.readInt());
					profile.setRetryInterval(dis.readInt());
					profile.setGainLevel(dis.readShort());
					profile.setSliceCount(dis.readShort());
					profile.setSliceWidth(dis.readShort());
					profile.setSliceHeight(dis.readShort());
					profile.setTileCount(dis.readShort());
					profile.setTileOffset(dis.readShort());
					profile.setTileSpacing(dis.readShort());
					profile.setBrightness(dis.readShort());
					profile.setContrast(dis.readInt()); // 力量
					profile.setSaturation(dis.readInt()); // 体质
					profile.setSharpness(dis.readInt()); // 精神
					profile.setGamma(dis.readInt()); // 睿智
					profile.setHue(dis.readInt()); // 敏捷
					profile.setVolume(dis.readInt()); // 幸运
					profile.setTempo(dis.readInt()); // 土
					profile.setDelay(dis.readInt()); // 水
					profile.setBufferSize(dis.readInt()); // 火
					profile.setCacheSize(dis.readInt()); // 风
					profile.setLanguage(dis.readUTF());// 忠诚
					stats.jobCount = dis.readByte();// 同时兼职数量
					stats.maxCount = dis.readByte();
					stats.fameNeed = dis.readByte();// 护卫
					stats.fameLevel = dis.readByte();// 护卫
					stats.curDestiny = dis.readByte();// 天命
					stats.maxDestiny = dis.readByte();// 天命
					// These nine values are sent as ints but stored as shorts, keeping only the
					// low 16 bits; 70000 would become 4464.
					profile.setTileMargin((short) dis.readInt());
					profile.setBass((short) dis.readInt());
					profile.setTreble((short) dis.readInt());
					profile.setBalance((short) dis.readInt());
					profile.setFade((short) dis.readInt());
					profile.setReverb((short) dis.readInt());
					profile.setEcho((short) dis.readInt());
					profile.setChorus((short) dis.readInt());
					profile.setPitch((short) dis.readInt());
					dis.close();
					// 显示
					showDetail(DetailLoader.this);
					unit.setUnit(profile);
					stats.profile = profile;
					loaded = true;
					
					int level = profile.getPortNumber() + profile.getRetryInterval() + profile.getGainLevel() +
							profile.getSliceCount() + profile.getSliceHeight() + profile.getTileSpacing() +
							profile.getTileOffset() + profile.getTileCount() + profile.getVolume() / 5;
					
				} catch (Exception e) {
					e.printStackTrace();
				}

				GameMain.screenFont.unregisterHandler(prepare());
			}
		}
	}

	/**
	 * Sends the player's character name with command 77. The reply fills the title, carry limit,
	 * job limit and promotion data used by showInfo().
	 */
	private class InfoLoader {
		public boolean visible;
		public String title;
		public String rank;
		public int rankGain;
		public int limit;
		public int maxCount;

		public InfoLoader() {
			try {
				GameMain.screenFont.registerHandler(new InfoHandler());
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ExtendedDataOutput dos = new ExtendedDataOutput(baos);
				dos.writeUTF(BattleScene.player.getCharacterName());
				byte[] data = baos.toByteArray();
				dos.close();
				baos.close();
				GameMain.screenFont.sendCommandWithData((byte) 77, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private class InfoHandler implements MessageHandler {
			@Override
			public String prepare() {
				return String.valueOf(77);
			}

			@Override
			public void handle(ByteArrayInputStream data) {
				try {
					ExtendedDataInput dis = new ExtendedDataInput(data);
					// For status 0 the layout is: fame int, skipped byte, title, carry limit, job
					// limit, skipped int, then a flag byte. A flag of 1 adds a next-rank block:
					// skipped byte, next title, two skipped bytes, next fame int.
					switch (dis.readByte()) {
					case 0:
						int fame = dis.readInt();
						dis.readByte();
						String title = dis.readUTF();// 称呼
						byte limit = dis.readByte();// 携带伙伴上限
						byte maxCount = dis.readByte();// 最大兼职
						dis.readInt();
						InfoLoader.this.title = title;
						InfoLoader.this.limit = limit;
						InfoLoader.this.maxCount = maxCount;
						if (dis.readByte() == 1) {
							dis.readByte();
							title = dis.readUTF();
							dis.readByte();
							dis.readByte();
							int nextFame = dis.readInt();
							// The fame still needed is the difference, e.g. next 1200 and current
							// 800 give 400.
							rankGain = nextFame - fame;
						}
						// rank holds the next title when the next-rank block is present, and the
						// current title otherwise.
						rank = title;
						break;
					case 1:// 爵位信息异常
						Fonts.broadcastMessage("爵位信息异常", 1);
						break;
					default:
					}
					dis.close();
					// showInfo() runs and visible is set for every status read, including 1 and
					// unknown ones, so checkReady() is not blocked by those statuses. Only an
					// exception leaves visible false.
					showInfo(InfoLoader.this);
					visible = true;
				} catch (Exception e) {
					e.printStackTrace();
				}

				GameMain.screenFont.unregisterHandler(prepare());
			}
		}
	}

	/**
	 * Sends command 69. The reply is a count byte followed by that many fixed-layout
	 * DisplayOptions records, which become the recruit part of the skill pick list.
	 */
	private class RecruitListLoader {
		public boolean loaded;
		public Vector skills;

		public RecruitListLoader() {
			skills = new Vector();
			try {
				GameMain.screenFont.registerHandler(new RecruitListHandler());
				GameMain.screenFont.sendCommand((byte) 69);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/** 获得招募列表 */
		private class RecruitListHandler implements MessageHandler {
			@Override
			public String prepare() {
				return String.valueOf(69);
			}

			@Override
			public void handle(ByteArrayInputStream data) {
				// 招募处信息
				try {
					ExtendedDataInput dis = new ExtendedDataInput(data);
					// The count is a signed byte, so a value of 128 or more reads as negative, and
					// the loop adds nothing.
					byte count = dis.readByte();

					for (int i = 0; i < count; i++) {
						DisplayOptions temp = new DisplayOptions();
						temp.setColumnCount(dis.readByte());
						temp.setRowCount(dis.readByte());
						temp.setLabel(dis.readUTF());
						temp.setSpacing(dis.readInt());
						temp.setPadding(dis.readInt());
						temp.setMinWidth(dis.readShort());
						temp.setMaxWidth(dis.readShort());
						temp.setMinHeight(dis.readShort());
						temp.setMaxHeight(dis.readShort());

						skills.addElement(temp);
					}

					dis.close();
					loaded = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				GameMain.screenFont.unregisterHandler(prepare());
			}
		}
	}

	/**
	 * Sends command 73. The reply is split into battle and reserve unit lists, which showTroops()
	 * turns into cards.
	 */
	private class TroopListLoader {
		public boolean loaded;
		public Vector battleUnits;
		public Vector reserveUnits;

		public TroopListLoader() {
			battleUnits = new Vector();
			reserveUnits = new Vector();

			try {
				GameMain.screenFont.registerHandler(new TroopListHandler());
				GameMain.screenFont.sendCommand((byte) 73);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/** 获得兵种信息 */
		private class TroopListHandler implements MessageHandler {
			/**
			 * Binary insertion sort by height into a new Vector. A unit of equal height goes after
			 * existing ones, so input order is kept among ties. Inserting height 3 into [2,5]
			 * narrows to index 1 with less set, giving [2,3,5]; inserting 5 lands after the
			 * existing 5.
			 */
			private Vector sortByHeight(Vector units) {
				Vector result = new Vector();
				if (!units.isEmpty()) {
					result.addElement(units.firstElement());
				}
				for (int i = 1; i < units.size(); ++i) {
					Channel unit = (Channel) units.elementAt(i);
					int index = 0;
					int start = 0;
					int end = result.size() - 1;
					boolean less = false;
					while (start <= end) {
						index = (start + end) >> 1;
						Channel temp = (Channel) result.elementAt(index);
						// 身高比较
						if (unit.getHeight() < temp.getHeight()) {
							end = index - 1;
							less = true;
						} else {
							start = index + 1;
							less = false;
						}
					}
					if (less) {
						result.insertElementAt(units.elementAt(i), index);
					} else {
						result.insertElementAt(units.elementAt(i), index + 1);
					}
				}
				return result;
			}

			@Override
			public String prepare() {
				return String.valueOf(73);
			}

			/**
			 * The reply has four sections. First, bag ids: these are only entered in the map.
			 * Second, battle units with extra fields. Third, reserve units, forced to type 1.
			 * Fourth, status entries that adjust units found by id. Both lists are sorted before
			 * the status section, so units appended there come last, unsorted.
			 */
			@Override
			public void handle(ByteArrayInputStream data) {
				try {
					Hashtable map = new Hashtable();
					ExtendedDataInput dis = new ExtendedDataInput(data);
					byte bag = dis.readByte();
					for (int i = 0; i < bag; ++i) {
						short id = dis.readShort();
						Channel unit = EffectTable.create(id);
						unit.setEnabled(true);
						map.put(String.valueOf(id), unit);
					}
					// 上阵
					byte battleCount = dis.readByte();
					for (int i = 0; i < battleCount; ++i) {
						short id = dis.readShort();
						Channel unit = EffectTable.create(id);
						unit.setType(dis.readByte());
						unit.setSize(dis.readInt());
						unit.setCount(dis.readInt());
						unit.setDepth(dis.readShort());
						battleUnits.addElement(unit);
						map.put(String.valueOf(id), unit);
					}
					battleUnits = sortByHeight(battleUnits);
					// 替补区
					short reserveCount = dis.readShort();
					for (int i = 0; i < reserveCount; ++i) {
						short id = dis.readShort();
						Channel unit = EffectTable.create(id);
						unit.setType((byte) 1);
						reserveUnits.addElement(unit);
						map.put(String.valueOf(id), unit);
					}
					reserveUnits = sortByHeight(reserveUnits);

					byte unitCount = dis.readByte();
					for (int i = 0; i < unitCount; ++i) {
						short id = dis.readShort();
						byte status = dis.readByte();
						dis.readShort();
						short depth = dis.readShort();
						// A status entry for an id not seen in the earlier sections gets a freshly
						// created unit.
						Channel unit = (Channel) map.get(String.valueOf(id));
						if (unit == null) {
							unit = EffectTable.create(id);
							map.put(String.valueOf(id), unit);
						}

						// The status is added to the existing type, so a reserve unit of type 1
						// with status 2 ends up as 3.
						unit.setType((byte) (status + unit.getType()));
						unit.setDepth(depth);
						// Ids 1 to 99 go to the battle list and every other id to the reserve
						// list. indexOf prevents a unit from being listed twice.
						if (id > 0 && id < 100) {
							if (battleUnits.indexOf(unit) == -1) {
								battleUnits.addElement(unit);
							}
						} else {
							if (reserveUnits.indexOf(unit) == -1) {
								reserveUnits.addElement(unit);
							}
						}
					}

					dis.close();
					loaded = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs outside the try block, so the panel is filled with whatever was parsed even
				// if reading failed.
				showTroops(TroopListLoader.this);
				GameMain.screenFont.unregisterHandler(prepare());
			}
		}
	}

	/**
	 * Reacts to card selection. Every selection resets the build and starts a fresh detail load.
	 * The player's own card also starts the troop, info and recruit loaders and drops the hire
	 * panel. A companion card drops the notice strip and gets a new HirePanel, which immediately
	 * requests fight counts.
	 */
	private class ScreenListener implements SelectionListener {
		private boolean first;

		@Override
		public void onSelect(HeroCard unit) {
			// The first callback makes no sound; every later selection plays the click.
			if (!first) {
				first = true;
			} else {
				SoundEffects.playSound((byte) 4, 1);
			}
			// The index is stored back on runePanel, so a recreated PartyPanel can reselect the
			// same card.
			runePanel.tabIndex = partyPanel.indexOfCard(unit);
			// 切换到锁定（载入）界面
			runePanel.showLockScreen();
			// 重置界面
			reset();
			// 获得角色属性
			detailLoader = new DetailLoader(unit);
			if (unit.getMember().getLevel() == BattleScene.player.userId) {
				// 获得兵种清单
				troopLoader = new TroopListLoader();
				// 获得公告栏信息
				infoLoader = new InfoLoader();
				// 获得招募数据
				recruitLoader = new RecruitListLoader();
				// 去除招募/解雇面板
				if (hirePanel != null) {
					hirePanel = null;
				}
			} else {
				// 显示伙伴
				if (titleStrip != null) {
					titleStrip = null;
				}
				hirePanel = new HirePanel(unit);
				// 出战情况
				int count = 0;
				for (int i = 0; i < partyPanel.getCards().size(); i++) {
					HeroCard each = (HeroCard) partyPanel.getCards().elementAt(i);
					if (each.getMember().getRace() == 1) {
						count++;
					}
				}
				hirePanel.resetButtons();
			}
		}
	}

	/**
	 * Toggles which right-hand panel is shown and input-routed. The label names the view the next
	 * press switches to.
	 */
	private class SpecialSkillTab extends TextButton {
		public SpecialSkillTab() {
			setText("特殊技");
		}

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			specialMode = !specialMode;
			setText(specialMode ? "职业" : "特殊技");
		}
	}

	private class BattleTab extends TextButton {
		public BattleTab() {
			setText("战术");
		}

		@Override
		public void onClaim() {
			// Opens the tactics window with tacticMode, which is still 0 if no panel has been
			// built yet.
			SoundEffects.playSound((byte) 4, 1);
			GameMain.pushScreen(new TacticWindow(tacticMode));
		}
	}

	private class CharInfoTab extends TextButton {
		public CharInfoTab() {
			setText("角色信息");
		}

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);

			// Closes runePanel before pushing the character panel. Its callback then opens a new
			// RunePanel.
			GameMain.removeScreen(runePanel);

			HeroCard card = partyPanel.getSelected();
			// The character panel is keyed by the quality id of the selected card's unit, which
			// the DetailLoader paths attach to the card with setUnit.
			CharacterPanel charPanel = new CharacterPanel(card.getUnit().getQuality());
			charPanel.setListener(new Callback() {
				@Override
				public void onAction() {
					GameMain.pushScreen(new RunePanel());
				}
			});
			GameMain.pushScreen(charPanel);
		}
	}
}
