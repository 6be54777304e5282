/*
 * Shows a rune list loaded from rune.dat, a detail panel with the selected rune's description and
 * an unlock button, all inside the tab area owned by RunePanel. When feature 3 cannot be unlocked,
 * only a notice banner is built, and every input handler ignores touches because messageBox is
 * non-null. Unlocking is a two-step exchange over command 108: the button sends action 1 with the
 * rune's sort order, the reply opens a confirmation dialog with the returned price, and confirming
 * sends action 2. Each request registers a fresh UnlockResponseHandler, which unregisters itself
 * after one reply.
 */
package app.career.ui;

import app.audio.SoundEffects;
import app.callback.ConfirmCallback;
import app.ui.listener3.SelectListener;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game2.TimedBar;
import app.game4.GameMain;
import app.model.Category;
import app.model.Episode;
import app.notice.FeatureUnlock;
import app.notice.NoticeBanner;
import app.proto.NameplateSprite;
import app.sprite.ImageLayer;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import app.battle6.Fonts;
import app.battle6.ScriptReader;
import app.battle6.TextLabel;
import app.ui.ButtonList;
import app.ui.frame.NinePatch;
import app.ui.listener.ViewListener;
import app.ui.widget.button.themed.TextButton;
import game.lottery.SkillPanel;
import game.state.GameState;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.graphics.Graphics;
import javax.graphics.Image;

/**
 * 符文解鎖介面
 */
public class RuneCollectionScreen extends Sprite implements ViewListener {
	
	private RunePanel parentPanel;
	
	private Image titleImage;
	
	/**
	 * Runes keyed by the decimal string of their sort order, e.g. sort order 12 is stored under
	 * "12"; the same table is handed to runeList.
	 */
	public Hashtable runes;
	public SkillPanel runeList;
	private RuneDetailPanel detailPanel;
	private ButtonList actionMenu;
	
	private NoticeBanner messageBox;
	
	/**
	 * Set once the list has finished loading, or at once when the feature is locked; RunePanel
	 * reads it through isModal to drop its loading overlay.
	 */
	private boolean loaded;

	/**
	 * Builds either the full rune UI or only the notice banner, depending on feature gate 3; the
	 * two paths are exclusive, so runeList, detailPanel and actionMenu are null exactly when
	 * messageBox is set.
	 */
	public RuneCollectionScreen(RunePanel parent, int x, int y, int width, int height, int alignment) {
		setRect(x, y, width, height, alignment);
		this.parentPanel = parent;
		
		titleImage = loadImage("screen_title_destiny_larger.png", 5);
		
		if (FeatureUnlock.canUnlock(3)) {
			this.runes = loadRunes();
			
			// 符文清單
			runeList = new SkillPanel(runes, getLeft() + 8, getTop() + 98, Graphics.TOP | Graphics.LEFT);
			runeList.setListener(new UnlockCallback());
			
			// 符文詳細
			detailPanel = new RuneDetailPanel();
			
			// 視窗按鈕
			actionMenu = new ButtonList();
			actionMenu.add(new ActivateRuneButton());
		} else {
			messageBox = new NoticeBanner("\u8be5\u529f\u80fd\u5c1a\u672a\u5f00\u542f\uff01", FeatureUnlock.describeUnlock(3));
			this.loaded = true;
		}
	}

	/**
	 * Runs from every draw; it completes loading only after runeList reports loaded, and the
	 * loaded flag makes the selection refresh happen a single time.
	 */
	private void finishLoad() {
		if (loaded) {
			return;
		}
		
		if (runeList != null && runeList.isLoaded()) {
			runeList.refreshSelection();
			
			// 結束載入
			this.loaded = true;
		}
	}
	
	/**
	 * Reads rune.dat as a short count, then per rune a sort order, depth, title, a byte-counted
	 * run of skipped strings, an icon path and a byte-counted list of episodes. A read error is
	 * printed and the runes parsed so far are returned, so a truncated file gives a partial table
	 * instead of an exception.
	 */
	private Hashtable loadRunes() {
		Hashtable runes = new Hashtable();
		
		try {
			// 讀取檔案
			InputStream is = GameMain.openFileStream("rune.dat");
			ExtendedDataInput input = new ExtendedDataInput(is);
			
			short total = input.readShort();
			for (int i = 0; i < total; ++i) {
				Category rune = new Category();
				
				rune.setSortOrder(input.readShort());
				rune.setDepth(input.readShort());
				rune.setTitle(input.readUTF());				// 名稱
				{
					// 略過未使用的字串
					byte fromOpen = input.readByte();
					for (int j = 0; j < fromOpen; ++j) {
						input.readUTF();
					}
				}
				rune.setIconUrl(input.readUTF());				// 圖示
				
				byte epTotal = input.readByte();
				for (int j = 0; j < epTotal; ++j) {
					// Per episode: an index short, then a byte, two strings and a byte read only
					// to advance the stream, then kind, mode and length. The reads must follow the
					// file's field order exactly; dropping one skipped read would shift every
					// later field.
					Episode chapter = new Episode();
					
					chapter.setIndex(input.readShort());
	
					// 略過未使用的欄位
					input.readByte();
					
					input.readUTF();
					
					input.readUTF();
					
					input.readByte();
					
					chapter.setKind(input.readByte());
					
					chapter.setMode(input.readByte());
					
					chapter.setLength(input.readShort());
					
					rune.addItem(chapter);
				}
				
				// Two runes with the same sort order share one key, so the later one replaces the
				// earlier.
				runes.put(String.valueOf(rune.getSortOrder()), rune);
			}
			
			input.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return runes;
	}

	@Override
	public void press(int x, int y) {
		if (messageBox == null) {
			if (runeList.isInside(x, y)) {
				runeList.press(x, y);
			} else if (detailPanel.isInside(x, y)) {
				detailPanel.press(x, y);
			} else if (actionMenu.isInside(x, y)) {
				actionMenu.press(x, y);
			}
		}
	}

	@Override
	public void draw(Graphics g) {
		// 標題
		g.drawImageAligned(titleImage, getLeft() + 128, getTop() + 54, Graphics.HCENTER | Graphics.VCENTER);
		
		if (messageBox == null) {
			// 符文選擇
			runeList.draw(g);
			
			// 符文詳細
			detailPanel.place(getRight() - 8, getTop() + 114, Graphics.RIGHT | Graphics.TOP);
			detailPanel.draw(g);
			
			// 視窗按鈕
			actionMenu.place(getRight() - 16, getTop() + 96, Graphics.RIGHT | Graphics.BOTTOM);
			actionMenu.draw(g);
			
			this.finishLoad();
		} else {
			// 通知面板
			messageBox.place(getPosX(), getPosY(), Graphics.HCENTER | Graphics.VCENTER);
			messageBox.draw(g);
		}
	}

	@Override
	public void release(int x, int y) {
		if (messageBox == null) {
			runeList.release(x, y);
	        detailPanel.release(x, y);
	        actionMenu.release(x, y);
		}
	}

	@Override
	public void onReleased(int x, int y) {
		if (messageBox == null) {
			runeList.onReleased(x, y);
			detailPanel.onReleased(x, y);
		}
	}

	@Override
	public boolean isModal() {
		return this.loaded;
	}

	@Override
	public void onDetach() {
		if (runeList != null) {
			runeList.dispose();
		}
	}
	
	/**
	 * 從清單中選擇時，
	 * 顯示該符文的說明
	 */
	private class UnlockCallback implements SelectListener {

		/**
		 * Receives the rune picked in the list and passes it to the detail panel, which rebuilds
		 * its whole content; a new confirm callback is installed on every pick.
		 */
		@Override
		public void onResult(Category rune) {
			detailPanel.setRune(rune);
			detailPanel.setSelectListener(new ConfirmCallback() {
				
			});
		}
		
	}
	
	/**
	 * Fixed 368x336 panel whose nine-patch background is built once; setRune builds the rest, and
	 * until a rune is set draw shows only the background because selectedRune is null.
	 */
	private class RuneDetailPanel extends Sprite {
		
		private ImageLayer background;
		private TextLabel nameLabel;	// 符文名稱
		private ScrollPanel infoList;
		private TimedBar divider;		// 捲軸槽
		private ImageLayer frame;
		
		private Category selectedRune;
		
		private ConfirmCallback selectListener;

		public RuneDetailPanel() {
			setRect(posX, posY, 368, 336, alignment);
			
			// 背景
			Image img = new NinePatch(loadImage("rect13.png", 5), getWidth(), getHeight()).getImage();
			background = new ImageLayer(img);
		}

		@Override
		public void press(int x, int y) {
			if (infoList.isInside(x, y)) {
				infoList.press(x, y);
			}
		}
		
		public void setSelectListener(ConfirmCallback selectListener) {
			this.selectListener = selectListener;
		}
		
		/**
		 * Each call creates a new scroll list, scroll track, separator and name label, so the
		 * previous rune's scroll position is dropped. The list is the background size less 48 wide
		 * and 96 tall, e.g. 320x240 for a 368x336 background.
		 */
		public void setRune(Category rune) {
			this.selectedRune = rune;
			
			// 訊息容器
			this.infoList = new ScrollPanel(background.getWidth() - 48, background.getHeight() - 96);
			this.infoList.setVGap(8);
			
			try {
				// 讀取檔案
				ScriptReader runeInfos = new ScriptReader(GameMain.openFileStream("runeinfo.dat"));
				
				// The description is the rune title's "[name]" block in runeinfo.dat, its line
				// breaks turned into '$'. If this fails, the list is left empty.
				String text = runeInfos.replaceLineBreaks(runeInfos.extractBracketed(rune.getTitle()), String.valueOf('$'));
				TextLabel detail = new TextLabel(Fonts.fontSize20, text, this.infoList.getWidth(), Graphics.LEFT);
				detail.setBaseColor(0xffffff);
				
				this.infoList.addItem(detail);
			} catch (Exception e) {//讀取說明檔失敗
				e.printStackTrace();
			}
			
			// 捲軸槽
			this.divider = new TimedBar(infoList.getHeight() - 24);
			this.frame = new ImageLayer(loadImage("line13.png", 5));
			
			// 符文名稱
			this.nameLabel = new TextLabel(Fonts.fontSize24, rune.getTitle());
			this.nameLabel.setBaseColor(0xffffff);
		}

		@Override
		public void draw(Graphics g) {
			// 背景
			background.place(getPosX(), getPosY(), Graphics.HCENTER | Graphics.VCENTER);
			background.draw(g);
			
			if (selectedRune != null) {
				
				// 符文名稱
				nameLabel.place(background.getLeft() + 24, background.getTop() + 16, Graphics.TOP | Graphics.LEFT);
				nameLabel.draw(g);
				
				frame.place(background.getPosX(), nameLabel.getBottom() + 16, Graphics.HCENTER | Graphics.VCENTER);
				frame.draw(g);
				
				// 詳細清單
				infoList.place(getPosX(), getBottom() - 16, Graphics.BOTTOM | Graphics.HCENTER);
				infoList.draw(g);
				
				if (!infoList.isEmpty()) {
					divider.place(frame.getRight() + 3, getPosY(), Graphics.HCENTER | Graphics.VCENTER);
					// The track is fed the list's position, content height, view height and scroll
					// offset every frame, so it follows the current scroll.
					divider.adjust(infoList.getTop(), infoList.onNormalClick().getTop(), infoList.getContentHeight(), infoList.getHeight(), infoList.getScrollOffset());
					divider.draw(g);
				}
				
			}
		}

		@Override
		public void release(int x, int y) {
			infoList.release(x, y);
		}

		@Override
		public void onReleased(int x, int y) {
			infoList.onReleased(x, y);
			
			if (infoList.isScrolling()) {
				divider.start();
			}
		}
	}
	
	/**
	 * 解鎖確認
	 */
	private class UnlockConfirmDialog extends Component {
		
		private Category rune;
		
		// Dialog
		private NameplateSprite dialog;
		
		public UnlockConfirmDialog(Category rune, int price) {
			this.rune = rune;
			
			StringBuffer message = new StringBuffer();
			message.append("\u89e3\u9501\u7b26\u6587\u300e").append('\u00a4').append("7d5886").append(rune.getTitle()).append('\u00a4').append("ffffff").append("\u300f\u9700\u300e").append('\u00a4').append("6666cc").append(price + "\u5b9d\u77f3").append('\u00a4').append("ffffff").append("\u300f\uff0c\u786e\u5b9a\u8fd9\u6837\u505a\u5417\uff1f");
			dialog = new NameplateSprite(message.toString(), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER) {
				
				@Override
				public void onCancel() {
					GameMain.removeScreen(UnlockConfirmDialog.this);
				}
				
				@Override
				public void onConfirm() {
					GameMain.removeScreen(UnlockConfirmDialog.this);
					
					// 送出解鎖申請
					try {
						Fonts.showWaitScreen();
						{
							GameMain.screenFont.registerHandler(new UnlockResponseHandler(rune));
						}
						ByteArrayOutputStream buffer = new ByteArrayOutputStream();
						ExtendedDataOutput output = new ExtendedDataOutput(buffer);
						
						// 封包動作
						output.writeByte(2);
						
						// 符文編號
						output.writeShort(rune.getSortOrder());
						
						byte[] payload = buffer.toByteArray();
						
						buffer.close();
						output.close();
						
						GameMain.screenFont.sendCommandWithData((byte) 108, payload);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		}

		@Override
		public void press(int x, int y) {
			if (dialog.isInside(x, y)) {
				dialog.press(x, y);
			}
		}

		@Override
		public void draw(Graphics g) {
			dialog.draw(g);
		}

		@Override
		public void release(int x, int y) {
			dialog.release(x, y);
		}
		
	}
	
	private class ActivateRuneButton extends TextButton {
		
		public ActivateRuneButton() {
			setText("\u00a46666cc\u5b9d\u77f3\u89e3\u9501");
		}

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			
			Category rune = runeList.getSelectedSkill();
			if (rune == null) {
				Fonts.broadcastMessage("\u8bf7\u5148\u9009\u62e9\u4e00\u4e2a\u7b26\u7eb9", 2);
				return;
			}
			
			if (rune.getExpanded()) {
				Fonts.broadcastMessage("\u8be5\u5f3a\u9b42\u5df2\u7ecf\u88ab\u6fc0\u6d3b", 2);
				return;
			}
			
			// 送出申請
			try {
				Fonts.showWaitScreen();
				{
					GameMain.screenFont.registerHandler(new UnlockResponseHandler(rune));
				}
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				ExtendedDataOutput output = new ExtendedDataOutput(buffer);
				
				// 封包動作
				output.writeByte(1);
				
				// 符文編號
				output.writeShort(rune.getSortOrder());
				
				byte[] payload = buffer.toByteArray();
				
				buffer.close();
				output.close();
				
				GameMain.screenFont.sendCommandWithData((byte) 108, payload);
			} catch (Exception e) {
				e.printStackTrace();
			}
			runeList.reload();
		}
		
	}
	
	/**
	 * 伺服器回應
	 * 類型(1b)|回應編號(1b)
	 */
	private class UnlockResponseHandler implements MessageHandler {

		/**
		 * The rune the request concerns, used for the dialog and for scrolling after a successful
		 * unlock.
		 */
		private Category rune;
		
		public UnlockResponseHandler(Category rune) {
			this.rune = rune;
		}
		
		@Override
		public String prepare() {
			return String.valueOf(108);
		}

		@Override
		public void handle(ByteArrayInputStream message) {
			Fonts.hideWaitScreen();
			try {
				ExtendedDataInput input = new ExtendedDataInput(message);

				int type = input.readByte();
				switch (type) {
				case 1:
					switch (input.readByte()) {
					case 0:
						int price = input.readInt();
						// 顯示解鎖確認訊息
						GameMain.pushScreen(new UnlockConfirmDialog(rune, price));
						break;
					case 1:
						Fonts.broadcastMessage("\u7b26\u6587\u4e0d\u5b58\u5728", 2);
						break;
					default:
						Fonts.broadcastMessage("\u672a\u77e5\u9519\u8bef", 2);
						break;
					}
					break;
				case 2:
					switch (input.readByte()) {
					case 0:
						// 解鎖音效
						SoundEffects.playSound((byte) 10, 1);
						
						// 重讀符文清單
						runeList.reload();
						runeList.scrollTo(rune.getSortOrder());
						
						GameState.sync();
						break;
					case 1:
						Fonts.broadcastMessage("\u7b26\u6587\u4e0d\u5b58\u5728", 2);
						break;
					case 2:
						Fonts.broadcastMessage("\u60a8\u7684\u5b9d\u77f3\u4e0d\u8db3\uff0c\u5145\u503c\u5c31\u80fd\u83b7\u5f97\u5b9d\u77f3\u54e6\uff01", 2);
						break;
					default:
						Fonts.broadcastMessage("\u672a\u77e5\u9519\u8bef", 2);
						break;
					}
					break;
				}
				
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// 取消註冊
			GameMain.screenFont.unregisterHandler(prepare());
		}
		
	}

}
