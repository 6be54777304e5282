/*
 * Shows a guild description in a scrollable framed panel. Members whose power flags allow it can
 * also edit the text and send it to the server. The constructor picks the buttons, draw lays out
 * the frame, text area, scroll bar and button row on every call, and press and release pass
 * touches to the buttons. An edit goes through an input dialog, a one-shot
 * DescriptionUpdateHandler registered before sending, and a 0xb5 command. The new text waits in
 * pendingDescription until the reply reports success, and only then is it shown and stored on the
 * profile.
 */
package app.guild;

import android.widget.EditText;

import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game.panel.MemberInfo;
import app.game.panel.PlayerProfile;
import app.game2.TimedBar;
import app.game4.GameMain;
import app.game4.WordFilter;
import app.map.BattleScene;
import app.sprite.FrameSprite;
import app.sprite.ImageLayer;
import app.sprite.ScrollPanel;
import app.ui.FrameButton;
import app.ui.widget.button.ButtonBase;
import input.dialog.InputCallback;
import input.dialog.InputDialog;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.TextLabel;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;

/**
 * 公告
 *
 */
public class GuildInfoPanel extends Component {
	/**
	 * Fixed 420x400 frame that draw centres on the screen; the text area, divider and buttons are
	 * all placed relative to it.
	 */
	private FrameSprite panel;
	private ImageLayer background;
	
	private ScrollPanel textArea;
	
	private Vector buttons;
	/**
	 * Scroll indicator drawn beside textArea, sized to 6/7 of the text area height; with this
	 * frame that is 296*6/7 = 253 in integer arithmetic.
	 */
	private TimedBar footer;
	
	private PlayerProfile player;
	/**
	 * Text sent in the latest edit request, held until the server reply arrives so that only a
	 * confirmed description is shown and saved.
	 */
	private String pendingDescription;
	
	public GuildInfoPanel(PlayerProfile player){
		
		this.player = player;
		panel = new FrameSprite(ImageLoader.acquireImage("rect5.png", 5), 420, 400);
		background = new ImageLayer(ImageLoader.acquireImage("line7.png", 5));
		buttons = new Vector();
		
		// The text area is 48 px narrower and 104 px shorter than the frame: 420-48 = 372 wide,
		// 400-104 = 296 high.
		textArea = new ScrollPanel(panel.getWidth() - 48, panel.getHeight() - 104);
		footer = new TimedBar(textArea.getHeight() * 6 / 7);
		
		// The edit button depends on the current character's entry in the profile; with no entry,
		// or without bit 0x0004 in its power flags, only the close button is added.
		MemberInfo member = player.getMember(BattleScene.player.getCharacterName());
		
		if(member != null){
			if((member.getPower() & 0x0004) == 0x0004){
				buttons.addElement(new EditButton());
			}
		}
		
		buttons.addElement(new CloseButton());
		
		showDescription(player.getGuild());
	}

	
	/**
	 * Replaces the scroll area's contents with a single label built from des, which must be
	 * non-null because it is turned into a char array. Each newline is rewritten to '$' first, so
	 * TextLabel never receives a newline character.
	 */
	private void showDescription(String des){
		textArea.clear();
		
		char[] chars = des.toCharArray();
		
		for(int i = 0; i < chars.length; ++i){
			if(chars[i] == '\n')
				chars[i] = '$';
		}
		
		des = new String(chars);
		
		TextLabel desLabel = new TextLabel(Fonts.fontSize20, des, textArea.getWidth(), 3);
		desLabel.setBaseColor(0xffffff);
		
		textArea.addItem(desLabel);
	}
	private void closeScreen(){
		GameMain.removeScreen(this);
	}
	
	private class CloseButton extends FrameButton{
		
		@Override
		public Image loadIcon() {
			return this.loadImage("word_close.png", 7);
		}

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 3, 1);
			
			closeScreen();
		}
		
	}
	
	private class EditButton extends FrameButton{
		@Override
		public Image loadIcon() {
			return this.loadImage("word_editor.png", 7);
		}

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			
			String defaultHint;
			
			// Prefills the dialog with the current text, or with an empty string when there is
			// none.
			if(player.getGuild() == null || player.getGuild().equals("")){
				defaultHint = "";
			}else{
				defaultHint = player.getGuild();
			}
			
			// The dialog is given a limit of 100; the callback ignores any input that is blank
			// after trimming.
			InputDialog dialog = new InputDialog(defaultHint, "请输入公会简介，最多100个汉字", 100, new InputCallback(){

				@Override
				public void onInput(EditText text) {
					String description = text.getText().toString();

					if(description != null){
						String temp = description.trim();
						
						if(!temp.equals("")){
							{
								// Bad words are masked, not rejected, and the masked text is both
								// what is sent and what is shown after success.
								WordFilter filter = new WordFilter();
								
								String newDescription = filter.maskBadWords(temp);
								
								pendingDescription = newDescription;
								
								try{
									// Registering before sending means a handler is already
									// listening when the reply comes back.
									GameMain.screenFont.registerHandler(new DescriptionUpdateHandler());
									
									ByteArrayOutputStream bout = new ByteArrayOutputStream();
									ExtendedDataOutput dout = new ExtendedDataOutput(bout);
									
									// Payload is sub-command byte 0x09 then the text as UTF; the
									// handler only acts on replies whose mode byte is 0x09.
									dout.writeByte(0x09);
									dout.writeUTF(newDescription);
									
									byte[] bits = bout.toByteArray();

									bout.close();
									dout.close();
									
									GameMain.screenFont.sendCommandWithData((byte)0xb5, bits);
									
								}catch(Exception e){
									e.printStackTrace();
								}
								
							}
							
						}
					}
				}
				
			});
			
			dialog.setCancelable(false);
		}
		
	}
	
	/**
	 * Handles the reply to the 0xb5 command; prepare returns "181", the decimal form of 0xb5, as
	 * its registration key.
	 */
	private class DescriptionUpdateHandler implements MessageHandler{

		@Override
		public String prepare() {
			return String.valueOf(181);
		}

		@Override
		public void handle(ByteArrayInputStream in) {
			
			// Unregistering first makes the handler act on a single reply only.
			GameMain.screenFont.unregisterHandler(this.prepare());
			
			try{
				ExtendedDataInput dis = new ExtendedDataInput(in);
				
				byte mode = dis.readByte();
				byte result = dis.readByte();
				
				// A reply with another mode, or an unlisted result, shows no message and changes
				// nothing.
				switch(mode){
				case 0x09:
					switch(result){
						case 0x01:
							Fonts.broadcastMessage("你还没有公会", 2);
							break;
						case 0x02:
							Fonts.broadcastMessage("你的权限不足", 2);
							break;
						case 0x00: // 成功
							Fonts.broadcastMessage("修改公告成功", 2);
							
							// On success the panel is redrawn first and the profile updated
							// second, both from pendingDescription.
							if(pendingDescription != null){
								showDescription(pendingDescription);
								
								player.setGuild(pendingDescription);
							}
							
							break;
					}
					break;
				}
				dis.close();
				
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// Runs after every reply, including one that throws while being parsed.
			Fonts.hideWaitScreen();
		}

	}
	
	@Override
	public void press(int relativeX, int relativeY) {
		// Only the first button under the touch is selected, because the loop stops there.
		for(int i = 0; i < buttons.size(); ++i){
			ButtonBase button = (ButtonBase) buttons.elementAt(i);
			
			if(button.isInside(relativeX, relativeY)){
				button.setSelected(true);
				break;
			}
		}
	}
	
	@Override
	public void draw(Graphics g) {
		panel.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		panel.draw(g);
		
		panel.draw(g);
		
		textArea.place(panel.getPosX(), panel.getTop() + 24, 17);
		
		textArea.draw(g);
		
		// The scroll bar is drawn only when the text area holds content.
		if(textArea.isEmpty() == false){
			footer.place(textArea.getRight() + 4, textArea.getPosY(), 6);
			
			footer.adjust(textArea.getTop(), textArea.onNormalClick().getTop(),
					textArea.getContentHeight(), textArea.getHeight(), textArea.getScrollOffset());
			footer.draw(g);
		}
		
		
		background.place(panel.getPosX(), panel.getBottom() - 72, 3);
		background.draw(g);
		
		
		for(int i = 0; i < buttons.size(); ++i){
			ButtonBase button = (ButtonBase) buttons.elementAt(i);

			// Buttons sit in 88 px slots centred on the divider: x = centre - n*88/2 + 44 + i*88.
			// With two buttons they land at centre-44 and centre+44, and a lone close button lands
			// at the centre.
			button.place(background.getPosX() - ((buttons.size() * 88) >> 1) + 44 + i * 88,
					background.getBottom() + 4,
					17);
			button.draw(g);
				
		}
	}

	@Override
	public void release(int relativeX, int relativeY) {
		for(int i = 0; i < buttons.size(); ++i){
			ButtonBase button = (ButtonBase) buttons.elementAt(i);

			// A claim fires only when the button reports a normal click and the release point is
			// inside it; every button is deselected afterwards, fired or not.
			if(button.onNormalClick() && button.isInside(relativeX, relativeY)){
				button.onClaim();
			}
				
			button.setSelected(false);
		}
	}

	/**
	 * 选取
	 * @param relativeX 相对X坐标
	 * @param relativeY 相对Y坐标
	 */
	@Override
	public void onReleased(int relativeX, int relativeY) {

		
	}

	
	
}
