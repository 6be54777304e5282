/*
 * Shows a prompt panel whose message depends on the mode given. Its recharge button closes this
 * screen and opens RechargeScreen2, and its close button only closes it. Presses reach the panel
 * only when they land inside it, but every release is forwarded, so button selections are always
 * cleared. The panel lays out its buttons, message label and backing bar once in its constructor,
 * and it positions the bar again on each draw.
 */
package game.ui.panel2;

import javax.graphics.Graphics;
import javax.graphics.Image;
import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.recharge.RechargeScreen2;
import app.sprite.ModeSprite;
import app.sprite.Sprite;
import app.ui.FrameButton;
import app.ui.PanelFrame;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.ui.widget.button.ButtonBase;

public class RechargeScreen extends Component {
	/**
	 * mode = -1, 表示需要显示通用充值提示窗口
	 */
	/**
	 * mode = 0, 表示需要显示金币充值提示窗口
	 */
	/**
	 * mode = 1, 表示需要显示宝石充值提示窗口
	 */
	private int mode;
	/**
	 * 充值提示面板
	 */
	private RechargePanel smsPanel;

	public RechargeScreen( int mode ) {
		this.mode = mode;
		// The panel is created after mode is set because its constructor builds its message from
		// buildMessage.
		this.smsPanel = new RechargePanel( GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3 );
	}

	private String buildMessage( ) {
		String message = "";
		// Any mode other than -1, 0 or 1 leaves the message empty.
		switch ( this.mode ) {
		case -1: {
			message = "您的钱不够哦，充值即刻获取！";
			break;
		}
		case 0: {
			message = "您的金币不足，充值即刻获取金币！";
			break;
		}
		case 1: {
			message = "您的宝石不足，充值即刻获取宝石！";
		}
			break;
		}
		return message;
	}

	private void closeScreen( ) {
		GameMain.removeScreen( this );
	}

	@Override
	public void press( int tx, int ty ) {
		if ( this.smsPanel.isInside( tx, ty ) ) {
			this.smsPanel.press( tx, ty );
		}
	}

	@Override
	public void draw( Graphics g ) {
		this.smsPanel.draw( g );
	}

	@Override
	public void release( int i, int d ) {
		this.smsPanel.release( i, d );
	}

	public class RechargePanel extends Sprite {
		public RechargePanel( int posX, int posY, int anchor ) {
			// layout is a field initializer, so it already exists here. It must be placed first
			// because both buttons are positioned from its center x and its bottom.
			this.layout.place( posX, posY, anchor );
			// The buttons sit 16 pixels to either side of the frame's center x, 8 pixels above its
			// bottom.
			this.rechargeButton = new RechargeButton( this.layout.getPosX( ) - 16, this.layout.getBottom( ) - 8, 40 );
			this.closeButton = new RechargeCloseButton( this.layout.getPosX( ) + 16, this.layout.getBottom( ) - 8, 36 );
			this.setRect( posX, posY, this.layout.getWidth( ), this.layout.getHeight( ), anchor );
			// getContentY reads rechargeButton, so the buttons must exist before this line. The
			// label starts width/16 in from the left and is 14/16 of the width wide; for a
			// 320-pixel panel that is 20 pixels in and 280 wide.
			this.messageLabel = new TextLabel( Fonts.fontSize20, RechargeScreen.this.buildMessage( ), this.getLeft( ) + ( this.getWidth( ) >> 4 ), this.getContentY( ) + 8,
					this.getWidth( ) * 14 / 16, 6, 4 );
			this.messageLabel.setBaseColor( 16777215 );
			// The bar takes the frame's width and the label height plus 24; it is positioned in
			// draw rather than here.
			this.createBar( this.getPosX( ), this.messageLabel.getPosY( ), this.messageLabel.getHeight( ) + 24, 3 );
		}

		protected void createBar( int posX, int posY, int height, int alignment ) {
			this.bar = new ModeSprite( this.layout.getWidth( ), height, -452984832 );
		}

		private PanelFrame layout = new PanelFrame( 168 );
		private ModeSprite bar;
		private ButtonBase rechargeButton;
		private ButtonBase closeButton;
		private TextLabel messageLabel;

		@Override
		public void press( int tx, int ty ) {
			if ( this.rechargeButton.isInside( tx, ty ) ) {
				this.rechargeButton.setSelected( true );
			} else if ( this.closeButton.isInside( tx, ty ) ) {
				this.closeButton.setSelected( true );
			}
		}

		@Override
		public void draw( Graphics g ) {
			this.layout.draw( g );
			this.rechargeButton.draw( g );
			this.closeButton.draw( g );
			if ( this.bar != null ) {
				this.bar.place( this.layout.getPosX( ), this.getContentY( ), 3 );
				this.bar.draw( g );
			}
			// The label is drawn last so it sits above the bar.
			this.messageLabel.draw( g );
		}

		@Override
		public void release( int i, int d ) {
			// At most one button fires per release, and only if it was pressed and the release
			// point is still on it.
			if ( this.rechargeButton.onNormalClick( ) && this.rechargeButton.isInside( i, d ) ) {
				this.rechargeButton.onClaim( );
			} else if ( this.closeButton.onNormalClick( ) && this.closeButton.isInside( i, d ) ) {
				this.closeButton.onClaim( );
			}
			this.rechargeButton.setSelected( false );
			this.closeButton.setSelected( false );
		}

		public Image createRechargeLabel( ) {
			return loadImage( "word_recharge.png", 7 );
		}

		@Override
		protected void onDetach( ) {
			if ( this.layout != null ) {
				this.layout.dispose( );
			}

			if ( this.rechargeButton != null ) {
				this.rechargeButton.dispose( );
			}

			if ( this.closeButton != null ) {
				this.closeButton.dispose( );
			}

		}

		public Image createCloseLabel( ) {
			return loadImage( "word_close.png", 7 );
		}

		/**
		 * 面板顶部到按钮顶部的中点
		 */
		public int getContentY( ) {
			// The subtraction binds tighter than the shift, so this is the top plus half the gap
			// to the button's top; with top 100 and button top 300 the result is 200.
			return this.getTop( ) + ( this.rechargeButton.getTop( ) - this.getTop( ) >> 1 );
		}

		private class RechargeCloseButton extends FrameButton {
			public RechargeCloseButton( int posX, int posY, int anchor ) {
				this.place( posX, posY, anchor );
			}

			@Override
			public Image loadIcon( ) {
				return RechargePanel.this.createCloseLabel( );
			}

			@Override
			public void onClaim( ) {
				SoundEffects.playSound( ( byte ) 3, 1 );
				RechargeScreen.this.closeScreen( );
			}
		}

		private class RechargeButton extends FrameButton {
			public RechargeButton( int posX, int posY, int anchor ) {
				this.place( posX, posY, anchor );
			}

			@Override
			public Image loadIcon( ) {
				return RechargePanel.this.createRechargeLabel( );
			}

			@Override
			public void onClaim( ) {
				SoundEffects.playSound( ( byte ) 4, 1 );
				RechargeScreen.this.closeScreen( );
				GameMain.pushScreen( new RechargeScreen2( ) );
			}
		}
	}

}
