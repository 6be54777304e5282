/*
 * Shows a centred panel that pages through boss entries one at a time and sends the chosen one to
 * the server. The constructor builds the panel and fills its list from lines of a bundled data
 * file that match the given ids. The outer selectedIndex is shared by the arrow buttons, the
 * confirm dialog's title and the recruit request. Confirming pushes a dialog whose accept action
 * registers a one-shot result handler and then sends a packet carrying the selected index. The
 * handler removes this screen only when the reply reports success, and input and drawing are
 * forwarded to the panel unchanged.
 */
package game.ui.panel2;

import app.audio.SoundEffects;
import app.game4.GameMain;
import app.engine.Component;
import app.engine.GameCanvas;
import app.battle6.Fonts;
import app.battle6.PacketBuilder;
import app.battle6.TextLabel;
import app.data2.BossData;
import app.ui.listener3.Callback;
import app.quest.BaseQuestScreen;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui2.CharacterScreen2;
import app.ui.widget.button.ButtonBase;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import javax.graphics.Graphics;
import javax.graphics.Image;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class BossRecruitScreen extends Component {

	private BossRecruitScreen.BossListPanel panel;

	private int[] bossIds;

	/**
	 * Indexes both bossIds, for the dialog title, and the list's bosses Vector, for the shown
	 * entry; it starts at 0 and moves with wrap-around.
	 */
	private int selectedIndex;

	public BossRecruitScreen(int[] bids) {
		this.bossIds = bids;
		this.panel = new BossRecruitScreen.BossListPanel();
		// Loading must follow the panel's construction because it fills the panel's list, which
		// reads the file through readBossLines on this outer instance.
		this.panel.list.loadBosses(bids);
	}

	private void closeScreen() {
		GameMain.removeScreen(this);
	}

	/**
	 * The handler is registered before the packet is sent, so it is in place when the reply
	 * arrives. The body is byte 1 followed by selectedIndex written as a byte, sent with command
	 * byte -23. Exceptions are printed and swallowed.
	 */
	private void sendRecruit() {
		try {
			GameMain.screenFont
					.registerHandler(new RecruitResultHandler());
			PacketBuilder pb = new PacketBuilder();
			ExtendedDataOutput edo = pb.getWriter();
			edo.writeByte(1);
			edo.writeByte(this.selectedIndex);
			pb.send((byte) -23);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void press(int x, int y) {
		this.panel.press(x, y);
	}

	@Override
	public void draw(Graphics g) {
		// Re-centred on every frame, so the panel follows the current screen size.
		this.panel.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,
				Graphics.HCENTER | Graphics.VCENTER);
		this.panel.draw(g);
	}

	@Override
	public void release(int x, int y) {
		this.panel.release(x, y);
	}

	@Override
	public void onReleased(int x, int y) {
		this.panel.onReleased(x, y);
	}

	/**
	 * Returns the trimmed, non-blank lines of boss_example.dat in file order. If an exception
	 * occurs, it returns the lines read so far, or an empty Vector if opening the file throws.
	 */
	public Vector readBossLines() {
		Vector boss = new Vector();
		try {
			InputStream is = GameMain.openFileStream("boss_example.dat");
			BufferedReader br = new BufferedReader(new InputStreamReader(is));

			while (true) {
				String s = br.readLine();
				if (s == null) {
					return boss;
				}

				s = s.trim();
				if (!s.equals("")) {
					boss.addElement(s);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return boss;
	}

	private class RecruitConfirmDialog extends BaseQuestScreen {

		public RecruitConfirmDialog() {
			super.place(GameCanvas.screenWidth >> 1,
					GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
		}

		@Override
		protected String getTitle() {
			// selectedIndex is read each time the title is built, so the title names whichever
			// boss is selected at that moment. The text joins fixed segments with the boss's
			// quality tag, title and text from BossData.
			int bossId = BossRecruitScreen.this.bossIds[BossRecruitScreen.this.selectedIndex];
			return new StringBuffer().append('\u00a4').append("FFFF00")
					.append("\u9009\u62e9").append('\u00a4')
					.append(BossData.getInstance().getQualityTag(bossId))
					.append("\u300e")
					.append(BossData.getInstance().getTitle(bossId))
					.append("\u00b7")
					.append(BossData.getInstance().getText(bossId))
					.append("\u300f").append('\u00a4')
					.append("FFFF00").append("\u6210\u4e3a\u4f60\u7684\u968f\u4ece\uff0c\u786e\u5b9a\u5417\uff1f")
					.toString();
		}

		@Override
		protected void getRight() {
			// Sends first and then removes only the dialog; the recruit screen stays until the
			// result handler removes it.
			BossRecruitScreen.this.sendRecruit();
			GameMain.removeScreen(this);
		}

		@Override
		protected void onDetach() {
			GameMain.removeScreen(this);
		}
	}

	private class RecruitConfirmButton extends FrameButton {

		@Override
		public Image loadIcon() {
			return this.loadImage("word_confirm.png",
					7);
		}

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			GameMain.pushScreen(new BossRecruitScreen.RecruitConfirmDialog());
		}
	}

	/**
	 * Keyed by the string "233". handle unregisters itself before parsing, so each registration
	 * serves a single reply.
	 */
	private class RecruitResultHandler implements MessageHandler {

		@Override
		public String prepare() {
			return String.valueOf(233);
		}

		@Override
		public void handle(ByteArrayInputStream bai) {
			GameMain.screenFont.unregisterHandler(this.prepare());
			try {
				ExtendedDataInput edi = new ExtendedDataInput(bai);
				// Reads a status byte and, only when it is 1, a second byte. A second byte of 0
				// shows one message and closes the recruit screen; any other value shows a
				// different message. A first byte other than 1 shows nothing.
				byte res = edi.readByte();
				if (res == 1) {
					switch (edi.readByte()) {
					case 0:
						Fonts.broadcastMessage("\u9886\u53d6\u6210\u529f", 2);
						GameMain.removeScreen(BossRecruitScreen.this);
						break;
					case 1:
					default:
						Fonts.broadcastMessage("\u9886\u53d6\u5931\u8d25", 2);
						break;
					}
				}

				edi.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class BossListPanel extends ItemPanel {
		private BossRecruitScreen.BossListPanel.BossList list;

		public BossListPanel() {
			// The list is the panel size minus 48 horizontally and 96 vertically: if getWidth and
			// getHeight return 880 and 360, the list is 832 by 264.
			super(880, 360);
			this.list = new BossRecruitScreen.BossListPanel.BossList(
					(this.getWidth() - 48), (this.getHeight() - 96));
			super.setRightPanel(this.list);
			TextLabel title = new TextLabel(Fonts.fontSize24,
					" \u25cF \u5145\u503c\u5956\u52b1\u4F63\u5175\u9009\u62E9\u754C\u9762");
			title.setBaseColor(16777215);
			super.addItem(title);
			// This listener closes the whole recruit screen, not just the panel.
			super.setListener(new Callback() {
				@Override
				public void onAction() {
					BossRecruitScreen.this.closeScreen();
				}
			});
			super.addItem(new BossRecruitScreen.RecruitConfirmButton());
		}

		/**
		 * Shows one CharacterScreen2 at a time between left and right arrow buttons; after loading
		 * or paging, current holds bosses[selectedIndex].
		 */
		private class BossList extends Sprite {
			private BossRecruitScreen.BossListPanel.BossList.PrevBossButton prevButton;

			private BossRecruitScreen.BossListPanel.BossList.NextBossButton nextButton;

			private CharacterScreen2 current;

			private Vector bosses;

			public BossList(int w, int h) {
				super();
				this.setRect(this.posX, this.posY, w, h,
						this.alignment);
				this.bosses = new Vector();
				this.prevButton = new BossRecruitScreen.BossListPanel.BossList.PrevBossButton();
				this.nextButton = new BossRecruitScreen.BossListPanel.BossList.NextBossButton();
			}

			/**
			 * Wraps around: with 3 bosses, index 2 goes to 0. Does nothing on an empty list. The
			 * newly shown entry's scroll is reset.
			 */
			private void selectNext() {
				if (!this.bosses.isEmpty()) {
					if (BossRecruitScreen.this.selectedIndex < this.bosses.size() - 1) {
						BossRecruitScreen.this.selectedIndex++;
					} else {
						BossRecruitScreen.this.selectedIndex = 0;
					}
					this.current = (CharacterScreen2) this.bosses
							.elementAt(BossRecruitScreen.this.selectedIndex);
					this.current.resetScroll();
				}
			}

			/**
			 * Wraps the other way: index 0 goes to size-1, which is 2 with 3 bosses.
			 */
			private void selectPrev() {
				if (!this.bosses.isEmpty()) {
					if (BossRecruitScreen.this.selectedIndex > 0) {
						BossRecruitScreen.this.selectedIndex--;
					} else {
						BossRecruitScreen.this.selectedIndex = this.bosses
								.size() - 1;
					}
					this.current = (CharacterScreen2) this.bosses
							.elementAt(BossRecruitScreen.this.selectedIndex);
					this.current.resetScroll();
				}
			}

			@Override
			public void press(int x, int y) {
				if (this.prevButton.isInside(x, y)) {
					this.prevButton.setSelected(true);
				} else if (this.nextButton.isInside(x, y)) {
					this.nextButton.setSelected(true);
				}

				if (this.current != null) {
					this.current.press(x, y);
				}
			}

			@Override
			public void draw(Graphics g) {
				if (this.current != null) {
					this.current.place(this.getPosX(), this.getPosY(),
							Graphics.HCENTER | Graphics.VCENTER);
					this.current.draw(g);
				}

				// The arrows are anchored to the list's left and right edges and vertically
				// centred on its middle.
				this.prevButton.place(this.getLeft(), this.getPosY(),
						Graphics.VCENTER | Graphics.LEFT);
				this.prevButton.draw(g);
				this.nextButton.place(this.getRight(), this.getPosY(),
						Graphics.VCENTER | Graphics.RIGHT);
				this.nextButton.draw(g);
			}

			/**
			 * Makes one pass over the file lines while stepping through ids in order. A line is
			 * taken when it contains the fixed key, "=", ids[pos] and "&"; pos then moves to the
			 * next id. The trailing "&" stops id 1 from matching a line holding 11. Ids must
			 * appear in the file's order: with ids {5,2} and the file listing 2 before 5, only 5
			 * is found. The loop stops once every id has matched.
			 */
			public void loadBosses(int[] ids) {
				Vector lines = BossRecruitScreen.this.readBossLines();
				int pos = 0;

				for (int i = 0; i < lines.size(); ++i) {
					String s = (String) lines.elementAt(i);
					if (s.indexOf("\u7F16\u53F7=" + ids[pos]
							+ "&") != -1) {
						CharacterScreen2 boss = new CharacterScreen2(
								s);
						this.bosses.addElement(boss);
						++pos;
						if (pos == ids.length) {
							break;
						}
					}
				}

				// Shows the entry at selectedIndex, which is 0 on a new screen.
				this.current = (CharacterScreen2) this.bosses
						.elementAt(BossRecruitScreen.this.selectedIndex);
			}

			@Override
			public void release(int x, int y) {
				if (this.prevButton.onNormalClick()
						&& this.prevButton.isInside(x, y)) {
					this.prevButton.onClaim();
				} else if (this.nextButton.onNormalClick()
						&& this.nextButton.isInside(x, y)) {
					this.nextButton.onClaim();
				}

				// Both buttons are deselected after every release, whether or not a page change
				// happened.
				this.prevButton.setSelected(false);
				this.nextButton.setSelected(false);
				if (this.current != null) {
					this.current.release(x, y);
				}
			}

			@Override
			public void onReleased(int x, int y) {
				if (this.current != null) {
					this.current.onReleased(x, y);
				}
			}

			/**
			 * Its hit rectangle matches the arrow image's size. The arrow is drawn 2 pixels to the
			 * right while onNormalClick is true.
			 */
			private class NextBossButton extends ButtonBase {
				private ImageLayer arrowIcon;

				public NextBossButton() {
					super();
					this.arrowIcon = new ImageLayer(this
							.loadImage("big_arrow_right.png", 47));
					this.setRect(this.posX, this.posY,
							this.arrowIcon.getWidth(), this.arrowIcon.getHeight(),
							this.alignment);
				}

				@Override
				public void draw(Graphics g) {
					if (this.onNormalClick()) {
						this.arrowIcon.place(((this.getPosX()) + 2),
								this.getPosY(), Graphics.HCENTER | Graphics.VCENTER);
					} else {
						this.arrowIcon.place(this.getPosX(),
								this.getPosY(), Graphics.HCENTER | Graphics.VCENTER);
					}
					this.arrowIcon.draw(g);
				}

				@Override
				public void onClaim() {
					SoundEffects.playSound((byte) 4, 1);
					BossList.this.selectNext();
				}
			}

			/**
			 * Mirrors NextBossButton: the arrow shifts 2 pixels left while onNormalClick is true,
			 * and a claim pages backwards.
			 */
			private class PrevBossButton extends ButtonBase {
				private ImageLayer arrowIcon;

				public PrevBossButton() {
					super();
					this.arrowIcon = new ImageLayer(this
							.loadImage("big_arrow_left.png", 47));
					this.setRect(this.posX, this.posY,
							this.arrowIcon.getWidth(), this.arrowIcon.getHeight(),
							this.alignment);
				}

				@Override
				public void draw(Graphics g) {
					if (this.onNormalClick()) {
						this.arrowIcon.place(((this.getPosX()) - 2),
								this.getPosY(), Graphics.HCENTER | Graphics.VCENTER);
					} else {
						this.arrowIcon.place(this.getPosX(),
								this.getPosY(), Graphics.HCENTER | Graphics.VCENTER);
					}
					this.arrowIcon.draw(g);
				}

				@Override
				public void onClaim() {
					SoundEffects.playSound((byte) 4, 1);
					BossList.this.selectPrev();
				}
			}
		}
	}
}
