/*
 * Builds a page button sized to its normal image, with normal, pressed and guardianship images
 * loaded at 36, whose action opens a family-safety web page through GameActivity.openUrl.
 */
package ysj.login;

import app.ui.Page;
import app.ui.listener3.Callback;
import ysj.main.GameActivity;

/**
 * 家庭安全按钮信息<br>
 * Project:ysj<br>
 */
public class FamilySafetyPage
		extends Page {
	public FamilySafetyPage() { 
		normalImage = loadImage("button1.png", 36);
		pressedImage = loadImage("button2.png", 36);
		guardianshipImage = loadImage("guardianship.png", 36);
		fontSize = 24;
		spacing = 10;
		// Width and height come from normalImage, so that image must be loaded before this call.
		setRect(0,0, normalImage.getWidth(), normalImage.getHeight(), 20);
		
		// 开启网页
		setAction(new Callback() {
			@Override
			public void onAction() {
				GameActivity.openUrl("http://www.games.example/familysafety.html");
			}
		});
	}
}
