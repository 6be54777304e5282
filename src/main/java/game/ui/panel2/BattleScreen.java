/*
 * Shows a mercenary deployment screen built from a binary stream of unit records. The constructor
 * decodes the stream into a BattleState, whose load step hands itself to the BattlePanel so the
 * panel can build its troop-count header and a scrolling grid of unit cards. The screen draws that
 * panel centred on the canvas. Touch input passes down from the screen to the panel, then to the
 * map, grid and cards, and is ignored while an overlay is set. The give-up and expand buttons both
 * lead back through returnToMenu to remove this screen.
 */
package game.ui.panel2;

import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.data2.ClassPalette;
import app.model.Channel;
import app.model.DisplayOptions;
import app.model.ExtendedConfig;
import app.ui.listener3.Callback;
import app.loading.LoadingAnimation;
import app.ui3.ListItem;
import game.state.SkillTable;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.skill.SpecialSkillPanel;
import app.ui.widget.AnimatedFace;
import app.ui.frame.ProgressBar;
import io.data.ExtendedDataInput;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.game4.GameMain;
import app.sprite.ImageLayer;
import app.sprite.ListSprite;
import app.sprite.Sprite;
import app.game2.TimedBar;

/**
 * Component owning the panel, the decoded state and the skill table that unit decoding writes
 * into.
 */
public class BattleScreen extends Component {
	/**
	 * While non-null, press, release and onReleased are swallowed and draw paints it over the
	 * panel.
	 */
	private LoadingAnimation overlay; // 載入中字樣
	private BattlePanel panel = new BattlePanel(); // 戰鬥畫面
	private BattleState state; // 戰鬥狀態
	/**
	 * Must exist before BattleState is built, because readUnit looks skills up in it during
	 * decoding.
	 */
	private SkillTable unitRegistry; // 部隊註冊簿
	
	/**
	 * Order matters: the registry is created first, and panel is already set by its field
	 * initializer when load calls showState.
	 */
	public BattleScreen(ByteArrayInputStream stream) {
		unitRegistry = new SkillTable();
		state = new BattleState(stream);
	}
	
	private void showState(BattleState state) {
		this.panel.bindState(state);
	}
	
	/**
	 * Drops the overlay only once load has finished without an exception, so a failed load leaves
	 * loaded false and input stays blocked.
	 */
	private void clearOverlayIfDone() {
		if (overlay != null && state != null && state.loaded) {
			overlay = null;
		}
	}
	
	// 返回上一画面
	private void returnToMenu() {
		GameMain.removeScreen(this);
	}
	
	// 释放这个组件时被调
	@Override
	public void onRemoved() {
		if (panel != null) panel.dispose();
	}
	
	@Override
	public void press(int x, int y) {
		if (overlay != null) return;
		if (panel.isInside(x, y)) panel.press(x, y);
	}

	// 绘制这个组件时被调
	@Override
	public void draw(Graphics g) {
		// Centres the panel with anchor 3; for a 480 by 320 canvas this places it at (240, 160).
		panel.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		panel.draw(g);
		
		if (overlay != null) { // 绘制载入动画
			overlay.draw(g);
		}
		
		// Runs after drawing, so the overlay is painted for at least one frame before it is
		// cleared.
		clearOverlayIfDone(); // 清除遮罩图层
	}
	
	@Override
	public void release(int x, int y) {
		if (overlay == null) panel.release(x, y);
	}
	
	@Override
	public void onReleased(int x, int y) {
		if (overlay == null) panel.onReleased(x, y);
	}
	
	/** 戰鬥狀態 **/
	private class BattleState {
		/**
		 * Holds UnitSlot entries in stream order, which is also the order DeployMap adds cards.
		 */
		private Vector units = new Vector(); // 我方部隊
		public int maxTroops; // 可用人數
		public int troopCount; // 遣軍人數
		public boolean loaded;
		
		public BattleState(ByteArrayInputStream stream) {
			load(stream);
		}
		
		// 載入戰鬥狀態
		public void load(ByteArrayInputStream reader) {
			try {
				UnitSlot unitSlot;
				
				ExtendedDataInput inputStream = new ExtendedDataInput(reader);
				// The header is two bytes: the allowed count, then the number of unit records that
				// follow.
				maxTroops = inputStream.readByte(); // 武將可用數
				troopCount = inputStream.readByte(); // 武將人數
				
				// 部隊陣型
				for (int i = 0; i < troopCount; ++i) {
					// Every slot starts undeployed.
					unitSlot = new UnitSlot(readUnit(inputStream), false);
					units.addElement(unitSlot);
				}
				
				inputStream.close();
				
				// Binds before loaded is set, so the panel is populated by the time the overlay
				// may be cleared.
				showState(this); // 显示游戏状态
				loaded = true; // 标记为加载完毕
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		// 读取单位信息
		private ExtendedConfig readUnit(ExtendedDataInput inputStream) throws IOException {
			// 創建部隊單位
			ExtendedConfig unit = new ExtendedConfig();
			unit.setLocked(inputStream.readByte() == 1); // 锁定状态
			unit.setQuality(inputStream.readInt()); // 武将编号
			unit.setName(inputStream.readUTF()); // 武将名称
			unit.setLineCount(inputStream.readByte()); // 所致槽位
			unit.setVideoMode(inputStream.readByte()); // 品階
			unit.setLanguage(inputStream.readUTF()); // 描述
			unit.setFormat(ClassPalette.getIdByName(inputStream.readUTF())); // 职业描述
			unit.setMaxConnections(inputStream.readInt()); // 征收成本
			unit.setMinBufferMs(inputStream.readInt()); // 战斗力
			
			// 队伍编制
			int[] shapes = new int[inputStream.readByte()];
			for (int j = 0; j < shapes.length; ++j) shapes[j] = inputStream.readInt();
			unit.setEqualizer(shapes);
			
			// 属性
			unit.setContrast(inputStream.readShort()); // 攻击
			unit.setSaturation(inputStream.readShort()); // 防御
			unit.setSharpness(inputStream.readShort()); // 速度
			unit.setGamma(inputStream.readShort()); // 血量
			unit.setHue(inputStream.readShort()); // 魔法
			unit.setVolume(inputStream.readShort()); // 敏捷
			unit.setCodecLevel(inputStream.readShort()); // 幸运
			unit.setPortNumber(inputStream.readShort()); // 暴击
			unit.setPollInterval(inputStream.readShort()); // 逃避
			unit.setRetryInterval(inputStream.readShort()); // 命中
			unit.setGainLevel(inputStream.readShort()); // 最小傷害
			unit.setSliceCount(inputStream.readShort()); // 最大傷害
			unit.setSliceWidth(inputStream.readShort()); // 最小防禦
			unit.setSliceHeight(inputStream.readShort()); // 最大防禦
			unit.setTileOffset(inputStream.readShort()); // 最小回復
			unit.setTileSpacing(inputStream.readShort()); // 最大回復
			
			// 特殊技能
			for (int j = inputStream.readByte() - 1; j >= 0; --j) {
				Channel skill = unitRegistry.getSkill(inputStream.readShort());
				skill.setName(inputStream.readUTF()); // 技能名
				skill.setType(inputStream.readByte()); // 技能类型
			}
			
			// Six trailing shorts close each record, and the next unit's lock byte starts right
			// after them.
			unit.setOffsetX(inputStream.readShort());
			unit.setOffsetY(inputStream.readShort());
			unit.setWidth(inputStream.readShort());
			unit.setHeight(inputStream.readShort());
			unit.setMarginLeft(inputStream.readShort());
			unit.setMarginTop(inputStream.readShort());
			
			return unit;
		}
	}
	
	/** 戰鬥介面 **/
	private class BattlePanel extends ItemPanel {
		public BattlePanel() {
			// Fixed panel width of 480; the title image, the give-up button and the expand button
			// are added in that order.
			super(480);
			addItem(new ImageLayer(loadImage("title_fullmercenary.png", 7))); // 遣军
			addItem(new GiveUpButton()); // 撤退按钮
			addItem(new ExpandButton()); // 展开按钮
		}

		// 显示部队列表与数量
		public void bindState(BattleState state) {
			// 部隊陣式
			setRightPanel(new DeployMap(state, getWidth() - 48, 344));
			
			// 可遣軍
			StringBuffer buffer = new StringBuffer();
			buffer.append("佣兵数量：");
			// When over the limit, only the count is wrapped in colour markers, each the marker
			// character followed by six hex digits. For 5 troops with a limit of 3 it builds the
			// prefix, the red marker, "5", the white marker, then "/3"; for 2 and 3 it is the
			// prefix and "2/3".
			if (state.troopCount > state.maxTroops) {
				buffer.append('\u00a4'); // 颜色
				buffer.append("ff0000");
				buffer.append(state.troopCount);
				buffer.append('\u00a4'); // 颜色
				buffer.append("ffffff");
				buffer.append("/");
				buffer.append(state.maxTroops);
			} else {
				buffer.append(state.troopCount + "/" + state.maxTroops);
			}
			
			TextLabel troops = new TextLabel(Fonts.fontSize20, buffer.toString());
			troops.setBaseColor(0xffffff);
			
			setTopPanel(troops);
		}
		
		/* 投降按鈕 */
		private class GiveUpButton extends FrameButton {
			@Override
			public Image loadIcon() {
				return loadImage("word_giveup.png", 7);
			}

			@Override
			public void onClaim() {
				// Catches anything thrown by the sound or the removal, so a failure there only
				// prints a trace.
				try {
     			    SoundEffects.playSound((byte) 3, 1); // 播放音效
     			    returnToMenu();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		private class ExpandButton extends FrameButton {
			@Override
			public Image loadIcon() {
				return loadImage("word_expand.png", 7);
			}

			@Override
			public void onClaim() {
				SoundEffects.playSound((byte) 4, 1); // 播放音效
				// Opens ShopDialog(3) on top; its listener removes this battle screen when the
				// dialog reports an action.
				ShopDialog runnable = new ShopDialog(3);
				runnable.setListener(new ExpandListener());
				GameMain.pushScreen(runnable);
			}
			
			/** 返回上一画面 **/
			private class ExpandListener implements Callback {
				@Override
				public void onAction() {
					returnToMenu();
				}
			}
		}
		
		/** 遣兵地圖（部隊陣式） **/
		private class DeployMap extends Sprite {
			private DeployGrid grid;
			
			/**
			 * Adds one card for each slot in the order of the state's vector.
			 */
			public DeployMap(BattleState state, int width, int height) {
				grid = new DeployGrid(width, height);
				for (int i = 0; i < state.units.size(); i++) {
					grid.addUnit((UnitSlot) state.units.elementAt(i));
				}
				
				setRect(posX, posY, width, height, alignment);
			}
			
			@Override
			public void press(int x, int y) {
				if (grid.isInside(x, y)) grid.press(x, y);
			}

			@Override
			public void draw(Graphics g) {
				// Anchors the grid by the map's x position and bottom edge with anchor 33.
				grid.place(getPosX(), getBottom(), 33);
				grid.draw(g);
			}
			
			@Override
			public void release(int x, int y) {
				grid.release(x, y);
			}
			
			@Override
			public void onReleased(int x, int y) {
				grid.onReleased(x, y);
			}

			/** 我方部隊 **/
			private class DeployGrid extends ListSprite {
				private Image frame; // 框架
				private UnitCell selectedCell; // 選中的部隊單位
				private TimedBar scroller;
				
				public DeployGrid(int width, int height) {
					super(width, height);
					// One frame image, stretched to the grid width, is shared as the background of
					// every card.
					frame = new ProgressBar(loadImage("rect5.png", 5), getWidth()).getImage(); // 遣兵框框
					// Scroll bar is 24 shorter than the grid.
					scroller = new TimedBar(getHeight() - 24);
				}
				
				//部隊卡片
				private class UnitCell extends ListItem {
					private ExtendedConfig unit; // 部隊單位
					private ImageLayer icon; // 部队头像
					private AnimatedFace nameLabel; // 部隊名稱
					private TextLabel costText;
					private TextLabel subText; // 子文字
					private SpecialSkillPanel healthBar; // 技能条
					
					public UnitCell(Image image, UnitSlot slot) {
						unit = slot.getUnit(); // 部隊單位
						
						icon = new ImageLayer(image);
						nameLabel = new AnimatedFace(unit.getQuality()); // 獲取介面編號
						
						costText = new TextLabel(Fonts.fontSize20, unit.getLanguage());
						costText.setBaseColor(0xffffff);
						
						subText = new TextLabel(Fonts.fontSize20, ClassPalette.getNameById(unit.getFormat()));
						subText.setBaseColor(0xffffff);
						
						healthBar = new SpecialSkillPanel(288, 56);
						DisplayOptions skill = new DisplayOptions();
						skill.setColumnCount(slot.unit.getFormat()); // 職業標籤
						skill.setRowCount(slot.unit.getPageSize());
						skill.setSpacing(slot.unit.getMaxConnections());
						skill.setPadding(slot.unit.getChannelCount());
						healthBar.setSkill(skill);
						
						setRect(posX, posY, image.getWidth(), image.getHeight() + 8, alignment);
					}
					
					@Override
					public void draw(Graphics g) {
						// Shifts the icon down and right by one pixel when getNormalImage is true;
						// every other element is laid out relative to the icon, so all of them
						// shift too.
						if (getNormalImage()) {
							icon.place(getPosX() + 1, getPosY() + 1, 3);
						} else {
							icon.place(getPosX(), getPosY(), 3);
						}
						icon.draw(g);
						
						nameLabel.place(icon.getLeft() + 48, icon.getPosY() + 2, 3);
						nameLabel.draw(g);
						
						costText.place(nameLabel.getRight() + 16, nameLabel.getPosY() - 4, 36);
						costText.draw(g);
						
						subText.place(nameLabel.getRight() + 16, nameLabel.getPosY() + 4, 20);
						subText.draw(g);
						
						healthBar.place(icon.getRight() - 16, icon.getPosY(), 10);
						healthBar.draw(g);
					}
					
					public ExtendedConfig getUnit() {
						return unit;
					}
				}
				
				@Override
				public void press(int x, int y) {
					super.press(x, y);
					
					// Picks the card under the touch only while isScrolling reports true, and
					// marks it pressed so release can confirm it.
					if (isScrolling()) {
						// 取得部隊單位
						selectedCell = (UnitCell) setCount(x, y);
						if (selectedCell != null) selectedCell.setPressed(true);
					}
				}
				
				// 添加部隊卡片
				public void addUnit(UnitSlot slot) {
					// Cards are appended through the base class's draw(Object) overload, not
					// painted here.
					super.draw(new UnitCell(this.frame, slot));
				}
				
				private void drop(ExtendedConfig unit) {
					
				}
				
				@Override
				public void draw(Graphics g) {
					super.draw(g);
					
					// The scroll bar is positioned and sized from the head item's top, the offset
					// and the content height on every frame.
					if (!getScrollOffset()) {
						scroller.place(getRight(), getPosY(), 3);
						scroller.adjust(getTop(), getHeadItem().getTop(), getOffset(), getHeight(), getContentHeight());
						scroller.draw(g);
					}
					
					// 繪製邊框
					g.setRgb(0xff0000);
					g.strokeRect(getLeft(), getTop(), getWidth(), getHeight());
				}
				
				@Override
				public void release(int x, int y) {
					super.release(x, y);
					// A selection counts only if the card is still pressed and the release lands
					// inside it; then it plays sound 4 and hands the unit to drop.
					if (selectedCell != null && selectedCell.getNormalImage()
					&& selectedCell.isInside(x, y)) {
						SoundEffects.playSound((byte) 4, 1); // 播放音效
						selectedCell.setPressed(false);
						drop(selectedCell.getUnit());
						selectedCell = null;
					}
				}
				
				@Override
				public void onReleased(int x, int y) {
					super.onReleased(x, y);
					// When setHGap(y) reports true, any pending selection is cancelled without
					// calling drop.
					if (setHGap(y)) {
						if (selectedCell != null) {
							selectedCell.setPressed(false);
							selectedCell = null;
						}
					}
					
					// Starts the scroll bar's timer after a release while scrolling.
					if (isScrolling()) scroller.start();
				}
			}
		}
		
	}
	
	/** 部隊單位 **/
	private class UnitSlot {
		private ExtendedConfig unit; // 部隊單位
		/**
		 * Set only by the constructor; load always passes false.
		 */
		private boolean deployed; // 是否遣兵？

		// 部隊單位（帶部隊是否可部署）
		public UnitSlot(ExtendedConfig unit, boolean isDeployed) {
			this.unit = unit;
			deployed = isDeployed;
		}
		
		public ExtendedConfig getUnit() {
			return this.unit;
		}
	}
}
