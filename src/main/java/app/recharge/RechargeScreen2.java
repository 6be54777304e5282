/*
 * Hosts one of three views, ChannelRechargeView, MallScreen or RechargePanel, inside a header
 * layout with a footer menu that switches between them through ScreenListener. Each switch
 * disposes the old view, builds the new one at the layout's bounds and starts a loading animation
 * via refresh. prepare removes that animation once the view's isModal returns true. While the
 * animation is present, press, release and onReleased are ignored, though drawing continues with
 * the animation on top.
 */
package app.recharge;

import app.audio.SoundEffects;
import app.engine.Component;
import app.game4.GameMain;
import app.hud.HeaderPanel;
import app.loading.LoadingAnimation;
import app.ui.dialog.footer.Footer;
import app.ui.functionmenu.battle.MallScreen;
import app.ui.listener.Refreshable;
import app.ui.listener.ViewListener;
import app.ui.menu.MenuListener;
import app.ui.menu.MenuPanel;
import javax.graphics.Graphics;
import ysj.main.GameActivity;
import ysj.sdk.TaskCallback;

/**
 * 充值页面类（继承自 Component）。
 * <p>
 * 管理充值界面的整体，包括布局、导航菜单和当前视图。
 * 支持充值、商城和神秘商店三种视图切换。
 * </p>
 *
 */
public class RechargeScreen2 extends Component implements Refreshable {
	// 当前视图
    private ViewListener currentView;
    // 是否已打开
    private boolean opened;
    // 布局面板
    private HeaderPanel layout;
    // 导航菜单
    public Footer navigator;
    // 菜单监听器
    private RechargeScreen2.ScreenListener listener;
    // 加载动画
    private LoadingAnimation loadingView;

    /**
     * 创建充值页面（默认显示充值视图）。
     */
    public RechargeScreen2() {
    	this(0);
	}

    /**
     * 创建充值页面。
     *
     * @param mode 页面模式（0-充值，1-商城，2-神秘商店）
     */
    public RechargeScreen2(int mode) {
        this.layout = new HeaderPanel();
        this.listener = new RechargeScreen2.ScreenListener();
    	MenuPanel menu = new MenuPanel();
        menu.setListener(this.listener);
        // The menu is set to the requested entry, and the matching listener method builds the
        // first view; a mode other than 0, 1 or 2 builds none.
        menu.select(mode);
        this.navigator = new Footer(menu);
        switch (mode) {
        case 0:
            this.listener.onRecharge();
            break;

        case 1:
            this.listener.onMall();
            break;

        case 2:
            this.listener.onSecret();
        	break;
        }
        // Replaces the animation the listener's refresh call has just created, so a new screen
        // starts in the loading state.
        this.loadingView = new LoadingAnimation();
    }

    /**
     * 销毁页面及其所有子组件。
     */
    @Override
	public void onRemoved() {
        if (this.layout != null) {
            this.layout.dispose();
        }
        if (this.navigator != null) {
            this.navigator.dispose();
        }
        if (this.currentView != null) {
            this.currentView.dispose();
        }
    }

    @Override
	public void prepare() {
        // The first call only: if the activity returns a recharge callback, it is completed, this
        // screen is pushed, and the loading check is skipped for this call.
        if (!this.opened) {
            this.opened = true;
            if (GameActivity.getInstance() != null) {
                TaskCallback c = GameActivity.getInstance().getRechargeConnect(GameActivity.instance);
                if (c != null) {
                	c.onComplete();
                    GameMain.pushScreen(this);
                	return;
                }
            }
        }
        // Later calls drop the animation once the current view reports modal, which unblocks touch
        // input.
        if (this.loadingView != null && this.currentView.isModal()) {
        	this.loadingView = null;
        }
    }

    /**
     * 处理触摸按下事件。
     *
     * @param x 触摸位置 x 坐标
     * @param y 触摸位置 y 坐标
     */
    public void press(int x, int y) {
        if (this.loadingView == null) {
        	if (this.navigator.isInside(x, y)) {
                this.navigator.press(x, y);
            } else {
            	this.currentView.press(x, y);
            }
        }
    }

    /**
     * 绘制整个页面。
     *
     * @param g 图形上下文
     */
    public void draw(Graphics g) {
        this.layout.draw(g);
        // The footer is centered on the layout, 14 pixels above its bottom.
        this.navigator.place(this.layout.getPosX(), this.layout.getBottom()
        		- 14, Graphics.HCENTER | Graphics.BOTTOM);
        this.navigator.draw(g);
        this.currentView.draw(g);
        // 加载动画
        if (this.loadingView != null) {
            this.loadingView.refresh();
            this.loadingView.draw(g);
        }
    }

    /**
     * 处理释放事件。
     *
     * @param x 释放位置 x 坐标
     * @param y 释放位置 y 坐标
     */
    public void release(int x, int y) {
        if (this.loadingView == null) {
        	this.currentView.release(x, y);
            this.navigator.release(x, y);
        }
    }

	public void onReleased(int x, int y) {
        if (this.loadingView == null) {
        	this.currentView.onReleased(x, y);
        }
    }

    /**
     * 刷新其内容。
     * <p>
     * 如果未显示加载动画，则创建加载动画。
     * </p>
     */
    public void refresh() {
        // Called by each view switch in ScreenListener; at most one animation exists at a time.
        if (this.loadingView == null) {
        	this.loadingView = new LoadingAnimation();
        }
    }

	public int getCount() {
		return 0;
	}

    /**
     * 菜单监听器（实现 MenuListener 接口）。
     * <p>
     * 处理充值页面导航菜单的按钮点击事件，支持充值、商城和神秘商店三种模式切换。
     * </p>
     */
    private class ScreenListener implements MenuListener {
        /**
         * Lets the first onRecharge call, which the constructor makes in mode 0, stay silent;
         * later calls play sound 4.
         */
        private boolean clicked;

        public void onRecharge() {
            if (!this.clicked) {
                this.clicked = true;
            } else {
            	SoundEffects.playSound((byte) 4, 1);
            }
            // Choosing the view already shown does nothing beyond the sound; otherwise the old
            // view is disposed before the new one replaces it.
            if (!(currentView instanceof ChannelRechargeView)) {
                refresh();
                if (currentView != null) {
                	currentView.dispose();
                	currentView = null;
                }
                currentView = new ChannelRechargeView(RechargeScreen2.this,
                		layout.getLeft(),
                		layout.getTop(),
                		layout.getWidth(),
                		layout.getHeight(),
                		20);
            }
        }

        public void onMall() {
        	SoundEffects.playSound((byte) 4, 1);
            if (!(currentView instanceof MallScreen)) {
            	refresh();
                if (currentView != null) {
                	currentView.dispose();
                	currentView = null;
                }
                currentView = new MallScreen(RechargeScreen2.this,
                		layout.getLeft(),
                		layout.getTop(),
                		layout.getWidth(),
                		layout.getHeight(),
                		20);
            }
        }

        public void onSecret() {
        	SoundEffects.playSound((byte) 4, 1);
            if (!(currentView instanceof RechargePanel)) {
            	refresh();
                if (currentView != null) {
                	currentView.dispose();
                	currentView = null;
                }
                currentView = new RechargePanel(RechargeScreen2.this,
                		layout.getLeft(),
                		layout.getTop(),
                		layout.getWidth(),
                		layout.getHeight(),
                		20);
            }
        }

        public void onExit() {
        	SoundEffects.playSound((byte) 3, 1);
            GameMain.pushScreen((Component) null);
        }
    }
}
