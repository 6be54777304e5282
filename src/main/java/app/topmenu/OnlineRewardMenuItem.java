/*
 * Top-menu button that shows the time left until the online reward and opens a RewardScreen for
 * itself when claimed. The constructor registers a reply handler and asks the server for the
 * remaining time. The handler stores remainingMillis with a timestamp, and draw shows the off icon
 * with an mm:ss label, counting down from that timestamp until it reaches 0 and the on icon
 * appears. A reply flag other than 1 removes the button from its TopMenu.
 */
package app.topmenu;

import app.digits.NumberLabelH;
import app.sprite.ImageLayer;
import app.ui.listener2.PointerListener;
import app.ui.widget.button.ButtonBase;
import app.game4.GameMain;
import app.battle6.ImageLoader;
import game.ui.panel2.RewardScreen;
import io.data.ExtendedDataInput;
import net.prinono.MessageHandler;

import javax.graphics.Graphics;

import java.io.ByteArrayInputStream;

public class OnlineRewardMenuItem extends ButtonBase implements PointerListener {
	public long remainingMillis;

	private TopMenu owner;
	private ImageLayer baseIcon;
	private ImageLayer activeIcon;
	private ImageLayer inactiveIcon;
	private ImageLayer wordIcon;
	private NumberLabelH timeLabel;
	private long lastTickTime;

	public OnlineRewardMenuItem(TopMenu owner) {
		this.owner = owner;
		timeLabel = new NumberLabelH();
		baseIcon = new ImageLayer(ImageLoader.acquireImage("block.png",53));
		activeIcon = new ImageLayer(ImageLoader.acquireImage("topmenu_icon_onlinereward_on.png",53));
		inactiveIcon = new ImageLayer(ImageLoader.acquireImage("topmenu_icon_onlinereward_off.png",53));
		wordIcon = new ImageLayer(ImageLoader.acquireImage("topmenu_word_onlinereward.png",53));

		GameMain.screenFont.registerHandler(new OnlineRewardPacketHandler());
		requestStatus();

		setRect(posX, posY, baseIcon.getWidth(), baseIcon.getHeight(),
				alignment);
	}
	
	/**
	 * Example: 125000 ms is 125 s, giving 02:05; anything under one second gives 00:00. Minutes
	 * are not capped, so 6000 s prints 100:00.
	 */
	private String formatTime(long millis){
		String timeStr = "00:00";
		long seconds = millis / 1000;
		if(seconds > 0){
			int minutes = (int)(seconds / 60);
			int digitOfSeconds = (int)(seconds % 60);
			
			StringBuffer buf = new StringBuffer();
			if(minutes < 10){
				buf.append("0");	
			}
			buf.append(minutes);
			buf.append(":");
			if(digitOfSeconds < 10){
				buf.append("0");	
			} 
			buf.append(digitOfSeconds);				
			timeStr = buf.toString();
			buf = null;
		}
		return timeStr;
	}

	private void requestStatus() {
		try {
			//request online reward remaining time
			GameMain.screenFont.sendCommand((byte) -100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void draw(Graphics g) {
		if (onNormalClick()) {
			// A pressed button nudges the icon one pixel down and right.
			baseIcon.place(getPosX() + 1, getPosY() + 1, 3);
		} else {
			baseIcon.place(getPosX(), getPosY(), 3);
		}
		baseIcon.draw(g);
		
		if (remainingMillis > 0) {
			inactiveIcon.place(baseIcon.getPosX(),
					baseIcon.getPosY(), 3);
			inactiveIcon.draw(g);
			
			timeLabel.setText(formatTime(remainingMillis));
			timeLabel.place(baseIcon.getPosX(),baseIcon.getBottom() - 12, 17);
			timeLabel.draw(g);

			// Subtracts the real time since the previous frame, clamped at 0, so the countdown
			// keeps pace whatever the frame rate.
			remainingMillis = Math.max(0, remainingMillis
					- (System.currentTimeMillis() - lastTickTime));
			lastTickTime = System.currentTimeMillis();
		}else{
			activeIcon.place(baseIcon.getPosX(),
					baseIcon.getPosY(), 3);
			activeIcon.draw(g);
		}

		wordIcon.place(baseIcon.getPosX(), baseIcon.getBottom() - 12,
				33);
		wordIcon.draw(g);

	}

	@Override
	public void onClaim() {
		GameMain.pushScreen(new RewardScreen(this));
	}

	public void refreshRemainingTime() {
		requestStatus();
	}

	private class OnlineRewardPacketHandler implements MessageHandler {

		@Override
		public String prepare() {
			// Matches the command byte -100 sent by requestStatus, read as unsigned 156.
			return String.valueOf(156);
		}

		@Override
		public void handle(ByteArrayInputStream bais) {
			try {
				ExtendedDataInput in = new ExtendedDataInput(bais);
				remainingMillis = in.readLong();
				// The timestamp is taken on receipt, so draw's first subtraction measures from
				// here.
				boolean success = in.readByte() == 1;
				lastTickTime = System.currentTimeMillis();
				if (!success) {
					owner.removeButton(OnlineRewardMenuItem.this);
				}
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
