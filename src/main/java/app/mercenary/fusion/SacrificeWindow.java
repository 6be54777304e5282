/*
 * Lets the player pick a mercenary as the sacrifice and an equipment item as the target. Once both
 * slots are filled, it asks the server for the needed value, and after confirmation it sends the
 * sacrifice request. Two loaders, started on construction and again on reset, register message
 * handlers on GameMain.screenFont and send requests; their replies fill the mercenary list on the
 * left and the equipment list on the right. Picking a list entry fills the matching slot in the
 * centre panel. A confirmed sacrifice shows a progress screen whose finish callback sends the
 * request; on success the window resets, which reloads both lists, and then pushes a result
 * screen. Each draw call also polls both loaders.
 */
package app.mercenary.fusion;

import app.arena.ItemListPacket;
import app.arena.PlayerDataPacket;
import app.ui.listener3.Callback;
import app.ui.listener3.Clickable;
import app.digits.NumberLabelC;
import app.engine.Component;
import app.engine.GameCanvas;
import app.battle6.Fonts;
import app.game2.TimedBar;
import app.game4.GameMain;
import app.map.BattleScene;
import app.model.BaseConfig;
import app.model.ExtendedConfig;
import app.data2.ClassPalette;
import app.data2.ColorUtil;
import app.quest.BaseQuestScreen;
import app.sprite.ImageLayer;
import app.sprite.ListSprite;
import app.sprite.Sprite;
import app.audio.SoundEffects;
import app.ui.ButtonList;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.ItemSelectPanel;
import app.ui.listener.Refreshable;
import app.ui.listener.ViewListener;
import app.ui.frame.NinePatch;
import app.ui.menu2.CharacterSlot;
import app.ui.menu2.ItemCard;
import app.ui.widget.button.ButtonBase;
import app.ui.widget.button.themed.TextButton;
import app.ui2.DraggableWindow;
import app.ui2.ItemInfoPanel;
import game.effect.ScienceEffect;
import game.state.GameState;
import game.state.SkillTable;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import game.ui.panel.ItemInfoScreen;
import ui.panel.HeroSlot;
import ui.panel.IconBadge;
import ui.panel.MoneyLabel;
import ui.panel.StatPanel;
import ui.panel.UnitSlot;
import game.ui.panel2.ProgressScreen;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import protocol.command.IntCommand1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

//献祭窗口
public class SacrificeWindow extends Sprite implements ViewListener{
	/**
	 * Refreshed on reset; its getCount() is sent as the first int of the sacrifice request and is
	 * also passed to ReforgePanel.
	 */
	private Refreshable host;//父面板的引用
	private Image background;//画图
	/**
	 * Set only by updateFinished once both loaders report loaded, cleared only by reset, and
	 * returned by isModal.
	 */
	private boolean finished;//装备获取是否完成
	
	private ButtonList buttons;//帮助按钮
	private SacrificeSlotPanel slotPanel;//装备佣兵槽显示
	private EquipmentListPanel equipmentPanel;//装备列表面板显示
	private MercenaryListPanel mercenaryPanel;//佣兵列表面板显示
	
	/**
	 * Both loaders are replaced in reset; constructing one sends a fresh request, so a new
	 * instance means a new load.
	 */
	private EquipmentListLoader equipmentLoader;//装备数据加载
	private MercenaryDataLoader mercenaryLoader;//佣兵数据加载
	
	//创建
	public SacrificeWindow(Refreshable host,int position,int alignment,int width,int height,int alignment2) {
		// Draw positions every child relative to this rectangle each frame, so it must be set
		// before the first draw.
		setRect(position, alignment, width, height, alignment2);
		this.host = host;
		
		background = loadImage("screen_title_immolate_larger.png", 5);
		equipmentPanel =  new EquipmentListPanel();
		// Uses the same 296 by 328 size that EquipmentListPanel and SacrificeSlotPanel set for
		// themselves.
		mercenaryPanel =  new MercenaryListPanel(296, 328);
		slotPanel = new SacrificeSlotPanel();
		buttons = new ButtonList();
		buttons.add(new HelpButton());
		// Building the loaders here registers their handlers and sends their requests at once, so
		// loading starts as soon as the window exists.
		equipmentLoader = new EquipmentListLoader();
		mercenaryLoader = new MercenaryDataLoader();
	}

	//求佣兵装备是否都取得，并完成显示
	private void updateFinished() {
		// The flag only ever turns true here; nothing but reset sets it back to false.
		if (mercenaryLoader != null && mercenaryLoader.loaded) {
			if (equipmentLoader != null && equipmentLoader.isLoaded()) {
				finished = true;
			}
		}
	}

	//向服务器查询献祭所需数值
	private void sendSacrifice(int equipmentId) {
		try {
			// The handler is registered before the command is sent, so it is already waiting when
			// the reply is dispatched.
			GameMain.screenFont.registerHandler(new ProbabilityUpdateHandler());//所需数值更新

			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			ExtendedDataOutput writer = new ExtendedDataOutput(byteStream);
			// The payload is five bytes: the leading 0x03 byte, then the 4-byte equipment key.
			writer.writeByte(0x03);//献祭类型
			writer.writeInt(equipmentId);//物品键值

			byte[] data = byteStream.toByteArray();
			byteStream.close();
			writer.close();
			
			// The final sacrifice request uses this same command byte, but its payload starts with
			// 0 instead.
			GameMain.screenFont.sendCommandWithData((byte) -4, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void press(int x, int y) {
		// Only the first child whose area contains the point gets the press, in this order: help
		// buttons, equipment list, mercenary list, slot panel.
		if (buttons.isInside(x, y)) {
			buttons.press(x, y);
		} else if (equipmentPanel.isInside(x, y)) {
			equipmentPanel.press(x, y);
		} else if (mercenaryPanel.isInside(x, y)) {
			mercenaryPanel.press(x, y);
		} else if (slotPanel.isInside(x, y)) {
			slotPanel.press(x, y);
		}
	}

	@Override
	public void draw(Graphics g) {
		g.drawImageAligned(background, getLeft() + 128, getTop() + 54, 3);//献祭
		equipmentPanel.place(getRight() - 16, getTop() + 112, 24);//装备列表
		equipmentPanel.draw(g);
		mercenaryPanel.place(getLeft() + 16, getTop() + 112, 20);//佣兵列表
		mercenaryPanel.draw(g);
		slotPanel.place(getPosX(), getTop() + 112, 17);//装备/佣兵槽
		slotPanel.draw(g);
		buttons.place(getRight() - 16, getTop() + 96, 40);//帮助
		buttons.draw(g);
		updateFinished();
	}

	@Override
	public void release(int x, int y) {
		// Every child gets the release whatever the position; each one checks its own pressed
		// state and bounds.
		buttons.release(x, y);
		equipmentPanel.release(x, y);
		mercenaryPanel.release(x, y);
		slotPanel.release(x, y);
	}

	@Override
	public void onReleased(int x, int y) {
		// Only the two lists take onReleased; the slot panel's version is empty and the buttons
		// are not called.
		equipmentPanel.onReleased(x, y);
		mercenaryPanel.onReleased(x, y);
	}

	@Override
	public boolean isModal() {
		return finished;
	}
	
	@Override
	public void onDetach() {
	}
	
	//计数重置
	public void reset() {
		// Clearing the flag lets updateFinished set it again once the new loaders complete. The
		// lists are cleared before the new loaders refill them because setItems appends.
		finished = false;
		host.refresh();
		equipmentPanel.clearItems();
		mercenaryPanel.resetItems();
		slotPanel.clear();
		//重新取得数据
		equipmentLoader = new EquipmentListLoader();
		mercenaryLoader = new MercenaryDataLoader();
	}
	
	//所需数值返回处理
	private class ProbabilityUpdateHandler implements MessageHandler {
		@Override
		public String prepare() {
			return String.valueOf(252);
		}

		@Override
		public void handle(ByteArrayInputStream byteStream) {
			// Unregistering first means a second reply under this key is not handled by this
			// instance.
			GameMain.screenFont.unregisterHandler(prepare());
			Fonts.hideWaitScreen();
			try {
				ExtendedDataInput dis = new ExtendedDataInput(byteStream);
				// The reply is one skipped byte, then a status byte; status 0 is followed by an
				// int shown in the need bar. Status 1 only logs, and other statuses are ignored.
				dis.readByte();
				switch (dis.readByte()) {
					case 0:
						slotPanel.setNeedValue(dis.readInt());
						break;
					case 1:
						System.out.println("献祭时，物品键值错误");
						break;
					default:
						break;
				}
				dis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	//献祭结果返回处理
	private class SacrificeResultHandler implements MessageHandler {
		/**
		 * The key of the sacrificed mercenary; on success it is used to remove that unit from the
		 * player.
		 */
		private BaseConfig mercenary;//祭品佣兵

		public SacrificeResultHandler(BaseConfig mercenary) {
			this.mercenary = mercenary;
		}

		@Override
		public String prepare() {
			return String.valueOf(252);
		}

		@Override
		public void handle(ByteArrayInputStream byteStream) {
			GameMain.screenFont.unregisterHandler(prepare());
			Fonts.hideWaitScreen();
			try {
				ExtendedDataInput dis = new ExtendedDataInput(byteStream);
				dis.readByte();
				switch (dis.readByte()) {
					case 0:
						{
							// getQuality is the same value the request sent as the mercenary key.
							BattleScene.player.removeUnit(mercenary.getQuality());
							// Reset only touches the UI and the loaders, so the rest of the stream
							// can still be read afterwards.
							SacrificeWindow.this.reset();
							GameState.sync();
							SoundEffects.playSound((byte)10, 1);
							// Two records follow in fixed order, each an int key, a UTF name, an
							// int icon id and a star byte. The first is read as CharacterStats and
							// the second as BaseStats, and then a final int result. The reads must
							// keep this order.
							CharacterStats firstStats = new CharacterStats();
							firstStats.setMp(dis.readInt());
							firstStats.setName(dis.readUTF());
							firstStats.setIconId(dis.readInt());
							firstStats.setStar(dis.readByte());
							firstStats.loadFont();
							BaseStats secondStats = new BaseStats();
							secondStats.setMp(dis.readInt());
							secondStats.setName(dis.readUTF());
							secondStats.setIconId(dis.readInt());
							secondStats.setStar(dis.readByte());
							secondStats.loadFont();
							int resultValue = dis.readInt();
							Vector items = new Vector();
							items.addElement(firstStats);
							items.addElement(secondStats);
							// ReforgePanel receives the host count, the two records in the order
							// they were read, and the result value.
							GameMain.pushScreen(new ReforgePanel(host.getCount(), items, resultValue));
							break;
						}
					// Statuses 1 to 11 each broadcast a fixed message; any other non-zero status
					// broadcasts the generic failure text.
					case 1:
						Fonts.broadcastMessage("NPC不存在", 2);
						break;
					case 2:
						Fonts.broadcastMessage("你离的太远了", 2);
						break;
					case 3:
						Fonts.broadcastMessage("没有献祭功能", 2);
						break;
					case 4:
						Fonts.broadcastMessage("道具键值错误", 2);
						break;
					case 5:
						Fonts.broadcastMessage("道具类型不是装备", 2);
						break;
					case 6:
						Fonts.broadcastMessage("佣兵键值错误", 2);
						break;
					case 7:
						Fonts.broadcastMessage("您的背包满了，快去扩充背包吧！", 2);
						break;
					case 8:
						Fonts.broadcastMessage("祭品佣兵等级不能小于装备等级", 2);
						break;
					case 9:
						Fonts.broadcastMessage("您的金币不足", 2);
						break;
					case 10:
						Fonts.broadcastMessage("您的等级不足", 2);
						break;
					case 11:
						Fonts.broadcastMessage("该佣兵无法献祭", 2);
						break;
					default:
						Fonts.broadcastMessage("献祭失败", 2);
						break;
				}
				dis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	//献祭请求发送
	private class SacrificeRequestTask implements Callback {
		/**
		 * Both fields are captured at confirmation time, so later changes to the slots do not
		 * affect this request.
		 */
		private BaseConfig mercenary;//佣兵数据
		private BaseStats equipment;//装备数据

		public SacrificeRequestTask(BaseConfig mercenary, BaseStats equipment) {
			this.mercenary = mercenary;
			this.equipment = equipment;
		}

		@Override
		public void onAction() {
			// The wait screen shown here is hidden by SacrificeResultHandler when the reply
			// arrives.
			Fonts.showWaitScreen();
			try {
				// The result handler is registered before the send so the reply has a receiver.
				GameMain.screenFont.registerHandler(new SacrificeResultHandler(mercenary));
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				ExtendedDataOutput writer = new ExtendedDataOutput(byteStream);
				// The payload is 13 bytes: a 0 byte, then the host count, the equipment key
				// (getMp) and the mercenary key (getQuality), as ints in that order.
				writer.write(0);
				writer.writeInt(host.getCount());
				writer.writeInt(equipment.getMp());
				writer.writeInt(mercenary.getQuality());
				byte[] data = byteStream.toByteArray();
				byteStream.close();
				writer.close();
				GameMain.screenFont.sendCommandWithData((byte) -4, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	//侠士属性框
	private class RoleStateWindow extends Component {
		/**
		 * Holds the title, the stats panel and the close button; onRemoved disposes it once the
		 * screen is removed.
		 */
		private ItemPanel content;//侠士属性框

		public RoleStateWindow(BaseConfig role) {
			//画图
			content = new ItemPanel(480);
			content.addItem(new ImageLayer(SacrificeWindow.this.loadImage("word_role_state.png", 7)));//侠士标题
			content.setRightPanel(new StatPanel(role, content.getWidth(), 345));//角色信息
			content.addItem(new CloseButton());//关闭按钮
		}
		
		//关闭当前窗口
		private void close() {
			GameMain.removeScreen(this);
		}

		@Override
		public void onRemoved() {
			content.dispose();
		}
		
		@Override
		public void draw(Graphics g) {
			// Anchored at the screen's centre point on every frame, so it follows any change in
			// screen size.
			content.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			content.draw(g);
		}
		
		@Override
		public void press(int x, int y) {
			// Presses outside the panel are dropped, but release and onReleased are always
			// forwarded.
			if (content.isInside(x, y)) {
				content.press(x, y);
			}
		}
		
		@Override
		public void release(int x, int y) {
			content.release(x, y);
		}

		@Override
		public void onReleased(int x, int y) {
			content.onReleased(x, y);
		}
		
		//关闭按钮
		private class CloseButton extends FrameButton {
			@Override
			public Image loadIcon() {
				return loadImage("word_close.png", 7);
			}

			@Override
			public void onClaim() {
				SoundEffects.playSound((byte)3, 1);
				close();
			}
		}
	}
	
	//确认献祭
	private class SacrificeConfirmDialog extends BaseQuestScreen {
		private BaseConfig mercenary;//佣兵数据
		private BaseStats equipment;//装备数据

		public SacrificeConfirmDialog(BaseConfig mercenary, BaseStats equipment) {
			this.mercenary = mercenary;
			this.equipment = equipment;
			// Positioned once at construction at the screen's centre point.
			place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		}

		//取得提示内容
		@Override
		protected String getTitle() {
			StringBuffer buffer = new StringBuffer();
			buffer.append("是否将");
			buffer.append("\u00A4" + ClassPalette.getColorHexById(mercenary.getFormat()));//佣兵品质
			buffer.append(mercenary.getName());
			buffer.append("\u00A4ffffff");
			buffer.append("作为祭品，献祭给");
			buffer.append("\u00A4" + ColorUtil.getColorHex(equipment.getSex(), equipment.getStar()));
			buffer.append(equipment.getText());
			buffer.append("\u00A4ffffff");
			buffer.append("？");
			return buffer.toString();
		}

		//献祭动作发送
		@Override
		protected void getRight() {
			// The dialog closes first. The request is sent only when the progress screen finishes
			// and calls SacrificeRequestTask.
			GameMain.removeScreen(this);//关闭当前窗口
			//弹出献祭数据传送等待面板
			ProgressScreen panel = new ProgressScreen("献祭仪式进行中...", GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			panel.setOnFinish(new SacrificeRequestTask(mercenary, equipment));
			GameMain.pushScreen(panel);
		}

		//当前窗口取消
		@Override
		protected void onDetach() {
			// Cancelling only removes the dialog; the slots keep their choices.
			GameMain.removeScreen(this);
		}
	}
	
	//按钮(献祭)
	private class SacrificeButton extends ButtonBase {
		private ImageLayer enabledButton;//正常按钮
		private ImageLayer disabledButton;//按下按钮
		private ImageLayer label;//标签

		public SacrificeButton() {
			enabledButton = new ImageLayer(loadImage("black_button_on.png", 5));//按钮
			disabledButton = new ImageLayer(loadImage("black_button_off.png", 5));//按下
			label = new ImageLayer(loadImage("word_immolate.png", 7));//献祭标签
			// Takes its size from the enabled image, so the hit area matches that image.
			setRect(posX, posY, enabledButton.getWidth(), enabledButton.getHeight(), alignment);
		}

		@Override
		public void draw(Graphics g) {
			// While pressed, the image is offset by one pixel; in both states the label sits 8 and
			// 3 pixels from the image's position, so it moves with the image.
			if (onNormalClick()) {//按下状态
				disabledButton.draw(g);
				//设置按钮位置
				disabledButton.place(getPosX() + 1, getPosY() + 1, 3);
				//设置标签位置
				label.place(disabledButton.getPosX() + 8, disabledButton.getPosY() + 3, 3);
			} else {
				enabledButton.place(getPosX(), getPosY(), 3);
				enabledButton.draw(g);
				//设置标签位置
				label.place(enabledButton.getPosX() + 8, enabledButton.getPosY() + 3, 3);
			}
			//画出标签
			label.draw(g);
		}

		@Override
		public void onClaim() {
			// The mercenary is checked before the equipment, so with both slots empty only the
			// mercenary message appears.
			SoundEffects.playSound((byte)4, 1);
			//佣兵
			app.model.BaseConfig mercenary = slotPanel.mercenarySlot.getData();
			//装备
			game.stats.BaseStats equipment = slotPanel.equipmentSlot.getData();
			if (mercenary == null) {
				Fonts.broadcastMessage("请先选择用于祭品的佣兵", 2);//提示
			} else if (equipment == null) {
				Fonts.broadcastMessage("请先选择需强化的装备", 2);//提示
			} else {
				GameMain.pushScreen(new SacrificeConfirmDialog(mercenary, equipment));
			}
		}

		@Override
		public boolean isInside(int x, int y) {
			// Uses the enabled image's bounds for hit tests in both states.
			return enabledButton.isInside(x, y);
		}

		@Override
		protected void onDetach() {
			enabledButton.dispose();
			disabledButton.dispose();
			label.dispose();
		}
	}
	
	//槽面板(佣兵,装备,等...)
	private class SacrificeSlotPanel extends Sprite {
		private ScienceEffect slotFrame;//装备/佣兵槽外框
		private UnitSlot equipmentSlot;//装备槽
		private HeroSlot mercenarySlot;//佣兵槽
		private NeedBar needBar;//所需键值条
		private SuccessRateBar successBar;//成功率条
		private SacrificeButton sacrificeButton;//献祭按钮

		public SacrificeSlotPanel() {
			// Same size as the two list panels.
			setRect(posX, posY, 296, 328, alignment);
			
			//画外框
			Image frame = new NinePatch(loadImage("r.png", 5), 89, 112).getImage();
			slotFrame = new ScienceEffect();
			equipmentSlot = new UnitSlot(frame);//装备
			mercenarySlot = new HeroSlot(frame);//佣兵
			needBar = new NeedBar();
			successBar = new SuccessRateBar();
			sacrificeButton = new SacrificeButton();
		}

		//所需键值设置
		public void setNeedValue(int need) {
			needBar.setValue(need);
		}

		@Override
		public void press(int x, int y) {
			// A press only marks an element. The action happens in release, and only if the
			// release lands on the same marked element.
			if (sacrificeButton.isInside(x, y)) {//按钮
				sacrificeButton.setSelected(true);
			} else {
				if (mercenarySlot.isInside(x, y)) {//佣兵槽
					mercenarySlot.setHighlighted(true);
				} else if (equipmentSlot.isInside(x, y)) {//装备槽
					equipmentSlot.setHighlighted(true);
				}
			}
		}

		//佣兵槽内容设置
		public void setMercenary(BaseConfig mercenary) {
			mercenarySlot.setData(mercenary);
		}
		
		//装备槽内容设置
		public void setEquipment(BaseStats equipment) {
			equipmentSlot.setData(equipment);
		}
		
		@Override
		public void draw(Graphics g) {
			//设置发光背板位置
			slotFrame.place(getPosX(), getTop() + 64, 3);
			slotFrame.draw(g);
			//设置装备槽位置
			equipmentSlot.place(getRight() - 32, getTop(), 24);
			equipmentSlot.draw(g);
			//设置佣兵槽位置
			mercenarySlot.place(getLeft() + 32, getTop(), 20);
			mercenarySlot.draw(g);
			//设置所需键值条
			needBar.place(getPosX(), mercenarySlot.getBottom() + 24, 17);
			needBar.draw(g);
			successBar.place(getPosX(), needBar.getBottom() + 8, 17);
			successBar.draw(g);
			//设置献祭按钮
			sacrificeButton.place(getPosX(), getBottom() - 16, 33);
			sacrificeButton.draw(g);
		}

		@Override
		public void release(int x, int y) {
			// The button fires only if it was marked on press and the release is still inside it.
			if (sacrificeButton.onNormalClick() && sacrificeButton.isInside(x, y)) {//按钮
				sacrificeButton.onClaim();
			} else {
				if (mercenarySlot.isHighlighted() && mercenarySlot.isInside(x, y)) {//佣兵槽
					SoundEffects.playSound((byte)4, 1);
					if (mercenarySlot.getData() != null) {
						//佣兵属性显示
						GameMain.pushScreen(new RoleStateWindow(mercenarySlot.getData()));
					}
				} else if (equipmentSlot.isHighlighted() && equipmentSlot.isInside(x, y)) {//装备槽
					SoundEffects.playSound((byte)4, 1);
					if (equipmentSlot.getData() != null) {
						//装备属性显示
						GameMain.pushScreen(new ItemInfoScreen(new IntCommand1(equipmentSlot.getData().getMp())));
					}
				}
			}
			// All three marks are cleared after every release, so a press that drifts away cannot
			// fire on a later release.
			sacrificeButton.setSelected(false);
			mercenarySlot.setHighlighted(false);
			equipmentSlot.setHighlighted(false);
		}

		@Override
		public void onReleased(int x, int y) {}
		
		//装备与佣兵是否都确定
		public boolean isReady() {
			// Both list click handlers use this check to decide whether to query the needed value.
			return equipmentSlot.getData() != null
					&& mercenarySlot.getData() != null;
		}
		
		//重置
		public void clear() {
			equipmentSlot.clear();
			mercenarySlot.clear();
			// The need bar returns to 0 and the success rate to 100 for a fresh selection.
			needBar.setValue(0);
			successBar.setRate(100);
		}
		
		//成功率条
		private class SuccessRateBar extends Sprite {
			private IconBadge bar = new IconBadge(loadImage("line7.png", 5), 56);
			private NumberLabelC rateText;//成功率
			public SuccessRateBar() {
				rateText = new NumberLabelC();
				// The initial text carries a percent sign; setRate replaces it with the number
				// exactly as given.
				rateText.setText(100 + "%");
				bar.setBadge(new ImageLayer(loadImage("word_title_success_probability.png", 7)));
				bar.setSubBadge(rateText);
				setRect(posX, posY, bar.getWidth(), bar.getHeight(), alignment);
			}

			public void setRate(int rate) {
				rateText.setText(rate + "");
			}

			@Override
			public void draw(Graphics g) {
				bar.place(getPosX(), getPosY(), 3);
				bar.draw(g);
			}
		}

		//所需键值条
		private class NeedBar extends Sprite {
			private IconBadge bar = new IconBadge(loadImage("line7.png", 5), 56);
			private MoneyLabel progress = new MoneyLabel(0);//所需键值

			public NeedBar() {
				bar.setBadge(new ImageLayer(loadImage("word_title_immolate_need.png", 7)));
				bar.setSubBadge(progress);
				setRect(posX, posY, bar.getWidth(), bar.getHeight(), alignment);
			}

			public void setValue(int value) {
				progress.setValue(value);
			}

			@Override
			public void draw(Graphics g) {
				bar.place(getPosX(), getPosY(), 3);
				bar.draw(g);
			}
		}
	}

	//佣兵列表面板显示
	private class MercenaryListPanel extends Sprite {
		/**
		 * The entry under the last press; release acts only when it lands on this same entry.
		 */
		private ItemInfoPanel selected;//选中的项
		private ListSprite list;//佣兵装备列表
		private ImageLayer divider;//分割线
		private ImageLayer title;//佣兵列表标题
		private TimedBar scrollBar;//滚动条
		private Image highlight;//选中的遮蔽
		
		public MercenaryListPanel(int width, int height) {
			setRect(posX, posY, width, height, alignment);
			// The list is 28 pixels shorter than the panel, which leaves room for the title and
			// divider at the bottom; the scroll bar is 24 pixels shorter than the list.
			list = new ListSprite(getWidth(), getHeight() - 28);//佣兵列表
			divider = new ImageLayer(loadImage("line7.png", 5));//分割线
			title = new ImageLayer(loadImage("word_mercenary_list.png", 7));//佣兵列表标题
			scrollBar =  new TimedBar(list.getHeight() - 24);
			// One highlight image is shared by every ItemInfoPanel that setItems creates.
			highlight = new NinePatch(loadImage("r.png", 5), list.getWidth() - 4, 72).getImage();//选中的遮蔽
		}
		
		//当点击列表项时
		private void onItemClicked(ItemInfoPanel panel) {
			SoundEffects.playSound((byte)4, 1);
			//设置到佣兵槽
			if (panel.getItem() != null) {
				slotPanel.setMercenary(panel.getItem());
				if (slotPanel.isReady()) {
					// The query fires on whichever pick fills the second slot, and again on each
					// later change. For example, pick equipment first and the mercenary click
					// sends the query.
					sendSacrifice(slotPanel.equipmentSlot.getData().getMp());
				}
			}
		}
		
		@Override
		public void press(int x, int y) {
			if (list.isInside(x, y)) {
				list.press(x, y);
				// The result of setCount is treated as the entry under the point, or null when
				// there is none.
				ItemInfoPanel item = (ItemInfoPanel)list.setCount(x, y);
				if (item != null) {
					selected = item;
					selected.setPressed(true);
				}
			}
		}
		
		public void setItems(Vector items) {
			// Appends to whatever the list already holds; resetItems runs before each reload.
			for (int i = 0; i < items.size(); i++) {
				ExtendedConfig config = (ExtendedConfig)items.elementAt(i);
				ItemInfoPanel item = new ItemInfoPanel(highlight);
				item.setItem(config);
				list.draw(item);
			}
		}
		
		@Override
		public void draw(Graphics g) {
			list.place(getPosX(), getTop(), 17);
			list.draw(g);
			//设置标题位置
			title.place(getLeft() + 24, getBottom(), 36);
			title.draw(g);
			//设置分割线位置
			divider.place(getPosX(), title.getTop() - 4, 33);
			divider.draw(g);
			
			// The scroll bar is drawn only when getScrollOffset returns false.
			if (!list.getScrollOffset()) {
				scrollBar.place(list.getRight() + 16, list.getPosY(), 3);
				scrollBar.adjust(list.getTop(), list.getHeadItem().getTop(), list.getOffset(), list.getHeight(), list.getContentHeight());
				scrollBar.draw(g);
			}
		}
		
		@Override
		public void release(int x, int y) {
			list.release(x, y);
			ItemInfoPanel panel = (ItemInfoPanel)list.setCount(x, y);
			// A release over a different entry than the pressed one selects nothing.
			if (panel != null && panel == selected) {
				panel.setPressed(false);
				onItemClicked(panel);
			}
		}
		
		@Override
		public void onReleased(int x, int y) {
			list.onReleased(x, y);
			// The scroll bar's timer starts whenever the list reports it is scrolling.
			if (list.isScrolling()) {
				scrollBar.start();
			}

			// When setHGap(y) returns true, the pressed look of the last pressed entry is cleared.
			if (list.setHGap(y)) {
				if (selected != null) {
					selected.setPressed(false);
				}
			}
		}
		
		//列表刷新
		public void resetItems() {
			list.invalidateAll();
		}
	}
	
	//装备列表面板显示
	private class EquipmentListPanel extends Sprite {
		private EquipmentListView list;//装备列表
		private ImageLayer divider;//分割线
		private ImageLayer title;//装备列表标题
		
		public EquipmentListPanel() {
			setRect(posX, posY, 296, 328, alignment);
			// Given 28 pixels less height than the panel so the title and divider fit below the
			// list.
			list = new EquipmentListView(getPosX(), getTop(), getWidth(), getHeight() - 28,  17);//装备列表
			divider = new ImageLayer(loadImage("line7.png", 5));//分割线
			title = new ImageLayer(loadImage("word_equipment_list.png", 7));//装备标题
		}
		
		@Override
		public void press(int x, int y) {
			if (list.isInside(x, y)) {
				list.press(x, y);
			}
		}
		
		public void setItems(Vector items) {
			for (int i = 0; i < items.size(); i++) {
				// Each entry must be a CharacterStats; it is wrapped in an ItemCard with its badge
				// shown, inside a CharacterSlot.
				CharacterStats config = (CharacterStats)items.elementAt(i);
				CharacterSlot slot = new CharacterSlot();
				ItemCard card = new ItemCard(config);
				card.setBadgeVisible(true);
				slot.setCard(card);
				list.draw((Sprite)slot);
			}
		}
		
		@Override
		public void draw(Graphics g) {
			list.place(getPosX(), getTop(), 17);
			list.draw(g);
			//设置标题位置
			title.place(getRight() - 24, getBottom(), 40);
			title.draw(g);
			//设置分割线位置
			divider.place(getPosX(), title.getTop() - 4, 33);
			divider.draw(g);
		}
		
		@Override
		public void release(int x, int y) {
			list.release(x, y);
		}

		@Override
		public void onReleased(int x, int y) {
			list.onReleased(x, y);
		}
		
		//列表刷新
		public void clearItems() {
			list.clear();
		}
		
		/*装备列表*/
		private class EquipmentListView extends ItemSelectPanel {
			public EquipmentListView(int posX, int posY, int width, int height, int alignment) {
				super(posX, posY, width, height, alignment);
				super.setHGap(8);
				super.setVGap(12);
			}

			@Override
			protected void rebuildFrame(Clickable clickable) {
				// Called with the clicked entry. It fills the equipment slot and, if the mercenary
				// slot is already filled, queries the needed value with this item's key.
				SoundEffects.playSound((byte)4, 1);
				//设置到装备槽
				if (clickable.getSelectedItem() != null) {
					slotPanel.setEquipment(clickable.getSelectedItem());
					if (slotPanel.isReady()) {
						sendSacrifice(clickable.getSelectedItem().getMp());
					}
				}
			}
		}
	}
	
	//佣兵数据加载
	private class MercenaryDataLoader {
		/**
		 * Set either when the list reply reports no mercenaries, or when the last detail record
		 * arrives.
		 */
		public boolean loaded;
		private Vector mercenaries;
		/**
		 * Set from the count byte in the list reply and decremented per detail record; completion
		 * happens when it reaches zero or below.
		 */
		private int pendingCount;
		private SkillTable buffer;

		public MercenaryDataLoader() {
			mercenaries = new Vector();
			buffer = new SkillTable();
	
			// The detail receiver is registered before the list request is sent, outside the try,
			// so it is in place even if sending fails.
			GameMain.screenFont.registerHandler(new MercenaryDataReceiver());
			try {
				GameMain.screenFont.registerHandler(new MercenaryListHandler());
				// The command value is computed from the same 0x97 that
				// MercenaryListHandler.prepare returns as its key.
				GameMain.screenFont.sendCommand((byte)(0xFF & 0x97));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		private void requestData(int id) {
			PlayerDataPacket.onIndexChanged(id);
		}

		private class MercenaryListHandler implements MessageHandler {
			@Override
			public String prepare() {
				return String.valueOf(0x97);
			}

			@Override
			public void handle(ByteArrayInputStream byteStream) {
				try {
					ExtendedDataInput dis = new ExtendedDataInput(byteStream);
					//佣兵列表处理
					Vector tempMercs = new Vector();
					//跳过标记字节
					dis.readByte();
					//总的侠士数量
					pendingCount = dis.readByte();
					//逐个读取佣兵数据
					for (int index = 0; index < pendingCount; index++) {
						// Each record is a flag byte, an int key, a UTF name, a byte, a UTF class
						// name mapped to a palette id, a count byte followed by that many ints,
						// and then four shorts. The reads must keep this order.
						ExtendedConfig config = new ExtendedConfig();
						config.setVisible(dis.readByte() == 1);
						config.setQuality(dis.readInt());
						config.setName(dis.readUTF());
						config.setLineCount((int)dis.readByte());
						config.setFormat(ClassPalette.getIdByName(dis.readUTF()));
						int sKey[] = new int[dis.readByte()];
						for (int j = 0; j < sKey.length; j++) {
							sKey[j] = dis.readInt();
						}
						config.setEqualizer(sKey);
						config.setCodecLevel(dis.readShort());
						config.setPortNumber(dis.readShort());
						config.setPollInterval(dis.readShort());
						config.setRetryInterval(dis.readShort());
						tempMercs.addElement(config);
					}
					dis.close();

					// The list records are used only for their keys; one detail request goes out
					// per key. With a count of 3, three requests are sent and the receiver
					// completes on the third reply.
					if (pendingCount > 0) {
						//佣兵数量确认
						for (int index = 0; index < tempMercs.size(); index++) {
							ExtendedConfig config = (ExtendedConfig)tempMercs.elementAt(index);
							requestData(config.getQuality());
						}
					} else {
						loaded = true;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Placed after the try, so the handler is also removed when reading throws.
				GameMain.screenFont.unregisterHandler(prepare());
			}
		}

		private class MercenaryDataReceiver extends PlayerDataPacket {
			@Override
			public void onConfigLoaded(ExtendedConfig config) {
				// Details are appended in arrival order; the panel gets the whole list once, when
				// the pending count runs out.
				mercenaries.addElement(config);
				pendingCount--;
				if (pendingCount <= 0) {
					mercenaryPanel.setItems(mercenaries);
					loaded = true;//佣兵列表创建完成
					GameMain.screenFont.unregisterHandler(prepare());
				}
			}
		}
	}
	
	//装备数据处理
	private class EquipmentListLoader {
		/**
		 * Built before the constructor body runs, so it is ready when registered.
		 */
		private ListMergeTask task = new ListMergeTask();//装备数据获取接口实现

		public EquipmentListLoader() {
			GameMain.screenFont.registerHandler(task);
			try {
				GameMain.screenFont.sendCommand((byte)41);//请求装备数据
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public boolean isLoaded() {
			// Loaded status comes entirely from the task's onClaim.
			return task.onClaim();
		}
		
		//装备数据获取接口实现
		private class ListMergeTask extends ItemListPacket {
			@Override
			protected void getRight() {
				// Concatenates index 0's entries followed by index 1's. For example, 2 and 3
				// entries give 5, with the index 0 entries first.
				Vector result = new Vector();
				Vector equipments = onIndexChanged(0);
				Vector holds = onIndexChanged(1);
				for (int i = 0; i < equipments.size(); i++) {
					result.addElement(equipments.elementAt(i));
				}
				for (int j = 0; j < holds.size(); j++) {
					result.addElement(holds.elementAt(j));
				}
				equipmentPanel.setItems(result);
			}
		}
	}
	
	//帮助按钮
	private class HelpButton extends TextButton {
		public HelpButton() {
			setText("说明");
		}

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte)4, 1);
			// Opens a 400 by 240 draggable window holding the rule text, whose segments are joined
			// by the $ character.
			GameMain.pushScreen(new DraggableWindow("每件装备最高可献祭3个技能至装备上。$" +
					"每个技能最高能+3技能等级。$" +
					"装备等级的献祭技能规则如下：$" +
					"01-19级：只可献祭1个技能，最高+1技能等级。$" +
					"20-29级：只可献祭2个技能，每个技能最高+1技能等级。$" +
					"31-39级：可以献祭3个技能，每个技能最高+1技能等级。$" +
					"41-49级：只可献祭1个技能至最高+2技能等级，另外2个技能最高+1技能等级。$" +
					"51-59级：只可献祭2个技能至最高+2技能等级，另外1个技能最高+1技能等级。$" +
					"61-69级：可以献祭3个技能，每个技能最高+2技能等级。$" +
					"71-79级：只可献祭1个技能至最高+3技能等级，另外2个技能最高+2技能等级。$" +
					"81-89级：只可献祭2个技能至最高+3技能等级，另外1个技能最高+2技能等级。$" +
					"90+级：可以献祭3个技能，每个技能最高+3技能等级。", 400, 240));
		}
	}
	
}
