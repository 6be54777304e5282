/*
 * Shows a centered guide image with one button; a press and release on the button closes this
 * screen and opens ExchangePanel, and a press outside the image arms an exit that a release
 * outside completes. Layout is recomputed on every draw, so positions follow the current screen
 * size. The button's pressed state is set in press and cleared at the end of every release.
 */
package game.ui.panel2;

import javax.graphics.Graphics;
import app.audio.SoundEffects;
import game.ui.panel2.ExchangePanel;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.sprite.ImageLayer;
import app.battle6.ImageLoader;
import app.ui.widget.button.ButtonBase;

public class GuideScreen extends Component {
	/**
	 * 在背景外按下后，松开时关闭界面
	 */
	private boolean exitArmed;
	private ImageLayer background = new ImageLayer( ImageLoader.acquireImage( "guide_background.png", 21 ) );
	private GuideMenu guideMenu = new GuideMenu( );

	@Override
	public void press( int c, int i ) {
		// A press inside the image but off the button does nothing: it neither selects the button
		// nor arms the exit.
		if ( this.background.isInside( c, i ) ) {
			if ( this.guideMenu.isInside( c, i ) ) {
				this.guideMenu.setSelected( true );
			}
		} else {
			exitArmed = true;
		}
	}

	@Override
	public void draw( Graphics g ) {
		this.background.place( GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3 );
		this.background.draw( g );
		// The button is positioned from the background's center x and 28 pixels above its bottom,
		// so the background must be placed first.
		this.guideMenu.place( this.background.getPosX( ), this.background.getBottom( ) - 28, 33 );
		this.guideMenu.draw( g );
	}

	@Override
	public void release( int tilePosX, int tilePosY ) {
		if ( this.background.isInside( tilePosX, tilePosY ) ) {
			// The claim needs both the pressed state set in press and a release point still on the
			// button, so sliding off before releasing cancels it.
			if ( this.guideMenu.onNormalClick( ) &&
					this.guideMenu.isInside( tilePosX, tilePosY ) ) {
				this.guideMenu.onClaim( );
			}
		} else if ( exitArmed ) {
			GameMain.removeScreen( this );
		}
		this.guideMenu.setSelected( false );
	}

	private class GuideMenu extends ButtonBase {
		public GuideMenu( ) {
			// Field initializers run before this body, so buttonOn is already loaded when its size
			// defines the hit rectangle.
			setRect( posX, posY, buttonOn.getWidth( ), buttonOn.getHeight( ),
					alignment );
		}

		private ImageLayer buttonOn = new ImageLayer( loadImage( "guide_button_on.png", 21 ) );
		private ImageLayer buttonOff = new ImageLayer( loadImage( "guide_button_off.png", 21 ) );
		private ImageLayer gotoLabel = new ImageLayer( loadImage( "guide_word_goto.png", 21 ) );

		@Override
		public void draw( Graphics g ) {
			// When onNormalClick reports true, the off image is drawn and the label is shifted 2
			// pixels right and down.
			if ( onNormalClick( ) ) {
				this.buttonOff.place( this.getRight( ), this.getBottom( ), 40 );
				this.buttonOff.draw( g );
				this.gotoLabel.place( this.getPosX( ) + 2, this.getPosY( ) + 2, 3 );
			} else {
				this.gotoLabel.place( this.getPosX( ), this.getPosY( ), 3 );
				this.buttonOn.place( this.getRight( ), this.getBottom( ), 40 );
				this.buttonOn.draw( g );
			}
			this.gotoLabel.draw( g );
		}

		@Override
		public void onClaim( ) {
			SoundEffects.playSound( ( byte ) 4, 1 );
			GameMain.removeScreen( GuideScreen.this );
			GameMain.pushScreen( new ExchangePanel( ) );
		}
	}

}
