/*
 * Shows a framed information panel in the middle of the screen. It holds a title image, a session
 * avatar drawn at double scale over a running effect, and a two-line caption on a translucent
 * strip. The constructor builds every element once and starts the effect. draw places each element
 * again on every frame, measuring from the one placed before it, so the background goes first and
 * the avatar is placed before the effect and caption that depend on its position.
 */
package game.ui.panel2;

import app.engine.GameCanvas;
import app.proto.AvatarWidget;
import app.data2.BossData;
import app.model.ExtendedConfig;
import game.effect.BoomEffect;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.TextLabel;
import app.ui.frame.NinePatch;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.sprite.ImageLayer;
import app.sprite.ModeSprite;
import app.sprite.Sprite;

public class InfoPanel extends Sprite {
	private ExtendedConfig session;
	private ImageLayer background;//背景面板
	private AvatarWidget mapView;
	private BoomEffect textBuilder;
	private ImageLayer titleImage;
	private TextLabel titleText;
	private ModeSprite titleShadow;
	
	public InfoPanel(ExtendedConfig session) {
		this.session = session;
		Image frame = new NinePatch(ImageLoader.acquireImage("rect5.png", 5), 480, 320).getImage();
		background = new ImageLayer(frame);
		mapView = new AvatarWidget(session);
		mapView.setScale(2.0F, 2.0F);
		textBuilder = new BoomEffect();
		titleImage = new ImageLayer(ImageLoader.acquireImage("pickout_title.png", 5));
		
		//第一行 : BOSS名称
		String s = Fonts.isSpecialZone(session.getFlags()) ? " · ":"";
		titleText = new TextLabel(Fonts.fontSize18, BossData.getInstance().getText(session.getFlags()) + s + session.getName());
		titleText.setAlignment(3);
		//第二行 : BOSS称号
		titleText.addLine(BossData.getInstance().getTitle(session.getFlags()), 0x00FFFFFF);
		// The strip is sized only after both caption lines exist, so it is 64 px wider and 8 px
		// taller than the full two-line caption.
		titleShadow = new ModeSprite(titleText.getWidth() + 64, titleText.getHeight() + 8, 0x66000000);
		titleShadow.setMode((byte) 1);
		textBuilder.start();//播放动画
	}
	
	@Override
	public void draw(Graphics g) {
		background.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
		background.draw(g);
		titleImage.place(background.getPosX(), background.getTop() + 32, Graphics.HCENTER | Graphics.TOP);
		titleImage.draw(g);
		mapView.place(background.getPosX(), background.getTop() + 128, Graphics.HCENTER | Graphics.TOP);
		// The effect is positioned from the avatar's current spot, so the avatar has to be placed
		// first. The effect is drawn before the avatar so the avatar appears on top of it.
		textBuilder.place(mapView.getPosX(), mapView.getPosY() + 24, Graphics.HCENTER | Graphics.VCENTER);
		textBuilder.draw(g);
		mapView.draw(g);//BOSS外形
		titleShadow.place(mapView.getPosX(), mapView.getBottom() + 24, Graphics.HCENTER | Graphics.TOP);
		titleShadow.draw(g);
		titleText.place(titleShadow.getPosX(), titleShadow.getPosY(), Graphics.HCENTER | Graphics.VCENTER);
		titleText.draw(g);
	}

	public AvatarWidget getMapView() {
		return mapView;
	}
}
