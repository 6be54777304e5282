/*
 * Picks one recharge screen implementation from the platform channel ID and forwards press, draw,
 * release and onReleased to it, with isModal answered through the implementation's isClosed. When
 * GameActivity has no instance, no channel is read and the default RechargeScreen is used.
 */
package app.recharge;

import app.sprite.Sprite;
import app.ui.listener.Refreshable;
import app.ui.listener.ViewListener;
import javax.graphics.Graphics;
import ysj.main.GameActivity;

/**
 * 渠道充值视图。
 * <p>
 * 根据当前平台渠道 ID 加载对应的充值界面实现。
 * </p>
 *
 * @see Touchable
 */
public class ChannelRechargeView extends Sprite implements ViewListener {
	// 渠道充值实现
    private Touchable impl;

    public ChannelRechargeView(Refreshable o, int x, int y, int w, int h, int margin) {
    	if (GameActivity.getInstance() != null) {
        	int channelId = GameActivity.getInstance().getChannelID();
        	this.impl = createImpl(channelId, x, y, w, h, margin);
		} else {
        	this.impl = new RechargeScreen(x, y, w, h, margin);
		}
    }

    private Touchable createImpl(int channelId, int x, int y, int width, int height, int gap) {
		switch (channelId) {
		case 72:
			return new RechargeScreen3(x, y, width, height, gap);
		case 79:
		case 83:
			return new RechargePage(x, y, width, height, gap);
		default:
			return new RechargeScreen(x, y, width, height, gap);
		}
	}

	public void press(int x, int y) {
        this.impl.press(x, y);
	}

	public void draw(Graphics g) {
		this.impl.draw(g);
	}

	public void release(int x, int y) {
		this.impl.release(x, y);
	}

	public void onReleased(int x, int y) {
		this.impl.onReleased(x, y);
	}

	/**
     * 检查其内容是否显示。
     *
     * @return 如果显示内容，则为 true
     */
    public boolean isModal() {
        // RechargeScreen2.prepare removes its loading animation once this returns true, so that
        // animation lasts until the implementation's isClosed reports true.
        return this.impl != null
        		? this.impl.isClosed()
                : false;
    }

}
