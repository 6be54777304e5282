/*
 * Builds the expedition setup screen. It copies the team's unit and card slots, requests the
 * roster, card list and areas with command 0xDB, lets the player fill slots and pick an area, and
 * then submits the choice. DeployData registers itself and sends its request as soon as it is
 * created. Its handle method fills shared vectors and sets ready, and every draw call passes
 * through applyPendingData, which builds the list items once and then drops the loading overlay.
 * While the overlay exists, touches are ignored. After that, screen coordinates are shifted by the
 * offsets and divided by the 0.75 scale, so the panel, which is drawn into an offscreen image,
 * receives unscaled positions. Confirming checks unit levels, sends the chosen ids, the team and
 * the area back on 0xDB, and returns to ExpeditionScreen when the result is zero; holding a press
 * on a slot or list item for more than 700 ms opens a detail view.
 */
package app.battle.deploy;

import android.graphics.Matrix;

import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.PacketBuilder;
import app.battle6.TextLabel;
import app.data2.ClassPalette;
import app.data2.ColorUtil;
import app.model.ExtendedConfig;
import game.stats.CharacterStats;
import app.ui.listener3.Callback;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.game.panel.CharacterPanel;
import game.ui.panel2.MercenaryInfoPage;
import game.ui.panel2.RechargeScreen;
import app.loading.LoadingAnimation;
import app.digits.NumberLabelC;
import app.ui.frame.NinePatch;
import app.ui.widget.icon.AlignedIcon;
import ui.panel.MoneyLabel;
import app.ui.menu2.Stepper;
import app.ui3.ListItem;
import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.game4.GameMain;
import net.prinono.MessageHandler;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * 出征配置场景
 */
public class DeployScene extends Component
{
    /**
     * Horizontal scale used when the offscreen panel image is drawn. press, release and onReleased
     * divide by it to map touches back, and offsetX is derived from it, so all four must change
     * together.
     */
    private final float		baseScaleX 					= 0.75f;
    // 主面板
    private ItemPanel		screen;
    // 缩放绘制用的离屏图像
    private Image			mapImage;
    /**
     * Graphics of mapImage. draw renders the panel and the hint into it every frame and clears it
     * after the scaled copy, so nothing in it carries over between frames.
     */
    private Graphics		mapSprite;
    // 缩放矩阵
    private Matrix			scaleMatrix;
    // 偏移坐标
    private int				offsetX, offsetY;
    // 缩放比例
    private final float		baseScaleY 					= 0.75f;
    // 队伍编号
    private int				teamId;
    // 出征武将栏位
    private SkillItem[]		units;
    
    // 出征符卡栏位
    private SkillSlot[]		cards;
    
    // 队伍状态面板
    private DeployPanel		panel;
    
    // 小贴士
    private TextLabel		hintLabel;
    
    /**
     * Nine-patch background built once in the constructor and handed to every CharacterPanel that
     * applyPendingData creates.
     */
    private Image			rectImage;
    
    // 出征数据包装对象
    private DeployData		deployData;
    
    /**
     * Non-null while the roster is still pending. It also acts as the "not yet laid out" flag:
     * applyPendingData only works while it is set, and the three input handlers drop touches until
     * it becomes null.
     */
    private LoadingAnimation overlay;
    
    /**
     * Both argument arrays and every element in them must be non-null, because each element is
     * read. The new slot objects are built here so that binding and clearing slots on this screen
     * does not touch the caller's elements.
     */
    public DeployScene( int teamId , SkillItem[] units , SkillSlot[] cards ) {
        this.teamId = teamId;
        // 创建副本，避免指向同一个对象
        this.units = new SkillItem[units.length];
        for ( int i = 0 ; i < this.units.length ; i++ )
        {
            this.units[i] = new SkillItem();
            // A unit slot's selected flag is copied as it is; addUnit treats an empty slot with
            // this flag set as locked, and release shows an unlock message for it.
            this.units[i].setSelected( units[i].isSelected() );
            if ( units[i].getSkill() != null ) {
                this.units[i].bindSkill( units[i].getSkill() );
            }
        }
        this.cards = new SkillSlot[cards.length];
        for ( int i = 0 ; i < this.cards.length ; i++ )
        {
            this.cards[i] = new SkillSlot();
            // The source card's isReady value becomes the copy's selected state; addCard and
            // release test isReady on the copies to skip locked card slots.
            this.cards[i].setSelected( cards[i].isReady() );
            if ( cards[i].getSkill() != null ) {
                this.cards[i].bindSkill( cards[i].getSkill() );
            }
        }
        // The nine-patch is stretched to 124 by 104 a single time here, instead of once per roster
        // item.
        rectImage = new NinePatch( ImageLoader.acquireImage( "rect5.png" , 5 ) , 124 , 104 )
                .getImage();
        panel = new DeployPanel();
        screen = new ItemPanel( 920 , 600 );
        screen.setRightPanel( panel );
        // The panel's callback runs returnToMenu, which is the same exit taken after a successful
        // confirm.
        screen.setListener( new Callback() {
            @Override
            public void onAction() {
                returnToMenu();
            }
        } );
        // The confirm button triggers ConfirmButton.onClaim, which validates the selection and
        // sends the request.
        screen.addItem( new ConfirmButton() );
        
        hintLabel = new TextLabel( Fonts.fontSize18 , "小贴士：长按人物可查看详细信息" );
        hintLabel.setBaseColor( 0xFFFF00 );
        
        // 面板先画到离屏图像，再按 0.75 缩放后居中显示
        mapImage = GameMain.createImage( screen.getWidth() , screen.getHeight() );
        mapSprite = mapImage.getGraphics();
        scaleMatrix = new Matrix();
        scaleMatrix.setScale( baseScaleX , baseScaleY );
        // Centres the scaled image. For example, a 1280-pixel-wide screen and a 920-pixel-wide
        // image give (1280 - 690) >> 1 = 295. The vertical offset uses the same formula.
        offsetX = ( GameCanvas.screenWidth - ( int ) ( mapImage.getWidth() * baseScaleX ) ) >> 1;
        offsetY = ( GameCanvas.screenHeight - ( int ) ( mapImage.getHeight() * baseScaleY ) ) >> 1;
        // 拉取数据
        deployData = new DeployData();
        // Created after the request has gone out. Until applyPendingData nulls it, draw paints it
        // over the panel and input is blocked.
        overlay = new LoadingAnimation();
    }

    // 在第一个空的未锁定栏位放入武将
    private boolean addUnit( ExtendedConfig unit ) {
        // Scans the slots from left to right and binds the unit to the first slot that is empty
        // and not selected. For slots [bound, empty locked, empty, empty] the unit goes into index
        // 2. If every slot is filled or locked, nothing changes and false is returned. The unit is
        // not compared with units already bound; assignUnit avoids duplicates by testing the
        // chosen flag first.
        boolean success = false;
        for ( int i = 0 ; i < units.length ; i++ )
        {
            if ( units[i].getSkill() == null && !units[i].isSelected() ) {
                units[i].bindSkill( unit );
                success = true;
                break;
            }
        }
        return success;
    }
    
    // 添加一个符卡
    private boolean addCard( SkillData card ) {
        // Uses the same first-fit rule as addUnit, with isReady as the lock test. assignCard marks
        // the list item selected only when this returns true.
        boolean success = false;
        for ( int i = 0 ; i < cards.length ; i++ )
        {
            if ( cards[i].getSkill() == null && !cards[i].isReady() ) {
                cards[i].bindSkill( card );
                success = true;
                break;
            }
        }
        return success;
    }
    
    /**
     * Runs once per frame from draw. Because overlay is nulled at the end, the items are built
     * once. Items are added in vector order, so cards that handle inserted at the front come
     * before the type-0 cards.
     */
    private void applyPendingData() {
        // 数据已加载并且动画精灵未释放，进行排版
        if ( overlay != null && deployData.ready ) {
            for ( int i = 0 ; i < deployData.units.size() ; i++ )
            {
                ChosenUnit unit = ( ChosenUnit ) deployData.units.elementAt( i );
                CharacterPanel item = new CharacterPanel( rectImage );
                item.setPlayer( unit );
                // A unit the reply already marks as chosen starts with the pressed look, which
                // UnitList.release keeps for chosen units.
                item.setPressed( unit.getChosen() );
                panel.unitList.addItem( item );
            }
            for ( int i = 0 ; i < deployData.cards.size() ; i++ )
            {
                SkillData skill = ( SkillData ) deployData.cards.elementAt( i );
                SkillSlot item = new SkillSlot();
                item.bindSkill( skill );
                item.setSelected( skill.isVisible() );
                panel.skillList.addItem( item );
            }
            // setAreas also fills the area label with the first area's name and level.
            panel.setAreas( deployData.areas );
            // Nulling the overlay both stops drawing it and unblocks input on the following
            // touches.
            overlay = null;
        }
    }
    
    // 返回队伍列表界面
    private void returnToMenu() {
        // The scene removes itself before pushing a fresh ExpeditionScreen, so it is not kept
        // underneath. Both the back callback and a zero confirm result arrive here.
        GameMain.removeScreen( this );
        GameMain.pushScreen( new ExpeditionScreen() );
    }
    
    @Override
    public void press( int x , int y ) {
        // Example: with offsetX 295, a touch at x = 400 maps to (400 - 295) / 0.75 = 140 in panel
        // coordinates.
        if ( overlay == null ) {
            // 屏幕坐标换算为缩放前的面板坐标
            int px = ( int ) ( ( x - offsetX ) / baseScaleX );
            int py = ( int ) ( ( y - offsetY ) / baseScaleY );
            screen.press( px , py );
        }
    }
    
    @Override
    public void draw( Graphics g ) {
        // Order matters. The panel and hint are drawn into the offscreen buffer, the buffer is
        // copied scaled at the offset, and the buffer is cleared for the next frame. Only then are
        // pending data applied and the overlay drawn, unscaled, on top.
        screen.place( 0 , 0 , 20 );
        screen.draw( mapSprite );
        // The hint is placed 240 pixels left of the panel frame's right edge and 8 below its top,
        // in unscaled panel coordinates.
        hintLabel.place( screen.panel.getRight() - 240 , screen.panel.getPosY() + 8 , 10 );
        hintLabel.draw( mapSprite );
        // The translation is undone right after the copy so that later drawing on g, such as the
        // overlay, uses plain screen coordinates.
        g.translate( offsetX , offsetY );
        g.drawImageMatrix( mapImage , scaleMatrix );
        g.translate( -offsetX , -offsetY );
        mapSprite.clear();
        // Layout happens after this frame's panel has already been drawn, so new items first
        // appear on the next frame.
        applyPendingData();
        if ( overlay != null ) {
            overlay.draw( g );
        }
    }
    
    @Override
    public void release( int x , int y ) {
        // Uses the same mapping as press and is likewise ignored while loading.
        if ( overlay == null ) {
            int px = ( int ) ( ( x - offsetX ) / baseScaleX );
            int py = ( int ) ( ( y - offsetY ) / baseScaleY );
            screen.release( px , py );
        }
    }
    
    @Override
    public void onReleased( int x , int y ) {
        // Uses the same mapping as press and is ignored while loading.
        if ( overlay == null ) {
            int px = ( int ) ( ( x - offsetX ) / baseScaleX );
            int py = ( int ) ( ( y - offsetY ) / baseScaleY );
            screen.onReleased( px , py );
        }
    }
    
    /**
     * Roster entry parsed from the reply. The chosen flag links the list item and the slots:
     * assignUnit sets it, clearChosen resets it, and UnitList.release keeps the item pressed while
     * it is true.
     */
    private class ChosenUnit extends ExtendedConfig {
        // 是否已选中
        private boolean	chosen;
        
        public boolean getChosen() {
            return chosen;
        }
        
        public void setChosen( boolean chosen ) {
            this.chosen = chosen;
        }
    }
    
    // 远征数据包装对象
    private class DeployData implements MessageHandler {
        // 武将列表
        public Vector	  units	= new Vector();
        // 符卡列表
        public Vector	  cards	= new Vector();
        // 远征区域
        public UnitConfig[]	areas;
        // 数据已加载
        public boolean	  ready;
        
        /**
         * Registers before sending so the handler exists when the reply comes back. If either call
         * throws, the exception is only printed; handle then never runs, ready stays false and the
         * overlay remains.
         */
        public DeployData() {
            try
            {
                // 接入通信层
                GameMain.screenFont.registerHandler( this );
                // 请求拉取远征数据
                GameMain.screenFont.sendCommandWithValue( ( byte ) 0xDB , ( byte ) 0x01 );
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }
        
        @Override
        public String prepare() {
            // Returns 0xDB as a decimal string, "219"; handle passes the same string to
            // unregisterHandler.
            return Short.toString( ( short ) 0xDB );
        }
        
        @Override
        public void handle( ByteArrayInputStream bis ) {
            // Unregisters first, so this handler serves a single reply even if parsing throws
            // below.
            GameMain.screenFont.unregisterHandler( prepare() );
            try
            {
                ExtendedDataInput dis = new ExtendedDataInput( bis );
                // The first byte is read and ignored. The second is a result code, and only 0
                // carries a payload; any other code falls through to ready with empty lists.
                dis.readByte();
                int dtype = dis.readByte();
                switch ( dtype )
                {
                case 0 : {
                    // Each unit record is read field by field in a fixed order. A change here must
                    // match the sender's layout exactly, or every later field shifts.
                    int unitCount = dis.readInt();
                    for ( int i = 0 ; i < unitCount ; i++ )
                    {
                        ChosenUnit unit = new ChosenUnit();
                        unit.setExpiry( dis.readLong() );
                        unit.setFlags( dis.readInt() );
                        unit.setFormat( dis.readByte() );
                        unit.setName( dis.readUTF() );
                        // A one-byte count is followed by that many ints, which are stored through
                        // setEqualizer.
                        int[] skills = new int[dis.readByte()];
                        for ( int j = 0 ; j < skills.length ; j++ )
                        {
                            skills[j] = dis.readInt();
                        }
                        unit.setEqualizer( skills );
                        // 武将等级
                        unit.setLineCount( dis.readByte() );
                        unit.setLevel( ( byte ) unit.getLineCount() );
                        unit.setWeight( dis.readInt() );
                        // 是否已选中
                        unit.setChosen( dis.readBoolean() );
                        units.addElement( unit );
                    }
                    // 出征符卡
                    short cardCount = dis.readShort();
                    // Type-0 cards are appended in arrival order. Every other card is inserted at
                    // index 0, so those come first, in reverse arrival order. Arriving types 0, 1,
                    // 0, 2 end up ordered 2, 1, 0, 0.
                    for ( int i = 0 ; i < cardCount ; i++ )
                    {
                        // 加载符卡信息
                        SkillData card = new SkillData();
                        card.setSkillId( dis.readLong() );
                        card.setName( dis.readUTF() );
                        card.setCooldown( dis.readLong() );
                        card.setTier( dis.readShort() );
                        card.setType( dis.readByte() );
                        card.setVisible( dis.readBoolean() );
                        // Card images are loaded while parsing, before applyPendingData wraps each
                        // card in a SkillSlot.
                        card.loadImages();
                        // 类型为0的追加到末尾，其余插到最前
                        if ( card.getType() == 0 ) {
                            cards.addElement( card );
                        } else {
                            cards.insertElementAt( card , 0 );
                        }
                    }
                    // 出征区域信息
                    areas = new UnitConfig[dis.readByte()];
                    // Area records follow the cards: name, one-byte id, int level and int cost,
                    // read in that order. Their count is the single byte read just above.
                    for ( int i = 0 ; i < areas.length ; i++ )
                    {
                        UnitConfig config = new UnitConfig();
                        config.name = dis.readUTF();
                        config.id = dis.readByte();
                        config.level = dis.readInt();
                        config.cost = dis.readInt();
                        areas[i] = config;
                    }
                    break;
                }
                }
                dis.close();
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
            // ready is set even when the result code is non-zero or parsing throws. The scene then
            // lays out whatever was read and drops the overlay; with no areas the panel shows
            // emptyHint and ignores input.
            ready = true;
        }
        
    }
    
    // 地区配置
    private class UnitConfig {
        /**
         * id is the byte sent back on confirm, level is the minimum unit level onClaim checks, and
         * cost is multiplied by the number of filled unit slots in totalPrice.
         */
        public String name;
        public byte   id;
        public int	  level;
        public int	  cost;
    }
    
    /**
     * Invoked from UnitList.release when a touch is released inside an item whose getNormalImage
     * is true.
     */
    private interface ItemSelectListener {
        // 点击事件监听
        void onItemSelected( Sprite item );
    }
    
    /**
     * Right-hand panel of the screen. It reads and writes the outer scene's units and cards arrays
     * directly, so the slot changes made here are exactly what onClaim sends.
     */
    private class DeployPanel extends Sprite {
        // 武将列表
        public UnitList		  unitList;
        
        public UnitList		  skillList;
        // 可选的远征区域
        private UnitConfig[]	  areaSlots;
        // 当前选中的区域下标
        public int				  selectedIndex;
        private ImageLayer		  lineTop;
        private ImageLayer		  bottomLine;
        private ImageLayer		  lineMid;
        private NumberLabelC	  powerText;
        // 费用显示
        private MoneyLabel		  priceCounter;
        private TextLabel		  infoLabel;
        private TextLabel		  emptyHint;
        private ArrowButtons	  prevArrow, nextArrow;
        private ImageLayer		  totalPowerTitle;
        private ImageLayer		  priceTitle;
        private ImageLayer		  areaTitle;
        private ImageLayer		  lineLow;
        private ImageLayer		  skillTitle;
        private ImageLayer		  lineSide;
        
        /**
         * Hold timer for slot presses. It is created in press and cleared in release, and draw
         * calls showDetail every frame so the 700 ms check runs while the finger stays down.
         */
        private DetailHoldTimer   detail;
        
        private ListPager		  unitListPager;
        private ListPager		  skillListPager;
        
        public DeployPanel() {
            // posX, posY and alignment are the inherited current values; the real position comes
            // from the place calls made each frame.
            setRect( posX , posY , 896 , 496 , alignment );
            lineTop = new ImageLayer( loadImage( "line8.png" , 5 ) );
            totalPowerTitle = new ImageLayer( loadImage( "word_title_totalfightpoint.png" , 7 ) );
            areaTitle = new ImageLayer( loadImage( "word_title_battlearea.png" , 7 ) );
            priceTitle = new ImageLayer( loadImage( "word_title_price.png" , 7 ) );
            skillTitle = new ImageLayer( loadImage( "word_title_specialskill.png" , 7 ) );
            bottomLine = new ImageLayer( loadImage( "line4.png" , 5 ) );
            powerText = new NumberLabelC( "0" );
            infoLabel = new TextLabel( Fonts.fontSize18 , "" );
            infoLabel.setBaseColor( 0xFFFFFF );
            priceCounter = new MoneyLabel( 0 );
            priceCounter.toggleSwapped();
            prevArrow = new ArrowButtons( 1 );
            nextArrow = new ArrowButtons( 0 );
            // The unit grid is 8 * 64 = 512 wide, with 8 per page in 4 columns of 128 by 112
            // cells. That is two rows of 112, which fit the 496 - 256 = 240 height the panel has
            // after setRect.
            unitList = new UnitList( "没有可派遣的佣兵" , 8 * 64 , getHeight() - 256 , 8 , 4 , 128 , 112 );
            unitList.setListener( new ItemSelectListener() {
                @Override
                public void onItemSelected( Sprite item ) {
                    assignUnit( item );
                }
            } );
            unitListPager = new ListPager( unitList );
            lineMid = new ImageLayer( loadImage( "line11.png" , 5 ) );
            // The card grid shows 12 per page in 4 columns of 72 by 74 cells, that is three rows
            // of four.
            skillList = new UnitList( "无可用配置的技能" , 271 , getHeight() - 288 , 12 , 4 , 72 , 74 );
            skillList.setListener( new ItemSelectListener() {
                @Override
                public void onItemSelected( Sprite item ) {
                    assignCard( item );
                }
            } );
            skillListPager = new ListPager( skillList );
            lineLow = new ImageLayer( loadImage( "line5.png" , 5 ) );
            // The side divider reuses line4.png rotated by 90 degrees and wraps the rotated bitmap
            // in a new Image.
            lineSide = new ImageLayer( new Image( Image.rotate( loadImage( "line4.png" , 5 ).getBitmap() , 90.0f ) ) );
            // 无可远征提示信息
            emptyHint = new TextLabel( Fonts.fontSize20 , "还未开启任何可远征区域$请至“区域”界面解锁远征区域" ,
                    296 , 6 );
            emptyHint.setBaseColor( 0xC0C0C0 );
        }

        // 添加一个武将
        private void assignUnit( Sprite item ) {
            if ( !( item instanceof CharacterPanel ) ) {
                return;
            }
            CharacterPanel panel = ( CharacterPanel ) item;
            if ( panel.getPlayer() == null || panel.isEmpty() ) {
                return;
            }
            // The cast works because applyPendingData only puts CharacterPanels holding a
            // ChosenUnit into unitList.
            ChosenUnit unit = ( ChosenUnit ) panel.getPlayer();
            // 放入第一个空位
            if ( !unit.getChosen() && addUnit( unit ) ) {
                // The chosen flag and pressed look are set only after addUnit succeeds. When all
                // slots are full, the unit stays selectable, and release then resets its look from
                // the unchanged flag.
                unit.setChosen( true );
                panel.setPressed( true );
            }
        }

        /**
         * Steps selectedIndex with wrap-around. With three areas, stepping forward from 2 gives 0
         * and stepping back from 0 gives 2. The label then shows the new area's name and level.
         */
        private void switchArea( boolean plus ) {
            if ( plus ) {
                if ( selectedIndex < areaSlots.length - 1 ) {
                    selectedIndex++;
                } else {
                    selectedIndex = 0;
                }
            } else {
                if ( selectedIndex > 0 ) {
                    selectedIndex--;
                } else {
                    selectedIndex = areaSlots.length - 1;
                }
            }
            if ( areaSlots != null ) {
                UnitConfig selection = areaSlots[selectedIndex];
                if ( selection != null ) {
                    infoLabel.setText( selection.name + "[Lv." + selection.level + "]" );
                }
            }
        }

        // 选择一个可用符卡
        private void assignCard( Sprite item ) {
            // Only type-0 cards whose list item is not already ready can be placed. Cards of other
            // types, which handle moved to the front of the list, do nothing when tapped.
            if ( !( item instanceof SkillSlot ) ) {
                return;
            }
            SkillSlot panel = ( SkillSlot ) item;
            if ( panel.getSkill() != null && panel.getSkill().getType() == 0
                    && !panel.isReady() ) {
                if ( addCard( panel.getSkill() ) ) {
                    // Marking the item selected is what clearCardChosen undoes, matched by skill
                    // id, when the card's slot is tapped again.
                    panel.setSelected( true );
                }
            }
        }
        
        // 计算出征武将的总出力
        private int totalPower() {
            // Adds up getWeight over the bound units and is recomputed in every draw; empty slots
            // add nothing. Weights 120 and 80 with one empty slot give 200.
            int sum = 0;
            for ( int i = 0 ; i < units.length ; i++ )
            {
                if ( units[i].getSkill() != null ) {
                    sum += units[i].getSkill().getWeight();
                }
            }
            return sum;
        }
        
        // 计算出征费用
        private int totalPrice() {
            // The price depends only on how many slots are filled. An area costing 50 with three
            // units bound gives 150. Without areas, or with a null entry, the price is 0. The
            // local count hides the outer units array, which is why the loop names
            // DeployScene.this.units.
            int sum = 0;
            // 按已上阵的武将数计算
            int units = 0;
            for ( int i = 0 ; i < DeployScene.this.units.length ; i++ )
            {
                if ( DeployScene.this.units[i].getSkill() != null ) {
                    units++;
                }
            }
            if ( areaSlots != null ) {
                UnitConfig area = areaSlots[selectedIndex];
                if ( area != null ) {
                    sum = area.cost * units;
                }
            }
            return sum;
        }
        
        @Override
        public void press( int x , int y ) {
            // Input is dropped until at least one area exists; draw uses the same test to show
            // only emptyHint. Each list and pager then receives the press, and the lists test
            // their own items' bounds.
            if ( deployData.areas == null || deployData.areas.length <= 0 ) {
                return;
            }
            unitList.press( x , y );
            unitListPager.press( x , y );
            skillList.press( x , y );
            skillListPager.press( x , y );
            // Only one arrow can take the press, and prev is checked first.
            if ( prevArrow.isInside( x , y ) ) {
                prevArrow.setPressed( true );
            } else if ( nextArrow.isInside( x , y ) ) {
                nextArrow.setPressed( true );
            }
            
            // Only the first unit slot under the finger is pressed. If a unit is bound there, the
            // timer receives that unit's getExpiry value, which showDetail sends as the request
            // id.
            for ( int i = 0 ; i < units.length ; i++ )
            {
                if ( units[i].isInside( x , y ) ) {
                    units[i].setPressed( true );
                    if ( units[i].getSkill() != null ) {
                        detail = new DetailHoldTimer( units[i] , units[i].getSkill().getExpiry() );
                    }
                    break;
                }
            }
            
            // Card slots are checked after unit slots, so a card hit replaces any timer created
            // above. The return ends the method just as falling through would.
            for ( int i = 0 ; i < cards.length ; i++ )
            {
                if ( cards[i].isInside( x , y ) ) {
                    cards[i].setPressed( true );
                    if ( cards[i].getSkill() != null ) {
                        detail = new DetailHoldTimer( cards[i] , cards[i].getSkill().getSkillId() );
                    }
                    return;
                }
            }
        }
        
        @Override
        public void draw( Graphics g ) {
            if ( deployData.areas == null || deployData.areas.length <= 0 ) {
                emptyHint.place( getPosX() , getPosY() , 3 );
                emptyHint.draw( g );
                return;
            }
            // 武将栏位
            for ( int i = 0 ; i < units.length ; i++ )
            {
                // Unit slots step by 92 pixels (72 plus a 20 gap) starting 32 in from the left
                // edge, so slot 2 lands at left + 216.
                units[i].place( getLeft() + 32 + i * ( 72 + 20 ) , getTop() , 20 );
                units[i].draw( g );
            }
            // Every row below hangs off lineTop, 176 below the top. The three titles sit 24 above
            // its bottom, at x offsets of 32, 264 and 544.
            lineTop.place( getPosX() , getTop() + 176 , 3 );
            lineTop.draw( g );
            totalPowerTitle.place( getLeft() + 32 , lineTop.getBottom() - 24 , 36 );
            totalPowerTitle.draw( g );
            // Power and price are recomputed on every frame, so any slot change shows up on the
            // next draw without extra bookkeeping.
            powerText.setText( String.valueOf( totalPower() ) );
            powerText.place( totalPowerTitle.getRight() + 16 , totalPowerTitle.getPosY() , 6 );
            powerText.draw( g );
            priceTitle.place( getLeft() + 264 , lineTop.getBottom() - 24 , 36 );
            priceTitle.draw( g );
            priceCounter.setValue( totalPrice() );
            priceCounter.place( priceTitle.getRight() + 16 , priceTitle.getPosY() , 6 );
            priceCounter.draw( g );
            areaTitle.place( getLeft() + 544 , lineTop.getBottom() - 24 , 36 );
            areaTitle.draw( g );
            // The area label is placed 120 right of its title's right edge, and the two arrows are
            // placed 88 to either side of the label's position.
            infoLabel.place( areaTitle.getRight() + 120 , areaTitle.getPosY() , 3 );
            infoLabel.draw( g );
            prevArrow.place( infoLabel.getPosX() - 88 , infoLabel.getPosY() , 10 );
            prevArrow.draw( g );
            nextArrow.place( infoLabel.getPosX() + 88 , infoLabel.getPosY() , 6 );
            nextArrow.draw( g );
            skillTitle.place( getRight() - 384 , getTop() + 12 , 20 );
            skillTitle.draw( g );
            bottomLine.place( skillTitle.getLeft() , skillTitle.getBottom() + 4 , 20 );
            bottomLine.draw( g );
            // 符卡栏位，从右向左排列
            for ( int i = 0 ; i < cards.length ; i++ )
            {
                // Cards are laid out leftward from the right edge in 72-pixel steps, with the last
                // card rightmost. For three cards, cards[2] sits at right - 32, cards[1] at right
                // - 104 and cards[0] at right - 176. Their vertical anchor is unit slot 0's
                // bottom, so units needs at least one element here.
                cards[cards.length - 1 - i].place( getRight() - 32 - i * 72 , units[0].getBottom() - 2 , 40 );
                cards[cards.length - 1 - i].draw( g );
            }
            // 武将翻页
            unitList.place( getLeft() + 32 , lineTop.getBottom() + 16 , 20 );
            unitList.draw( g );
            lineMid.place( unitList.getLeft() , unitList.getBottom() + 2 , 20 );
            lineMid.draw( g );
            unitListPager.place( unitList.getPosX() , lineMid.getBottom() + 8 , 17 );
            unitListPager.draw( g );
            
            lineSide.place( getLeft() + 568 , unitList.getPosY() , 3 );
            lineSide.draw( g );
            // 符卡翻页
            skillList.place( getRight() - 32 , lineTop.getBottom() + 24 , 24 );
            skillList.draw( g );
            lineLow.place( skillList.getRight() , lineMid.getPosY() , 10 );
            lineLow.draw( g );
            skillListPager.place( skillList.getPosX() , unitListPager.getPosY() , 3 );
            skillListPager.draw( g );
            // The panel-level timer started by slot presses is polled once per frame here; the
            // lists poll their own timers.
            if ( detail != null ) {
                detail.showDetail();
            }
        }

        /**
         * Keeps a reference to the reply's array. selectedIndex is left unchanged; at the single
         * call from applyPendingData it is still 0, which matches the label set here.
         */
        public void setAreas( UnitConfig[] areas ) {
            areaSlots = areas;
            if ( areaSlots != null && areaSlots.length > 0 ) {
                UnitConfig area = areaSlots[0];
                if ( area != null ) {
                    infoLabel.setText( area.name + "[Lv." + area.level + "]" );
                }
            }
        }
        
        @Override
        public void release( int x , int y ) {
            if ( deployData.areas == null || deployData.areas.length <= 0 ) {
                return;
            }
            unitList.release( x , y );
            unitListPager.release( x , y );
            skillList.release( x , y );
            skillListPager.release( x , y );
            // 切换区域
            if ( prevArrow.getNormalImage() && prevArrow.isInside( x , y ) ) {
                switchArea( false );
            } else if ( nextArrow.getNormalImage() && nextArrow.isInside( x , y ) ) {
                switchArea( true );
            }
            // Both arrows are un-pressed on every release, whether or not the area changed.
            prevArrow.setPressed( false );
            nextArrow.setPressed( false );
            // 点击已上阵的栏位即卸下
            for ( int i = 0 ; i < units.length ; i++ )
            {
                // The bound unit's getExpiry value is read and its list entry is cleared before
                // clearIcons is called on the slot. An empty slot with the selected flag set only
                // shows the unlock message.
                if ( units[i].getNormalImage() && units[i].isInside( x , y ) ) {
                    if ( units[i].getSkill() != null ) {
                        unitList.clearChosen( units[i].getSkill().getExpiry() );
                        units[i].clearIcons();
                    } else if ( units[i].isSelected() ) {
                        Fonts.broadcastMessage( "请至队伍列表界面解锁" , 2 );
                    }
                }
                units[i].setPressed( false );
            }
            for ( int i = 0 ; i < cards.length ; i++ )
            {
                // This mirrors the unit case: the list card is found by getSkillId and deselected,
                // then clear is called on the slot.
                if ( cards[i].getNormalImage() && cards[i].isInside( x , y ) ) {
                    if ( cards[i].getSkill() != null ) {
                        skillList.clearCardChosen( cards[i].getSkill().getSkillId() );
                        cards[i].clear();
                    } else if ( cards[i].isReady() ) {
                        Fonts.broadcastMessage( "请至队伍列表界面解锁" , 2 );
                    }
                }
                cards[i].setPressed( false );
            }
            // Any held press ends here, so releasing before 700 ms cancels the detail request.
            detail = null;
        }
        
        @Override
        public void onReleased( int x , int y ) {
            if ( deployData.areas == null || deployData.areas.length <= 0 ) {
                return;
            }
            // Only the unit list receives onReleased; the card list and pagers do not.
            unitList.onReleased( x , y );
        }
        
        // 获取当前选中的远征区域
        public UnitConfig getSelectedArea() {
            // Returns null before setAreas runs. Otherwise it indexes by selectedIndex, which
            // switchArea keeps between 0 and length - 1.
            return areaSlots != null ? areaSlots[selectedIndex] : null;
        }
        
        /**
         * Paged grid used for both the unit roster and the card list. allItems holds every item,
         * and visibleItems holds the current page slice, rebuilt by refreshVisible, prevPage and
         * nextPage.
         */
        private class UnitList extends Sprite {
            // 所有可选武将
            private Vector				allItems;
            // 当前页显示的部分
            private Vector				visibleItems;
            // 每页显示武将个数
            private int					perPage;
            // 显示列数
            private int					columns;
            // 当前页面
            private int					page;
            // 武将选择点击事件监听者
            private ItemSelectListener	listener;
            
            private TextLabel			emptyText;
            private int					cellWidth, cellHeight;
            
            /**
             * This list's own hold timer, separate from DeployPanel's, started by presses on list
             * items and polled in draw.
             */
            private DetailHoldTimer	    detail;
            
            public UnitList( String emptyHint , int width , int height , int perPage , int columns ,
                    int cellWidth , int cellHeight ) {
                setRect( posX , posY , width , height , alignment );
                this.perPage = perPage;
                this.columns = columns;
                this.cellWidth = cellWidth;
                this.cellHeight = cellHeight;
                allItems = new Vector();
                visibleItems = new Vector();
                emptyText = new TextLabel( Fonts.fontSize18 , emptyHint );
                emptyText.setBaseColor( 0xC0C0C0 );
            }
            
            /**
             * Copies items from page * perPage to the end of the page or the end of the list,
             * whichever comes first. With 19 items, 8 per page and page 2, it takes indices 16 to
             * 18. A page that starts past the end leaves the slice empty.
             */
            private void refreshVisible() {
                visibleItems.removeAllElements();
                if ( page * perPage < allItems.size() ) {
                    int end = page * perPage
                            + Math.min( perPage , allItems.size() - page * perPage );
                    for ( int j = page * perPage ; j < end ; j++ )
                    {
                        Sprite item = ( Sprite ) allItems.elementAt( j );
                        visibleItems.addElement( item );
                    }
                }
            }
            
            @Override
            public void press( int x , int y ) {
                // Only the first visible item under the finger is pressed. A unit's timer gets the
                // player's getExpiry value, and a card's timer gets its getSkillId.
                Enumeration es = visibleItems.elements();
                while ( es.hasMoreElements() )
                {
                    ListItem item = ( ListItem ) es.nextElement();
                    if ( item instanceof CharacterPanel ) {
                        CharacterPanel panel = ( CharacterPanel ) item;
                        if ( panel.isInside( x , y ) ) {
                            panel.setPressed( true );
                            if ( panel.getPlayer() != null ) {
                                detail = new DetailHoldTimer( panel , panel.getPlayer().getExpiry() );
                            }
                            break;
                        }
                    } else if ( item instanceof SkillSlot ) {
                        SkillSlot panel = ( SkillSlot ) item;
                        if ( panel.isInside( x , y ) ) {
                            panel.setPressed( true );
                            if ( panel.getSkill() != null ) {
                                detail = new DetailHoldTimer( panel , panel.getSkill().getSkillId() );
                            }
                            break;
                        }
                    }
                }
            }
            
            // 清除出征武将的选中状态
            public void clearChosen( long expiry ) {
                // Linear search by id that clears only the first match. Every item is cast to
                // CharacterPanel, so this is called only on the unit list.
                for ( int i = 0 ; i < allItems.size() ; i++ )
                {
                    CharacterPanel item = ( CharacterPanel ) allItems.elementAt( i );
                    if ( item.getPlayer() != null && item.getPlayer().getExpiry() == expiry ) {
                        ( ( ChosenUnit ) item.getPlayer() ).setChosen( false );
                        item.setPressed( false );
                        break;
                    }
                }
            }
            
            /**
             * 设置监听器
             */
            public void setListener( ItemSelectListener listener ) {
                this.listener = listener;
            }
            
            /**
             * 添加武将
             */
            public void addItem( Sprite item ) {
                // New items stay invisible until visibleItems is rebuilt, which draw does on the
                // next frame while the page slice is short.
                allItems.addElement( item );
            }
            
            @Override
            public void draw( Graphics g ) {
                // 纠正武将翻页显示：出征武将个数不足一页，同时有武将取消选择
                if ( page * perPage < allItems.size() && visibleItems.size() < perPage ) {
                    // With 5 items, 8 per page, page 0 and an empty slice right after loading, 0 <
                    // 5 and 0 < 8 both hold, so the page fills. On a last page shorter than
                    // perPage the test stays true, and the slice is rebuilt on every frame.
                    refreshVisible();
                }
                if ( allItems.isEmpty() ) {
                    // 显示无可用配置提示
                    emptyText.place( getPosX() , getPosY() , 3 );
                    emptyText.draw( g );
                }
                for ( int i = 0 ; i < visibleItems.size() ; i++ )
                {
                    Sprite item = ( Sprite ) visibleItems.elementAt( i );
                    // Cells fill row by row: item i goes to column i % columns and row i /
                    // columns. With 4 columns and 128 by 112 cells, item 5 lands at left + 128,
                    // top + 112.
                    item.place( getLeft() + i % columns * cellWidth , getTop() + i / columns * cellHeight , 20 );
                    item.draw( g );
                }
                if ( detail != null ) {
                    detail.showDetail();
                }
            }
            
            @Override
            public void release( int x , int y ) {
                // Each visible item released inside while getNormalImage is true goes to the
                // listener. Afterwards, character items keep the pressed look only while their
                // unit is chosen, and every other item is un-pressed.
                Enumeration en = visibleItems.elements();
                while ( en.hasMoreElements() )
                {
                    ListItem item = ( ListItem ) en.nextElement();
                    if ( item instanceof CharacterPanel ) {
                        CharacterPanel panel = ( CharacterPanel ) item;
                        if ( panel.getNormalImage() && panel.isInside( x , y ) ) {
                            if ( listener != null ) {
                                listener.onItemSelected( panel );
                            }
                        }
                        // The pressed look doubles as the chosen mark, so it stays on chosen units.
                        panel.setPressed( panel.getPlayer() != null && ( ( ChosenUnit ) panel.getPlayer() ).getChosen() );
                    } else if ( item instanceof SkillSlot ) {
                        SkillSlot panel = ( SkillSlot ) item;
                        if ( panel.getNormalImage() && panel.isInside( x , y ) ) {
                            if ( listener != null ) {
                                listener.onItemSelected( panel );
                            }
                        }
                    }
                    if ( !( item instanceof CharacterPanel ) ) {
                        item.setPressed( false );
                    }
                }
                detail = null;
            }

            /**
             * 取消符卡的选中状态
             */
            public void clearCardChosen( long id ) {
                // Deselects the first card whose skill id matches. Every item is cast to
                // SkillSlot, so this is called only on the card list.
                for ( int i = 0 ; i < allItems.size() ; i++ )
                {
                    SkillSlot item = ( SkillSlot ) allItems.elementAt( i );
                    if ( item.getSkill() != null && item.getSkill().getSkillId() == id ) {
                        item.setSelected( false );
                        break;
                    }
                }
            }
            
            /**
             * Wraps from page 0 to the last page, (size - 1) / perPage; 19 items at 8 per page
             * give page 2. An empty list gives -1 / 8 = 0 and an empty slice.
             */
            public void prevPage() {
                if ( page > 0 ) {
                    page--;
                } else {
                    page = ( allItems.size() - 1 ) / perPage;
                }
                visibleItems.removeAllElements();
                int end = page * perPage + Math.min( perPage , allItems.size() - page * perPage );
                for ( int j = page * perPage ; j < end ; j++ )
                {
                    Sprite item = ( Sprite ) allItems.elementAt( j );
                    visibleItems.addElement( item );
                }
            }
            
            /**
             * Advances only if the next page starts before the end, and wraps to 0 otherwise. With
             * 16 items at 8 per page, the pages go 0, 1, 0.
             */
            public void nextPage() {
                if ( ( page + 1 ) * perPage < allItems.size() ) {
                    page++;
                } else {
                    page = 0;
                }
                visibleItems.removeAllElements();
                int end = page * perPage + Math.min( perPage , allItems.size() - page * perPage );
                for ( int j = page * perPage ; j < end ; j++ )
                {
                    Sprite item = ( Sprite ) allItems.elementAt( j );
                    visibleItems.addElement( item );
                }
            }
            
            public int getPage() {
                return page;
            }
            
            /**
             * 获得总页数
             */
            public int getPageCount() {
                // Ceiling division: 17 items at 8 per page give 2 + 1 = 3 pages, and an empty list
                // gives 0.
                int count = allItems.size() / perPage;
                count += allItems.size() % perPage == 0 ? 0 : 1;
                return count;
            }
        }
        
        /**
         * Forwards the stepper's decrement and increment to the list's wrapping page moves and
         * reports the list's page and page count. Without a list it reports page 0 of 1.
         */
        private class ListPager extends Stepper {
            private UnitList	list;
            
            public ListPager( UnitList list ) {
                super( 240 );
                this.list = list;
            }
            
            @Override
            protected void onDecrement() {
                if ( list != null ) {
                    list.prevPage();
                }
            }
            
            @Override
            protected void onIncrement() {
                if ( list != null ) {
                    list.nextPage();
                }
            }
            
            @Override
            protected int getCurrentIndex() {
                return list == null ? 0 : list.getPage();
            }
            
            @Override
            protected int getTotal() {
                return list == null ? 1 : list.getPageCount();
            }
        }
        
        /**
         * draw shows arrow4 while getNormalImage is true and arrow3 otherwise; the constructor
         * passes lr to both AlignedIcons.
         */
        private class ArrowButtons extends ListItem {
            private AlignedIcon	normalArrow;
            private AlignedIcon	pressedArrow;
            
            public ArrowButtons( int lr ) {
                normalArrow = new AlignedIcon( loadImage( "arrow3.png" , 5 ) , lr );
                pressedArrow = new AlignedIcon( loadImage( "arrow4.png" , 5 ) , lr );
                setRect( posX , posY , 32 , 32 , alignment );
            }
            
            @Override
            public void draw( Graphics g ) {
                if ( getNormalImage() ) {
                    pressedArrow.place( getPosX() , getPosY() , 3 );
                    pressedArrow.draw( g );
                } else {
                    normalArrow.place( getPosX() , getPosY() , 3 );
                    normalArrow.draw( g );
                }
            }
        }
        
    }
    
    private class ConfirmButton extends FrameButton {
        
        @Override
        public Image loadIcon() {
            return loadImage( "word_confirm.png" , 7 );
        }
        
        @Override
        public void onClaim() {
            // The click sound plays before any check, so it also plays when the request is
            // refused.
            SoundEffects.playSound( ( byte ) 4 , 1 );
            // 数据已载入
            if ( deployData.areas == null || deployData.areas.length <= 0 ) {
                return;
            }
            // 出征部队不能为空
            if ( units.length <= 0 ) {
                Fonts.broadcastMessage( "必须有一位佣兵才可远征" , 2 );
                return;
            }
            // 等级判断 出战佣兵的等级不可不小于战斗地图的等级
            for ( int i = 0 ; i < units.length ; i++ )
            {
                if ( units[i].getSkill() != null ) {
                    ExtendedConfig unit = units[i].getSkill();
                    UnitConfig area = panel.getSelectedArea();
                    if ( area != null && unit.getLineCount() < area.level ) {
                        Fonts.broadcastMessage( "出战佣兵等级不可不小于战斗地图的等级" , 2 );
                        return;
                    }
                }
            }
            try
            {
                // 显示遮罩层
                Fonts.showWaitScreen();
                // 接入通信层
                GameMain.screenFont.registerHandler( new DeployResponseHandler() );
                // Payload layout: byte 0x02, the team id byte, then a count byte and the getExpiry
                // ids of bound units in slot order, then a count byte and the skill ids of bound
                // cards, then the selected area's id. pb.send tags the packet with 0xDB.
                PacketBuilder pb = new PacketBuilder();
                ExtendedDataOutput dos = pb.getWriter();
                dos.writeByte( 0x02 );
                Vector iids = new Vector();
                // 拼接武将列表
                for ( int i = 0 ; i < units.length ; i++ )
                {
                    if ( units[i].getSkill() != null ) {
                        // Ids are collected into a vector first because their count byte has to be
                        // written before them.
                        iids.addElement( new Long( units[i].getSkill().getExpiry() ) );
                    }
                }
                dos.writeByte( teamId );
                dos.writeByte( iids.size() );
                for ( int i = 0 ; i < iids.size() ; i++ )
                {
                    dos.writeLong( ( ( Long ) iids.elementAt( i ) ).longValue() );
                }
                Vector sids = new Vector();
                // 拼接主动符卡列表
                for ( int i = 0 ; i < cards.length ; i++ )
                {
                    if ( cards[i].getSkill() != null ) {
                        sids.addElement( new Long( cards[i].getSkill().getSkillId() ) );
                    }
                }
                dos.writeByte( sids.size() );
                for ( int i = 0 ; i < sids.size() ; i++ )
                {
                    dos.writeLong( ( ( Long ) sids.elementAt( i ) ).longValue() );
                }
                // 出征区域编号
                dos.writeByte( panel.getSelectedArea().id );
                pb.send( ( byte ) 0xDB );
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }
        
        /**
         * Handles the reply once and unregisters as soon as it arrives. Result 0 returns to the
         * team list and 3 opens RechargeScreen(0); the listed error codes show a message, and any
         * other code only hides the wait screen.
         */
        private class DeployResponseHandler implements MessageHandler {
            @Override
            public String prepare() {
                return Short.toString( ( short ) 0xDB );
            }
            
            @Override
            public void handle( ByteArrayInputStream bis ) {
                GameMain.screenFont.unregisterHandler( prepare() );
                try
                {
                    ExtendedDataInput dis = new ExtendedDataInput( bis );
                    dis.readByte();
                    int result = dis.readByte();
                    switch ( result )
                    {
                    case 0x00 : {
                        // 返回菜单场景
                        returnToMenu();
                        break;
                    }
                    case 0x01 : {
                        Fonts.broadcastMessage( "编辑队伍失败" , 2 );
                        break;
                    }
                    case 0x03 : {
                        GameMain.pushScreen( new RechargeScreen( 0 ) );
                        break;
                    }
                    case 0x05 : {
                        Fonts.broadcastMessage( "佣兵信息错误" , 2 );
                        break;
                    }
                    case 0x06 : {
                        Fonts.broadcastMessage( "地图信息错误" , 2 );
                        break;
                    }
                    case 0x07 : {
                        Fonts.broadcastMessage( "队伍信息错误" , 2 );
                        break;
                    }
                    case 0x09 : {
                        Fonts.broadcastMessage( "出战佣兵数量异常" , 2 );
                        break;
                    }
                    case 0x0A : {
                        Fonts.broadcastMessage( "该队伍正在远征中" , 2 );
                        break;
                    }
                    case 0x0E : {
                        Fonts.broadcastMessage( "特技信息错误" , 2 );
                        break;
                    }
                    case 0x0F : {
                        Fonts.broadcastMessage( "特技不存在" , 2 );
                        break;
                    }
                    }
                    dis.close();
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                }
                // Runs after success, error codes and parse exceptions alike, so the wait screen
                // shown in onClaim is always removed once a reply is handled.
                Fonts.hideWaitScreen();
            }
        }
    }
    
    // 长按超过700毫秒后显示详细信息
    private class DetailHoldTimer {
        /**
         * The pressed item; its look is cleared after the detail view has been pushed.
         */
        private ListItem target;
        /**
         * Set when the timer is created, which happens at press time; showDetail compares the
         * current time with it on each frame.
         */
        public long startTime = System.currentTimeMillis();
        /**
         * Limits showDetail to one request or dialog per press, even though it is polled every
         * frame.
         */
        private boolean shown;
        /**
         * Not a duration: the constructor stores whatever long the caller passes, which is a
         * unit's getExpiry value or a card's getSkillId, and showDetail writes it into the detail
         * request.
         */
        private long holdDelay;

        public DetailHoldTimer( ListItem target , long delay ) {
            this.target = target;
            this.holdDelay = delay;
        }

        /**
         * Returns until more than 700 ms have passed since the press; at exactly 700 it still
         * returns. CharacterPanel or SkillItem targets send a request on command 67, and the reply
         * opens MercenaryInfoPage. Other SkillSlot targets open a SkillConfirmDialog directly.
         */
        public void showDetail() {
            if ( target instanceof CharacterPanel || target instanceof SkillItem ) {
                if ( shown || System.currentTimeMillis() - startTime <= 700 ) {
                    return;
                }
                shown = true;
                // 显示武将详细信息
                Fonts.showWaitScreen();
                // 接入通信层
                GameMain.screenFont.registerHandler( new MessageHandler() {
                    @Override
                    public String prepare() {
                        // Returns 67 as a decimal string, "67", which handle also passes to
                        // unregisterHandler.
                        return Short.toString( ( byte ) 67 );
                    }
                    
                    @Override
                    public void handle( ByteArrayInputStream bis ) {
                        GameMain.screenFont.unregisterHandler( prepare() );
                        try
                        {
                            ExtendedDataInput dis = new ExtendedDataInput( bis );
                            // The leading byte is skipped. The next byte is the result code, and
                            // only 0 builds the info page.
                            dis.readByte();
                            // 结果码
                            int dtype = dis.readByte();
                            switch ( dtype )
                            {
                            // 佣兵详细信息获取成功
                            case 0 : {
                                // The reply is read in a fixed order straight into the setters
                                // named below. Every read must stay in step with the sender's
                                // layout, because a single skipped or extra field shifts all later
                                // values.
                                ExtendedConfig unit = new ExtendedConfig();
                                unit.setFlags( dis.readInt() );
                                unit.setName( dis.readUTF() );
                                int[] values = new int[dis.readByte()];
                                for ( int i = 0 ; i < values.length ; i++ )
                                {
                                    values[i] = dis.readInt();
                                }
                                unit.setEqualizer( values );
                                unit.setContrast( dis.readInt() );
                                unit.setSaturation( dis.readInt() );
                                unit.setSharpness( dis.readInt() );
                                unit.setGamma( dis.readInt() );
                                unit.setHue( dis.readInt() );
                                unit.setVolume( dis.readInt() );
                                unit.setLanguage( dis.readUTF() );
                                // The format arrives as a name string and is turned into an id
                                // with ClassPalette.getIdByName.
                                unit.setFormat( ClassPalette.getIdByName( dis.readUTF() ) );
                                unit.setVideoMode( dis.readByte() );
                                unit.setLineCount( ( int ) dis.readByte() );
                                unit.setMaxConnections( dis.readInt() );
                                unit.setMinBufferMs( dis.readInt() );
                                unit.setCodecLevel( dis.readInt() );
                                unit.setPortNumber( dis.readInt() );
                                unit.setPollInterval( dis.readInt() );
                                unit.setRetryInterval( dis.readInt() );
                                unit.setGainLevel( dis.readShort() );
                                unit.setSliceCount( dis.readShort() );
                                unit.setSliceWidth( dis.readShort() );
                                unit.setSliceHeight( dis.readShort() );
                                unit.setTileOffset( dis.readShort() );
                                unit.setTileSpacing( dis.readShort() );
                                unit.setTileMargin( dis.readShort() );
                                unit.setBrightness( ( short ) dis.readInt() );
                                unit.setBass( ( short ) dis.readInt() );
                                unit.setTreble( ( short ) dis.readInt() );
                                unit.setBalance( ( short ) dis.readInt() );
                                unit.setFade( ( short ) dis.readInt() );
                                unit.setReverb( ( short ) dis.readInt() );
                                unit.setEcho( ( short ) dis.readInt() );
                                unit.setChorus( ( short ) dis.readInt() );
                                unit.setPitch( ( short ) dis.readInt() );
                                // 以下几组数据读取后丢弃
                                for ( int i = dis.readByte() ; i > 0 ; i-- )
                                {
                                    dis.readShort();
                                }
                                // Each record in this skipped group takes 12 bytes (short, byte,
                                // int, int, byte), and all of them have to be consumed so the
                                // fields after it line up.
                                for ( int i = dis.readByte() ; i > 0 ; i-- )
                                {
                                    dis.readShort();
                                    dis.readByte();
                                    dis.readInt();
                                    dis.readInt();
                                    dis.readByte();
                                }
                                // This skipped group's count is a short, unlike the byte counts of
                                // the groups around it.
                                for ( int i = dis.readShort() ; i > 0 ; i-- )
                                {
                                    dis.readShort();
                                }
                                for ( int i = dis.readByte() ; i > 0 ; i-- )
                                {
                                    dis.readShort();
                                    dis.readByte();
                                    dis.readByte();
                                }
                                unit.setOffsetX( dis.readShort() );
                                unit.setOffsetY( dis.readShort() );
                                unit.setWidth( dis.readShort() );
                                unit.setHeight( dis.readShort() );
                                unit.setMarginLeft( dis.readShort() );
                                unit.setMarginTop( dis.readShort() );
                                unit.setLevel( dis.readByte() );
                                unit.setTempo( dis.readInt() );
                                unit.setDelay( dis.readInt() );
                                unit.setBufferSize( dis.readInt() );
                                unit.setCacheSize( dis.readInt() );
                                // 军属最终状态值
                                CharacterStats[] troops = new CharacterStats[6];
                                // Up to six stats records fill a six-slot array indexed by
                                // ColorUtil.getCategoryGroup of each record's setFireResist byte.
                                // A later record in the same group overwrites an earlier one, and
                                // groups that are never sent stay null.
                                int troopCount = dis.readByte();
                                for ( int i = 0 ; i < troopCount ; i++ )
                                {
                                    CharacterStats troop = new CharacterStats();
                                    troop.setMp( dis.readInt() );
                                    troop.setName( dis.readUTF() );
                                    troop.setSex( dis.readByte() );
                                    // The byte is masked with 0xFF so that values above 127 come
                                    // out as 128 to 255 instead of negative numbers.
                                    troop.setMaxHp( dis.readByte() & 0xFF );
                                    troop.setMaxExp( dis.readInt() );
                                    troop.setRank( dis.readByte() );
                                    troop.setElement( dis.readByte() );
                                    troop.setBaseDef( ( int ) dis.readShort() );
                                    troop.setIceResist( dis.readByte() );
                                    troop.setStars( dis.readByte() );
                                    troop.setMoveSpeed( dis.readShort() );
                                    troop.setAttackSpeed( dis.readShort() );
                                    troop.setHitRate( dis.readShort() );
                                    troop.setDodgeRate( dis.readShort() );
                                    troop.setMinAttack( dis.readShort() );
                                    troop.setMaxAttack( dis.readShort() );
                                    troop.setDefense( dis.readShort() );
                                    troop.setAccuracy( dis.readShort() );
                                    troop.setEvasion( dis.readShort() );
                                    troop.setCritRate( dis.readShort() );
                                    troop.setCritDamage( dis.readShort() );
                                    troop.setSpeed( dis.readShort() );
                                    troop.setLuck( dis.readShort() );
                                    troop.setResistance( dis.readShort() );
                                    troop.setFireResist( dis.readByte() );
                                    troop.setMagicAttack( dis.readShort() );
                                    troop.setMagicDefense( dis.readShort() );
                                    troop.loadFont();
                                    troops[ColorUtil.getCategoryGroup( troop.getFireResist() )] = troop;
                                }
                                // 最终状态获取完成
                                dis.close();
                                MercenaryInfoPage screen = new MercenaryInfoPage(
                                        unit );
                                screen.setTroops( troops );
                                GameMain.pushScreen( screen );
                                // The held item's pressed look is cleared only after the info page
                                // has been pushed.
                                target.setPressed( false );
                                break;
                            }
                            }
                        }
                        catch ( Exception e )
                        {
                            e.printStackTrace();
                        }
                        Fonts.hideWaitScreen();
                    }
                } );
                try
                {
                    // Request body: byte 0x01 followed by the stored id as a long, sent on command
                    // 67 to match the handler key.
                    PacketBuilder pb = new PacketBuilder();
                    ExtendedDataOutput dos = pb.getWriter();
                    // 请求发送（佣兵详细属性）
                    dos.writeByte( 0x01 );
                    dos.writeLong( holdDelay );
                    pb.send( ( byte ) 67 );
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                }
                // The return stops a target that matched the first test from also reaching the
                // SkillSlot branch.
                return;
            }

            // Card details need no server round trip; the dialog is built from the icon, name and
            // description of the slot's bound SkillData.
            if ( target instanceof SkillSlot ) {
                if ( shown || System.currentTimeMillis() - startTime <= 700 ) {
                    return;
                }
                shown = true;
                // 显示符卡详细信息
                SkillSlot slot = ( SkillSlot ) target;
                SkillData skill = slot.getSkill();
                Image icon = skill.getIcon();
                String name = skill.getName();
                String desc = skill.getDescription();
                GameMain.pushScreen( new SkillConfirmDialog( icon , name , desc ) );
                slot.setPressed( false );
            }
        }

    }
}
