/*
 * Shows a window at the screen midpoint that lists regions fetched from the server. Construction
 * builds the window, registers a packet handler and sends the list request, while a loading
 * overlay covers the window and blocks input until the handler marks the loader as loaded. The
 * handler reads each region into a RegionInfo and passes the list to the window, which builds one
 * scrollable row per region. Picking any row closes the screen; the close button closes it and
 * pushes a new GuildScreen3.
 */
package app.guild;

import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game.panel.RegionInfo;
import app.game.panel.RegionPanel;
import app.game2.TimedBar;
import app.game4.GameMain;
import app.loading.LoadingAnimation;
import app.ui.listener3.Callback;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.frame.ProgressBar;
import io.data.ExtendedDataInput;
import java.io.ByteArrayInputStream;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;

public class GuildListScreen extends Component {
	private GuildListWindow panel;
	private MemberListLoader loader;
	private LoadingAnimation overlay;

	public GuildListScreen(){
		panel = new GuildListWindow(GameCanvas.screenWidth>>1, GameCanvas.screenHeight>>1, 3);
		loader = new MemberListLoader();
		overlay = new LoadingAnimation();
	}

	/**
	 * Called after each frame's draw, so the overlay is still drawn on the frame where loading
	 * finishes. Once it is null, press, release and onReleased reach the panel.
	 */
	private void onLoaded(){
		if(overlay != null && loader != null && loader.loaded){
			overlay  = null;
		}
	}

	private void closeScreen(){
		GameMain.removeScreen(this);
	}

	public void onRemoved(){
		if(panel != null) panel.dispose();
	}

	public void press(int x, int y){
		if(overlay == null && panel.isInside(x, y)) panel.press(x, y);
	}

	public void draw(Graphics g){
		panel.draw(g);
		if(overlay != null) overlay.draw(g);
		onLoaded();
	}

	public void release(int x, int y){
		if(overlay == null) panel.release(x, y);
	}

	public void onReleased(int x, int y){
		if(overlay == null) panel.onReleased(x, y);
	}


	private class MemberListLoader {
		public boolean loaded;

		/**
		 * The handler is registered before the request is sent, so it is already in place when the
		 * reply comes back. A failure here is only printed, which leaves loaded false and the
		 * overlay up.
		 */
		public MemberListLoader(){
			try{
				GameMain.screenFont.registerHandler(new MemberListPacketHandler());
				GameMain.screenFont.sendCommandWithValue((byte)0xB5, (byte)17);
			} catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
		private class MemberListPacketHandler implements MessageHandler {
			public String prepare(){
				// Returns "181", the decimal text of the 0xB5 command byte; the same key is used
				// to register and to unregister this handler.
				return String.valueOf(0xB5);
			}

			public void handle(ByteArrayInputStream resource){
				// Unregistering first means the handler answers a single reply.
				GameMain.screenFont.unregisterHandler(prepare());
				try{
					ExtendedDataInput input = new ExtendedDataInput(resource);
					switch(input.readByte()){
						// Sub-command 17 carries the region list. Any other value adds no rows but
						// still ends the loading.
						case 17: {
							Vector entries = new Vector();
							RegionInfo entry;
							// The count is a signed byte, so at most 127 entries are read.
							byte count = input.readByte();
							for(int k=0; k<count; k++){
								entry = new RegionInfo();
								entry.setCode(input.readInt());
								entry.setLevel(input.readByte());
								entry.setName(input.readUTF());
								// Masking reads the byte as 0..255, e.g. byte -56 becomes 200.
								entry.setPopulation(input.readByte() & 0xFF);
								entry.setMaxPopulation(input.readByte() & 0xFF);
								entry.setLimit(input.readByte() & 0xFF);
								entries.addElement(entry);
							}
							panel.setEntries(entries);
							break;
						}
					}
					input.close();
				} catch(Exception ex){
					ex.printStackTrace();
				}
				// Set outside the try, so the overlay is dismissed even when parsing throws.
				loaded = true;
			}
		}
	}

	private class GuildListWindow extends ItemPanel {
		private GuildListPanel list;

		public GuildListWindow(int x, int y, int anchor){
			super(x, y, 480, anchor);
			list = new GuildListPanel(376);
			addItem(new ListCloseButton());
			addItem(new ListTitle());
			setRightPanel(list);
		}

		public void setEntries(Vector entries){
			list.addRows(entries);
		}

		private class GuildListPanel extends Sprite {
			private ScrollPanel scrollArea;
			private TimedBar scrollbar;

			/**
			 * The scrollbar is 6/7 of the list height with integer division, e.g. a 376-pixel list
			 * gives 2256 / 7 = 322.
			 */
			public GuildListPanel(int height){
				setRect(posX, posY, 600, height, alignment);
				scrollArea = new ScrollPanel(getWidth(), getHeight());
				scrollArea.setVGap(4);
				scrollbar = new TimedBar(scrollArea.getHeight()*6/7);
			}

			public void press(int x, int y){
				if(scrollArea.isInside(x, y)) scrollArea.press(x, y);
			}

			public void addRows(Vector entries){
				// One frame image is built and shared by every row. Each row's callback closes the
				// screen.
				Image frame = new ProgressBar(loadImage("rect7.png", 5), getWidth()).getImage();
				for(int k=0; k<entries.size(); k++){
					RegionPanel panel = new RegionPanel(frame);
					panel.setRegion((RegionInfo)entries.elementAt(k));
					panel.setListener(new Callback(){
						public void onAction(){
							closeScreen();
						}
					});
					scrollArea.addItem(panel);
				}
			}

			public void draw(Graphics g){
				scrollArea.place(getPosX(), getPosY(), 3);
				scrollArea.draw(g);

				if(!scrollArea.isEmpty()){
					scrollbar.place(scrollArea.getRight()+8, scrollArea.getPosY(), 6);
					scrollbar.adjust(scrollArea.getTop(), scrollArea.onNormalClick().getTop(), scrollArea.getContentHeight(), scrollArea.getHeight(), scrollArea.getScrollOffset());
					scrollbar.draw(g);
				}
			}

			public void onReleased(int x, int y){
				scrollArea.onReleased(x, y);
				// The scrollbar is started only when the release leaves the list still scrolling.
				if(scrollArea.isScrolling()) scrollbar.start();
			}

			public void release(int x, int y){
				scrollArea.release(x, y);
			}
		}
		
		
		private class ListCloseButton extends FrameButton {
			public Image loadIcon(){
				return loadImage("word_close.png", 7);
			}

			public void onClaim(){
				SoundEffects.playSound((byte)3, 1);
				closeScreen();
				GameMain.pushScreen(new GuildScreen3());
			}
		}


		private class ListTitle extends Sprite {
			private TextLabel title;

			public ListTitle(){
				title = new TextLabel(Fonts.fontSize24, " ● 公会驻地列表");
				title.setBaseColor(0xFFFFFF);
				setRect(posX, posY, 240, 32, alignment);
			}

			public void draw(Graphics g){
				title.place(getLeft(), getPosY(), 6);
				title.draw(g);
			}
		}
	}
}
