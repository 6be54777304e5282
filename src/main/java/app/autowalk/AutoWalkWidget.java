/*
 * Toolbar toggle that starts and stops automatic roaming by sending a one-byte request to the
 * server and reacting to its reply. requestWalk sends index 0 or 1 under a short cooldown counted
 * in frames. draw drives that cooldown, a fading colour cycle and the per-second countdown of
 * GameManager.timeoutSeconds. The nested packet handler sets or clears the AutoBattleController
 * flags and swaps the icon between onIcon and offIcon. One reply opens an AutoWalkDialog telling
 * the player they are not a member, and its purchase buttons send 0 again through a callback.
 */
package app.autowalk;

import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game2.GameManager;
import app.game4.GameMain;
import app.map.BattleScene;
import app.ui.listener3.Callback;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.TextLabel;
import app.sprite.ModeSprite;
import app.ui.PanelFrame;
import app.ui.FrameButton;
import app.ui.widget.button.ButtonBase;
import game.autobattle.AutoBattleController;
import game.ui.panel2.ShopDialog;
import app.ui.team.TeamScreen;
import game.ui.toolbar.ToggleButton;
import io.data.ExtendedDataInput;
import net.prinono.MessageHandler;

import javax.graphics.Graphics;
import javax.graphics.Image;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class AutoWalkWidget extends ToggleButton   {
	int frameIndex;
	int frameTick;
	int color = 0xff000000;
	/**
	 * Alpha percentages stepped through by draw: six entries fading from 85 down to 40 and back up
	 * to 70 before wrapping.
	 */
	byte[] alphaSteps = new byte[]{85,70,55,40,55,70};
	/**
	 * 0 means a request may be sent; 1 to 14 means one was sent recently and tick is counting up.
	 */
	private byte cooldownTicks;
	/**
	 * Time of the last countdown step; 0 means the next updateCountdown call only records the
	 * time.
	 */
	private long lastSecondTime;
	private Image onIcon;
	private Image offIcon;

	public AutoWalkWidget() {
		GameMain.screenFont.registerHandler(new AutoWalkPacketHandler());
		
		onIcon = ImageLoader.acquireImage("autowalk_on.png",50);
		offIcon = ImageLoader.acquireImage("autowalk_off.png",50);

		// The cooldown is still 0 here, so this first request always goes out. If the UI flag is
		// already on, the widget shows offIcon and sends 0; otherwise, or where auto-walk is not
		// allowed, it sends 1.
		if (canAutoWalk()) {
			if(AutoBattleController.isUiEnabled()){
				this.icon = offIcon;
				requestWalk(0);
			}else{
				this.icon = onIcon;
				requestWalk(1);
			}
		} else {
			resetToIdle();
			requestWalk(1);
		}
	}

	// Sends the request at most once per cooldown window
	private void requestWalk(int index) {
		// Example: a send sets the counter to 1, tick raises it on each allowed frame and clears
		// it on reaching 15, so 14 ticks pass before the next send. Calls in between are dropped,
		// not queued.
		if (cooldownTicks == 0) {
			cooldownTicks = 1;
			try {
				// -110 as an unsigned byte is 146, the same id the reply handler returns from
				// prepare.
				GameMain.screenFont.sendCommandWithValue((byte) -110, (byte) index);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void tick() {
		if (cooldownTicks > 0) {
			cooldownTicks++;
			if (cooldownTicks >= 15) {
				cooldownTicks = 0;
			}
		}
		
		// The countdown only runs while the controller flag is on, which reply case 0 sets.
		if(AutoBattleController.isEnabled()){
			updateCountdown();
		}
	}

	private void resetToIdle() {
		AutoBattleController.setEnabled(false);
		AutoBattleController.setUiEnabled(false);
		this.icon = onIcon;
	}

	@Override
	public void press(int x, int y) {
		if (!canAutoWalk() && isInside(x, y)) { 
			setSelected(true);
		}
	}

	@Override
	public void draw(Graphics g) {
		super.draw(g);
		// When canAutoWalk stops holding while the UI flag is still on, the flags are cleared
		// locally and 1 is sent.
		if (!canAutoWalk()) {
			if(AutoBattleController.isUiEnabled()){
				resetToIdle();
				requestWalk(1);
			}
		} else {
			// The colour advances one alphaSteps entry every sixth frame. The shift binds after
			// the multiply and divide, e.g. 40 gives 40*255/100 = 102, colour 0x66000000.
			if (frameTick < 5) {
				frameTick++;
			} else {
				frameTick = 0;

				color = alphaSteps[frameIndex] * 255 / 100  << 24;
				if (frameIndex < alphaSteps.length - 1) {
					frameIndex++;
				} else {
					frameIndex = 0;
				}
			}
			// The cooldown and countdown only advance on frames where auto-walk is allowed.
			tick();
		}
	}

	@Override
	public void onClaim() {
		// checkCanStart returns true when it refused and showed a reason, so this first branch is
		// the refusal path.
		if (checkCanStart()) {
			SoundEffects.playSound((byte) 0, 1);
		} else {
			SoundEffects.playSound((byte) 4, 1);
			// With the cooldown clear: if the UI flag is off, 0 goes out only for a player at
			// level 1 or below; if it is on, 1 is sent.
			if (cooldownTicks == 0) {
				if (!AutoBattleController.isUiEnabled()){
					if(BattleScene.player != null && BattleScene.player.level <= 1){
						requestWalk(0);
					}
				} else
					requestWalk(1);
			}
		}
	}

	@Override
	public void release(int x, int y) {
		if (onNormalClick() && isInside(x, y)) {
			onClaim();
		}
		setSelected(false);
	}
	
	@Override
	protected Image createIcon() {
		return null;
	}

	public boolean canAutoWalk() {
		// Allowed on map type 0 with map ids 2 and 9 to 13, or on map types 3 and 4, and only with
		// no team or the player as its leader. checkCanStart repeats these conditions and must be
		// kept in step.
		return (BattleScene.player.lastDir == 0 && ( BattleScene.player.originX == 2 || BattleScene.player.originX == 9 
				|| BattleScene.player.originX == 10 || BattleScene.player.originX == 11
				|| BattleScene.player.originX == 12 || BattleScene.player.originX == 13) || BattleScene.player.lastDir == 3 || BattleScene.player.lastDir == 4)
				&& (BattleScene.player.roomGroup == null || (BattleScene.player.roomGroup!=null && BattleScene.player.roomGroup.getLeaderId() == BattleScene.player.userId));
	}

	public boolean checkCanStart() {
		// Returns true after broadcasting the first failing reason (in battle, wrong map, not team
		// leader) and false once every check passes.
		if (!BattleScene.player.isOutOfBattle()) {
			Fonts.broadcastMessage("战斗中不可使用该功能", 2);
		} else if (!(BattleScene.player.lastDir == 0 && ( BattleScene.player.originX == 2 
				|| BattleScene.player.originX == 9 || BattleScene.player.originX == 10 || BattleScene.player.originX == 11
				|| BattleScene.player.originX == 12 || BattleScene.player.originX == 13) || BattleScene.player.lastDir == 3 || BattleScene.player.lastDir == 4)) {
			Fonts.broadcastMessage("当前地图不可挂机", 2);
		} else if (!(BattleScene.player.roomGroup == null || (BattleScene.player.roomGroup!=null && BattleScene.player.roomGroup.getLeaderId() == BattleScene.player.userId))) {
			Fonts.broadcastMessage("当前状态不可挂机", 2);
		} else {
			return false;
		}
		return true;
	}

	public void updateCountdown() {
		if (GameManager.timeoutSeconds > 0) {
			// Example: with timeoutSeconds 3, the first call stamps the time, then each call at
			// least 1000 ms after the stamp subtracts one; the step that reaches 0 clamps it and
			// sends 1.
			if (lastSecondTime == 0) {
				lastSecondTime = System.currentTimeMillis();
			} else {
				if (System.currentTimeMillis() - lastSecondTime >= 1000) {
					GameManager.timeoutSeconds--;
					lastSecondTime = System.currentTimeMillis();
						
					if (GameManager.timeoutSeconds <= 0) {
						GameManager.timeoutSeconds = 0;
						requestWalk(1);	
					}
				}
			}
		}
	}
	
	/**
	 * Handles replies under id 146. The first byte picks the path: 0 carries an index, 1 only
	 * resets, any other value is ignored.
	 */
	public class AutoWalkPacketHandler implements MessageHandler {
		@Override
		public String prepare() {
			return String.valueOf(146);
		}

		@Override
		public void handle(ByteArrayInputStream bais) {
			ExtendedDataInput edi = new ExtendedDataInput(bais);
			try {
				byte source = edi.readByte();
				if (source == 0) {
					byte index = edi.readByte();
					System.out.println("index"+index);
					switch (index) {
					case 0:
						// The long arrives in milliseconds; the division drops any part second,
						// e.g. 90500 becomes 90.
						GameManager.timeoutSeconds = (int) (edi.readLong() / 1000);
						AutoWalkWidget.this.icon = offIcon;
						AutoBattleController.setEnabled(true);
						AutoBattleController.setUiEnabled(true);
						break;
					// Index 1 resets and opens the membership dialog with an end notice; 2 only
					// resets; 3 resets with a busy notice; other indices do nothing.
					case 1:
						resetToIdle();
						GameMain.pushScreen(new AutoWalkDialog());
						TeamScreen.toolbarButton.addSystemNotice(64, "","自动挂机结束！");
						break;
					case 2:
						resetToIdle();
						break;
					case 3:
						resetToIdle();
						TeamScreen.toolbarButton.addSystemNotice(64, "","当前非空闲状态！");
						break;
					}
				} else {
					if (source == 1)
						resetToIdle();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Modal screen with a daily membership, a monthly membership and a cancel button in a row
	 * along the panel's bottom, under a dark bar carrying the message.
	 */
	private class AutoWalkDialog extends Component {
		private final int buttonWidth = 96;
		private PanelFrame panel;
		private ButtonBase[] buttons;
		private TextLabel messageLabel;
		private ModeSprite confirmBar;

		public AutoWalkDialog() {
			this.panel = new PanelFrame(168);
			this.buttons = new ButtonBase[3];
			this.buttons[0] = new VipDayButton();
			this.buttons[1] = new VipMonthButton();
			this.buttons[2] = new CancelButton();
			StringBuffer buffer = new StringBuffer();
			buffer.append("您不是会员，无法开启此功能。");
			buffer.append('$');
			buffer.append("是否购买会员？");
			// The text wraps at 14/16 of the panel width, and draw places it one sixteenth in from
			// the left, leaving equal margins.
			this.messageLabel = new TextLabel(Fonts.fontSize20, buffer.toString(),
					this.panel.getWidth() * 14 / 16, 4);
			this.messageLabel.setBaseColor(0xFFFFFF);
			this.confirmBar = new ModeSprite(this.panel.getWidth(), this.messageLabel.getHeight() + 24, -452984832);
		}

		private void closeDialog() {
			GameMain.removeScreen(this);
		}

		@Override
		public void onRemoved() {
			if (this.panel != null)
				this.panel.dispose();
			if (this.confirmBar != null)
				this.confirmBar.dispose();
			if (this.buttons != null) {
				for (int i = 0; i < this.buttons.length; i++) {
					this.buttons[i].dispose();
				}
			}
		}

		@Override
		public void press(int x, int y) {
			for (int i = 0; i < this.buttons.length; i++) {
				if (this.buttons[i].isInside(x, y)) {
					this.buttons[i].setSelected(true);
					break;
				}
			}
		}

		@Override
		public void draw(Graphics g) {
			this.panel.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			this.panel.draw(g);
			for (int i = 0; i < this.buttons.length; i++) {
				// Buttons are centred on the panel: with 3 buttons 96 wide the first x is panelX -
				// 144 + 48 = panelX - 96, then panelX and panelX + 96.
				this.buttons[i].place(this.panel.getPosX() - (this.buttons.length * buttonWidth >> 1) + (buttonWidth >> 1) + i * buttonWidth, this.panel.getBottom() - 8,
						33);
				this.buttons[i].draw(g);
			}
			// This must follow the button loop: getButtonsY reads buttons[0]'s top, which place
			// has just set.
			this.confirmBar.place(this.panel.getPosX(), getButtonsY(), 3);
			this.confirmBar.draw(g);

			this.messageLabel.place(this.panel.getLeft() + (this.panel.getWidth() >> 4), getButtonsY() + 8, 6);
			this.messageLabel.draw(g);
		}

		@Override
		public void release(int x, int y) {
			for (int i = 0; i < this.buttons.length; i++) {
				if (this.buttons[i].isInside(x, y)) {
					// Every button under the point claims, and every button is deselected
					// afterwards.
					this.buttons[i].onClaim();
				}
				this.buttons[i].setSelected(false);
			}
		}

		public int getButtonsY() {
			// Midpoint between the panel top and the first button's top, centring the bar and
			// label in the space above the buttons.
			return this.panel.getTop() + (this.buttons[0].getTop() - this.panel.getTop() >> 1);
		}
		private class CancelButton extends FrameButton {

			@Override
			public Image loadIcon() {
				return loadImage("word_cancel.png",7);
			}

			@Override
			public void onClaim() {
				SoundEffects.playSound((byte) 3, 1);
				AutoWalkDialog.this.closeDialog();
			}
		}

		private class VipMonthButton extends FrameButton {
			@Override
			public Image loadIcon() {
				return loadImage("word_vipmonth.png",7);
			}

			@Override
			public void onClaim() {
				SoundEffects.playSound((byte) 4, 1);
				AutoWalkDialog.this.closeDialog();
				ShopDialog shopDialog = new ShopDialog(7);
				shopDialog.setListener(new DialogConfirmListener());
				GameMain.pushScreen(shopDialog);
			}
		}

		private class VipDayButton extends FrameButton {
			@Override
			public Image loadIcon() {
				return loadImage("word_vipday.png",7);
			}

			@Override
			public void onClaim() {
				SoundEffects.playSound((byte) 4, 1);
				AutoWalkDialog.this.closeDialog();
				ShopDialog shopDialog = new ShopDialog(6);
				shopDialog.setListener(new DialogConfirmListener());
				GameMain.pushScreen(shopDialog);
			}
		}

		private class DialogConfirmListener implements Callback {
			private DialogConfirmListener() {
			}

			@Override
			public void onAction() {
				// Sends 0 through the outer widget, so it is subject to the same cooldown.
				requestWalk(0);
			}
		}
	}
}
