/*
 * Popup for acting on another player in the scene. It builds one action panel per supported flag
 * bit and places the panels above the target. It then either shows them or sends a challenge
 * request. The constructor handles the zero- and one-action cases. prepare sends the request
 * directly when the player hasName the target owner's title and action 16 is present, and
 * otherwise defers to tryChallenge. Each request carries the target's user id and is answered
 * through a ChallengeResultHandler, which posts a notice and unregisters itself.
 */
package app.battle.ui;

import app.dialog.TimedDialog;
import game.tutorial.FeatureGate;
import app.task.TaskBlocker;
import app.task.hint.ClickHintPanel;
import app.chat.ChatMessage;
import app.ui.team.TeamScreen;
import app.game4.GameMain;
import app.engine.Component;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.graphics.Graphics;
import app.map.BattleScene;
import net.prinono.MessageHandler;
import game.battle.RoomUser;
import game.battle.SceneController;

public class ChallengeScreen extends Component {

	private long startTime;

	private byte touchState;

	private boolean enabled;

	private boolean canChallenge;

	private boolean hasSpecial;

	private RoomUser target;

	private int flags;

	public ActionList actionList;

	private SceneController controller;

	/**
	 * ActionList receives minW, minH and anchor in that order and uses them as the x, y and anchor
	 * of its rect.
	 */
	public ChallengeScreen(SceneController controller, RoomUser target, int flags, int minW, int minH, int anchor) {
		this.target = target;
		this.flags = flags;
		actionList = new ActionList(minW, minH, anchor);
		this.controller = controller;
		checkCanChallenge();
		buildActions();
		if (target != null) {
			target.setHighlighted(true);
			target.setAchievement(true);
		}
		if (actionList != null) {
			// With no actions the screen closes and a greeting is shown over the target and in
			// chat; with one or more actions nothing further happens here.
			final int n = actionList.getCount();
			if (n <= 1) {
				if (n != 0) {
					return;
				}
				GameMain.pushScreen((Component) null);
				// no action to offer: greet the target instead
				final TimedDialog chatDialog = new TimedDialog("你好！", target);
				controller.addChatMessage(chatDialog);
				target.setSpeech(chatDialog);
				// echo the greeting as a chat message
				final ChatMessage message = new ChatMessage(128, target.name, "你好！");
				message.addPartTag(target.userId);
				TeamScreen.toolbarButton.addMessage(message);
			}
		}
	}

	private boolean isFlagSet(int bitIndex) {
		// Tests bit bitIndex of flags; with flags 0b1011, bits 0, 1 and 3 are set.
		return (1 << bitIndex & flags) != 0;
	}

	// only these action types get a panel, and only when their flag bit is set
	private boolean isSupportedAction(int actionType) {
		boolean supported = false;
		if (isFlagSet(actionType)) {
			switch (actionType) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 5:
				case 6:
				case 8:
				case 9:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 21:
				case 25:
				case 26:
				case 27:
				case 28:
				case 29:
				case 31:
					supported = true;
					break;
				default:
					break;
			}
		}
		return supported;
	}

	private void buildActions() {
		boolean isLargeSize;
		// 131072 is bit 17, which is not a supported action type, so it only selects the panel
		// size and adds no panel.
		if ((flags & 131072) > 0) {
			isLargeSize = true;
		} else {
			isLargeSize = false;
		}
		// Scanning bits in ascending order fixes the panel order; flags 0b1011 yields panels of
		// types 0, 1 and 3 at indexes 0, 1 and 2.
		for (int actionType = 0; actionType < 32; actionType++) {
			if (!isSupportedAction(actionType)) {
				continue;
			}
			if (actionType == 16) {
				hasSpecial = true;
			}
			int panelIndex = actionList.getCount();
			actionList.addItem(new ActionPanel(controller, target, actionType, 0, 0, 0, panelIndex, isLargeSize));
		}
		// Type 32 cannot come from a flag bit, since an int has only bits 0 to 31, so it is
		// appended last for targets with style 4.
		if (target.style == 4) {
			int panelIndex = actionList.getCount();
			actionList.addItem(new ActionPanel(controller, target, 32, 0, 0, 0, panelIndex, isLargeSize));
		}
		// Runs after all items are added because the row width uses the item count.
		actionList.layout();
	}

	private void checkCanChallenge() {
		if (target != null && target.getOwner() != null) {
			// canChallenge stays false when the target or its owner is missing.
			if (BattleScene.player.hasName(target.getOwner().getTitle())) {
				canChallenge = true;
			}
		}
	}

	@Override
	public void onRemoved() {
		if (target != null) {
			target.setAchievement(false);
		}
		actionList.dispose();
	}

	@Override
	public void prepare() {
		if (!canChallenge || !hasSpecial) {
			tryChallenge();
		} else {
			GameMain.pushScreen(this);
			try {
				// Registered before the command is sent so the reply has a receiver.
				GameMain.screenFont.registerHandler(new ChallengeResultHandler());
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				ExtendedDataOutput outputStream = new ExtendedDataOutput(buffer);
				try {
					// The payload is the target's user id as a single int.
					outputStream.writeInt(target.userId);
				} catch (Exception e) {
				}
				byte[] payload = buffer.toByteArray();
				GameMain.screenFont.sendCommandWithData((byte) -44, payload);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void press(int x, int y) {
		actionList.press(x, y);
		// Marks that a press reached this screen, so the following release may close it.
		touchState = 1;
	}

	@Override
	public void release(int x, int y) {
		actionList.release(x, y);
		// A release that activated no action closes the screen.
		if (!actionList.hasActed() && touchState == 1) {
			GameMain.pushScreen((Component) null);
		}
	}

	@Override
	public void draw(Graphics g) {
		// Mirrors prepare: actions are drawn only on the path that did not send the direct
		// request.
		if (!canChallenge || !hasSpecial) {
			showActions(g);
		}
	}

	public void showActions(Graphics g) {
		// A single action is drawn only while enabled is set.
		if (actionList.getCount() == 1) {
			if (enabled) {
				actionList.place(target.drawX, target.drawBaseY - 20, 33);
				actionList.draw(g);
			}
		} else {
			actionList.place(target.drawX, target.drawBaseY - 20, 33);
			actionList.draw(g);
			// The click hint is pushed only when both gate checks pass, TaskBlocker depth is 1 and
			// the target is in zone 54.
			if (FeatureGate.isDone() && FeatureGate.isBlocked((byte) 0)) {
				switch (TaskBlocker.depth) {
					case 1:
						if (target.zone == 54) {
							TaskBlocker.push(new ClickHintPanel(this));
						}
						break;
					default:
						break;
				}
			}
		}
	}

	public class ChallengeResultHandler implements MessageHandler {

		public final byte codeZero = 0;

		public final byte codeOne = 1;

		public final byte codeTwo = 2;

		public final byte codeThree = 3;

		public final byte codeFour = 4;

		public final byte codeFive = 5;

		public final byte codeSix = 6;

		public final byte codeSeven = 7;

		public final byte codeEight = 8;

		public final byte codeNine = 9;

		@Override
		public String prepare() {
			return String.valueOf(212);
		}

		@Override
		public void handle(ByteArrayInputStream data) {
			ExtendedDataInput stream = new ExtendedDataInput(data);
			try {
				// Codes 1 to 9 each post one notice; 0 and any other value post nothing.
				switch (stream.readByte()) {
					case codeOne:
						TeamScreen.toolbarButton.addSystemNotice(64, "", "对方不存在。");
						break;
					case codeTwo:
						TeamScreen.toolbarButton.addSystemNotice(64, "", "对方PK功能未开启。");
						break;
					case codeThree:
						TeamScreen.toolbarButton.addSystemNotice(64, "", "对象不在身边。");
						break;
					case codeFour:
						TeamScreen.toolbarButton.addSystemNotice(64, "", "对象不在空闲状态。");
						break;
					case codeFive:
						TeamScreen.toolbarButton.addSystemNotice(64, "", "队员不能PK！");
						break;
					case codeSix:
						TeamScreen.toolbarButton.addSystemNotice(64, "", "对象在保护时间内！");
						break;
					case codeSeven:
						TeamScreen.toolbarButton.addSystemNotice(64, "", "对象爵位等级不够！");
						break;
					case codeEight:
						TeamScreen.toolbarButton.addSystemNotice(64, "", "这附近守卫森严，还是出城再说吧！");
						break;
					case codeNine:
						TeamScreen.toolbarButton.addSystemNotice(64, "", "男爵爵位以上才能开启此功能！");
						break;
				}
				// Unregistering after any code means each registration handles one reply; an
				// IOException skips this, leaving the handler registered.
				GameMain.screenFont.unregisterHandler(this);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void tryChallenge() {
		// Outside PK mode, or for a target whose type is not 0, the exit path runs instead of a
		// request.
		if (BattleScene.player.isPkMode()) {
			GameMain.pushScreen((Component) null);
			if (target != null && target.getType() == 0) {
				try {
					GameMain.screenFont.registerHandler(new ChallengeResultHandler());
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					ExtendedDataOutput outputStream = new ExtendedDataOutput(buffer);
					try {
						outputStream.writeInt(target.userId);
					} catch (Exception e) {
					}
					byte[] payload = buffer.toByteArray();
					GameMain.screenFont.sendCommandWithData((byte) -44, payload);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				exitBattle();
			}
		} else {
			exitBattle();
		}
	}

	public void exitBattle() {
		// With a count other than 1, or with enabled set, the exit sequence runs once: startTime
		// records the first call and blocks repeats.
		if (actionList.getCount() != 1 || enabled) {
			if (startTime == 0L) {
				startTime = System.currentTimeMillis();
				controller.cancelPathing();
				controller.resetInputHandler();
				if (controller.getBattleController() != null) {
					controller.getBattleController().press(0, 0);
				}
			}
		} else {
			// Reached only with exactly one action and enabled unset, so getFirst always finds an
			// element.
			GameMain.pushScreen((Component) null);
			// A flags value of exactly 1 skips stopping the pathing and the battle controller.
			if (flags != 1) {
				controller.cancelPathing();
				controller.resetInputHandler();
				if (controller.getBattleController() != null) {
					controller.getBattleController().stop();
				}
			}
			// The single action fires directly without being shown.
			actionList.getFirst().onActivated();
		}
	}
}
