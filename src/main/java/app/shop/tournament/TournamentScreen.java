/*
 * Builds the tournament lobby: a title, a live waiting timer, a fighter info panel, win totals and
 * buttons that open the rules, confirmation dialogs and a level entry screen. Most figures are
 * read from ArenaHandler again on every draw. The fighter panel is the exception. FighterSync
 * sends two requests when the screen is built, its two one-shot handlers fill the shared fields
 * data and name, and draw polls tryShowFighter each frame until both replies have been counted. A
 * callback registered with ArenaHandler pushes the entry screen, whose confirm button sends the
 * chosen level back as a command.
 */
package app.shop.tournament;

import app.arena.ArenaHandler;
import app.audio.SoundEffects;
import app.data2.ClassPalette;
import app.digits.CountDigits;
import app.digits.NumberLabelBase;
import app.digits.NumberLabelC;
import app.digits.NumberLabelF;
import app.engine.Component;
import app.engine.GameCanvas;
import app.ui.listener3.Callback;
import app.game2.TimedBar;
import app.game4.GameMain;
import app.map.BattleScene;
import app.model.BaseConfig;
import app.quest.BaseQuestScreen;
import app.sprite.ImageLayer;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import app.battle6.Fonts;
import app.battle6.Interpolator;
import app.battle6.TextLabel;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.MenuButton;
import app.ui.Pager;
import app.ui.frame.NinePatch;
import app.ui.listener.ViewListener;
import app.ui.widget.AnimatedFace;
import app.ui.widget.button.ButtonBase;
import game.effect.WordFireEffect;
import game.lottery.CombatStatPanel;
import game.lottery.PrimaryStatPanel;
import game.lottery.SecondaryStatPanel;
import game.lottery.StatePanel;
import game.lottery.StatusBarPanel;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class TournamentScreen extends Sprite implements ViewListener
{

	private MainScene owner;
	private Image titleImage;
	private InfoPanel infoPanel;
	private TextLabel waitLabel;
	private WinsPanel winsPanel;
	/**
	 * Created last in the constructor, and its own constructor sends both requests at once. Only
	 * read through tryShowFighter.
	 */
	private FighterSync fighterSync;
	/**
	 * Latches true after the first successful bind, so bindFighter runs at most once for this
	 * screen. isModal reports the same flag.
	 */
	private boolean fighterShown;

	public TournamentScreen(MainScene owner, int left, int top, int width, int height, int alignment)
	{
		setRect(left, top, width, height, alignment);
		this.owner = owner;
		titleImage = loadImage("screen_title_tournament_larger.png", 5);
		infoPanel = new InfoPanel();
		waitLabel = new TextLabel(Fonts.fontSize20, "");
		waitLabel.setBaseColor(0xffffff);
		winsPanel = new WinsPanel();
		// The callback stays registered until onDetach clears it. Until then ArenaHandler may push
		// an ArenaEntryScreen at any time.
		ArenaHandler.setCallback(createTimerCallback());
		fighterSync = new FighterSync();
	}

	/**
	 * Modal entry screen pushed by the ArenaHandler callback. Its ItemPanel holds a shop hint on
	 * the left, the level picker on the right, the gem cost on top, and cancel and confirm items.
	 */
	public class ArenaEntryScreen extends Component
	{
		private EntryPanel settingsPanel;
		private SettlementPanel settlementPanel;
		private ShopPanel shopPanel = new ShopPanel();
		/**
		 * Centred on the screen by halving the canvas size, for example 800x480 gives 400,240.
		 */
		private ItemPanel menu = new ItemPanel(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 368, 3);

		/**
		 * The callback passes ArenaHandler.getScore() as maxLevel, which is the picker's upper
		 * bound, and ArenaHandler.getRank() as multiplier, which scales the cost shown in
		 * SettlementPanel.
		 */
		public ArenaEntryScreen(int maxLevel, int multiplier)
		{
			settingsPanel = new EntryPanel(maxLevel);
			settlementPanel = new SettlementPanel(multiplier);
			menu.setLeftPanel(shopPanel);
			menu.setRightPanel(settingsPanel);
			menu.setTopPanel(settlementPanel);
			menu.addItem(new CancelButton());
			menu.addItem(new ConfirmButton());
		}

		private void finish()
		{
			GameMain.removeScreen(this);
		}

		@Override
		public void press(int x, int y)
		{
			// Presses outside the menu are dropped, but release and onReleased are always
			// forwarded so the menu can clear its own pressed state.
			if (menu.isInside(x, y))
			{
				menu.press(x, y);
			}
		}

		@Override
		public void draw(Graphics g)
		{
			menu.draw(g);
		}

		@Override
		public void release(int x, int y)
		{
			menu.release(x, y);
		}

		@Override
		public void onReleased(int x, int y)
		{
			menu.onReleased(x, y);
		}

		private class ConfirmButton extends FrameButton
		{
			@Override
			public Image loadIcon()
			{
				return app.battle6.ImageLoader.acquireImage("word_confirm.png", 7);
			}

			@Override
			public void onClaim()
			{
				// The screen is removed before the request is built, so it closes even when
				// writing or sending throws. The exception is only printed.
				SoundEffects.playSound((byte) 4, 1);
				ArenaEntryScreen.this.finish();
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					ExtendedDataOutput output = new ExtendedDataOutput(out);
					// The payload is two bytes written with writeByte: the value 5 first, then the
					// picker's current value.
					output.writeByte(5);
					output.writeByte(settingsPanel.levelSelector.getValue());
					byte[] bytes = out.toByteArray();
					out.close();
					output.close();
					GameMain.screenFont.sendCommandWithData((byte) -34, bytes);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		private class ShopPanel extends Sprite
		{
			private Image shopIcon;
			private TextLabel hintLabel;

			public ShopPanel()
			{
				shopIcon = app.battle6.ImageLoader.acquireImage("icon_shop.png", 6);
				hintLabel = new TextLabel(Fonts.fontSize18, " ● 输入购买数量");
				hintLabel.setBaseColor(0xffffff);
				// Width is the icon width plus the label width plus a 16-pixel gap. Height is the
				// icon height alone.
				setRect(posX, posY, shopIcon.getWidth() + hintLabel.getWidth() + 16, shopIcon.getHeight(), alignment);
			}

			@Override
			public void draw(Graphics g)
			{
				g.drawImageAligned(shopIcon, getLeft(), getPosY(), 6);
				hintLabel.place(getRight(), getPosY(), 10);
				hintLabel.draw(g);
			}
		}

		private class CancelButton extends FrameButton
		{
			@Override
			public Image loadIcon()
			{
				return app.battle6.ImageLoader.acquireImage("word_cancel.png", 7);
			}

			@Override
			public void onClaim()
			{
				SoundEffects.playSound((byte) 3, 1);
				ArenaEntryScreen.this.finish();
			}
		}

		private class SettlementPanel extends Sprite
		{
			private int multiplier;
			private Image settlementLabel;
			private ImageLayer gemIcon;
			private NumberLabelBase gemValue;

			public SettlementPanel(int multiplier)
			{
				this.multiplier = multiplier;
				settlementLabel = app.battle6.ImageLoader.acquireImage("word_settlement.png", 7);
				gemIcon = new ImageLayer(app.battle6.ImageLoader.acquireImage("icon_gem.png", 6));
				gemValue = new NumberLabelC();
				setRect(posX, posY, 200, 24, alignment);
			}

			@Override
			public void draw(Graphics g)
			{
				g.drawImageAligned(settlementLabel, getLeft(), getPosY(), 3);
				gemIcon.place(getRight() - 132, getPosY(), 10);
				gemIcon.draw(g);
				// Recomputed on every frame from the picker, so the cost follows each change. For
				// example, level 5 with multiplier 20 shows 100.
				int gems = settingsPanel.currentLevel() * multiplier;
				gemValue.layout(String.valueOf(gems), gemIcon.getRight() + 4, gemIcon.getPosY(), 6);
				gemValue.draw(g);
			}
		}

		private class EntryPanel extends Sprite
		{
			/**
			 * Public because ConfirmButton reads it directly to build the request payload.
			 */
			public Pager levelSelector;
			private ImageLayer nameStrip;
			private ImageLayer pkIcon;
			private TextLabel titleLabel;
			private NumberLabelF countLabel;
			private ButtonBase[] amountButtons;
			private int maxLevel;

			public EntryPanel(int maxLevel)
			{
				setRect(posX, posY, menu.getWidth(), 200, alignment);
				this.maxLevel = maxLevel;
				nameStrip = new ImageLayer(app.battle6.ImageLoader.acquireImage("name_strip.png", 5));
				pkIcon = new ImageLayer(app.battle6.ImageLoader.acquireImage("menu_icon_pk_big.png", 24));
				titleLabel = new TextLabel(Fonts.fontSize18, "角斗场参赛资格");
				titleLabel.setBaseColor(0xffffff);
				// The picker is created with bounds 1 and maxLevel. The amount buttons then change
				// it through setValue and addValue.
				levelSelector = new Pager(1, maxLevel);
				countLabel = new NumberLabelF();
				// Each label selects a branch in AmountButton.onClaim and also forms the image
				// name amount_word_<label>.png. A new label needs both a branch and an image.
				String[] amountLabels = {"min", "5", "10", "100", "max"};
				amountButtons = new ButtonBase[amountLabels.length];
				for (int i = 0; i < amountButtons.length; i++)
				{
					amountButtons[i] = new AmountButton(amountLabels[i]);
				}
			}

			public int currentLevel()
			{
				return levelSelector.getValue();
			}

			@Override
			public void press(int x, int y)
			{
				if (!levelSelector.isInside(x, y))
				{
					// When a press is not on the picker, only the first amount button containing
					// the point is marked selected. The break stops a second overlapping button
					// from being selected too.
					for (int i = 0; i < amountButtons.length; i++)
					{
						if (amountButtons[i].isInside(x, y))
						{
							amountButtons[i].setSelected(true);
							break;
						}
					}
				} else
				{
					levelSelector.press(x, y);
				}
			}

			@Override
			public void draw(Graphics g)
			{
				nameStrip.place(getLeft(), getTop(), 20);
				nameStrip.draw(g);
				pkIcon.place(nameStrip.getLeft() + 40, nameStrip.getPosY(), 6);
				pkIcon.draw(g);
				titleLabel.place(pkIcon.getRight() + 4, pkIcon.getPosY(), 6);
				titleLabel.draw(g);
				levelSelector.place(getPosX(), getPosY(), 3);
				levelSelector.draw(g);
				// Math.max keeps the left number at 1 or more. For example, a value of 0 with
				// maxLevel 30 is shown as 1/30.
				countLabel.layout(Math.max(1, currentLevel()) + "/" + maxLevel, levelSelector.getRight() - 96, levelSelector.getTop() - 8, 40);
				countLabel.draw(g);
				for (int i = 0; i < amountButtons.length; i++)
				{
					// Buttons are 84 pixels apart and centred on posX. With five buttons the
					// offset is posX - (5*84 >> 1) + 42 + i*84 = posX - 168 + i*84, so i=0 sits at
					// -168, i=2 at posX and i=4 at +168.
					amountButtons[i].place(getPosX() - (amountButtons.length * 84 >> 1) + 42 + i * 84, getBottom(), 33);
					amountButtons[i].draw(g);
				}
			}

			/**
			 * A button claims only when onNormalClick() is true and the release point is still
			 * inside it. Every button is then deselected, so dragging off a button cancels it.
			 */
			@Override
			public void release(int x, int y)
			{
				levelSelector.release(x, y);
				for (int i = 0; i < amountButtons.length; i++)
				{
					if (amountButtons[i].onNormalClick())
					{
						if (amountButtons[i].isInside(x, y))
						{
							amountButtons[i].onClaim();
						}
					}
					amountButtons[i].setSelected(false);
				}
			}

			@Override
			public void onReleased(int x, int y)
			{
				levelSelector.onReleased(x, y);
			}

			/**
			 * Releases the picker and the amount buttons when the panel is detached. The null
			 * checks let this run even if construction failed early.
			 */
			@Override
			protected void onDetach()
			{
				if (levelSelector != null) levelSelector.dispose();
				if (amountButtons != null)
				{
					for (int i = 0; i < amountButtons.length; i++)
					{
						amountButtons[i].dispose();
					}
				}
			}

			private class AmountButton extends ButtonBase
			{
				private String amount;
				private Image frame, lightFrame, amountWord;

				public AmountButton(String amount)
				{
					setRect(posX, posY, 64, 30, alignment);
					this.amount = amount;
					frame = app.battle6.ImageLoader.acquireImage("frame_button3.png", 5);
					lightFrame = app.battle6.ImageLoader.acquireImage("frame_button3_light.png", 5);
					amountWord = app.battle6.ImageLoader.acquireImage("amount_word_" + amount + ".png", 7);
				}

				@Override
				public void draw(Graphics g)
				{
					// In the onNormalClick state the button draws an extra light frame and shifts
					// all of its images by one pixel.
					if (onNormalClick())
					{
						g.drawImageAligned(lightFrame, getPosX() + 1, getPosY() + 1, 3);
						g.drawImageAligned(frame, getPosX() + 1, getPosY() + 1, 3);
						g.drawImageAligned(amountWord, getPosX() + 1, getPosY() + 1, 3);
					} else
					{
						g.drawImageAligned(frame, getPosX(), getPosY(), 3);
						g.drawImageAligned(amountWord, getPosX(), getPosY(), 3);
					}
				}


				/**
				 * "min" and "max" set the ends of the range, and the numeric labels add to the
				 * current value. Any other label does nothing, because none of the string
				 * comparisons match.
				 */
				@Override
				public void onClaim()
				{
					if (amount.equals("min"))
					{
						levelSelector.setValue(1);
					} else if (amount.equals("5"))
					{
						levelSelector.addValue(5);
					} else if (amount.equals("10"))
					{
						levelSelector.addValue(10);
					} else if (amount.equals("100"))
					{
						levelSelector.addValue(100);
					} else if (amount.equals("max"))
					{
						levelSelector.setValue(maxLevel);
					}
				}
			}
		}

	}

	/**
	 * Only presses inside the info panel are forwarded. Release and onReleased reach it
	 * unconditionally.
	 */
	@Override
	public void press(int x, int y)
	{
		if (infoPanel.isInside(x, y))
		{
			infoPanel.press(x, y);
		}
	}

	private void showFighter(FighterSync sync)
	{
		infoPanel.bindFighter(sync);
	}

	private Callback createTimerCallback()
	{
		return new Callback()
		{
			@Override
			public void onAction()
			{
				// Scores and rank are read when the callback fires, not when the screen is built,
				// so the entry screen gets the values current at that moment.
				GameMain.pushScreen(new ArenaEntryScreen(ArenaHandler.getScore(), ArenaHandler.getRank()));
			}
		};
	}

	// Fills the info panel once, as soon as both fighter replies have arrived.
	private void tryShowFighter()
	{
		if (!fighterShown && fighterSync != null && fighterSync.isLoaded())
		{
			showFighter(fighterSync);
			fighterShown = true;
		}
	}

	@Override
	public void draw(Graphics g)
	{
		g.drawImageAligned(titleImage, getLeft() + 128, getTop() + 54, 3);
		// The timer shows only while getEndTime() is non-zero. It displays the time elapsed since
		// getStartTime(), rebuilt from the system clock on every frame.
		if (ArenaHandler.getEndTime() != 0)
		{
			waitLabel.setText("等待时间：" + Interpolator.formatDuration(System.currentTimeMillis() - ArenaHandler.getStartTime()));
			waitLabel.place(getRight() - 24, getTop() + 92, 40);
			waitLabel.draw(g);
		}
		infoPanel.place(getPosX(), getTop() + 100, 17);
		infoPanel.draw(g);
		winsPanel.place(getLeft() + 296, getTop() + 96, 36);
		winsPanel.draw(g);
		// Runs after everything is drawn. Once the replies arrive, the panel is bound during one
		// frame and its new values appear from the next frame on.
		tryShowFighter();
	}

	@Override
	public void release(int x, int y)
	{
		infoPanel.release(x, y);
	}

	@Override
	public void onReleased(int x, int y)
	{
		infoPanel.onReleased(x, y);
	}

	/**
	 * False until the fighter data has been bound, then true for the rest of the screen's life.
	 */
	@Override
	public boolean isModal()
	{
		return fighterShown;
	}

	/**
	 * Removes the callback registered in the constructor, so ArenaHandler no longer pushes entry
	 * screens for this screen once it is gone.
	 */
	@Override
	protected void onDetach()
	{
		ArenaHandler.clearCallback();
	}

	/**
	 * Row inside the info panel that shows the remaining entries and holds a buy button. The
	 * button claims on release, using the same select-then-release pattern as the other panels.
	 */
	private class BuyTimesPanel extends Sprite
	{

		private BuyButton buyButton;
		private TextLabel label = new TextLabel(Fonts.fontSize18, "", 128, 2);

		public BuyTimesPanel()
		{
			label.setBaseColor(0x33a1c9);
			buyButton = new BuyButton();
			setRect(posX, posY, 240, buyButton.getHeight(), alignment);
		}

		@Override
		public void press(int x, int y)
		{
			if (buyButton.isInside(x, y))
			{
				buyButton.setSelected(true);
			}
		}

		@Override
		public void draw(Graphics g)
		{
			// The text is rebuilt every frame from ArenaHandler.getBonus() and wrapped at 128
			// pixels. The ¤ marker and the hex that follows it are embedded directly in the
			// string.
			label.setTextWrapped("今日可参赛次数：¤ffffff" + ArenaHandler.getBonus(), 128);
			label.place(getLeft(), getPosY(), 6);
			label.draw(g);
			buyButton.place(getRight(), getPosY(), 10);
			buyButton.draw(g);
		}

		/**
		 * Claims only if onNormalClick() is true and the release is inside the button. The button
		 * is deselected either way.
		 */
		@Override
		public void release(int x, int y)
		{
			if (buyButton.onNormalClick() && buyButton.isInside(x, y))
			{
				buyButton.onClaim();
			}
			buyButton.setSelected(false);
		}

		private class BuyButton extends FrameButton
		{
			@Override
			public Image loadIcon()
			{
				return app.battle6.ImageLoader.acquireImage("word_buy.png", 7);
			}

			@Override
			public void onClaim()
			{
				SoundEffects.playSound((byte) 4, 1);
				try {
					// Uses the same command byte, -34, as ConfirmButton. This request carries the
					// single value 6 through sendCommandWithValue, whereas the confirm path sends
					// a payload starting with 5. An IOException is only printed.
					GameMain.screenFont.sendCommandWithValue((byte) -34, (byte) 6);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Recomputes both figures from ArenaHandler on every draw. Nothing is cached between frames.
	 */
	private class WinsPanel extends Sprite
	{
		private ImageLayer winMatchLabel;
		private ImageLayer winsLabel;
		private NumberLabelC matchValue;
		private NumberLabelC winsValue;

		public WinsPanel()
		{
			winMatchLabel = new ImageLayer(app.battle6.ImageLoader.acquireImage("word_y_match_event.png", 7));
			winsLabel = new ImageLayer(app.battle6.ImageLoader.acquireImage("word_y_wins.png", 7));
			matchValue = new NumberLabelC();
			winsValue = new NumberLabelC();
			setRect(posX, posY, 400, 32, alignment);
		}

		@Override
		public void draw(Graphics g)
		{
			// The displayed total is getEntries() + getWins().
			int total = ArenaHandler.getEntries() + ArenaHandler.getWins();
			winMatchLabel.place(getLeft(), getPosY(), 6);
			winMatchLabel.draw(g);
			matchValue.setText(String.valueOf(total));
			matchValue.place(winMatchLabel.getRight() + 12, winMatchLabel.getPosY(), 6);
			matchValue.draw(g);
			winsLabel.place(winMatchLabel.getLeft() + 232, winMatchLabel.getPosY(), 6);
			winsLabel.draw(g);
			// The integer percentage is getEntries()*100 / total. For example, 3 and 1 give total
			// 4, and 300/4 shows 75%. The total > 0 check shows 0% and avoids dividing by zero
			// when both counts are zero.
			winsValue.setText((total > 0 ? ArenaHandler.getEntries() * 100 / total : 0) + "%");
			winsValue.place(winsLabel.getRight() + 12, winsLabel.getPosY(), 6);
			winsValue.draw(g);
		}
	}

	/**
	 * Plain holder filled by DetailHandler. The stats object is created here so the handler can
	 * call its setters straight away. The six int fields come from signed bytes and are read only
	 * by bindFighter.
	 */
	private class FighterData
	{

		public BaseConfig stats;
		public int grade;
		public int tier;
		public int colorIndex;
		public int weaponIndex;
		public int armorIndex;
		public int accessoryIndex;

		public FighterData()
		{
			stats = new BaseConfig();
		}
	}

	/**
	 * Main content area, nearly the full screen width (screenWidth - 48) and 352 pixels tall.
	 * Before bindFighter its stat panels and title hold only their initial values, and no badge is
	 * drawn.
	 */
	private class InfoPanel extends Sprite
	{
		private ImageLayer nameStrip;
		private StatusBar statusPanel;
		private AnimatedFace avatar;
		private StatusBarPanel rankField;
		private StatePanel levelField;
		private PrimaryStatPanel winField;
		private CombatStatPanel pointField;
		private SecondaryStatPanel coinField;
		private TextLabel titleLabel;
		private ButtonBar buttons;
		private BuyTimesPanel timesPanel;
		private WordFireEffect badge;

		public InfoPanel()
		{
			setRect(posX, posY, GameCanvas.screenWidth - 48, 352, alignment);
			Image stripImage = new NinePatch(app.battle6.ImageLoader.acquireImage("name_strip.png", 5), 400, 64).getImage();
			nameStrip = new ImageLayer(stripImage);
			statusPanel = new StatusBar();
			// The avatar is built from the local player's getHp() at construction time, not from
			// the fetched fighter data.
			avatar = new AnimatedFace(BattleScene.player.getHp());
			rankField = new StatusBarPanel();
			levelField = new StatePanel();
			winField = new PrimaryStatPanel();
			pointField = new CombatStatPanel();
			coinField = new SecondaryStatPanel();
			titleLabel = new TextLabel(Fonts.fontSize18, "");
			titleLabel.setBaseColor(0xffffff);
			buttons = new ButtonBar();
			timesPanel = new BuyTimesPanel();
		}

		/**
		 * The button bar is tested first. The buy panel receives the press only when the point is
		 * outside the bar.
		 */
		@Override
		public void press(int x, int y)
		{
			if (buttons.isInside(x, y))
			{
				buttons.press(x, y);
			} else if (timesPanel.isInside(x, y))
			{
				timesPanel.press(x, y);
			}
		}

		/**
		 * Copies values from sync.data.stats and the six FighterData byte fields into the five
		 * stat panels. The pairing of getters and setters is fixed here, so changing the parse
		 * order in DetailHandler without updating this method shows values in the wrong places.
		 */
		public void bindFighter(FighterSync sync)
		{
			rankField.setLevel(sync.data.stats.getLineCount());
			rankField.setHp(sync.data.stats.getCodecLevel(), sync.data.stats.getPortNumber());
			rankField.setMp(sync.data.stats.getPollInterval(), sync.data.stats.getRetryInterval());
			rankField.setExp(sync.data.stats.getMaxConnections());
			rankField.setNext(sync.data.stats.getMinBufferMs());
			winField.setStr(sync.data.stats.getContrast());
			winField.setCon(sync.data.stats.getSaturation());
			winField.setSpi(sync.data.stats.getSharpness());
			winField.setWis(sync.data.stats.getGamma());
			winField.setAgi(sync.data.stats.getHue());
			winField.setLuk(sync.data.stats.getVolume());
			levelField.setSeat(sync.data.stats.getLanguage());
			levelField.setPluralism(sync.data.grade, sync.data.tier);
			levelField.setGuard(sync.data.colorIndex, sync.data.weaponIndex);
			levelField.setDestiny(sync.data.armorIndex, sync.data.accessoryIndex);
			levelField.setWind(sync.data.stats.getCacheSize());
			levelField.setFire(sync.data.stats.getBufferSize());
			levelField.setWater(sync.data.stats.getDelay());
			levelField.setSoil(sync.data.stats.getTempo());
			pointField.setAtk(sync.data.stats.getGainLevel());
			pointField.setDef(sync.data.stats.getSliceWidth());
			pointField.setMag(sync.data.stats.getSliceCount());
			pointField.setInv(sync.data.stats.getSliceHeight());
			pointField.setHit(sync.data.stats.getTileOffset());
			pointField.setAvo(sync.data.stats.getTileSpacing());
			pointField.setLoad(sync.data.stats.getTileMargin());
			pointField.setRat(sync.data.stats.getBrightness());
			coinField.setPar(sync.data.stats.getBass());
			coinField.setCtk(sync.data.stats.getTreble());
			coinField.setSwi(sync.data.stats.getBalance());
			coinField.setFoc(sync.data.stats.getFade());
			coinField.setMed(sync.data.stats.getReverb());
			coinField.setSna(sync.data.stats.getEcho());
			coinField.setCom(sync.data.stats.getChorus());
			coinField.setEve(sync.data.stats.getPitch());
			// Joins the summary name, a ¤ marker followed by the value ClassPalette returns for
			// the stats format id, and the local player's character name.
			titleLabel.setText(sync.name + " · ¤" + ClassPalette.getColorHexById(sync.data.stats.getFormat()) + BattleScene.player.getCharacterName());
			// The badge is created from getVideoMode() - 1. draw only shows it once it is
			// non-null, which means after this method has run.
			badge = new WordFireEffect(sync.data.stats.getVideoMode() - 1);
		}

		@Override
		public void draw(Graphics g)
		{
			nameStrip.place(getLeft() - 24, getTop() + 4, 20);
			nameStrip.draw(g);
			avatar.place(getLeft() + 16, getTop() + 12, 20);
			avatar.draw(g);
			titleLabel.place(avatar.getRight() + 40, avatar.getPosY() - 4, 6);
			titleLabel.draw(g);
			rankField.place(getLeft(), getBottom() - 90, 36);
			rankField.draw(g);
			winField.place(rankField.getRight() + 34, getBottom() - 76, 36);
			winField.draw(g);
			levelField.place(winField.getRight() + 24, getBottom(), 36);
			levelField.draw(g);
			pointField.place(levelField.getRight() + 8, getBottom(), 36);
			pointField.draw(g);
			coinField.place(pointField.getRight() + 8, getBottom(), 36);
			coinField.draw(g);
			statusPanel.place(getLeft(), getBottom() - 8, 36);
			statusPanel.draw(g);
			buttons.place(getRight(), getTop(), 24);
			buttons.draw(g);
			timesPanel.place(getLeft() + 396, getTop() + 8, 20);
			timesPanel.draw(g);
			if (badge != null)
			{
				badge.place(nameStrip.getRight() - 32, nameStrip.getBottom() - 12, 33);
				badge.draw(g);
			}
		}

		/**
		 * Both children receive every release so each can clear its selection, even when the press
		 * was on the other one.
		 */
		@Override
		public void release(int x, int y)
		{
			buttons.release(x, y);
			timesPanel.release(x, y);
		}
	}

	/**
	 * Right-aligned row of menu buttons. Its width grows as buttons are added, and its height is
	 * fixed at 72.
	 */
	private class ButtonBar extends Sprite
	{

		private Vector items;

		public ButtonBar()
		{
			// Width starts at 0 so that addButton can build it up one button at a time.
			setRect(posX, posY, 0, 72, alignment);
			items = new Vector();
			addButton(new MatchButton());
			addButton(new RulesButton());
		}

		/**
		 * Adds the button's width plus a 2-pixel gap. Two buttons 127 wide, for example, give a
		 * width of 258.
		 */
		private void addButton(Sprite button)
		{
			width += button.getWidth() + 2;
			items.addElement(button);
		}

		@Override
		public void press(int x, int y)
		{
			for (int i = 0; i < items.size(); i++)
			{
				ButtonBase button = (ButtonBase) items.elementAt(i);
				if (button.isInside(x, y))
				{
					button.setSelected(true);
					break;
				}
			}
		}

		@Override
		public void draw(Graphics g)
		{
			for (int i = 0; i < items.size(); i++)
			{
				ButtonBase button = (ButtonBase) items.elementAt(i);
				// Buttons are laid out from the right edge leftward, 129 pixels apart.
				// MatchButton, added first, sits at getRight() and RulesButton 129 pixels to its
				// left.
				button.place(getRight() - i * 129, getPosY(), 10);
				button.draw(g);
			}
		}

		/**
		 * Each element is cast to ButtonBase and claims only when onNormalClick() is true and the
		 * release is inside it. All elements are deselected afterwards.
		 */
		@Override
		public void release(int x, int y)
		{
			for (int i = 0; i < items.size(); i++)
			{
				ButtonBase button = (ButtonBase) items.elementAt(i);
				if (button.onNormalClick() && button.isInside(x, y))
				{
					button.onClaim();
				}
				button.setSelected(false);
			}
		}

		private class MatchButton extends MenuButton
		{
			private Image matchIcon;
			private Image exitIcon;

			public MatchButton()
			{
				matchIcon = app.battle6.ImageLoader.acquireImage("function_icon_match.png", 5);
				exitIcon = app.battle6.ImageLoader.acquireImage("function_icon_match_exit.png", 5);
			}

			@Override
			public void draw(Graphics g)
			{
				super.draw(g);
				// The icon is chosen on every frame from ArenaHandler.isMatchReady(), so it
				// switches to the exit icon as soon as that flag changes.
				g.drawImageAligned(ArenaHandler.isMatchReady() ? exitIcon : matchIcon, getPosX(), getPosY(), 3);
			}

			/**
			 * Three outcomes. If a match is ready, a leave confirmation opens. Otherwise, if
			 * getPoints() is below getRankScore(), enrolment is requested at once; when points
			 * have reached the limit, a confirmation dialog asks first.
			 */
			@Override
			public void onClaim()
			{
				SoundEffects.playSound((byte) 4, 1);
				if (!ArenaHandler.isMatchReady())
				{
					if (ArenaHandler.getPoints() < ArenaHandler.getRankScore())
					{
						ArenaHandler.requestEnroll();
					} else
					{
						GameMain.pushScreen(new ContinueConfirmDialog());
					}
				} else
				{
					GameMain.pushScreen(new LeaveConfirmDialog());
				}
			}

			/**
			 * Returns null because draw paints the icon itself on top of super.draw.
			 */
			@Override
			public Image createIcon()
			{
				return null;
			}

			/**
			 * Confirmation shown while a match is ready. The confirm path removes the dialog, then
			 * calls ArenaHandler.requestRematch().
			 */
			private class LeaveConfirmDialog extends BaseQuestScreen
			{
				public LeaveConfirmDialog()
				{
					super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
				}

				@Override
				protected String getTitle()
				{
					return "确定离开角斗场？";
				}

				/**
				 * The dialog is removed before the request, so it closes even if the request call
				 * fails.
				 */
				@Override
				protected void getRight()
				{
					GameMain.removeScreen(this);
					ArenaHandler.requestRematch();
				}

				@Override
				protected void onDetach()
				{
					GameMain.removeScreen(this);
				}
			}
		}

		/**
		 * Opens a RulesScreen over the current screen. Its icon comes from createIcon rather than
		 * a custom draw.
		 */
		private class RulesButton extends MenuButton
		{
			public RulesButton()
			{
			}

			@Override
			public void onClaim()
			{
				SoundEffects.playSound((byte) 4, 1);
				GameMain.pushScreen(new RulesScreen());
			}

			@Override
			public Image createIcon()
			{
				return app.battle6.ImageLoader.acquireImage("function_icon_explanation.png", 5);
			}
		}
	}

	/**
	 * Header strip that shows the day's points against the rank score, a VIP icon, and two more
	 * counters. All values are read from ArenaHandler each frame.
	 */
	private class StatusBar extends Sprite
	{
		private ImageLayer headerStrip;
		private ImageLayer rankTitle;
		private ImageLayer pointTitle;
		private ImageLayer todayTitle;
		private NumberLabelBase rankValue;
		private NumberLabelBase pointValue;
		private NumberLabelBase todayValue;
		private NumberLabelBase vipValue;
		private ImageLayer vipIcon;

		public StatusBar()
		{
			Image strip = new NinePatch(app.battle6.ImageLoader.acquireImage("strip4.png", 5), 384, 64).getImage();
			headerStrip = new ImageLayer(strip);
			rankTitle = new ImageLayer(app.battle6.ImageLoader.acquireImage("eg_word_t_rank.png", 7));
			pointTitle = new ImageLayer(app.battle6.ImageLoader.acquireImage("eg_word_t_point.png", 7));
			todayTitle = new ImageLayer(app.battle6.ImageLoader.acquireImage("eg_word_t_todaypoint.png", 7));
			rankValue = new NumberLabelC();
			pointValue = new NumberLabelC();
			todayValue = new CountDigits();
			vipValue = new NumberLabelC();
			vipIcon = new ImageLayer(app.battle6.ImageLoader.acquireImage("icon_vip.png", 6));
			setRect(posX, posY, headerStrip.getWidth(), headerStrip.getHeight(), alignment);
		}

		@Override
		public void draw(Graphics g)
		{
			headerStrip.place(getPosX(), getPosY(), 3);
			headerStrip.draw(g);
			todayTitle.place(getLeft(), getTop() + 6, 20);
			todayTitle.draw(g);
			// todayValue is a CountDigits, unlike the other NumberLabelC fields. vipValue is
			// placed right after it to complete the pair, for example 40 and /100.
			todayValue.layout(String.valueOf(ArenaHandler.getPoints()), todayTitle.getRight() + 12, todayTitle.getBottom() - 4, 36);
			todayValue.draw(g);
			vipValue.layout("/" + ArenaHandler.getRankScore(), todayValue.getRight(), todayValue.getPosY() - 2, 6);
			vipValue.draw(g);
			// The VIP icon is drawn only when the local player reports isVip(). Its position
			// follows the right edge of the /score text.
			if (BattleScene.player.isVip())
			{
				vipIcon.place(vipValue.getRight() + 16, todayTitle.getPosY(), 6);
				vipIcon.draw(g);
			}
			rankTitle.place(getLeft(), getBottom() - 6, 36);
			rankTitle.draw(g);
			// The rank row shows getSeasonId() and the point row shows getRoundCount(). The image
			// names of these rows do not match the values, so go by these calls.
			rankValue.layout(String.valueOf(ArenaHandler.getSeasonId()), rankTitle.getRight() + 12, rankTitle.getBottom() - 1, 36);
			rankValue.draw(g);
			pointTitle.place(getPosX(), getBottom() - 6, 36);
			pointTitle.draw(g);
			pointValue.layout(String.valueOf(ArenaHandler.getRoundCount()), pointTitle.getRight() + 12, pointTitle.getBottom() - 2, 36);
			pointValue.draw(g);
		}
	}

	/**
	 * Modal rules viewer. The title is on the left, a scrolling text panel on the right, and a
	 * close item removes this screen.
	 */
	private class RulesScreen extends Component
	{

		private ItemPanel rulesMenu;

		public RulesScreen()
		{
			rulesMenu = new ItemPanel(480);
			TextLabel title = new TextLabel(Fonts.fontSize24, " ● 角斗场说明");
			title.setBaseColor(0xffffff);
			rulesMenu.setLeftPanel(title);
			// The text panel is the menu width minus 80 and 360 tall, so rulesMenu must exist
			// before the panel is built.
			rulesMenu.setRightPanel(new RulesPanel(rulesMenu.getWidth() - 80, 360));
			rulesMenu.addItem(new FrameButton()
			{
				@Override
				public Image loadIcon()
				{
					return app.battle6.ImageLoader.acquireImage("word_close.png", 7);
				}

				@Override
				public void onClaim()
				{
					SoundEffects.playSound((byte) 3, 1);
					GameMain.removeScreen(RulesScreen.this);
				}
			});
		}

		@Override
		public void press(int x, int y)
		{
			if (rulesMenu.isInside(x, y))
			{
				rulesMenu.press(x, y);
			}
		}

		@Override
		public void draw(Graphics g)
		{
			rulesMenu.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			rulesMenu.draw(g);
		}

		@Override
		public void release(int x, int y)
		{
			rulesMenu.release(x, y);
		}

		@Override
		public void onReleased(int x, int y)
		{
			rulesMenu.onReleased(x, y);
		}

		/**
		 * Wraps the rules text in a ScrollPanel and draws a TimedBar indicator beside it whenever
		 * there is content.
		 */
		private class RulesPanel extends Sprite
		{
			private ScrollPanel explanationLabel;
			private TimedBar scroll;

			public RulesPanel(int panelWidth, int panelHeight)
			{
				setRect(posX, posY, panelWidth, panelHeight, alignment);
				explanationLabel = new ScrollPanel(getWidth(), getHeight());
				TextLabel body = new TextLabel(Fonts.fontSize20, readExplanation(), RulesScreen.this.rulesMenu.getWidth() - 80, 4);
				body.setBaseColor(0xffffff);
				explanationLabel.addItem(body);
				// The indicator's height is the viewport height minus 24.
				scroll = new TimedBar(explanationLabel.getHeight() - 24);
			}

			// Reads the bundled rules text, joining the trimmed lines with '$'.
			private String readExplanation()
			{
				StringBuffer buffer = new StringBuffer();
				try {
					InputStream in = GameMain.openFileStream("tournament_explanation.dat");
					BufferedReader reader = new BufferedReader(new InputStreamReader(in));
					while (true)
					{
						String s = reader.readLine();
						// Every line, including the last, is followed by a '$', so two lines a and
						// b give a$b$. If the file fails to open or read, the exception is printed
						// and whatever was read so far is returned, possibly an empty string.
						if (s == null) break;
						buffer.append(s.trim());
						buffer.append('$');
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return buffer.toString();
			}

			@Override
			public void press(int x, int y)
			{
				if (explanationLabel.isInside(x, y))
				{
					explanationLabel.press(x, y);
				}
			}

			@Override
			public void draw(Graphics g)
			{
				explanationLabel.place(getPosX(), getTop(), 17);
				explanationLabel.draw(g);
				// The indicator is placed and drawn only when the panel has items. adjust receives
				// the viewport top, the top of the element returned by onNormalClick(), the
				// content height, the viewport height and the scroll offset.
				if (!explanationLabel.isEmpty())
				{
					scroll.place(explanationLabel.getRight() + 16, explanationLabel.getPosY(), 3);
					scroll.adjust(explanationLabel.getTop(), explanationLabel.onNormalClick().getTop(), explanationLabel.getContentHeight(), explanationLabel.getHeight(), explanationLabel.getScrollOffset());
					scroll.draw(g);
				}
			}

			@Override
			public void release(int x, int y)
			{
				explanationLabel.release(x, y);
			}

			/**
			 * After the panel handles the release, the indicator timer restarts only if the panel
			 * is still scrolling.
			 */
			@Override
			public void onReleased(int x, int y)
			{
				explanationLabel.onReleased(x, y);
				if (explanationLabel.isScrolling())
				{
					scroll.start();
				}
			}
		}
	}

	/**
	 * Shown instead of direct enrolment once getPoints() has reached getRankScore(). Confirming
	 * removes the dialog, then calls requestEnroll().
	 */
	private class ContinueConfirmDialog extends BaseQuestScreen
	{
		public ContinueConfirmDialog()
		{
			super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		}

		@Override
		protected String getTitle()
		{
			return "今日所得角斗场点数已达最大，再进行战斗将不再获得角斗场点数，是否继续参赛？";
		}

		@Override
		protected void getRight()
		{
			GameMain.removeScreen(this);
			ArenaHandler.requestEnroll();
		}

		@Override
		protected void onDetach()
		{
			GameMain.removeScreen(this);
		}
	}

	// Requests the fighter details (packet 40) and summary (packet 77); loaded once both replies are in.
	private class FighterSync
	{

		/**
		 * Incremented by each handler only after a complete parse, so it reaches 2 only when both
		 * replies succeed. If a reply throws, the panel is never bound.
		 */
		private int loadedCount;
		public TournamentScreen.FighterData data;
		public String name;

		/**
		 * Calls ArenaHandler.requestCancel() first, then sends the two requests. Each is in its
		 * own try block, so a failure in the first does not stop the second.
		 */
		public FighterSync()
		{
			ArenaHandler.requestCancel();
			try {
				// The handler is registered before its command is sent, so it is already in place
				// when the reply arrives.
				GameMain.screenFont.registerHandler(new DetailHandler());
				GameMain.screenFont.sendCommand((byte) 40);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				GameMain.screenFont.registerHandler(new SummaryHandler());
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				ExtendedDataOutput output = new ExtendedDataOutput(buffer);
				// The request payload is the local player's character name written as UTF.
				output.writeUTF(BattleScene.player.getCharacterName());
				byte[] bytes = buffer.toByteArray();
				output.close();
				buffer.close();
				GameMain.screenFont.sendCommandWithData((byte) 77, bytes);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Two is the number of distinct replies, one from each handler. Replies arriving in either
		 * order both count.
		 */
		public boolean isLoaded()
		{
			return loadedCount >= 2;
		}

		/**
		 * Parses the details reply into a new FighterData, then unregisters itself under the key
		 * "40" from prepare().
		 */
		private class DetailHandler implements MessageHandler
		{
			@Override
			public void handle(ByteArrayInputStream buffer)
			{
				ExtendedDataInput input = new ExtendedDataInput(buffer);
				try {
					// data is replaced before parsing begins. A reply that fails halfway leaves a
					// partly filled object, but loadedCount is not incremented.
					data = new TournamentScreen.FighterData();
					BaseConfig stats = data.stats;
					stats.setName(input.readUTF());
					stats.setVideoMode(input.readByte());
					// Masking with 0xff reads the byte as unsigned, so 0xFF becomes 255 instead of
					// -1. Fields without the mask keep the signed range -128..127.
					stats.setLineCount(input.readByte() & 0xff);
					stats.setMaxConnections(input.readInt());
					stats.setMinBufferMs(input.readInt());
					stats.setFormat(input.readByte());
					stats.setPageSize(input.readByte() & 0xff);
					stats.setSampleRate(input.readInt());
					stats.setChannelCount(input.readInt());
					stats.setCodecLevel(input.readInt());
					stats.setPortNumber(input.readInt());
					stats.setPollInterval(input.readInt());
					stats.setRetryInterval(input.readInt());
					stats.setGainLevel(input.readShort());
					stats.setSliceCount(input.readShort());
					stats.setSliceWidth(input.readShort());
					stats.setSliceHeight(input.readShort());
					stats.setTileCount(input.readShort());
					stats.setTileOffset(input.readShort());
					stats.setTileSpacing(input.readShort());
					stats.setBrightness(input.readShort());
					stats.setContrast(input.readInt());
					stats.setSaturation(input.readInt());
					stats.setSharpness(input.readInt());
					stats.setGamma(input.readInt());
					stats.setHue(input.readInt());
					stats.setVolume(input.readInt());
					stats.setTempo(input.readInt());
					stats.setDelay(input.readInt());
					stats.setBufferSize(input.readInt());
					stats.setCacheSize(input.readInt());
					stats.setLanguage(input.readUTF());
					data.grade = input.readByte();
					data.tier = input.readByte();
					data.colorIndex = input.readByte();
					data.weaponIndex = input.readByte();
					data.armorIndex = input.readByte();
					data.accessoryIndex = input.readByte();
					// These nine values arrive as ints but are cast to short, keeping the low 16
					// bits. For example, 70000 becomes 4464.
					stats.setTileMargin((short) input.readInt());
					stats.setBass((short) input.readInt());
					stats.setTreble((short) input.readInt());
					stats.setBalance((short) input.readInt());
					stats.setFade((short) input.readInt());
					stats.setReverb((short) input.readInt());
					stats.setEcho((short) input.readInt());
					stats.setChorus((short) input.readInt());
					stats.setPitch((short) input.readInt());
					input.close();
					// Counted only after every read has succeeded.
					loadedCount++;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Unregistering happens whether or not parsing succeeded, so each handler handles
				// at most one reply.
				GameMain.screenFont.unregisterHandler(prepare());
			}

			@Override
			public String prepare()
			{
				return String.valueOf(40);
			}
		}

		/**
		 * Reads the summary reply only to extract name. Every other field is read and discarded
		 * just to move through the stream.
		 */
		private class SummaryHandler implements MessageHandler
		{
			@Override
			public void handle(ByteArrayInputStream buffer)
			{
				try {
					ExtendedDataInput input = new ExtendedDataInput(buffer);
					// Only a leading 0 is parsed. Any other value skips the body, yet the reply is
					// still counted as loaded and name keeps its previous value.
					switch (input.readByte())
					{
						case 0:
							input.readInt();
							input.readByte();
							name = input.readUTF();
							input.readByte();
							input.readByte();
							input.readInt();
							// When the flag byte is 1, a second record follows, and its name
							// overwrites the one read from the first record.
							if (input.readByte() == 1)
							{
								input.readByte();
								name = input.readUTF();
								input.readByte();
								input.readByte();
								input.readInt();
							}
							break;
					}
					input.close();
					// Counted whether or not case 0 matched, provided no read threw an exception.
					loadedCount++;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				GameMain.screenFont.unregisterHandler(prepare());
			}

			@Override
			public String prepare()
			{
				return String.valueOf(77);
			}
		}
	}
}
