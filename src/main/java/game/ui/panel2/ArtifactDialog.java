/*
 * Shows a list of artifacts fetched from the server, lets the player open an artifact's info
 * screen, read the claim conditions, and claim one. Building an ArtifactDialog at once sends a
 * list request through ArtifactListLoader. That loader's handler parses the reply into BaseStats
 * objects and then sets a loaded flag. prepare() polls the flag and hands the list to the overview
 * window. Until then, press and release input is ignored and a loading animation draws over the
 * window. Claiming goes through ConfirmClaimDialog, which sends a second request on the same
 * command and shows a message for the server's result code.
 */
package game.ui.panel2;

import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.loading.LoadingAnimation;
import app.quest.BaseQuestScreen;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.ItemSelectPanel;
import app.ui.dialog.card.LevelCard;
import app.ui.listener3.Clickable;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import game.ui.panel.ItemInfoScreen;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import protocol.command.IntCommand22;

public class ArtifactDialog extends Component
{
	/**
	 * Screen pushed back when the close button is pressed.
	 */
	private Component parentScreen;
	/**
	 * Non-null only while the list is loading. Every input method checks it for null before
	 * forwarding to the window, so nothing reacts to touches until prepare() clears it.
	 */
	private LoadingAnimation detailLayer;

	private ArtifactOverviewWindow overviewWindow;

	/**
	 * Created in the constructor, so the list request goes out as soon as the dialog exists.
	 */
	private ArtifactListLoader loader;

	public ArtifactDialog(Component parentScreen)
	{
		this.parentScreen = parentScreen;
		this.overviewWindow = new ArtifactOverviewWindow();
		this.loader = new ArtifactListLoader();
		this.detailLayer = new LoadingAnimation();
	}

	/**
	 * Copies the list into the window once. After detailLayer is set to null this condition stays
	 * false, so later calls do nothing.
	 */
	public void prepare()
	{
		if (this.detailLayer != null && this.loader != null && this.loader.loaded)
		{
			this.overviewWindow.setItems(this.loader.items);

			this.detailLayer = null;
		}
	}

	public void press(int x, int y)
	{
		if (this.detailLayer == null)
		{
			this.overviewWindow.press(x, y);
		}
	}

	public void draw(Graphics g)
	{
		this.overviewWindow.draw(g);

		if (this.detailLayer != null)
		{
			this.detailLayer.draw(g);
		}
	}

	public void release(int x, int y)
	{
		if (this.detailLayer == null)
		{
			this.overviewWindow.release(x, y);
		}
	}

	public void onReleased(int x, int y)
	{
		if (this.detailLayer == null)
		{
			this.overviewWindow.onReleased(x, y);
		}
	}

	/**
	 * Centered window holding close and detail buttons, a title and the scrolling artifact list.
	 */
	private class ArtifactOverviewWindow extends ItemPanel
	{
		private ArtifactListView listView;

		public ArtifactOverviewWindow()
		{
			super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 504, 3);

			this.addItem(new ArtifactOverviewWindow.CloseButton());
			this.addItem(new ArtifactOverviewWindow.DetailButton());

			TextLabel title = new TextLabel(Fonts.fontSize24, " ● 神器一览表");
			title.setBaseColor(16777215);
			// The list is 48 pixels narrower and 112 pixels shorter than the window, leaving room
			// for the title and buttons.
			this.listView = new ArtifactListView(this.getWidth() - 48, this.getHeight() - 112);

			this.addItem(title);
			this.setRightPanel(this.listView);
		}

		private class DetailButton extends FrameButton
		{
			public Image loadIcon()
			{
				return this.loadImage("word_detailed.png", 7);
			}

			public void onClaim()
			{
				SoundEffects.playSound((byte) 3, 1);
				// Replaces this dialog with the conditions panel, handing it this dialog rather
				// than a new one. Closing that panel therefore returns here with the loaded list
				// intact.
				GameMain.removeScreen(ArtifactDialog.this);
				GameMain.pushScreen(new ArtifactDialog.DetailPanel(ArtifactDialog.this));
			}
		}

		/**
		 * Wraps each entry in an ArtifactItem. The vector must hold only BaseStats, or the cast
		 * throws ClassCastException.
		 */
		public void setItems(Vector artifacts)
		{
			Vector items = new Vector();

			for (int i = 0; i < artifacts.size(); ++i)
			{
				items.addElement(new ArtifactDialog.ArtifactItem((BaseStats) artifacts.elementAt(i)));
			}

			this.listView.setItems(items);
		}

		private class CloseButton extends FrameButton
		{
			public Image loadIcon()
			{
				return this.loadImage("word_close.png", 7);
			}

			public void onClaim()
			{
				SoundEffects.playSound((byte) 3, 1);
				GameMain.removeScreen(ArtifactDialog.this);
				GameMain.pushScreen(ArtifactDialog.this.parentScreen);
			}
		}
	}

	private class ArtifactListView extends ItemSelectPanel
	{
		public ArtifactListView(int width, int height)
		{
			super(width, height);
			super.setHGap(8);
			super.setVGap(24);
		}

		/**
		 * Left empty, so the base panel's frame rebuild does nothing for these entries.
		 */
		protected void rebuildFrame(Clickable item)
		{
		}

		public void setItems(Vector items)
		{
			for (int i = 0; i < items.size(); ++i)
			{
				super.draw((ArtifactDialog.ArtifactItem) items.elementAt(i));
			}
		}

		/**
		 * After the base panel handles the press, marks whichever part of the item returned by
		 * finish() contains the point. The card is checked first, so where the card and button
		 * overlap, the card wins.
		 */
		public void press(int x, int y)
		{
			super.press(x, y);

			if (this.finish() != null)
			{
				ArtifactDialog.ArtifactItem item = (ArtifactDialog.ArtifactItem) this.finish();

				if (item.itemInfo.isInside(x, y))
				{
					item.itemInfo.setHighlighted(true);
				}
				else if (item.claimButton.isInside(x, y))
				{
					item.claimButton.setSelected(true);
				}
			}
		}

		/**
		 * On release, opens an info screen if the card was hit, or fires the claim button. Then it
		 * clears the highlight and selection on every entry wherever the release landed, so no
		 * press mark outlives the gesture.
		 */
		public void release(int x, int y)
		{
			super.release(x, y);

			if (this.finish() != null)
			{
				ArtifactDialog.ArtifactItem item = (ArtifactDialog.ArtifactItem) this.finish();

				if (item.itemInfo.isEnabled() && item.itemInfo.isInside(x, y))
				{
					BaseStats artifact = item.getSelectedItem();

					// The info screen is keyed by the value stored through setMp and aligned to
					// the overview window's position.
					ItemInfoScreen infoScreen = new ItemInfoScreen(new IntCommand22(artifact.getMp()));
					infoScreen.setLayout(ArtifactDialog.this.overviewWindow.getPosX(), ArtifactDialog.this.overviewWindow.getPosY(), 3);
					GameMain.pushScreen(infoScreen);
				}
				else if (item.claimButton.onNormalClick() && item.claimButton.isInside(x, y))
				{
					item.claimButton.onClaim();
				}
			}

			for (int i = 0; i < this.getItems().size(); ++i)
			{
				ArtifactDialog.ArtifactItem entry = (ArtifactDialog.ArtifactItem) this.getItems().elementAt(i);
				entry.itemInfo.setHighlighted(false);
				entry.claimButton.setSelected(false);
			}

		}

		public void onReleased(int x, int y)
		{
			super.onReleased(x, y);
		}
	}

	/**
	 * One list entry: a LevelCard above a claim button. Its height is the card height plus the
	 * button height plus an 8-pixel gap.
	 */
	private class ArtifactItem extends Sprite implements Clickable
	{
		public LevelCard itemInfo;
		public ClaimButton claimButton;

		public ArtifactItem(BaseStats artifact)
		{
			this.itemInfo = new LevelCard();
			this.itemInfo.bind(artifact);

			this.claimButton = new ClaimButton();

			this.setRect(this.posX, this.posY, this.itemInfo.getWidth(), this.itemInfo.getHeight() + this.claimButton.getHeight() + 8, this.alignment);
		}

		public void open()
		{
			this.itemInfo.open();
		}

		public void draw(Graphics g)
		{
			// Positions are recomputed on every draw from the entry's top and bottom edges, so
			// both parts follow the entry as the list scrolls.
			this.itemInfo.place(this.getPosX(), this.getTop(), 17);
			this.itemInfo.draw(g);

			this.claimButton.place(this.getPosX(), this.getBottom(), 33);
			this.claimButton.draw(g);
		}

		/**
		 * Always returns false.
		 */
		public boolean isEnabled()
		{
			return false;
		}

		/**
		 * The flag is passed straight to the card's pressed state.
		 */
		public void setEnabled(boolean selected)
		{
			this.itemInfo.setPressed(selected);
		}

		public void setHighlighted(boolean hovered)
		{
		}

		public void close()
		{
			this.itemInfo.close();
		}

		public boolean isReady()
		{
			return this.itemInfo.getNormalImage();
		}

		public BaseStats getSelectedItem()
		{
			return this.itemInfo.getSelectedItem();
		}

		private class ClaimButton extends FrameButton
		{
			public Image loadIcon()
			{
				return this.loadImage("word_getreward.png", 7);
			}

			public void onClaim()
			{
				SoundEffects.playSound((byte) 4, 1);
				// Opens the confirmation over the list for this entry's artifact.
				GameMain.pushScreen(new ArtifactDialog.ConfirmClaimDialog(ArtifactItem.this.itemInfo.getSelectedItem()));
			}
		}
	}

	private class ConfirmClaimDialog extends BaseQuestScreen
	{
		private BaseStats artifact;

		public ConfirmClaimDialog(BaseStats artifact)
		{
			this.artifact = artifact;

			this.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		}

		protected String getTitle()
		{
			// The artifact name sits between two inline markers inside the question text.
			return new StringBuffer().append("获取【").append("\u00A4FF9912").append(this.artifact.getName()).append("\u00A4FFFFFF").append("】，确定吗？").toString();
		}

		/**
		 * Confirm action. The dialog first removes itself and shows the wait screen. It registers
		 * the reply handler before sending, so the reply cannot arrive unhandled. The payload is a
		 * sub-type byte 3 followed by the artifact's setMp value as an int, sent as command 74.
		 */
		protected void getRight()
		{
			GameMain.removeScreen(this);

			try
			{
				Fonts.showWaitScreen();
				GameMain.screenFont.registerHandler(new ArtifactDialog.ConfirmClaimDialog.ClaimResponseHandler());
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				ExtendedDataOutput output = new ExtendedDataOutput(stream);
				output.writeByte(3);
				output.writeInt(this.artifact.getMp());
				// Closing a ByteArrayOutputStream has no effect, so toByteArray() still returns
				// the written bytes.
				stream.close();
				output.close();
				byte[] data = stream.toByteArray();
				GameMain.screenFont.sendCommandWithData((byte) 74, data);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}

		protected void onDetach()
		{
			GameMain.removeScreen(this);
		}

		/**
		 * Reply handler under the key "74". It unregisters itself first, so it handles only one
		 * response.
		 */
		private class ClaimResponseHandler implements MessageHandler
		{
			public String prepare()
			{
				return String.valueOf(74);
			}

			public void handle(ByteArrayInputStream stream)
			{
				GameMain.screenFont.unregisterHandler(this.prepare());

				try
				{
					ExtendedDataInput input = new ExtendedDataInput(stream);

					// Only sub-type 3 replies are read. Result 0 closes the whole artifact dialog
					// and reports success. Codes 1 to 3 and any other code only show a message,
					// leaving the list open.
					if (input.readByte() == 3)
					{
						switch (input.readByte())
						{
							case 0:
								GameMain.removeScreen(ArtifactDialog.this);
								Fonts.broadcastMessage("领取成功！！！", 2);
								break;
							case 1:
								Fonts.broadcastMessage("条件不足，领取失败！", 2);
								break;
							case 2:
								Fonts.broadcastMessage("您已经领取过了", 2);
								break;
							case 3:
								Fonts.broadcastMessage("背包满了", 2);
								break;
							default:
								Fonts.broadcastMessage("领取失败！", 2);
						}
					}

					input.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				// Placed after the try/catch, so the wait screen is hidden even when reading the
				// reply throws.
				Fonts.hideWaitScreen();
			}
		}
	}

	/**
	 * Requests the artifact list and collects the parsed entries. The dialog reads its items only
	 * after loaded becomes true.
	 */
	private class ArtifactListLoader
	{
		private Vector items = new Vector();
		public boolean loaded;

		public ArtifactListLoader()
		{
			try
			{
				GameMain.screenFont.registerHandler(new ArtifactDialog.ArtifactListLoader.ListResponseHandler());
				// Sends command 74 with value 2; the matching handler was registered on the line
				// above, before the send.
				GameMain.screenFont.sendCommandWithValue((byte) 74, (byte) 2);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}

		private class ListResponseHandler implements MessageHandler
		{
			public String prepare()
			{
				return String.valueOf(74);
			}

			/**
			 * A reply whose first byte is not 2 yields an empty list but still sets loaded.
			 * Otherwise a count follows, then records with no field tags, so every read must stay
			 * in this exact order.
			 */
			public void handle(ByteArrayInputStream stream)
			{
				GameMain.screenFont.unregisterHandler(this.prepare());

				try
				{
					ExtendedDataInput input = new ExtendedDataInput(stream);

					if (input.readByte() == 2)
					{
						int count = input.readInt();

						for (int i = 0; i < count; ++i)
						{
							int id = input.readInt();
							String name = input.readUTF();
							String title = input.readUTF();
							byte rank = input.readByte();
							// Bytes masked with 255 are read as unsigned 0 to 255; a byte of -1
							// becomes 255. The unmasked bytes stay signed.
							int hp = input.readByte() & 255;
							int maxHp = input.readInt();
							int mp = input.readByte() & 255;
							int maxExp = input.readInt();
							byte star = input.readByte();
							byte sp = input.readByte();
							short maxSp = input.readShort();
							int baseAtk = input.readByte() & 255;
							byte baseDef = input.readByte();
							String description = input.readUTF();
							byte type = input.readByte();
							BaseStats stats = null;

							// rank 7 entries carry an extra block of character stats
							if (rank == 7)
							{
								stats = new CharacterStats();
								// These extra fields come after the type byte and before the next
								// record, so leaving one out would shift every later read.
								CharacterStats characterStats = (CharacterStats) stats;
								characterStats.setIceResist(input.readByte());
								characterStats.setStars(input.readByte());
								characterStats.setMoveSpeed(input.readShort());
								characterStats.setAttackSpeed(input.readShort());
								characterStats.setHitRate(input.readShort());
								characterStats.setDodgeRate(input.readShort());
								characterStats.setMinAttack(input.readShort());
								characterStats.setMaxAttack(input.readShort());
								characterStats.setDefense(input.readShort());
								characterStats.setAccuracy(input.readShort());
								characterStats.setEvasion(input.readShort());
								characterStats.setCritRate(input.readShort());
								characterStats.setCritDamage(input.readShort());
								characterStats.setSpeed(input.readShort());
								characterStats.setLuck(input.readShort());
								characterStats.setResistance(input.readShort());
								characterStats.setFireResist(input.readByte());
								characterStats.setMagicAttack(input.readShort());
								characterStats.setMagicDefense(input.readShort());
								characterStats.setShieldRate(input.readByte());
							}

							if (stats == null)
							{
								// Every rank other than 7 gets a plain BaseStats with only the
								// common fields.
								stats = new BaseStats();
							}

							// The common fields are applied the same way to both stats types.
							stats.setWidth(id);
							stats.setName(name);
							stats.setText(title);
							stats.setRank(rank);
							stats.setHp(hp);
							stats.setMaxHp(maxHp);
							stats.setMp(mp);
							stats.setMaxExp(maxExp);
							stats.setStar(star);
							stats.setSp(sp);
							stats.setMaxSp(maxSp);
							stats.setBaseAtk(baseAtk);
							stats.setBaseDef(baseDef);
							stats.setDescription(description);
							stats.setType(type);
							stats.loadFont();
							ArtifactListLoader.this.items.addElement(stats);
						}
					}

					input.close();
					// Set only if the whole reply parsed. An exception leaves loaded false, so the
					// loading animation stays and input stays blocked.
					ArtifactListLoader.this.loaded = true;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Screen listing the claim conditions. Its close button pushes back the screen it was built
	 * with.
	 */
	private class DetailPanel extends Component
	{
		private Component parentScreen;
		private ArtifactDialog.DetailPanel.DetailWindow detailWindow;

		public DetailPanel(Component parentScreen)
		{
			this.parentScreen = parentScreen;
			this.detailWindow = new ArtifactDialog.DetailPanel.DetailWindow();
		}

		public void press(int x, int y)
		{
			this.detailWindow.press(x, y);
		}

		public void draw(Graphics g)
		{
			this.detailWindow.draw(g);
		}

		public void release(int x, int y)
		{
			this.detailWindow.release(x, y);
		}

		public void onReleased(int x, int y)
		{
			this.detailWindow.onReleased(x, y);
		}

		private class DetailWindow extends ItemPanel
		{
			private ScrollPanel infoPanel;

			public DetailWindow()
			{
				super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 240, 3);

				TextLabel title = new TextLabel(Fonts.fontSize24, " ● 神器获取条件");
				title.setBaseColor(16777215);
				this.addItem(title);

				// The scroll area is 80 pixels narrower and 104 pixels shorter than the window.
				this.infoPanel = new ScrollPanel(this.getWidth() - 80, this.getHeight() - 104);

				TextLabel infoLabel = new TextLabel(Fonts.fontSize18, this.buildInfoText(), this.infoPanel.getWidth(), 4);
				infoLabel.setBaseColor(16777215);

				this.infoPanel.addItem(infoLabel);
				this.setRightPanel(this.infoPanel);

				this.addItem(new ArtifactDialog.DetailPanel.DetailWindow.DetailCloseButton());
			}

			private String buildInfoText()
			{
				// Three numbered conditions joined by '$' characters, with inline markers before
				// the first and third.
				return new StringBuffer().append("¤ffff00").append("1、人物转生次数达到5次").append('$').append("2、1级人物初始力量、体质、精神、睿智、敏捷、幸运总和不小于252点").append('$').append("¤ff0000").append("3、一个人物只可领取一件神器").toString();
			}

			private class DetailCloseButton extends FrameButton
			{
				public Image loadIcon()
				{
					return this.loadImage("word_close.png", 7);
				}

				public void onClaim()
				{
					SoundEffects.playSound((byte) 3, 1);
					// Pushes back the ArtifactDialog passed in, which still holds its loaded list.
					GameMain.removeScreen(DetailPanel.this);
					GameMain.pushScreen(DetailPanel.this.parentScreen);
				}
			}
		}
	}
}
