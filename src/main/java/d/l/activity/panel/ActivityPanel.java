/*
 * Builds a grid of eight activity tiles and passes touch input to them. The constructor fills a
 * fixed list of tiles, counts rows of six and sizes an inner ItemPanel from that count. Press,
 * release and onReleased are forwarded to that panel. A press selects the tile under the point. A
 * release over a tile whose onNormalClick is true removes this panel through GameMain.removeScreen
 * and then calls that tile's onClaim. The close button removes the panel the same way.
 */
package d.l.activity.panel;

import ui.panel.BattleSkillFrame;
import d.l.activity.EverydayActivityItem;
import d.l.activity.GuideItem;
import d.l.activity.HolidayItem;
import d.l.activity.MercenaryItem;
import d.l.activity.RewardItem;
import d.l.activity.RunRunHappyItem;
import d.l.activity.ServerAchievementItem;
import d.l.activity.WorkshopItem;
import app.ui.FrameButton;
import app.ui.ItemPanel;

import java.util.Vector;

import javax.graphics.Graphics;
import javax.graphics.Image;

import app.game4.GameMain;
import app.engine.Component;
import app.engine.GameCanvas;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.audio.SoundEffects;

public class ActivityPanel extends Component {
	/**
	 * Tiles per row: draw places tile i at column i % 6 and row i / 6.
	 */
	private final byte  columns = 6;
	/**
	 * Horizontal and vertical steps between tile anchors, in pixels.
	 */
	private final int cellWidth = 96;
	private final int cellHeight = 144;
	
	private Vector items;
	private ActivityGrid grid;
	
	
	public ActivityPanel(){
		items = new Vector();
		addItems();
		
		// Ceiling division of the tile count by six: 8 tiles give 8 / 6 = 1 with remainder 2, so
		// pages is 2.
		int pages =  items.size() % columns == 0?items.size() / columns:items.size() / columns + 1;
		grid = new ActivityGrid(pages);
		
	}
	
	
	/**
	 * The order of this list sets each tile's grid cell and its hit-test priority.
	 */
	private void addItems(){
		items.add(new EverydayActivityItem());
		items.add(new RewardItem());
		items.add(new WorkshopItem());
		items.add(new ServerAchievementItem());
		items.add(new RunRunHappyItem());
		items.add(new HolidayItem());
		items.add(new MercenaryItem());
		items.add(new GuideItem());
	}
	
	private void openWindow(){
		// Used both by the close button and just before a tile's onClaim, so the screen a tile
		// pushes is added after this panel is gone.
		GameMain.removeScreen(this);
	}
	@Override
	public void press(int x, int y) {
		// Presses are forwarded only inside the grid, but release and onReleased always are, so a
		// drag that ends outside still clears selections.
		if(grid.isInside(x, y))grid.press(x, y);
	}

	@Override
	public void draw(Graphics g){
		grid.draw(g);
	}
	
	
	@Override
	public void release(int x, int y) {
		grid.release(x, y);
	}

	@Override
	public void onReleased(int x, int y) {
		grid.onReleased(x,y);
	}
	private class ActivityGrid extends ItemPanel{
		private int pageCount;
		public ActivityGrid(int pages) {
			// Centred on the screen, with height pages * 144 + 80, so 2 rows give 368.
			super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,  pages * cellHeight + 40 + 40, 3);
			pageCount = pages;
			addItem(new ActivityGrid.ActivityCloseButton());
			setLeftPanel(new ActivityGrid.ActivityMenuBar());
			// The tile area is the grid shrunk by 80 in width and 104 in height, so it is 264 tall
			// for 2 rows.
			setRightPanel(new ActivityGrid.ActivityItemCell(getWidth() - 40 - 40, getHeight() - 40 - 64));
		}
		private class ActivityMenuBar extends Sprite{
			private ImageLayer menuIcon;
			private ImageLayer menuWord;
			public ActivityMenuBar(){
				setRect( posX, posY, 240 , 40, alignment);
				menuIcon = new ImageLayer(loadImage("menu_icon_action_big.png", 24));
				menuWord = new ImageLayer(loadImage("map_word_menubar_1.png", 24));
				
			}
			@Override
			public void draw(Graphics g){
				menuIcon.place(getLeft(), getPosY(), 6);
				menuIcon.draw(g);
				// The caption starts 16 pixels right of the icon's right edge, at the icon's
				// vertical position.
				menuWord.place(menuIcon.getRight() + 16, menuIcon.getPosY(), 6);
				menuWord.draw(g);
			}
		}
		private class ActivityItemCell extends Sprite{
			public ActivityItemCell(int x,int y) {
				setRect(posX, posY, x, y, alignment);
			}
			@Override
			public void press(int x, int y) {
				
				// Only the first tile in list order that contains the point is selected; the
				// others keep their state.
				int size = items.size();
				for(int i = 0;i < size;i++){
					BattleSkillFrame item = (BattleSkillFrame) items.elementAt(i);
					if(item.isInside(x, y)){
						item.setSelected(true);
						break;
					}
					
				}
			}
		
			@Override
			public void draw(Graphics g) {
				for(int i = 0;i < items.size();i++){
					BattleSkillFrame item = (BattleSkillFrame) items.elementAt(i);
					// Tile index 7 lands at column 7 % 6 = 1 and row 7 / 6 = 1, which is left + 96
					// and top + 144.
					item.place(getLeft() + i % columns * cellWidth, getTop() + i / columns * cellHeight, 20);
					item.draw(g);
				}
			}

			@Override
			public void release(int x, int y) {
				int size = items.size();
				for(int i = 0;i < size;i++){
					BattleSkillFrame item = (BattleSkillFrame) items.elementAt(i);
					// Tiles before the claimed one are deselected. The loop stops at the claimed
					// tile, so later tiles keep their state. If no tile qualifies, every tile is
					// deselected.
					if(item.onNormalClick() && item.isInside(x, y) ){
						openWindow();
						item.onClaim();
						break;
					}
					else item.setSelected(false);
				}
			}
		
		}
		private class ActivityCloseButton extends FrameButton{
			
			@Override
			public Image loadIcon() {
				return loadImage("word_close.png", 7);
			}

			@Override
			public void onClaim() {
				// Closing uses sound 3, while tiles use 4.
				SoundEffects.playSound((byte) 3, 1);
				openWindow();
			}

		}

	}

}
