/*
 * Builds and runs a role-selection page. The constructor lays out the title-bar buttons, picking
 * one of two layouts depending on SDK login and channel, and creates the Countdown menu and the
 * role list panel. On its first show call, ModuleDataLoader registers for reply "13", sends that
 * command, and decodes the nested binary reply into Squad, ItemInfo and ItemData arrays. Those
 * arrays go to the GameManager, its connection and the list panel. The panel shows two role cells
 * at a time and pages one cell per arrow press with a sliding animation. Each cell's callbacks
 * start the create, delete or select/unlock flows; the select/unlock flow reacts to the server's
 * reply by asking for a new name or reopening this page.
 */
package app.role.action;

import android.content.DialogInterface;
import android.widget.EditText;

import app.game.GameManager;
import app.model2.ItemData;
import app.account.Page;
import app.role.create.RoleScreen;
import app.game.widget.AccountButton;
import app.game.widget.BackButton;
import app.game.widget.HelpButton;
import app.game.widget.MergeButton;
import app.widget.Countdown;
import app.widget.ItemInfo;
import app.audio.SoundEffects;
import game.battle.Squad;
import app.game4.GameMain;
import app.game4.WordFilter;
import input.dialog.InputCallback;
import input.dialog.InputDialog;
import app.engine.Component;
import app.engine.GameCanvas;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import app.sprite.Sprite;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import app.ui.listener3.Callback;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.Interpolator;
import app.ui.widget.button.ButtonBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import ysj.main.GameActivity;

/**
 * Touch input is dropped while locked is true; open and close set it, and only the state 1 and
 * state 2 steps clear it again when their animation ends.
 */
public class GameLoginTask implements Page
{
    private Countdown menu;       //菜单
    private Page selected;    //切换的页面
    private GameManager screen;
    private boolean initialized;
    private boolean dataRequested;
    private boolean locked;
    /**
     * Animation step advanced by show: 0 idle, 1 slide out through finishClose, 2 snap back
     * through snapToTarget, 3 tick the menu after close.
     */
    private byte state;
    /**
     * Horizontal offset reported by getX; moveBy adds to it, and draw places the list at
     * screenWidth minus this value.
     */
    private int scrollOffset;

    private RoleListPanel list;//角色面板
    /**
     * Vertical position that open passes to onResize; set once in the constructor.
     */
    private int contentTop; //列表开始高度

    public GameLoginTask(GameManager gm)  //构造方法
    {
        this.screen = gm;
        //(屏幕高度 - 标题栏 - 底栏 - 面板高度) / 2
        int bottomBar = GameManager.lowResolution ? 45 : 0;
        // Centres the 449-high panel between the 88-high title bar and the bottom bar. For
        // example, a screen 800 high without low resolution gives (800-88-0-449)/2 = 131, so
        // contentTop is 219. A screen 500 high gives -18, which falls back to 88 below.
        int clearance = (GameCanvas.screenHeight - 88 - bottomBar - 449) / 2;
        // A clearance of zero takes the else branch, which still gives 88, the same value 0 + 88
        // would give.
        if (clearance > 0)
        {
            clearance += 88; //上方标题栏高度
            this.contentTop = clearance;
        }
        else
        {
            this.contentTop = 88;
        }

        gm.getDialogLayer().clear();
        ExitAction exit = new ExitAction(this,gm);
        // Button slots are 133 apart and right-aligned on 771. The account layout uses x 372, 505,
        // 638 and 771; the SDK layout drops the account button and uses 505, 638 and 771.
        final int GAP = 133;
        BackButton button;
        // Under SDK login with a nonzero channel id there is no account button, so the back button
        // moves one slot to the right.
        if (GameActivity.getInstance().isSDKLogin() && GameActivity.getInstance().getChannelID() != 0)
        {
            //公共标题位置
            button = new BackButton(); //返回键
            button.setListener(exit);

            MergeButton button2 = new MergeButton();
            button2.setListener(new OpenPanelAction(gm));

            gm.getDialogLayer().addItem(button, 505, 3);
            gm.getDialogLayer().addItem(button2, 638, 3);
            gm.getDialogLayer().addItem(new HelpButton(), 771, 3); //帮助
        }
        else
        {
            //公共标题位置
            button = new BackButton(); //返回键
            button.setListener(exit);

            AccountButton button2 = new AccountButton();//玩家账号
            button2.setListener(new LoginAction(gm));

            MergeButton button3 = new MergeButton();
            button3.setListener(new OpenPanelAction(gm));

            gm.getDialogLayer().addItem(button, 638 - 2 * GAP, 3);
            gm.getDialogLayer().addItem(button2, 638 - GAP, 3);
            gm.getDialogLayer().addItem(button3, 638, 3);
            gm.getDialogLayer().addItem(new HelpButton(), 771, 3); //帮助
        }
        gm.getDialogLayer().show();


        // The menu receives this page; close later sets its counter, and state 3 makes show tick
        // it on each call.
        this.menu = new Countdown(gm, this); //选项面板
        this.list = new RoleListPanel();

        // A cached screen still registered with GameMain is removed and the reference is set to
        // null, so later checks of dataCache see that nothing is pending.
        if(GameMain.dataCache != null){
            GameMain.removeScreen(GameMain.dataCache);
            GameMain.dataCache = null;
        }
    }

    /**
     * Computes a step toward the list's left edge, clamped to 80 px per call, and passes it to
     * onScrolled. For example, with left 100: offset 250 gives 80, offset 130 gives 30, offset 20
     * gives -80, and an offset equal to left gives 0. The state goes back to idle and input
     * unlocks only once scrollOffset equals the left edge.
     */
    private void snapToTarget() //回弹到列表位置
    {
        int shift;
        //上次位置 > 左边
        if (this.scrollOffset > this.list.getLeft())
        {
            shift = ((this.scrollOffset > this.list.getLeft() + 80) ? 80 : (this.scrollOffset - this.list.getLeft()));
        }
        else
        {
            shift = ((this.scrollOffset < this.list.getLeft()) ? ((this.scrollOffset < this.list.getLeft() - 80) ? -80 : (this.scrollOffset - this.list.getLeft())) : 0);
        }

        onScrolled(shift);

        if (this.scrollOffset == this.list.getLeft())
        {
            this.state = 0;
            this.locked = false;
        }
    }

    /**
     * Moves scrollOffset toward screenWidth through Interpolator.approachShift and shifts the
     * selected page left by the new offset each call. The slide ends only when the offset lands
     * exactly on screenWidth; then the selected sub-screen is removed, the state resets, input
     * unlocks and the game is unpaused.
     */
    private void finishClose()
    {
        this.scrollOffset = Interpolator.approachShift(GameCanvas.screenWidth, this.scrollOffset, 2);
        if (this.selected != null)
        {
            this.selected.moveBy(-this.scrollOffset);
        }

        if (this.scrollOffset == GameCanvas.screenWidth)
        {
            this.screen.removeSubScreen(this.selected);
            this.state = 0;
            this.locked = false;
            GameManager.setPaused(false);
        }
    }

    /**
     * Called once per show while the state is 3; does nothing if menu is null.
     */
    private void tickMenu() //逐帧
    {
        if (this.menu != null)
        {
            this.menu.tick();
        }
    }

    /**
     * The two flags make the wait screen hide and the role-data request go out only on the first
     * call. Each call after that just advances whichever animation the state selects.
     */
    @Override
    public void show() //页面
    {
        if (!this.initialized)
        {
            this.initialized = true;
            Fonts.hideWaitScreen();
        }

        if (!this.dataRequested)
        {
            this.dataRequested = true;
            // The loader registers itself as the reply handler before sending; the decoded roles
            // arrive later in its handle method.
            new ModuleDataLoader(this).onAction();
        }

        if (this.state == 1)
        {
            finishClose(); //关闭步骤
        }
        else if (this.state == 2)
        {
            snapToTarget(); //返回步骤
        }
        else if (this.state == 3) //关闭步骤
        {
            tickMenu();
        }
    }

    @Override
    public void moveBy(int dx) //移动
    {
        this.scrollOffset += dx;
        this.onScrolled(dx);
    }

    @Override
    public int getX()
    {
        return this.scrollOffset;
    }

    @Override
    public int getWidth()
    {
        return GameCanvas.screenWidth;
    }

    /**
     * Places the list with its vertical reference 40 px below mid-screen (for example 400 on a
     * 720-high screen) and its x at screenWidth minus scrollOffset, so an offset of 0 puts that
     * reference at the right edge of the screen.
     */
    @Override
    public void draw(Graphics g) //Panel绘制
    {
        int top = GameCanvas.screenHeight >> 1;
        top += 40;

        this.list.place(GameCanvas.screenWidth - this.scrollOffset, top, 6);
        this.list.draw(g);
    }

    /**
     * A press reaches the list only when it starts inside the list bounds. Release and move are
     * forwarded wherever they happen, so a gesture that leaves the list still ends there.
     */
    @Override
    public void onTouch(int x, int y)
    {
        if (this.locked)
        {
            return;
        }

        if (this.list.isInside(x, y))
        {
            this.list.press(x, y);
        }

    }

    @Override
    public void onRelease(int x, int y) //抬起
    {
        if (this.locked)
        {
            return;
        }

        this.list.release(x, y);
    }

    @Override
    public void onMove(int x, int y)  //移动
    {
        if (this.locked)
        {
            return;
        }

        // The move is handed to the list's onReleased method with the same coordinates.
        this.list.onReleased(x, y);
    }


    /**
     * Opening pauses the game, locks input and registers this page as an active sub-screen in
     * state 1. The resize x is the selected page's right edge plus a third of the screen width.
     * For example, a page at x 0 and 960 wide on a 960 screen gives 0 + 960 + 320 = 1280; a null
     * page gives screenWidth.
     */
    @Override
    public void open(Page page) //开放
    {
        GameManager.clearMessages();
        this.selected = page;
        if (this.selected != null)
        {
            onResize(this.selected.getX() + this.selected.getWidth() + GameCanvas.screenWidth / 3, this.contentTop);
        }
        else
        {
            onResize(GameCanvas.screenWidth, this.contentTop);
        }

        this.state = 1;
        this.locked = true;
        GameManager.setPaused(true);
        this.screen.addSubScreen(this);
        this.screen.setActiveScreen(this);
    }

    /**
     * Locks input, loads the menu counter with the screen width and switches to state 3, so each
     * later show call ticks the menu.
     */
    @Override
    public void close() //关闭
    {
        this.locked = true;
        this.menu.setCounter(GameCanvas.screenWidth);
        this.state = 3; //关闭状态
    }

    /**
     * Empty here; open passes the computed target position to it.
     */
    public void onResize(int x, int y)
    {
    }

    /**
     * Empty here; moveBy and snapToTarget pass each horizontal step to it.
     */
    public void onScrolled(int dx)
    {
    }

    /**
     * Message handler for the role list. Its key "13" is the same number onAction sends as the
     * command byte, so the reply to that command reaches handle.
     */
    public class ModuleDataLoader implements MessageHandler
    {
        /**
         * Set true once the request is sent and false when the reply is handled.
         */
        private boolean loading; //加载数据
        GameLoginTask screen;

        public ModuleDataLoader(GameLoginTask screen) //加载方式任务
        {
            this.screen = screen;
        }

        @Override
        public String prepare() //查表
        {
            return String.valueOf(13);
        }

        /**
         * Marks the game ready and hides the loading popup before parsing, so the popup closes
         * even if decoding throws. Any exception is caught below; it abandons the remaining roles
         * and leaves the list as it was.
         */
        @Override
        public void handle(ByteArrayInputStream data)
        {
            System.out.println("Module");
            GameManager.ready = true;
            this.loading = false;
            Fonts.hidePopup();

            int i = 0;
            int length = 0;
            ExtendedDataInput dataInput = new ExtendedDataInput(data);

            try
            {
                // The reply begins with the role count. A negative count makes the array
                // allocation throw, which the catch absorbs, so no roles are set.
                int limit = dataInput.readInt(); //人物数量
                Squad[] activeArr = new Squad[limit];
                ItemInfo[] extArr = new ItemInfo[limit];
                System.out.println("长度：" + limit);

                //人物属性
                Object[][] condArr = new Object[activeArr.length][2];

                // Each role is a short-length-prefixed byte block decoded from its own stream, so
                // its fields are read in a fixed order that must match the sender.
                for (i = 0; i < activeArr.length; i++)
                {      //人物槽位

                    // Block layout: name, then rebirth, profession, level and VIP bytes, then exp,
                    // next-level exp, reputation and pk ints, then the title string, activity and
                    // login count ints, a nested byte block, an availability flag and a ranking
                    // title.
                    byte[] infoBytes = dataInput.readShortByteArray(); //人物数据
                    ByteArrayInputStream infoData = new ByteArrayInputStream(infoBytes);
                    ExtendedDataInput infoInput = new ExtendedDataInput(infoData);

                    //人物槽位信息
                    String name = infoInput.readUTF(); //名字
                    System.out.println("名字：" + name);

                    byte rebirth = infoInput.readByte(); //转生等级
                    System.out.println("转生等级：" + rebirth);

                    byte profession = infoInput.readByte(); //职业
                    System.out.println("职业：" + profession);

                    byte level = infoInput.readByte(); //等级
                    System.out.println("等级：" + level);

                    // The title numbers, spec and race below are read only to advance the stream;
                    // they are not stored.
                    byte VIP = infoInput.readByte(); //VIP
                    System.out.println("vip权限：" + VIP);

                    int exp = infoInput.readInt(); //经验
                    System.out.println("经验：" + exp);

                    int SRL_exp = infoInput.readInt(); //下级经验
                    System.out.println("下级经验：" + SRL_exp);

                    int reputation = infoInput.readInt();//声望
                    System.out.println("声望：" + reputation);

                    int pkValue = infoInput.readInt();
                    System.out.println("pk值：" + pkValue);

                    String gift = infoInput.readUTF(); //称号
                    System.out.println("爵位名字：" + gift);

                    int activity = infoInput.readInt(); //活跃度
                    System.out.println("活跃度：" + activity);

                    int loginCount = infoInput.readInt(); //登录
                    System.out.println("登录次数：" + loginCount);

                    //游戏人物属性
                    byte[] otherBytes = infoInput.readShortByteArray();
                    // The nested block has its own stream, so trailing bytes inside it cannot
                    // shift the availability flag and ranking title read afterwards from the outer
                    // block.
                    ByteArrayInputStream otherData = new ByteArrayInputStream(otherBytes);
                    ExtendedDataInput otherInput = new ExtendedDataInput(otherData);

                    byte zodiac = otherInput.readByte(); //星座
                    System.out.println("星座：" + zodiac);

                    byte giftNumber = otherInput.readByte(); //称号数量
                    System.out.println("称号数量：" + giftNumber);

                    // The title count is a signed byte; a negative value skips the loop, leaving
                    // those bytes unread inside the nested block only.
                    for (int titleIndex = 0; titleIndex < giftNumber; titleIndex++)
                    {
                        int number = otherInput.readByte(); //称号
                        System.out.println("称号：" + number);
                    }

                    byte spec = otherInput.readByte(); //职业
                    System.out.println("职业：" + spec);

                    byte race = otherInput.readByte(); //种族
                    System.out.println("种族：" + race);


                    // Read as a signed byte; a negative count throws at the array allocation below
                    // and ends decoding for the whole list.
                    int compsNum = otherInput.readByte();//人物形象组件数量
                    System.out.println("人物形象组件数量：" + compsNum);

                    int[] comps = new int[compsNum];

                    for (int compIndex = 0; compIndex < comps.length; compIndex++)
                    {
                        comps[compIndex] = otherInput.readInt();
                        System.out.println("组件" + compIndex + "：" + comps[compIndex]);
                    }

                    // These two fields come from the outer block, after the nested block.
                    boolean available = infoInput.readBoolean();//是否开启
                    String gift2 = infoInput.readUTF(); //排行称号

                    // The Squad is built from the component ids with the fixed argument 5. The
                    // mapping follows the code, not the field names: points holds rebirth, energy
                    // holds zodiac, rank holds level, level holds profession, depth holds login
                    // count and health holds pk.
                    activeArr[i] = new Squad(comps, (byte) 5);
                    activeArr[i].name = name;
                    activeArr[i].vip = VIP;
                    activeArr[i].points = rebirth; //转生
                    activeArr[i].energy = zodiac;
                    activeArr[i].rank = level;
                    activeArr[i].level = profession;
                    activeArr[i].depth = loginCount;
                    activeArr[i].health = pkValue;

                    // ItemInfo is filled as a plain record: x reputation, y pk, width activity,
                    // height exp, padding next-level exp, text the title name.
                    extArr[i] = new ItemInfo();
                    extArr[i].x = reputation; //声望
                    extArr[i].y = pkValue;
                    extArr[i].width = activity;
                    extArr[i].height = exp; //经验
                    extArr[i].padding = SRL_exp;
                    extArr[i].text = gift;

                    // Availability and ranking title are kept by index alongside the two arrays
                    // and read back in the ItemData loop.
                    condArr[i][0] = new Boolean(available);
                    condArr[i][1] = gift2;

                    // The per-role streams are closed on each pass; the nested block's stream is
                    // not closed.
                    infoData.close();
                    infoInput.close();
                }

                // The squads are handed to the GameManager before the display items are built.
                GameLoginTask.this.screen.setButtons(activeArr);

                ItemData[] items = new ItemData[activeArr.length];

                //构造数据项
                for (i = 0; i < activeArr.length; i++)
                {
                    items[i] = new ItemData();
                }

                //激活数据
                for (i = 0, length = activeArr.length; i < length; i++)
                {
                    // Each ItemData copies fields back from the squad and its info record by
                    // index, so the three arrays must stay the same length and order.
                    items[i].setBounds(activeArr[i].getStats());

                    items[i].setTitle(activeArr[i].name);
                    items[i].setFlags(activeArr[i].points);
                    items[i].setType(activeArr[i].rank);
                    // The count is next-level exp minus current exp; for example, 1500 - 1200
                    // gives 300.
                    items[i].setCount(extArr[i].padding - extArr[i].height);
                    items[i].setMode(activeArr[i].level);
                    items[i].setTier(activeArr[i].energy);
                    items[i].setDescription(extArr[i].text);
                    items[i].setPadding(extArr[i].x);
                    items[i].setSpacing(extArr[i].y);
                    items[i].setLevel(extArr[i].width);

                    // Unboxes the flag stored above; a role whose flag is false gets no login
                    // listener when its cell is filled.
                    items[i].setEnabled(((Boolean) condArr[i][0]).booleanValue());
                    items[i].setLabel((String) condArr[i][1]);
                    items[i].setIcon(activeArr[i]);
                }

                // The connection receives the raw squads and info records, and the panel receives
                // the display items for its visible cells.
                GameLoginTask.this.screen.getConnection().setRoles(activeArr, extArr);
                GameLoginTask.this.list.setRoles(items);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            // Runs after both success and a caught exception, so this handler is unregistered once
            // any reply has been processed.
            GameMain.screenFont.unregisterHandler(this.prepare());
        }

        /**
         * The handler is registered before the command is sent so that the reply is routed to
         * handle. On IOException only the stack trace is printed and loading stays false.
         */
        public void onAction()
        {
            try
            {
                Fonts.showTextPopup("加载人物数据");
                GameMain.screenFont.registerHandler(this);
                GameMain.screenFont.sendCommand((byte) 13);
                this.loading = true;
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Screen-wide, 440-high strip of RoleScreen cells. It normally holds two cells, with pageStart
     * the index of the role in the first one. During a page slide a third cell sits at one end
     * until draw removes it, and busy blocks presses and releases until then.
     */
    private class RoleListPanel extends Sprite
    {
        private final byte idleMode; //空闲模式
        private final byte nextMode; //下一项目
        private final byte prevMode; //上一项
        /**
         * Drives draw's switch: 1 is set by PrevArrow and slides a new first cell in from the
         * left, 2 is set by NextArrow and slides the first cell out.
         */
        private int pendingMode; //待定模式
        private ItemData[] roles;
        private PrevArrow prevArrow;
        private NextArrow nextArrow;
        private int pageStart;
        private boolean busy;
        private Vector cells; //容器列表

        public RoleListPanel()
        {
            this.idleMode = 0;
            this.nextMode = 1;
            this.prevMode = 2;
            // Keeps the inherited position and alignment and sets the size to the screen width by
            // 440.
            this.setRect(this.posX, this.posY, GameCanvas.screenWidth, 440, this.alignment);
            this.prevArrow = new PrevArrow();
            this.nextArrow = new NextArrow();
            this.cells = new Vector();

            // Two empty cells exist from the start, so slots show before the role data arrives;
            // setRoles fills them later.
            for (int i = 0; i < 2; i++)
            {
                this.cells.addElement(this.createCell((ItemData) null));
            }

        }


        /**
         * Every cell gets a create listener. A delete listener is added only when there is role
         * data, and a login listener only when that data is enabled, so a null item yields a cell
         * that can only create.
         */
        private RoleScreen createCell(ItemData item)
        {
            RoleScreen role = new RoleScreen(GameCanvas.screenWidth >> 1, this.getHeight()); //底部槽位背景

            role.setCreateListener(new RoleListPanel.SceneLoader());// 绑定新建角色

            if (item != null)
            {
                role.setRoleData(item); //角色数据
                role.setDeleteListener(new RoleListPanel.AvatarLoader(role.getRoleData().getTitle()));// 绑定删除人物方法
                if (item.isEnabled())
                {
                    role.setUnlockListener(new RoleListPanel.RoleRequest(role.getRoleData().getTitle()));//绑定登陆角色
                }
            }

            return role;
        }

        /**
         * Arrows are checked before cells, and only the first cell containing the point receives
         * the press; nothing happens while a slide is running.
         */
        @Override
        public void press(int x, int y) //按下角色
        {
            if (!this.busy) //不忙
            {
                if (this.prevArrow.isInside(x, y))
                {
                    this.prevArrow.setSelected(true);
                }
                else if (this.nextArrow.isInside(x, y))
                {
                    this.nextArrow.setSelected(true);
                }
                else
                {
                    for (int count = 0; count < this.cells.size(); ++count)
                    {
                        RoleScreen role = (RoleScreen) this.cells.elementAt(count);
                        if (role.isInside(x, y))
                        {
                            role.press(x, y);
                            return;
                        }
                    }
                }
            }
        }

        /**
         * An arrow fires only when onNormalClick is true and the release falls inside it.
         * Otherwise every cell receives the release. Both arrows are deselected afterwards either
         * way.
         */
        @Override
        public void release(int x, int y) //抬起角色
        {
            if (!this.busy)  //不忙
            {
                if (this.prevArrow.onNormalClick() && this.prevArrow.isInside(x, y))
                {
                    this.prevArrow.onClaim();
                }
                else if (this.nextArrow.onNormalClick() && this.nextArrow.isInside(x, y))
                {
                    this.nextArrow.onClaim();
                }
                else
                {
                    for (int count = 0; count < this.cells.size(); ++count)
                    {
                        ((RoleScreen) this.cells.elementAt(count)).release(x, y);
                    }
                }
                this.prevArrow.setSelected(false);
                this.nextArrow.setSelected(false);
            }

        }

        /**
         * Only the first cell is positioned by mode; each later cell is anchored to the right edge
         * of the one before it in the loop below, so moving the first cell drags the rest.
         */
        @Override
        public void draw(Graphics g)
        {
            if (this.cells.isEmpty())
            {
                return;
            }

            RoleScreen role = (RoleScreen) this.cells.firstElement();
            switch (this.pendingMode)
            {
                case 0:
                    // Idle placement: a quarter of the panel width from the left; for example, on
                    // a 960-wide panel that is left + 240.
                    role.place(this.getLeft() + this.getWidth() / 4, this.getPosY(), 3);
                    break;
                case 1:
                    // Mode 1 slides the newly inserted first cell toward the panel's left edge.
                    // When it arrives, the last cell, now pushed past the right side, is dropped
                    // and input is released.
                    role.setPosX(Interpolator.approachShift(this.getLeft(), role.getLeft(), 2));
                    if (role.getLeft() == this.getLeft())
                    {
                        this.cells.remove(this.cells.size() - 1);
                        this.busy = false;
                        this.pendingMode = 0;
                    }

                    break;
                case 2:
                    // Mode 2 slides the old first cell left until its left edge is one cell width
                    // past the panel's left. It is then removed, and the next cell takes the idle
                    // spot.
                    role.setPosX(Interpolator.approachShift(this.getLeft() - role.getWidth(), role.getLeft(), 2));
                    if (this.getLeft() - role.getWidth() == role.getLeft())
                    {
                        this.cells.remove(role);
                        role = (RoleScreen) this.cells.firstElement();
                        role.place(this.getLeft() + this.getWidth() / 4, this.getPosY(), 3);
                        this.busy = false;
                        this.pendingMode = 0;
                    }
            }

            role.draw(g);

            for (int i = 1; i < this.cells.size(); ++i)
            {
                RoleScreen r_frame = (RoleScreen) this.cells.elementAt(i);
                RoleScreen l_frame = (RoleScreen) this.cells.elementAt(i - 1);
                r_frame.place(l_frame.getRight(), this.getPosY(), 6);
                r_frame.draw(g);
            }

            if (this.roles != null)
            {

                // The back arrow shows only when roles lie before the first visible cell. The
                // forward arrow shows only when roles lie past the two visible cells; for example,
                // with 5 roles, pageStart 2 shows it (4 < 5) and pageStart 3 hides it.
                if (this.pageStart > 0)
                {
                    this.prevArrow.place(this.getLeft() + 4, this.getPosY(), 6);
                    this.prevArrow.draw(g);
                }

                if (this.pageStart + 2 < this.roles.length)
                {
                    this.nextArrow.place(this.getRight() - 4, this.getPosY(), 10);
                    this.nextArrow.draw(g);
                }
            }
        }

        /**
         * Fills at most as many cells as exist. With one role the second cell keeps its
         * create-only listener; with an empty array no cell changes.
         */
        public void setRoles(ItemData[] roles) //设置角色
        {
            this.roles = roles;
            int count = Math.min(this.cells.size(), roles.length);

            for (int i = 0; i < count; i++)
            {
                RoleScreen role = (RoleScreen) this.cells.elementAt(i); //得到槽位
                role.setRoleData(roles[i]); //增加槽位
                role.setCreateListener(new RoleListPanel.SceneLoader());// 绑定新建角色
                role.setDeleteListener(new RoleListPanel.AvatarLoader(role.getRoleData().getTitle()));// 绑定删除人物方法
                if (roles[i].isEnabled())
                {
                    role.setUnlockListener(new RoleListPanel.RoleRequest(role.getRoleData().getTitle()));// 绑定登陆角色
                }
            }

        }

        /**
         * The right arrow's hit area is 16 px wider than its icon.
         */
        private class NextArrow extends ButtonBase
        {
            private Image arrowIcon = loadImage("big_arrow_right.png", 47);

            public NextArrow()
            {
                setRect(posX, posY, arrowIcon.getWidth() + 16, arrowIcon.getHeight(), alignment);
            }

            @Override
            public void draw(Graphics g)
            {
                // While onNormalClick is true, the icon is drawn 3 px to the right.
                if (this.onNormalClick())
                {
                    g.drawImageAligned(arrowIcon, this.getPosX() + 3, this.getPosY(), 3);
                }
                else
                {
                    g.drawImageAligned(arrowIcon, this.getPosX(), this.getPosY(), 3);
                }

            }

            /**
             * The sound plays on every claim, even when no further role exists. When one does, a
             * cell for roles[pageStart + 2] is appended right of the last cell and pageStart
             * advances. For example, pageStart 0 with 3 roles appends roles[2] and sets pageStart
             * to 1.
             */
            @Override
            public void onClaim()
            {
                SoundEffects.playSound((byte) 4, 1);
                if (pageStart + 2 < roles.length)
                {
                    busy = true;
                    RoleScreen role = createCell(roles[pageStart + 2]);
                    RoleScreen lastRole = (RoleScreen) cells.lastElement();
                    role.place(lastRole.getRight(), lastRole.getPosY(), 6);
                    cells.addElement(role);
                    ++pageStart;
                    pendingMode = 2;
                }
            }
        }

        private class PrevArrow extends ButtonBase
        {
            private Image arrowIcon = ImageLoader.acquireImage("big_arrow_left.png", 47);

            public PrevArrow()
            {
                setRect(posX, posY, arrowIcon.getWidth() + 16, arrowIcon.getHeight(), alignment);
            }

            @Override
            public void draw(Graphics g)
            {
                // While onNormalClick is true, the icon is drawn 3 px to the left.
                if (this.onNormalClick())
                {
                    g.drawImageAligned(arrowIcon, this.getPosX() - 3, this.getPosY(), 3);
                }
                else
                {
                    g.drawImageAligned(arrowIcon, this.getPosX(), this.getPosY(), 3);
                }

            }

            /**
             * pageStart is decremented before indexing, so the inserted cell holds the role just
             * before the old first one. For example, pageStart 1 becomes 0 and roles[0] is
             * inserted at the front, placed at the panel's left edge.
             */
            @Override
            public void onClaim()
            {
                SoundEffects.playSound((byte) 4, 1);
                if (pageStart > 0)
                {
                    busy = true;
                    --pageStart;
                    RoleScreen role = createCell(roles[pageStart]);
                    role.place(RoleListPanel.this.getLeft(), RoleListPanel.this.getPosY(), 10);
                    cells.insertElementAt(role, 0);
                    pendingMode = 1;
                }
            }
        }

        /**
         * Login callback bound to one role name; each action sends a select request for that name.
         */
        private class RoleRequest implements Callback
        {
            private String roleName;

            public RoleRequest(String roleName)
            {
                this.roleName = roleName;
            }

            @Override
            public void onAction()
            {
                this.sendSelect();
            }

            /**
             * Reply handler keyed "166"; each send registers a fresh instance, and that instance
             * unregisters itself on its first reply.
             */
            private class RoleResponseHandler implements MessageHandler
            {
                @Override
                public String prepare()
                {
                    return String.valueOf(166);
                }

                @Override
                public void handle(ByteArrayInputStream data)
                {
                    // Unregistering and hiding the popup happen before decoding, so both occur
                    // even when the payload fails to parse.
                    GameMain.screenFont.unregisterHandler(this.prepare());
                    Fonts.hidePopup();

                    try
                    {
                        ExtendedDataInput dataInput = new ExtendedDataInput(data);

                        // Type 0 answers a select request and type 1 answers an unlock request;
                        // any other type is ignored without a message.
                        byte type = dataInput.readByte();
                        System.out.println("type：" + type);
                        switch (type)
                        {
                            case 0://选择

                                byte state = dataInput.readByte();
                                System.out.println("0>>state:" + state);
                                switch (state)
                                {
                                    case 0:
                                        // State 0 sends an unlock request that keeps the current
                                        // name.
                                        sendCheckName();//请求名命令
                                        break;
                                    case 1:
                                        GameMain.pushScreen(new NameInputDialog());//输入新名称
                                        break;
                                    default:
                                        Fonts.broadcastMessage("未知异常，请重新登陆或联系客服", 2);
                                }
                                break;
                            case 1://解锁
                                state = dataInput.readByte();
                                System.out.println("0>>state:" + state);
                                switch (state)
                                {
                                    case 0:
                                        // On a successful unlock a new page is built and opened
                                        // over the active screen; its first show requests the role
                                        // list again.
                                        new GameLoginTask(GameLoginTask.this.screen).open(GameLoginTask.this.screen.getActiveScreen());
                                        Fonts.broadcastMessage("解锁成功", 2);
                                        break;
                                    case 1:
                                        Fonts.broadcastMessage("角色名称已存在", 2);
                                        break;
                                    default:
                                        Fonts.broadcastMessage("未知异常，请重新登陆或联系客服", 2);
                                }
                                break;

                        }
                        dataInput.close();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                }

                /**
                 * Pushed as a screen so that its first draw opens the native input dialog. The
                 * shown flag keeps later draws from opening it again, and each way out of the
                 * dialog removes this component.
                 */
                private class NameInputDialog extends Component //输入对话框
                {
                    private boolean shown;

                    @Override
                    public void draw(Graphics g)
                    {

                        if (!shown)
                        {
                            shown = true;
                            new InputDialog("请输入新的名称", 100,
                                new InputCallback()
                                {
                                    @Override
                                    public void onInput(EditText edit)
                                    {
                                        GameMain.removeScreen(NameInputDialog.this);
                                        // The name is trimmed and checked against the word filter
                                        // first. A name that is empty after trimming is dropped
                                        // silently, and only a clean, non-empty name is sent.
                                        String name = edit.getText().toString().trim();// 获取文本
                                        //验证
                                        WordFilter filter = new WordFilter();
                                        boolean regEnable = filter.containsBadWord(name);
                                        if (regEnable)
                                        {
                                            Fonts.broadcastMessage("内容非法，请重新输入", 2);
                                        }
                                        else
                                        {
                                            if (!name.equals(""))
                                            {
                                                sendCreate(name);
                                            }
                                        }
                                    }
                                }, new DialogInterface.OnCancelListener()
                            {
                                //点击对话框外，取消事件
                                @Override
                                public void onCancel(DialogInterface dialog)
                                {
                                    System.out.println("onCancel");
                                    GameMain.removeScreen(NameInputDialog.this);
                                }
                            }, new DialogInterface.OnClickListener()
                            {
                                @Override
                                //点击取消事件
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    System.out.println("onCancelonClick");
                                    GameMain.removeScreen(NameInputDialog.this);
                                }
                            });
                        }
                    }
                }
            }

            /**
             * Payload is the byte 0 followed by the role name. (byte) -90 is the two's-complement
             * form of 166, the key this handler registers under.
             */
            private void sendSelect() //请求选择命令
            {
                try
                {
                    Fonts.showDefaultPopup();
                    GameMain.screenFont.registerHandler(new RoleResponseHandler());
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    ExtendedDataOutput output = new ExtendedDataOutput(bytes);
                    output.writeByte(0);// 选择
                    output.writeUTF(this.roleName); //名字


                    byte[] data = bytes.toByteArray();
                    bytes.close();
                    output.close();
                    GameMain.screenFont.sendCommandWithData((byte) -90, data);// 166
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

            }

            /**
             * Payload is the byte 1, the current role name, then the requested new name.
             */
            private void sendCreate(String name) //以新名称解锁
            {
                try
                {
                    Fonts.showDefaultPopup();
                    GameMain.screenFont.registerHandler(new RoleResponseHandler());
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    ExtendedDataOutput output = new ExtendedDataOutput(bytes);
                    output.writeByte(1);// 解锁
                    output.writeUTF(this.roleName); //角色名字
                    output.writeUTF(name);

                    byte[] data = bytes.toByteArray();
                    bytes.close();
                    output.close();
                    GameMain.screenFont.sendCommandWithData((byte) -90, data);// 166
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

            }

            /**
             * Uses the same unlock layout as sendCreate but sends the current name twice, so the
             * unlock asks to keep the existing name.
             */
            private void sendCheckName() //检查名字
            {
                try
                {
                    Fonts.showDefaultPopup();
                    GameMain.screenFont.registerHandler(new RoleResponseHandler());
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    ExtendedDataOutput output = new ExtendedDataOutput(bytes);
                    output.writeByte(1);// 解锁
                    output.writeUTF(this.roleName); //角色名字
                    output.writeUTF(roleName);

                    byte[] data = bytes.toByteArray();
                    bytes.close();
                    output.close();
                    GameMain.screenFont.sendCommandWithData((byte) -90, data);// 166
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

            }
        }

        /**
         * Delete callback; the DeleteRoleAction is built once per cell, with this role's name and
         * the manager, and each action delegates to it.
         */
        private class AvatarLoader implements Callback //删除回调
        {
            private DeleteRoleAction loader;

            public AvatarLoader(String roleName)
            {
                this.loader = new DeleteRoleAction(roleName, GameLoginTask.this.screen, 0, 0);
            }

            @Override
            public void onAction()
            {
                this.loader.onAction();
            }
        }

        /**
         * Create callback; each instance holds its own OpenListAction for the manager and
         * delegates to it.
         */
        private class SceneLoader implements Callback
        {
            private OpenListAction sceneLoader = new OpenListAction(GameLoginTask.this.screen);

            public SceneLoader()
            {
            }

            @Override
            public void onAction()
            {
                this.sceneLoader.onAction();
            }
        }
    }
}
