/*
 * Shows a quest dialog built from a Guide and reports the player's choice through
 * GameMain.screenFont. The Guide's revision picks the mode: 0x01 builds an accept button and 0x03
 * a complete button, each placed on a QuestScreen that gets this panel's drawing and input.
 * Closing the dialog or claiming a button runs flush, which sends command -13 and removes this
 * panel. With any other revision there is no controller, so the first draw call flushes the panel
 * at once.
 */
package app.quest.ui;

import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import game.tutorial.FeatureGate;
import app.battle6.Fonts;
import app.game4.GameMain;
import app.map.BattleScene;
import app.model.Guide;
import app.quest.deliver.DeliverScreen;
import app.task.TaskBlocker;
import app.task.accept.AcceptHintPanel;
import app.ui.FrameButton;
import app.ui.listener3.Callback;
import io.data.ExtendedDataOutput;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class RewardPanel extends Component {

	private QuestScreen controller;
	private Guide request;
	private Callback callback;
	/**
	 * Written into every claim payload; it stays 0 when the one-argument constructor is used.
	 */
	private int sessionId;

	public AcceptAction acceptAction;
	public CompleteAction completeAction;

	public RewardPanel(Guide request) {
		this.request = request;
		setupMode(request);
	}

	public RewardPanel(Guide request, int sessionId) {
		this.request = request;
		this.sessionId = sessionId;
		setupMode(request);
	}

	private void setupMode(Guide request) {
		switch (request.getRevision()) {
		case 0x01:
			acceptAction = new AcceptAction(request);
			controller = new QuestScreen();
			controller.setCloseListener(new CloseAction());
			controller.setData(request);
			controller.setBackground(acceptAction);
			break;
		case 0x03:
			completeAction = new CompleteAction(request);
			controller = new QuestScreen();
			controller.setCloseListener(new CloseAction());
			controller.setBackground(completeAction);
			// A reward choice is only offered when the guide has at least one secondary item.
			if (request.secondaryItems != null && request.secondaryItems.length > 0) {
				controller.setAnswerable(true);
			}
			controller.setData(request);
			break;
		}
	}

	@Override
	public void onRemoved() {
		if (controller != null) {
			controller.dispose();
		}
	}

	@Override
	public void press(int x, int y) {
		// Presses only reach the dialog when they land on it, but releases are forwarded wherever
		// they happen, so a press that ends outside still gets its release.
		if (controller != null && controller.isInside(x, y)) {
			controller.press(x, y);
		}
	}

	@Override
	public void release(int x, int y) {
		if (controller != null) {
			controller.release(x, y);
		}
	}

	@Override
	public void onReleased(int x, int y) {
		if (controller != null) {
			controller.onReleased(x, y);
		}
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public void draw(Graphics g) {
		if (controller != null) {
			// Re-centred every frame at half the screen width and height, so the dialog follows a
			// change in screen size.
			controller.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			controller.draw(g);
			// Once the tutorial gate allows it, blocker depth 0x02 or 0x08 on the guide titled
			// "1_0" pushes a hint panel or a deliver screen that holds this panel.
			if (FeatureGate.isDone() && FeatureGate.isBlocked((byte) 0)) {
				switch (TaskBlocker.depth) {
				case 0x02:
					if (request.getTitle().equals("1_0")) {
						TaskBlocker.push(new AcceptHintPanel(this));
					} else {
						break;
					}
					break;
				case 0x08:
					if (request.getTitle().equals("1_0")) {
						TaskBlocker.push(new DeliverScreen(this));
					}
					break;
				}
			}
		}
		ensureStarted();
	}

	private void ensureStarted() {
		if (controller == null) {
			flush();
		}
	}

	private void flush() {
		try {
			GameMain.screenFont.sendCommand((byte) -13);
		} catch (IOException e) {
			e.printStackTrace();
		}
		GameMain.removeScreen(this);
	}

	private class CloseAction implements Callback {
		@Override
		public void onAction() {
			flush();
		}
	}

	public class AcceptAction extends FrameButton {
		private Guide request;

		public AcceptAction(Guide request) {
			this.request = request;
		}

		@Override
		public Image loadIcon() {
			return loadImage("word_accept.png", 7);
		}

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			// Flushed before reporting, so the panel is gone whichever path runs; when a callback
			// is set, it replaces the network message entirely.
			flush();
			if (callback != null) {
				callback.onAction();
			} else {
				try {
					ByteArrayOutputStream bas = new ByteArrayOutputStream();
					ExtendedDataOutput dos = new ExtendedDataOutput(bas);
					// Payload: revision byte, session int, then the title via writeUTF; the
					// complete action adds one choice byte after these.
					dos.writeByte(request.getRevision());
					dos.writeInt(sessionId);
					dos.writeUTF(request.getTitle());
					byte[] bs = bas.toByteArray();
					bas.close();
					dos.close();
					GameMain.screenFont.sendCommandWithData((byte) 87, bs);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Runs on every claim, whether or not a callback took over.
			BattleScene.player.resetUnits();
		}
	}

	public class CompleteAction extends FrameButton {
		private Guide request;

		public CompleteAction(Guide request) {
			this.request = request;
		}

		@Override
		public Image loadIcon() {
			return loadImage("word_complete.png", 7);
		}

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			int choice = controller.getSelectedIndex();
			// When secondary items exist, a negative selection only shows a message and keeps the
			// dialog open; without them the selection is sent as it is, and only its low byte is
			// written.
			if (request.secondaryItems != null && request.secondaryItems.length > 0 && choice < 0) {
				Fonts.broadcastMessage("您还没有选择奖励", 2);
			} else {
				flush();
				try {
					ByteArrayOutputStream bas = new ByteArrayOutputStream();
					ExtendedDataOutput dos = new ExtendedDataOutput(bas);
					dos.writeByte(request.getRevision());
					dos.writeInt(sessionId);
					dos.writeUTF(request.getTitle());
					dos.writeByte(choice); // 选项
					byte[] bs = bas.toByteArray();
					bas.close();
					dos.close();
					GameMain.screenFont.sendCommandWithData((byte) 87, bs);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
