/*
 * Draws a collapsible minimap panel made of a framed background, a title bar showing the title and
 * the player's tile coordinates, and a MapGrid. The grid keeps a full-map colour buffer built from
 * per-cell palette indices and copies a window of it, centred on a given point, into a half-size
 * image that is drawn at double size. Callers set the target squad and grid style before reloading
 * the grid, since reloading reads the squad and expands cells through the palette. After that,
 * markGrid writes cells and loadMap rebuilds the window and its markers. The markers vector is
 * shared by the outer class and the grid: refresh appends to it and clearMarkers empties it.
 * Pressing the title bar toggles collapse, and a press and release inside the grid may push a
 * MapScreen.
 */
package app.ui.team;

import android.graphics.Matrix;

import app.audio.SoundEffects;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.Interpolator;
import app.game4.GameMain;
import app.map.BattleScene;
import app.sprite.FrameSprite;
import app.sprite.Sprite;
import app.sprite.StripSprite;
import app.stats.FileStorage;
import app.ui.listener2.PointerListener;
import game.battle.RoomUser;
import game.battle.Squad;
import game.map.MapScreen;
import game.sprite.Renderable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class MiniMap extends Sprite implements PointerListener {
	/**
	 * One icon on the grid at grid-local pixel coordinates. It may carry the RoomUser or Rect it
	 * stands for, which changes how draw picks its image.
	 */
	private class MapMarker extends Sprite {
		private Image redImage,yellowWenImage,yellowGanImage;
		private Image icon;
		private RoomUser actor;
		private Rect npc;

		/**
		 * Types 0, 1 and 2 pick one of three icons, and the chosen icon's size becomes the
		 * marker's rect size, so icon has to be set before setRect reads it.
		 */
		public MapMarker(int type, int tileX, int tileY, int position) {
			if (type == 0)
				icon = ImageLoader.acquireImage("role.png", 51);
			else if (type == 1)
				icon = ImageLoader.acquireImage("npc.png", 51);
			else if (type == 2)
				icon = ImageLoader.acquireImage("chuan.png", 51);
			setRect(tileX, tileY, icon.getWidth(), icon.getHeight(), position);
		}

		public MapMarker(int type, int tileX, int tileY, int position, RoomUser actor) {
			this(type, tileX, tileY, position);
			this.actor = actor;
		}

		public MapMarker(int type, int tileX, int tileY, int position, Rect npc) {
			this(type, tileX, tileY, position);
			this.npc = npc;
		}

		// Badges are only drawn on the visible half of the blink cycle.
		private void drawBadge(Graphics g, int kind) {
			if (blink) {
				if (kind == 1) {
					// Each badge image is acquired on first use and kept in this marker, so later
					// frames reuse it. A kind other than 1, 2 or 3 draws nothing.
					if (yellowGanImage == null) {
						yellowGanImage = ImageLoader.acquireImage("yellowgan.png", 51);
					}
					g.drawImageAligned(yellowGanImage, getPosX(), getBottom(), 33);
				} else if (kind == 2) {
					if (redImage == null) {
						redImage = ImageLoader.acquireImage("redwen.png", 51);
					}
					g.drawImageAligned(redImage, getPosX(), getBottom(), 33);
				} else if (kind == 3) {
					if (yellowWenImage == null) {
						yellowWenImage = ImageLoader.acquireImage("yellowwen.png", 51);
					}
					g.drawImageAligned(yellowWenImage, getPosX(), getBottom(), 33);
				}
			}
		}

		@Override
		public void draw(Graphics g) {
			// A user marker shows the badge for its mount's type when mounted, and otherwise the
			// plain icon. A Rect marker always draws the badge picked by the Rect's height. A
			// marker with neither draws the icon.
			if (actor != null) {
				if (actor != null && actor.getMount() != null) {
					drawBadge(g, actor.getMount().getType());
				} else {
					g.drawImageAligned(icon, getPosX(), getBottom(), 33);
				}
			} else if (npc != null) {
				drawBadge(g, npc.getHeight());
			} else {
				g.drawImageAligned(icon, getPosX(), getBottom(), 33);
			}
		}
	}

	/**
	 * Holds the map at full resolution, where each map tile spans scale2 pixels. cells keeps one
	 * palette index per pixel, with -1 meaning unset, and pixels keeps the matching colours, both
	 * pixelWidth by pixelHeight. The shown image is only halfWidth by halfHeight and is a window
	 * copied out of pixels.
	 */
	private class MapGrid extends Sprite {
		private Image image;
		private Squad event;
		private short originX;
		private short originY;
		private short pixelWidth;
		private short pixelHeight;
		private int pixelCount;
		private int cellCount;
		private boolean dirty;
		/**
		 * -268435456 is 0xF0000000, which is ORed onto every palette colour written into pixels.
		 */
		private int alphaMask = -268435456;
		/**
		 * Starts at -1 so the first loadStyle call always loads a table.
		 */
		private byte styleId = -1;
		private byte pulse;
		private int halfWidth;
		private int halfHeight;
		private int[] palette;
		private int[] pixels;
		private byte[] cells;
		private Hashtable savedGrids;

		public MapGrid(int tileX, int tileY, int width, int height, int position) {
			setRect(tileX, tileY, width, height, position);
			// The image is half the grid size. For example, the 145-pixel-wide grid built by
			// MiniMap gives halfWidth 72.
			halfWidth = width >> 1;
			halfHeight = height >> 1;
			// The grid is rendered at half size and scaled up when drawn.
			transform = new Matrix();
			transform.postScale(2.0f, 2.0f);
			transform.postTranslate(this.getLeft(), this.getTop());
		}

		/**
		 * Style 0 or 1 loads that image's pixels as the colour table indexed by cell value. Any
		 * other style keeps the previous table but still records styleId, so repeating that style
		 * returns early.
		 */
		private void loadStyle(byte style) {
			if (styleId == style) {
				return;
			}
			styleId = style;
			if (style == 0) {
				Image img = ImageLoader.acquireImage("smap.png", 51);
				palette = null;
				palette = new int[img.getHeight() * img.getWidth()];
				img.getPixels(palette, 0, img.getWidth(), 0, 0, img.getWidth(),
						img.getHeight());
				// Entry 255 is the index an unset cell (-1) gives once masked with 0xFF, and it is
				// set to 0 here. The table therefore needs at least 256 entries.
				palette[255] = 0;
			} else if (style == 1) {
				Image img = ImageLoader.acquireImage("smapb.png", 51);
				palette = null;
				palette = new int[img.getHeight() * img.getWidth()];
				img.getPixels(palette, 0, img.getWidth(), 0, 0, img.getWidth(),
						img.getHeight());
				palette[255] = 0;
			}
		}

		/**
		 * Fills a full-map array with -1, the unset value that initBuffer skips. The old array is
		 * dropped and collected first so both are not held at once.
		 */
		private void resetCells() {
			cells = null;
			System.gc();
			cells = new byte[pixelCount];
			for (int i = 0; i < pixelCount; i++)
				cells[i] = -1;
		}

		private byte cellAt(int index) {
			return cells[index];
		}

		public void refresh(int mapId, int side, byte style, Hashtable table,
				Enumeration objects, RectCache scene) {
			// Only styles 0, 3 and 4 rebuild the view. Other styles leave the image and markers as
			// they were.
			if (style == 0 || style == 3 || style == 4) {
				int[] buffer = buildPixels(mapId, side, table, objects, scene);
				if (buffer != null) {
					if (image == null) {
						image = Image.createEmpty(halfWidth, halfHeight);
					}
					image.getBitmap().setPixels(buffer, 0, image.getWidth(), 0,
							0, image.getWidth(), image.getHeight());
					// Markers hold half-size grid-local positions, so each one in the shared
					// vector is doubled and offset by the grid's top-left corner to line up with
					// the scaled image.
					Enumeration e = markers.elements();
					while (e.hasMoreElements()) {
						MapMarker marker = (MapMarker) e.nextElement();
						marker.place(
								MapGrid.this.getLeft() + marker.getPosX() * 2,
								MapGrid.this.getTop() + marker.getBottom() * 2,
								33);
					}
				}
			}
		}

		// Copies the visible window of the map into a half-size buffer and
		// collects the markers that fall inside it.
		public int[] buildPixels(int mapId, int side, Hashtable table,
				Enumeration objects, RectCache scene) {
			// mapId is used as a row and side as a column. The origin puts that point near the
			// window centre and is then clamped to keep the window inside the map. For example,
			// with scale2 1, halfHeight 60 and mapId 10, originX is 10 - 30 = -20, which is
			// clamped to 0.
			originX = (short) (mapId * MiniMap.this.scale2 - (halfHeight >> 1));
			originY = (short) (side * MiniMap.this.scale2 - (halfWidth >> 1));
			if (originY >= pixelWidth - halfWidth) {
				originY = (short) (pixelWidth - halfWidth);
			}
			if (originX >= pixelHeight - halfHeight) {
				originX = (short) (pixelHeight - halfHeight);
			}
			if (originX < 0)
				originX = 0;
			if (originY < 0)
				originY = 0;
			int[] pixels = new int[cellCount];
			int offsetX, offsetY;
			// When the map is narrower or shorter than the window, it is copied with offsets that
			// centre it. For example, a 40-pixel-wide map in a 72-wide window gives offsetX (72 -
			// 40) >> 1 = 16, because subtraction binds tighter than the shift.
			if (pixelWidth >= halfWidth && pixelHeight >= halfHeight) {
				offsetX = offsetY = 0;
			} else {
				int shift = 24;
				int color = alphaMask << shift;
				for (int i = 0; i < cellCount; i++)
					pixels[i] |= color;
				offsetX = pixelWidth < halfWidth ? halfWidth - pixelWidth >> 1
						: 0;
				offsetY = pixelHeight < halfHeight ? halfHeight - pixelHeight
						>> 1 : 0;
			}
			// Copies one window row per pass from pixels into the buffer. The three small-map
			// branches stop at the first row whose source or destination would run past its array.
			for (int i = 0; i < halfHeight; i++) {
				int destOffset, srcOffset;
				if (pixelWidth < halfWidth && pixelHeight < halfHeight) {
					destOffset = offsetX + offsetY * halfWidth + i * halfWidth;
					srcOffset = originX * pixelWidth + originY + i * pixelWidth;
					if (destOffset > cellCount - halfWidth
							|| srcOffset > this.pixels.length - halfWidth
							|| destOffset < 0 || srcOffset < 0) {
						break;
					}
					System.arraycopy(this.pixels, srcOffset, pixels,
							destOffset, pixelWidth);
				} else if (pixelWidth < halfWidth) {
					destOffset = offsetX + i * halfWidth;
					srcOffset = originX * pixelWidth + originY + i * pixelWidth;
					if (destOffset > cellCount - pixelWidth
							|| srcOffset > this.pixels.length - pixelWidth
							|| destOffset < 0 || srcOffset < 0) {
						break;
					}
					System.arraycopy(this.pixels, srcOffset, pixels,
							destOffset, pixelWidth);
				} else if (pixelHeight < halfHeight) {
					destOffset = offsetX + offsetY * halfWidth + i * halfWidth;
					srcOffset = originX * pixelWidth + originY + i * pixelWidth;
					if (destOffset > cellCount - halfWidth
							|| srcOffset > this.pixels.length - halfWidth
							|| destOffset < 0 || srcOffset < 0) {
						break;
					}
					System.arraycopy(this.pixels, srcOffset, pixels,
							destOffset, halfWidth);
				} else {
					// The map is at least window-sized on both axes, so a full halfWidth row is
					// copied with no check and relies on the clamped origin.
					System.arraycopy(this.pixels, originX * pixelWidth
							+ originY + i * pixelWidth, pixels, i * halfWidth,
							halfWidth);
				}
			}
			int[] palette = { 0xff0000, 0xFF6666, 0xFF9999 };
			pulse--;
			if (pulse < 0) {
				pulse = 2;
			}
			int self = (mapId - originX) * halfWidth + (side - originY);
			MapMarker active = null;
			// Each room user inside the buffer becomes a marker. tileX is the column and tileY the
			// row, matching originY and originX.
			Enumeration anthorUsers = table.elements();
			while (anthorUsers.hasMoreElements()) {
				RoomUser user = (RoomUser) anthorUsers.nextElement();
				int position = user.tileX - originY;
				int offsetZ = (user.tileY - originX) * halfWidth;
				int index = position + offsetZ + offsetX + offsetY * halfWidth;
				if (index >= 0 && index <= pixels.length - 1) {
					int px = index % halfWidth;
					int py = index / halfWidth;
					// The user whose id matches the target squad is held aside as a type-0 marker
					// and skips the rank test.
					if (user.userId == event.userId) {
						active = new MapMarker(0, px, py, 33);
						continue;
					}
					// Only rank-0 users get markers. Mounted ones are appended and the rest are
					// put at the front, and since draw goes in vector order, unmounted users are
					// drawn underneath.
					if (user.rank == 0) {
						if (user.getMount() != null) {
							markers.addElement(new MapMarker(1, px, py,
									33, user));
						} else {
							markers.insertElementAt(new MapMarker(1, px, py,
									33, user), 0);
						}
					}
				}
			}
			// Scene Rects use getY as the row and getWidth as the column. A Rect whose getX, as a
			// string, is already a key of table gets no marker of its own.
			if (scene != null) {
				Hashtable effects = scene.getCache();
				Enumeration fxs = effects.elements();
				while (fxs.hasMoreElements()) {
					Rect fx = (Rect) fxs.nextElement();
					if (fx.getY() >= originX && fx.getY() <= originX + halfHeight
							&& fx.getWidth() >= originY && fx.getWidth() <= originY + halfWidth) {
						int positionFx = fx.getWidth() - originY;
						int offsetZFx = (fx.getY() - originX) * halfWidth;
						int indexFx = positionFx + offsetZFx + offsetX + offsetY * halfWidth;
						if (indexFx < 0 || indexFx > pixels.length - 1) {
							continue;
						}
						if (!table.containsKey(String.valueOf(fx.getX()))) {
							int pxFx = indexFx % halfWidth, pyFx = indexFx / halfWidth;
							markers.addElement(new MapMarker(1, pxFx, pyFx,
									33, fx));
						}
					}
				}
			}
			// The own marker is added last so it is drawn on top.
			if (active != null) {
				markers.addElement(active);
			}
			// Renderables of group 2 or 8 inside the window use getTimer as the row and getSlot as
			// the column. Each one gets a type-2 marker at the front of the vector.
			while (objects.hasMoreElements()) {
				Renderable obj = (Renderable) objects.nextElement();
				if (obj.getGroup() == 2 || obj.getGroup() == 8) {
					if (obj.getTimer() < originX || obj.getTimer() > originX + halfHeight
							|| obj.getSlot() < originY || obj.getSlot() > originY + halfWidth) {
						continue;
					}
					int position = obj.getSlot() - originY;
					int offsetZ = (obj.getTimer() - originX) * halfWidth;
					int index = position + offsetZ + offsetX + offsetY * halfWidth;
					if (index < 0 || index > pixels.length - 1) {
						continue;
					}
					int px = index % halfWidth;
					int py = index / halfWidth;
					markers.insertElementAt(new MapMarker(2, px, py,
							33), 0);
				}
			}
			// When the target's lastDir is 3 or 4, the cursor set through setCursorX and
			// setCursorY gets a type-2 marker too. If the cursor falls outside the window, the
			// finished buffer is returned without that marker.
			if (event.lastDir == 3 || event.lastDir == 4) {
				if (cursorX < originX || cursorX > originX + halfHeight
						|| cursorY < originY || cursorY > originY + halfWidth) {
					return pixels;
				}
				int position = cursorY - originY;
				int offsetZ = (cursorX - originX) * halfWidth;
				int index = position + offsetZ + offsetX + offsetY * halfWidth;
				if (index < 0 || index > pixels.length - 1) {
					return pixels;
				}
				int px = index % halfWidth;
				int py = index / halfWidth;
				markers.insertElementAt(
						new MapMarker(2, px, py, 33), 0);
			}
			return pixels;
		}

		/**
		 * Writes one map tile. startX is the tile row and startY the tile column, so startIndex =
		 * startX*scale2*pixelWidth + startY*scale2. For example, scale2 1, pixelWidth 100, startX
		 * 3 and startY 7 give 307. Only scale2 pixels along that one row are written.
		 */
		public void markCell(int startX, int startY, int endX, int endY) {
			int startIndex = startX * MiniMap.this.scale2 * pixelWidth + startY
					* MiniMap.this.scale2;
			// endX and endY come in one-based, with 0 meaning none. endX wins when set, and if
			// both are 0 nothing is written.
			endX -= 1;
			endY -= 1;
			if (endX == -1 && endY == -1) {
				return;
			}
			int color = endX == -1 ? (palette[endY] | alphaMask)
					: palette[endX] | alphaMask;
			for (int i = 0; i < MiniMap.this.scale2; i++) {
				pixels[startIndex + i] = color;
				cells[startIndex + i] = endX == -1 ? (byte) endY
						: (byte) endX;
			}
		}

		public void setEvent(Squad event) {
			this.event = event;
		}

		/**
		 * Nothing is drawn until refresh has created the image. Markers are drawn in vector order,
		 * so later ones appear on top.
		 */
		@Override
		public void draw(Graphics g) {
			if (image != null) {
				g.drawImageMatrix(image, transform);
				Enumeration e = markers.elements();
				while (e.hasMoreElements()) {
					MapMarker marker = (MapMarker) e.nextElement();
					marker.draw(g);
				}
			}
		}

		/**
		 * Set by a press inside the grid and read on release to decide whether to open the map
		 * screen.
		 */
		public void setDirty(boolean dirty) {
			this.dirty = dirty;
		}

		public boolean isDirty() {
			return dirty;
		}

		/**
		 * Takes the map size in tiles. For example, 50 by 40 tiles at scale2 1 give pixelCount
		 * 2000. The short casts wrap sizes above 32767.
		 */
		public void setSize(int width, int height) {
			pixelWidth = (short) (width * MiniMap.this.scale2);
			pixelHeight = (short) (height * MiniMap.this.scale2);
			pixelCount = pixelWidth * pixelHeight;
			cellCount = halfWidth * halfHeight;
		}

		public void release() {
			if (image != null) {
				image.recycle();
			}
		}

		/**
		 * Rebuilds every colour from cells, so cells needs at least pixelCount entries. An
		 * exception is printed and leaves the remaining pixels at 0.
		 */
		public void initBuffer() {
			pixels = null;
			System.gc();
			pixels = new int[pixelCount];
			int i = 0;
			try {
				for (; i < pixelCount; i++) {
					int cell = cellAt(i) & 0xFF;
					if (cell != 255)
						pixels[i] = palette[cell] | alphaMask;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Each stored byte is expanded back into a scale2 x scale2 block of cells.
		public byte[] loadCells(int position) throws IOException {
			byte[] result = null;
			// With lastDir 3, the grid is taken from memory under the squad's originX. Otherwise a
			// non-negative position selects a "NorMap" record. Null is returned when neither has
			// data.
			if (event.lastDir == 3 && savedGrids != null) {
				if (savedGrids.containsKey(String.valueOf(event.originX))) {
					result = (byte[]) savedGrids.get(String
							.valueOf(event.originX));
				}
			} else if (position >= 0) {
				if (FileStorage.exists("NorMap")) {
					byte[] buffer = FileStorage.readBytes("NorMap",
							(byte[]) null, position);
					if (buffer != null) {
						ByteArrayInputStream s = new ByteArrayInputStream(
								buffer);
						DataInputStream ds = new DataInputStream(s);
						// The record starts with the pixel row count, followed by one byte per
						// scale2 block in row-major order, as written by save.
						int tileHeight = ds.readInt();

						int byteCount = pixelWidth * tileHeight;
						result = new byte[byteCount];
						for (int y = 0; y < tileHeight; y += MiniMap.this.scale2) {
							for (int tx = 0; tx < pixelWidth; tx += MiniMap.this.scale2) {
								byte tileType = ds.readByte();
								for (byte iy = 0; iy < MiniMap.this.scale2; iy++) {
									for (byte ix = 0; ix < MiniMap.this.scale2; ix++) {
										int srcX = tx + ix;
										int destIndex = pixelWidth * y + srcX;
										destIndex += pixelWidth * iy;
										result[destIndex] = tileType;
									}
								}
							}
						}
						ds.close();
						s.close();
						System.gc();
					}
				}
			}
			return result;
		}

		/**
		 * tileHeight is passed as the width and tileWidth as the height. If loading fails or finds
		 * nothing, all cells are reset to unset, and pixels are rebuilt in every case.
		 */
		public void reload(int tileWidth, int tileHeight, int playerId) {
			setSize(tileHeight, tileWidth);
			try {
				cells = loadCells(playerId);
			} catch (Exception e) {
				e.printStackTrace();
				resetCells();
				initBuffer();
				return;
			}
			if (cells == null) {
				resetCells();
			}
			initBuffer();
		}

		// Keeps the grid in memory for kind 3, otherwise stores one byte per
		// scale2 x scale2 block under "NorMap".
		public void save(Squad event) throws IOException {
			if (event.lastDir == 3) {
				if (savedGrids == null) {
					savedGrids = new Hashtable();
				}
				// Stores the cells array itself under the squad's originX, so later markCell calls
				// also change the saved grid.
				savedGrids.put(String.valueOf(event.originX), cells);
			} else {
				// Any other lastDir discards every grid held in memory.
				if (savedGrids != null) {
					savedGrids.clear();
					savedGrids = null;
				}
				// Only lastDir 0 writes to storage. Rows and columns are sampled every scale2
				// pixels, keeping the first cell of each block.
				if (event.lastDir == 0) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(baos);
					int tileHeight = cells.length / pixelWidth;
					dos.writeInt(tileHeight);
					for (int y = 0; y < tileHeight; y += MiniMap.this.scale2) {
						for (int tx = 0; tx < pixelWidth; tx += MiniMap.this.scale2) {
							dos.writeByte(cells[pixelWidth * y + tx]);
						}
					}
					byte[] buffer = baos.toByteArray();
					// The record is written only when originX is non-negative, which matches
					// loadCells ignoring negative positions.
					if (event.originX >= 0) {
						FileStorage.writeBytes("NorMap", buffer,
								this.event.originX);
					}
					dos.close();
					baos.close();
					System.gc();
				}
			}
		}
	}

	/**
	 * Flips every four frames in advanceFrame, and badges are drawn only while it is true.
	 */
	private boolean blink;
	/**
	 * Pixels per map tile on each grid axis. It is set to 1 and never changed in this class.
	 */
	private byte scale2 = 1;
	private MapGrid grid;
	private String title = "";
	/**
	 * Shared with MapGrid, which fills, repositions and draws it. It is emptied only through
	 * clearMarkers.
	 */
	private Vector markers = new Vector();
	private FrameSprite background;
	private StripSprite titleBar;
	private Matrix transform;
	private Hashtable objects;
	private RectCache scene;
	private byte frame;
	private boolean expanded = true;
	/**
	 * The cursor row and column, compared against originX and originY in buildPixels.
	 */
	private short cursorX;
	private short cursorY;

	public MiniMap(int posX, int posY, int position) {
		// A 162 by 162 frame with the title bar 13 pixels below its top and the grid under the
		// bar. The grid is 17 pixels narrower than the frame.
		background = new FrameSprite(ImageLoader.acquireImage("r.png", 51), posX, posY, 162,
				162, position);
		titleBar = new StripSprite(ImageLoader.acquireImage("title_bar.png", 51), background
				.getPosX(), background.getTop() + 8 + 5, background.getWidth() + 40, 33);
		grid = new MapGrid(titleBar.getPosX(), titleBar.getBottom() + 4,
				background.getWidth() - 17, background.getHeight()
						- titleBar.getHeight() + 6, 17);
		setRect(posX, posY, background.getWidth(), background.getHeight(),
				position);
	}

	/**
	 * Runs once per draw, so a badge shows for four frames and hides for four.
	 */
	private void advanceFrame() {
		frame++;
		if (frame >= 4) {
			blink = !blink;
			frame = 0;
		}
	}

	public void setGridStyle(byte style) {
		grid.loadStyle(style);
	}

	@Override
	public void press(int x, int y) {
		if (titleBar != null && titleBar.isInside(x, y)) {
			SoundEffects.playSound((byte) 4, 1);
			titleBar.setFlipped(true);
			expanded = !expanded;
			if (expanded) {
				setRect(x, y, background.getWidth(), background.getHeight(),
						alignment);
			} else {
				setRect(x, y, titleBar.getWidth(), titleBar.getHeight(),
						alignment);
			}
		}
		if (grid != null && grid.isInside(x, y) && expanded) {
			grid.setDirty(true);
		}
	}

	/**
	 * The others table and scene are kept for release, which hands the scene to MapScreen. Markers
	 * are added to the existing vector rather than replacing it.
	 */
	public void loadMap(int tileWidth, int tileHeight, byte style,
			Hashtable others, Enumeration objects, RectCache scene) {
		this.objects = others;
		this.scene = scene;
		grid.refresh(tileWidth, tileHeight, style, others, objects, scene);
	}

	public void markGrid(int startX, int startY, int endX, int endY) {
		grid.markCell(startX, startY, endX, endY);
	}

	public void saveGrid(Squad event) throws IOException {
		grid.save(event);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void draw(Graphics g) {
		if (expanded) {
			background.draw(g);
			grid.draw(g);
		}
		titleBar.draw(g);
		// While the bar is held flipped, the text is drawn one pixel lower.
		if (titleBar.isFlipped()) {
			Interpolator.drawTextWithFrame(
					g,
					Fonts.fontSize20,
					new StringBuilder()
							.append(title)
							.append("(")
							.append(BattleScene.player.tileX)
							.append(",").append(BattleScene.player.tileY)
							.append(")").toString(),
					titleBar.getPosX(),
					(titleBar.getPosY() - (Fonts.fontSize20.getLineHeight() >> 1)) + 1,
					17, 0xffffff, 0);
		} else {
			Interpolator.drawTextWithFrame(
					g,
					Fonts.fontSize20,
					new StringBuilder()
							.append(title)
							.append("(")
							.append(BattleScene.player.tileX)
							.append(",").append(BattleScene.player.tileY)
							.append(")").toString(),
					titleBar.getPosX(),
					titleBar.getPosY() - (Fonts.fontSize20.getLineHeight() >> 1),
					17, 0xffffff, 0);
		}
		advanceFrame();
	}

	@Override
	public void release(int x, int y) {
		// The bar is unflipped on every release. A MapScreen opens only if the press armed the
		// grid, the release is also inside it, the panel is expanded, and the player's lastDir is
		// 1 or 2. The dirty flag is then cleared either way.
		if (titleBar != null && titleBar.isFlipped()) {

		}
		if (titleBar != null) {
			titleBar.setFlipped(false);
		}
		if (grid != null) {
			if (grid.isDirty() && grid.isInside(x, y) && expanded) {
				if (BattleScene.player.lastDir == 1
						|| BattleScene.player.lastDir == 2) {
					GameMain.pushScreen(new MapScreen(
							BattleScene.player.lastDir, scene));
				}
			}
			grid.setDirty(false);
		}
	}

	public void updateGrid(int tileWidth, int tileHeight, int position) {
		grid.reload(tileWidth, tileHeight, position);
	}

	public void setTarget(Squad squad) {
		grid.setEvent(squad);
	}

	/**
	 * Disposes the background and recycles the grid image, then drops the title bar, title and
	 * grid.
	 */
	public void onDetach() {
		if (background != null) {
			background.dispose();
			background = null;
		}
		titleBar = null;
		title = null;
		grid.release();
		grid = null;
	}

	/**
	 * Hit-tests only the title bar, whether or not the panel is expanded.
	 */
	public boolean containsPoint(int x, int y) {
		return titleBar.isInside(x, y);
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void clearMarkers() {
		if (markers != null) {
			markers.removeAllElements();
		}
	}

	public void setCursorX(int cursorX) {
		this.cursorX = (short) cursorX;
	}

	public void setCursorY(int cursorY) {
		this.cursorY = (short) cursorY;
	}
}
