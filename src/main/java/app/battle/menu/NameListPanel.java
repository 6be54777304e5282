/*
 * Shows a scrolling list of the battle units facing differently from the player's unit, each row a
 * portrait with a level, title and name label. A press clears any earlier choice; a release on a
 * highlighted, undragged row whose unit isn't finished stores that unit for getSelectedUnit. The
 * static Fonts.battleFlagPaused, flipped by the arrow button in hitsToggle, hides the list while
 * true. Rows set needRebuild when their unit's status turns 1, and the next draw rebuilds the list
 * with refreshList.
 */
package app.battle.menu;

import app.battle3.SceneTransition;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.engine.GameCanvas;
import app.game2.TimedBar;
import app.map.BattleScene;
import app.sprite.ImageLayer;
import app.sprite.ListSprite;
import app.sprite.Sprite;
import app.ui3.ListItem;
import game.BattleUnit;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.graphics.Graphics;
import javax.graphics.Image;

import ysj.main.GameActivity;

public class NameListPanel extends Sprite {
    private ListSprite list;
    private TimedBar scrollBar;
    private BattleUnit selectedUnit;
    private int pressY;
    private boolean hidden;
    private boolean needRebuild;
    private boolean locked;
    private int rowHeight = 52;
    private byte columns = 5;
	private Hashtable units;
    private Image background;
    private SceneTransition battle;
    private Image arrowUp;
    private Image arrowDown;
    private ImageLayer toggleButton;
    	
	public NameListPanel(SceneTransition battle, Hashtable units, int x, int y, int width, int height, int anchor) {
	    this.units = units;
		// The panel width comes from the background image, and the same image is the portrait of
		// every row.
		background = loadImage("battle_name_linear.png", 0x000C);
		setRect(x, y, background.getWidth(), height, anchor);
		this.battle = battle;
		buildList(units);
        // Set after buildList, so the list starts hidden and the toggle shows the down arrow.
        Fonts.battleFlagPaused = true;
		arrowUp = new Image(Image.rotate(loadImage("income_arrow.png", 0x0005).getBitmap(), 270.0F));
		arrowDown = new Image(Image.rotate(loadImage("income_arrow.png", 0x0005).getBitmap(), 90.0F));
		toggleButton = new ImageLayer(Fonts.battleFlagPaused ? arrowDown : arrowUp, 48, 48);
	}
	
	@Override
	public void press(int x, int y) {
		if (list != null) {
            // Every press discards the previous choice, so callers must read getSelectedUnit
            // before the next press.
            setHidden(true);
			list.press(x, y);
			if (scrollBar != null) {
				scrollBar.start();
			}
			selectedUnit = null;
		}
	}
    	
	public void buildList(Hashtable units) {
	   BattleUnit self = (BattleUnit)units.get(BattleScene.player.getName());
       Vector nextList = new Vector();
       Enumeration entries = units.elements();
       while (entries.hasMoreElements()) {
          BattleUnit unit = (BattleUnit)entries.nextElement();
          // The filter tests the player's own isFinished, not the listed unit's: once the player's
          // unit is finished no rows are added and list keeps its previous value.
          if (unit.getFacing() != self.getFacing() && !self.isFinished()) {
               nextList.addElement(new NameItem(background, unit));
          } 
      }
      if (!nextList.isEmpty()) {
          // Rows fit in half the display: with displayHeight 1280 and row height 57, columns is
          // 640 / 57 = 11, so 4 units give a list 228 tall and 20 units cap it at 627.
          columns = (byte)((GameActivity.displayHeight / 2) / ((NameItem)nextList.firstElement()).getHeight());
          int i = nextList.size() > columns ? (((NameItem)nextList.firstElement()).getHeight()) * columns : ((NameItem)nextList.firstElement()).getHeight() * nextList.size();
          list =  new ListSprite(posX, GameCanvas.screenHeight - 25, width, i, 36);
		  scrollBar = new TimedBar(list.getRight() + 8, list.getPosY(), list.getHeight(), 6);
		  scrollBar.setBarSize(list.getHeight(), list.getOffset());
          // Rows go in by Hashtable enumeration order, which follows no sort, so list order can
          // change between rebuilds.
          entries = nextList.elements();
          while (entries.hasMoreElements()) {
                NameItem next = (NameItem)entries.nextElement();
                list.draw(next);
          }
     }
	}

    @Override
    public void draw(Graphics g) {
        if (list != null) {
            if (!Fonts.battleFlagPaused) {
                list.draw(g);
                // The bar is re-fitted to the list's top, first row, offset and content height
                // before each draw, and only when getScrollOffset is false.
                if (!list.getScrollOffset() && scrollBar != null) {
                    scrollBar.adjust(list.getTop(), list.getHeadItem().getTop(), list.getOffset(), list.getHeight(), list.getContentHeight());
                    scrollBar.draw(g);
                }
                // The rebuild runs after this frame's list draw, so rows flagged during that draw
                // are replaced before the next frame.
                if (needRebuild) {
                    needRebuild = false;
                    refreshList(units);
                }
            }
            // The toggle is drawn even while the list is hidden, but not once list is null.
            toggleButton.place(-8, GameCanvas.screenHeight + 8, 36);
            toggleButton.draw(g);
        }
    }

	public void setHidden(boolean flag) {
		hidden = flag;
	}

	@Override
	public void release(int x, int y) {
        if (list != null) {
			list.release(x, y);
        }
	}
    	
    public void refreshList(Hashtable units) {
		BattleUnit self = (BattleUnit)units.get(BattleScene.player.getName());
        Vector nextList = new Vector();
        Enumeration entries = units.elements();
        while (entries.hasMoreElements()) {
            BattleUnit unit = (BattleUnit)entries.nextElement();
            // Unlike buildList, this filter drops units whose status is 1 and keeps finished ones,
            // which then show the death icon.
            if (unit.getFacing() != self.getFacing() && !(unit.getStatus() == 1)) {
                nextList.addElement(new NameItem(background, unit));
            } 
        }
		// 1. 有条目: nextList > columns
		// 2. 有条目: nextList < columns
		// 3. 无条目
        if (nextList.isEmpty() && list != null) {
            list.onDetach();
            list = null;
			scrollBar = null;
        } else {
			// The old list is detached only when isScrollable differs from the new row count; a
			// new ListSprite replaces the field either way.
			if (list != null && list.isScrollable() != nextList.size()) {
				list.onDetach();
			}
            columns = (byte)((GameActivity.displayHeight / 2) / ((NameItem)nextList.firstElement()).getHeight());
            int i = nextList.size() > columns ? (((NameItem)nextList.firstElement()).getHeight()) * columns : ((NameItem)nextList.firstElement()).getHeight() * nextList.size();
            list =  new ListSprite(posX, GameCanvas.screenHeight - 20, width, i, 36);
            // A scroll bar exists only when rows overflow columns, whereas buildList always makes
            // one.
            if (nextList.size() > columns) {
                scrollBar = new TimedBar(list.getRight() + 8, list.getPosY(), list.getHeight(), 6);
                scrollBar.setBarSize(list.getHeight(), list.getOffset());
            } else {
                scrollBar = null;
            }
            entries = nextList.elements();
            while (entries.hasMoreElements()) {
                NameItem nextItem = (NameItem)entries.nextElement();
                list.draw(nextItem);
            }
        }
    }
	
    public void setLocked(boolean flag) {
        locked = flag;
    }

    @Override
    public void onReleased(int x, int y) {
        if (list != null && list.setHGap(y)) {
            list.onReleased(x, y);
        }
    }

    public BattleUnit getSelectedUnit() {
        return selectedUnit;
    }

    public boolean hitsList(int x, int y) {
        boolean result;
        if (list != null && list.isInside(x, y)) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public boolean hitsToggle(int x, int y) {
        boolean flag = false;
		boolean result = false;
		if (toggleButton != null) {
		    boolean isHit = toggleButton.isInside(x, y);
			// A hit while paused leaves result false, so the list shows; a hit while shown sets it
			// true and hides it. The return value only tells whether the toggle was hit.
			if (isHit) {
				// flip the list's visibility and swap the arrow image
				if (!Fonts.battleFlagPaused) {
					result = true;
				}
				Fonts.battleFlagPaused = result;
				toggleButton = new ImageLayer(Fonts.battleFlagPaused ?  arrowDown : arrowUp, 48, 48);
			}
			flag = isHit;
		}
		return flag;
	}
	
	public void clearSelection() {
		selectedUnit = null;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isLocked() {
		return locked;
	}

	private class NameItem extends ListItem {
		private boolean selected;
		private boolean dragged;
		private ImageLayer icon;
		private BattleUnit unit;
		private ImageLayer portrait;
		private TextLabel label;
		
		public NameItem(Image portrait, BattleUnit unit) {
	        this.unit = unit;
			this.portrait = new ImageLayer(portrait);
			// The label text is fixed here from rank, title and character name; later changes to
			// them show only after the list is rebuilt with new items.
			label = new TextLabel(Fonts.fontSize18, "Lv" + (int)unit.getRank() + " " + unit.getTitle() + unit.getCharacterName());
			label.setBaseColor(0xFFFFFF);
			setRect(0, 0, this.portrait.getWidth(), this.portrait.getHeight() + 5, 20);
		}

		@Override
		public void press(int x, int y) {
			// Writes the panel's shared pressY; highlighting needs the battle's overlay focus,
			// though selected is set regardless.
			pressY = y;
			selected = true;
			dragged = false;
			System.out.println ("battle.canselect() pointerPressed" + battle.hasOverlayFocus());
			if (battle.hasOverlayFocus()) {
				setHighlighted(true);
			}
		}

		@Override
		public void draw(Graphics g) {
			// Highlighted or pressed rows sit one pixel lower and colour live units 0xFFCC33;
			// other rows shift one pixel left and use 0xFFFFFF; finished units get 0xCCCCCC in
			// both.
			if (isHighlighted() || selected) {
                portrait.place(getLeft(), getTop() + 1, 20);
				portrait.draw(g);
                if (icon == null) {
					// With no icon the label starts 10 px in; with the death icon it moves right
					// by the icon width plus 2.
					label.place(portrait.getLeft() + 10, portrait.getPosY(), 6);
				} else {
					icon.place(portrait.getLeft() + 10, portrait.getPosY(), 6);
                    label.place(portrait.getLeft() + 10 + icon.getWidth() + 2, portrait.getPosY(), 6);
                }
                if (unit.isFinished()) {
                    label.setBaseColor(0xCCCCCC);
                } else {
					label.setBaseColor(0xFFCC33);
                 }
			} else {
                portrait.place(getLeft() - 1, getTop(), 20);
				portrait.draw(g);
                if (icon == null) {
					label.place(portrait.getLeft() + 10, portrait.getPosY(), 6);
				} else {
					icon.place(portrait.getLeft() + 10, portrait.getPosY(), 6);
                    label.place(portrait.getLeft() + 10 + icon.getWidth() + 2, portrait.getPosY(), 6);
				}
	            if (unit.isFinished()) {
					label.setBaseColor(0xCCCCCC);
            	} else {
					label.setBaseColor(0xFFFFFF);
				}
			}
	        if (icon != null) {
                icon.draw(g);
			}
			label.draw(g);
			// a unit with stance 1 leaves the list on the next frame; finished units get the death icon
			if (unit.getStatus() == 1) {
					needRebuild = true;
			} else if (unit.isFinished()) {
			        // The icon is loaded once per row and disposed if the unit stops being
			        // finished.
			        if(!(unit.getStatus() == 1) && icon == null) {
						icon = new ImageLayer(loadImage("battledie.png", 0x000C));
                    }
            } else if (icon != null) {
				icon.dispose();
				icon = null;
			}
		}

    @Override
    public void release(int x, int y) {
       System.out.println(isHighlighted() + " battleNameList pointerReleased" +  isInside(x, y));
            // All four conditions must hold for a tap to choose the unit; highlight and pressed
            // state are reset either way.
            if (isHighlighted() && isInside(x, y) && !unit.isFinished() && !dragged) {
                selectedUnit = unit;
            }
        setHighlighted(false);
        selected = false;
        System.out.println(unit.isFinished() + " dead " + dragged);
        dragged = false;
	}

    @Override
    public void onReleased(int x, int y) {
        System.out.println("battler Pressed  fffff ");
        // Marks the row as dragged so the following release does not choose its unit.
        setHighlighted(false);
        dragged = true;
    }
    }
}
