/*
 * Shows a full-screen map with the player's position and status markers for other players, and
 * lets the map image be dragged vertically inside its frame. The constructor stores the role type,
 * builds the MapLayer (whose children read that role type), collects markers from the supplied
 * cache and sends a request packet. After that, prepare drives the badge blink, draw recenters and
 * paints the layer, and touch events are passed on to it. DraggableSprite inside the layer draws
 * the map image, every marker and the player icon, turning grid or tile coordinates into pixels as
 * tile times roleScale times its scale, measured from the image's top-left corner. MapMarker reads
 * the shared blinkOn flag to decide whether badges show.
 */
package game.map;

import android.graphics.Matrix;

import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.PacketBuilder;
import app.battle6.TextLabel;
import app.ui.team.Rect;
import app.ui.team.RectCache;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import game.ui.panel2.AreaInfoPanel;
import app.audio.SoundEffects;
import game.battle.RoomUser;
import game.battle.SceneController;
import app.engine.Component;
import app.engine.GameCanvas;
import app.map.BattleScene;
import app.map.MapNames;
import app.game4.GameMain;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import io.data.ExtendedDataOutput;

import java.util.Enumeration;
import java.util.Vector;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class MapScreen extends Component {

    /**
     * Counts prepare calls between blink toggles and goes back to 0 on each toggle.
     */
    private byte blinkTick;
    /**
     * Pixels per map tile when placing markers and the player icon; it stays 1 unless roleType is
     * 1 (scale 4) or 2 (scale 3).
     */
    private byte roleScale = 1;
    private int roleType;
    private MapLayer mapLayer;
    private Image roleImage;
    private RectCache playerData;
    /**
     * Holds MapMarker instances that only loadMarkers adds, and loadMarkers runs only from the
     * constructor, so the list is fixed once the screen is built.
     */
    private Vector markers;
    private boolean blinkOn;

    public MapScreen(int roleType, RectCache playerData) {
        // roleType must be set before MapLayer is constructed, because MapLayer's constructor
        // passes it to ThumbtackSprite and DraggableSprite.
        this.roleType = roleType;
        this.mapLayer = new MapLayer();
        this.playerData = playerData;
        this.markers = new Vector();
        this.roleImage = ImageLoader.acquireImage("role.png", 51);

        // Example: roleType 1 gives a scale of 4, so a player on tile (10, 5) is drawn 40 px right
        // of and 20 px below the map image's top-left corner.
        if (roleType == 1) this.roleScale = 4;
        else if (roleType == 2) this.roleScale = 3;

        this.loadMarkers();

        // Builds a packet holding the byte 1 and the short 9 and sends it with code -52; any
        // exception is printed and construction still completes.
        try {
            PacketBuilder builder = new PacketBuilder();
            ExtendedDataOutput byteBuffer = builder.getWriter();
            byteBuffer.writeByte(1);
            byteBuffer.writeShort(9);
            builder.send((byte) -52);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Turns each Rect in the player cache into a type-1 MapMarker. The Rect's x, as a string, is
     * the key into SceneController.entities. If an entity has that key, the marker follows the
     * entity's tile but is added only when the entity has a mount. If no entity matches, the
     * Rect's width and y become grid x and y, and MapMarker.draw later reads its height as the
     * badge status. A null cache yields no markers, and duplicates are not filtered.
     */
    private void loadMarkers() {
        if (this.playerData != null) {
            Enumeration enumeration = this.playerData.getCache().elements();

            while (enumeration.hasMoreElements()) {
                Rect playerInfo = (Rect) enumeration.nextElement();
                if (SceneController.entities.containsKey(String.valueOf(playerInfo.getX()))) {
                    RoomUser townInfo = (RoomUser) SceneController.entities.get(String.valueOf(playerInfo.getX()));
                    if (townInfo.getMount() != null) {
                        this.markers.addElement(new MapMarker(1, townInfo.tileX, townInfo.tileY, 33, townInfo));
                    }
                } else {
                    int x = playerInfo.getWidth(),
                            y = playerInfo.getY();
                    this.markers.addElement(new MapMarker(1, x, y, 33, playerInfo));
                }
            }

        }
    }

    // toggles the marker badges every fourth frame
    private void updateBlink() {
        ++this.blinkTick;
        // With the reset to 0, one full on-and-off badge cycle spans eight prepare calls.
        if (this.blinkTick >= 4) {
            this.blinkOn = !this.blinkOn;
            this.blinkTick = 0;
        }

    }

    private void closeMap() {
        GameMain.pushScreen((Component) null);
    }

    @Override
    public void onRemoved() {
        if (this.mapLayer != null)
            this.mapLayer.dispose();
    }

    @Override
    public void prepare() {
        this.updateBlink();
    }

    @Override
    public void press(int clickX, int clickY) {
        // A press is forwarded only when it falls inside the layer, whereas release and onReleased
        // below are always forwarded, so a drag that leaves the layer still delivers its moves.
        if (this.mapLayer.isInside(clickX, clickY)) {
            this.mapLayer.press(clickX, clickY);
        }
    }

    @Override
    public void draw(Graphics g) {
        // The layer is placed at half the screen width and height with anchor 3 on every frame,
        // just before it is drawn.
        this.mapLayer.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        this.mapLayer.draw(g);
    }

    @Override
    public void release(int clickX, int clickY) {
        this.mapLayer.release(clickX, clickY);
    }

    @Override
    public void onReleased(int clickX, int clickY) {
        this.mapLayer.onReleased(clickX, clickY);
    }

    /**
     * Full-screen panel holding the coordinate header, the place-name thumbtack, the close button,
     * an optional detail button and, as its right panel, the draggable map view.
     */
    private class MapLayer extends ItemPanel {

        public DraggableSprite roleSprite;

        public MapLayer() {
            super(GameCanvas.screenWidth, GameCanvas.screenHeight);
            TextLabel label = new TextLabel(Fonts.fontSize18, this.getInfoText());
            label.setBaseColor(16777215);
            super.setTopPanel(label);
            super.addItem(new ThumbtackSprite(MapScreen.this.roleType));
            super.addItem(new CloseButton());
            // The detail button is added only when the player's originX lies between 1 and 31
            // inclusive.
            if (BattleScene.player.originX >= 1 && BattleScene.player.originX <= 31) {
                super.addItem(new DetailButton());
            }

            // The map view is the panel width minus 32 (width - 72 + 40) wide and 410 high; on an
            // 800-wide screen that is 768 by 410.
            this.roleSprite = new DraggableSprite(MapScreen.this.roleType, this.getWidth() - 72 + 40, 410);
            super.setRightPanel(this.roleSprite);
        }

        /**
         * Builds the header as a Chinese coordinates label followed by the player's tile x and y
         * in parentheses, such as (12,7). It is read once in the constructor, so the header does
         * not follow the player while the map is open.
         */
        private String getInfoText() {
            return "当前坐标(" + BattleScene.player.tileX + "," + BattleScene.player.tileY + ")";
        }

        private class CloseButton extends FrameButton {
            public CloseButton() {
            }

            @Override
            public Image loadIcon() {
                return this.loadImage("word_close.png", 7);
            }

            @Override
            public void onClaim() {
                SoundEffects.playSound((byte) 3, 1);
                MapScreen.this.closeMap();
            }
        }

        private class DetailButton extends FrameButton {
            public DetailButton() {
            }

            @Override
            public Image loadIcon() {
                return this.loadImage("word_detailed.png", 7);
            }

            @Override
            public void onClaim() {
                SoundEffects.playSound((byte) 3, 1);
                // The area panel receives the map view's current position, not the player's tile.
                GameMain.pushScreen(new AreaInfoPanel(MapLayer.this.roleSprite.getPosX(), MapLayer.this.roleSprite.getPosY(), 3));
            }
        }

        /**
         * Icon-and-text row naming the area for the role type, with the thumbtack image at its
         * left edge and the place name anchored at its right edge.
         */
        private class ThumbtackSprite extends Sprite {
            private ImageLayer thumbtack;
            private TextLabel label;

            public ThumbtackSprite(int zoneType) {
                this.thumbtack = new ImageLayer(this.loadImage("thumbtack.png", 6));
                this.label = new TextLabel(Fonts.fontSize18, MapNames.placeName(zoneType));
                this.label.setBaseColor(16777215);
                int x = this.posX;
                int y = this.posY;
                // The row is the thumbtack width plus a 16 px gap plus the label width, and as
                // tall as the label; a 20 px tack and a 100 px label give 136 px.
                int tackWidth = this.thumbtack.getWidth() + 16;
                this.setRect(x, y, tackWidth + this.label.getWidth(), this.label.getHeight(), this.alignment);
            }

            @Override
            public void draw(Graphics ctx) {
                this.thumbtack.place(this.getLeft(), this.getPosY() + 4, 36);
                this.thumbtack.draw(ctx);
                this.label.place(this.getRight(), this.getPosY() - 3, 10);
                this.label.draw(ctx);
            }
        }

        /**
         * Wraps the map image; DraggableSprite paints it through drawAt, which draws with anchor 3
         * at the given point.
         */
        private class ImageSprite extends ImageLayer {
            private Image image;
            float scale;
            private Matrix transform;

            public ImageSprite(Image img, float scale) {
                super(img, img.getWidth(), img.getHeight());
                this.image = img;
                this.scale = scale;
                this.transform = new Matrix();
            }

            @Override
            public void draw(Graphics parentGraphics) {
                if (this.image != null) {

                }

            }

            public void drawAt(Graphics graphics, int x, int y) {
                if (this.image != null) {
                    graphics.drawImageAligned(this.image, x, y, 3);
                }

            }
        }

        /**
         * Clipped viewport over the map image. press records the touch point, onReleased adds drag
         * deltas to offsetX and offsetY, and draw clamps those offsets, positions the image and
         * paints the image, markers and player icon inside the clip.
         */
        private class DraggableSprite extends Sprite {

            private int offsetX;
            private int offsetY;
            private int lastX;
            private int lastY;
            /**
             * The margins act as insets by position, not by name: marginTop pads the left and
             * right edges, marginBottom the top, and marginRight, which stays 0, the bottom.
             */
            private byte marginRight;
            private byte marginTop = 5;
            private byte marginBottom = -3;
            private float scale;
            private ImageSprite imageSprite;

            public DraggableSprite(int roleType, int width, int height) {
                Image roleImage = this.loadImage(roleType + ".png", 46);
                this.scale = 1.0F;
                float viewWidth = (float) width;
                float scaledHeight = (float) roleImage.getHeight() * this.scale;
                this.imageSprite = new ImageSprite(this.loadImage(roleType + ".png", 46), this.scale);
                // The view takes the size MapLayer passes in, whatever the image size.
                this.setRect(this.posX, this.posY, width, height, this.alignment);
            }

            // once an edge of the map reaches the view, drop the horizontal offset and clamp the vertical one
            private void clampToBounds() {
                // isConstrained is true only when the image sits strictly inside the view on every
                // side after the insets; otherwise offsetX is set to 0 and offsetY is limited.
                // Because this runs before each placement, horizontal drags are dropped whenever
                // the image overhangs the view. Example: a 600 px tall image in a 410 px view
                // gives an overflow of 95, so offsetY is held within -95..95; an image no taller
                // than the view gets offsetY 0.
                boolean isConstrained = this.imageSprite.getLeft() > this.getLeft() + (int) this.marginTop && this.imageSprite.getTop() > this.getTop() + (int) this.marginBottom && this.imageSprite.getRight() < this.getRight() - (int) this.marginTop && this.imageSprite.getBottom() < this.getBottom() - (int) this.marginRight;
                if (!isConstrained) {
                    int verticalOverflow = (this.imageSprite.getHeight() - this.getHeight()) / 2;
                    this.offsetX = 0;
                    if (verticalOverflow > 0) {
                        if (this.offsetY > verticalOverflow) {
                            this.offsetY = verticalOverflow;
                        } else if (this.offsetY < -verticalOverflow) {
                            this.offsetY = -verticalOverflow;
                        }
                    } else {
                        this.offsetY = 0;
                    }

                }
            }

            @Override
            public void press(int clickX, int clickY) {
                // Remembers the touch point so the first drag step is measured from where the
                // touch began.
                if (this.isInside(clickX, clickY)) {
                    this.lastX = clickX;
                    this.lastY = clickY;
                }

            }

            @Override
            public void draw(Graphics graphics) {
                if (this.imageSprite != null) {
                    this.clampToBounds();
                    // The image centre follows the view's centre plus the drag offsets, raised by
                    // 2 px.
                    this.imageSprite.place(this.getPosX() + this.offsetX, this.getPosY() + this.offsetY - 2, 3);
                    // The clip keeps the image, markers and player icon from spilling outside the
                    // view.
                    graphics.clipRect(this.getLeft(), this.getTop(), this.getWidth(), this.getHeight());
                    // The map image is drawn at alpha 204 of 255, about 80% opacity, and alpha is
                    // restored before the markers so they draw fully opaque.
                    graphics.setAlpha(204);
                    this.imageSprite.drawAt(graphics, this.imageSprite.getPosX(), this.imageSprite.getPosY());
                    graphics.setAlpha(255);
                    Enumeration markerEnum = MapScreen.this.markers.elements();

                    while (markerEnum.hasMoreElements()) {
                        MapMarker marker = (MapMarker) markerEnum.nextElement();
                        // Each marker's grid position is scaled like the player icon and measured
                        // from the image's current top-left corner, so markers move with the
                        // dragged image.
                        marker.place((int) ((float) this.imageSprite.getLeft() + (float) marker.getGridX() * (float) MapScreen.this.roleScale * this.scale), (int) ((float) this.imageSprite.getTop() + (float) marker.getGridY() * (float) MapScreen.this.roleScale * this.scale), 33);
                        marker.draw(graphics);
                    }
                    // Draws the player icon from role.png at the player's tile after the markers,
                    // so it sits on top of them.
                    graphics.drawImageAligned(MapScreen.this.roleImage, (int) ((float) this.imageSprite.getLeft() + (float) BattleScene.player.tileX * (float) MapScreen.this.roleScale * this.scale), (int) ((float) this.imageSprite.getTop() + (float) BattleScene.player.tileY * (float) MapScreen.this.roleScale * this.scale), 33);
                    Fonts.drawBackground(graphics);
                }
            }

            @Override
            public void release(int clickX, int clickY) {
            }

            @Override
            public void onReleased(int clickX, int clickY) {
                // Each call adds the distance moved since the last recorded point, but only while
                // some image edge passes its inset; the next draw then clamps the result. Example:
                // a press at y 200 and then a call at y 230 add 30 to offsetY and make 230 the new
                // last point.
                if (this.isInside(clickX, clickY)) {
                    if ((this.imageSprite.getTop() < this.getTop() + (int) this.marginBottom || this.imageSprite.getBottom() > this.getBottom() - (int) this.marginRight || this.imageSprite.getLeft() < this.getLeft() + (int) this.marginTop || this.imageSprite.getRight() > this.getRight() - (int) this.marginTop)) {
                        int deltaX = clickX - this.lastX;
                        int deltaY = clickY - this.lastY;
                        this.offsetX += deltaX;
                        this.offsetY += deltaY;
                        this.lastX = clickX;
                        this.lastY = clickY;
                    }

                }
            }

            @Override
            public void onDetach() {
                // Releases the wrapped map image when the view is detached.
                if (this.imageSprite != null) {
                    this.imageSprite.dispose();
                }

            }
        }
    }

    /**
     * Sprite for another player's position. Its rectangle is sized from the type's icon, but draw
     * paints only the blinking status badge.
     */
    public class MapMarker extends Sprite {
        private int gridX;
        private int gridY;
        private Image iconImage;
        private Rect playerInfo;
        private RoomUser townInfo;
        private Image yellowGanImage;
        private Image redImage;
        private Image yellowWenImage;

        /**
         * Marker tied to a live entity; its badge comes from the entity's mount type.
         */
        public MapMarker(int type, int gridX, int gridY, int anchor, RoomUser roomUser) {
            this(type, gridX, gridY, anchor);
            this.townInfo = roomUser;
        }

        /**
         * Marker built from cached data; its badge status is the Rect's height.
         */
        public MapMarker(int type, int gridX, int gridY, int anchor, Rect playerInfo) {
            this(type, gridX, gridY, anchor);
            this.playerInfo = playerInfo;
        }

        public MapMarker(int type, int gridX, int gridY, int anchor) {
            // type picks the icon: 0 role.png, 1 npc.png, 2 chuan.png. loadMarkers uses only 1.
            if (type == 0) {
                this.iconImage = ImageLoader.acquireImage("role.png", 51);
            } else if (type == 1) {
                this.iconImage = ImageLoader.acquireImage("npc.png", 51);
            } else if (type == 2) {
                this.iconImage = ImageLoader.acquireImage("chuan.png", 51);
            }

            this.gridX = gridX;
            this.gridY = gridY;
            this.setRect(this.posX, this.posY, this.iconImage.getWidth(), this.iconImage.getHeight(), anchor);
        }

        /**
         * Badges appear only in the on half of the blink. Status 1, 2 and 3 pick one of three
         * images, each loaded on first use and kept on the marker; any other status draws nothing.
         * The badge is bottom-anchored at the marker's x and bottom edge.
         */
        private void drawBadge(Graphics g, int status) {
            if (MapScreen.this.blinkOn) {
                if (status == 1) {
                    if (this.yellowGanImage == null)
                        this.yellowGanImage = ImageLoader.acquireImage("yellowgan.png", 51);
                    g.drawImageAligned(this.yellowGanImage, this.getPosX(), this.getBottom(), 33);
                } else if (status == 2) {
                    if (this.redImage == null)
                        this.redImage = ImageLoader.acquireImage("redwen.png", 51);
                    g.drawImageAligned(this.redImage, this.getPosX(), this.getBottom(), 33);
                } else if (status == 3) {
                    if (this.yellowWenImage == null)
                        this.yellowWenImage = ImageLoader.acquireImage("yellowwen.png", 51);
                    g.drawImageAligned(this.yellowWenImage, this.getPosX(), this.getBottom(), 33);
                }
            }
        }

        @Override
        public void draw(Graphics g) {
            // The mount is checked again each frame, so the badge disappears once the entity no
            // longer has one.
            if (this.townInfo != null) {
                if (this.townInfo != null && this.townInfo.getMount() != null) {
                    this.drawBadge(g, this.townInfo.getMount().getType());
                }
            } else if (this.playerInfo != null) {
                this.drawBadge(g, this.playerInfo.getHeight());
            }

        }

        public int getGridX() {
            return this.gridX;
        }

        public int getGridY() {
            return this.gridY;
        }
    }
}
