/*
 * Shows a read-only mercenary panel centred on screen under a titled label. Its close callback
 * removes the page. All touch input and drawing are forwarded to the panel. Callers can fill the
 * panel's cards afterwards through setTroops.
 */
package game.ui.panel2;

import app.ui.listener3.Callback;
import game.battle3.BattleScreen;
import game.stats.CharacterStats;
import app.model.ExtendedConfig;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import javax.graphics.Graphics;

public class MercenaryInfoPage extends Component {
	private BattleScreen panel;
	
	public MercenaryInfoPage(ExtendedConfig mercenary) {
		this.panel = new BattleScreen(mercenary, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		TextLabel titleLabel = new TextLabel(Fonts.fontSize20, "● 佣兵信息");
		titleLabel.setBaseColor(0x00FFFFFF);
		panel.addItem(titleLabel);
		// The panel calls this listener to close the page, since the page has no close button of
		// its own.
		panel.setListener(new Callback() {
			@Override
			public void onAction() {
				GameMain.removeScreen(MercenaryInfoPage.this);
			}
		});
	}

	@Override
	public void press(int x, int y) {
		if (panel.isInside(x, y)) {
			panel.press(x, y);
		}
	}

	@Override
	public void draw(Graphics g) {
		panel.draw(g);
	}

	@Override
	public void release(int x, int y) {
		panel.release(x, y);
	}

	@Override
	public void onReleased(int x, int y) {
		panel.onReleased(x, y);
	}
	
	public void setTroops(CharacterStats[] troops) {
		panel.setCards(troops);
	}
	
}
