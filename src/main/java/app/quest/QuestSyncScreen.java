/*
 * Shows a SettlementWindow for one room user once the server has answered a request about that
 * user. The constructor builds the window and calls requestQuests, which registers
 * SyncPacketHandler and sends the user id as a 4-byte int under command -92. init installs
 * loadingDialog, and while it is set the animation is drawn in place of the window and input is
 * ignored. The handler fills the window from one stream, clears loadingDialog and unregisters
 * itself, so it serves a single reply.
 */
package app.quest;

import app.loading.LoadingAnimation;
import app.settlement.SettlementWindow;
import game.battle.RoomUser;
import game.battle.SceneController;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import app.engine.Component;
import app.game4.GameMain;
import javax.graphics.Graphics;
import net.prinono.MessageHandler;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class QuestSyncScreen extends Component
{
    private SettlementWindow questView;
    private LoadingAnimation loadingDialog;
    
    public QuestSyncScreen(final SceneController sceneController, final RoomUser roomUser) {
        super();
        this.questView = new SettlementWindow(sceneController, roomUser);
        this.requestQuests(roomUser.userId);
    }
    
    private void requestQuests(final int value) {
        try {
            GameMain.screenFont.registerHandler(new SyncPacketHandler());
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final ExtendedDataOutput extendedDataOutput = new ExtendedDataOutput(byteArrayOutputStream);
            extendedDataOutput.writeInt(value);
            // The bytes are taken out before the streams are closed.
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            extendedDataOutput.close();
            // (byte)(-92) read as an unsigned byte is 164 (-92 + 256), matching the 164 that
            // prepare returns.
            GameMain.screenFont.sendCommandWithData((byte)(-92), byteArray);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    @Override
	public void onRemoved() {
        this.questView.dispose();
    }
    
    @Override
	public void press(final int x, final int y) {
        if (this.loadingDialog == null) {
            this.questView.press(x, y);
        }
    }
    
    @Override
	public void draw(final Graphics graphics) {
        if (this.loadingDialog == null) {
            this.questView.draw(graphics);
        }
        else {
            this.loadingDialog.draw(graphics);
        }
    }

    @Override
	public void release(final int x, final int y) {
        if (this.loadingDialog == null) {
            this.questView.release(x, y);
        }
    }
    
    @Override
	public void init() {
        this.loadingDialog = new LoadingAnimation();
    }
    
    private class SyncPacketHandler implements MessageHandler
    {
		@Override
		public void handle(final ByteArrayInputStream inputStream) {
            try {
                final ExtendedDataInput din = new ExtendedDataInput(inputStream);
                // Result, bonus and money are read in this order from the same stream, and
                // setSettlementValue then takes the window's getTotal().
                QuestSyncScreen.this.questView.onReadResult(din);
                QuestSyncScreen.this.questView.onReadBonus(din);
                QuestSyncScreen.this.questView.onReadMoney(din);
                QuestSyncScreen.this.questView.setSettlementValue(QuestSyncScreen.this.questView.getTotal());
                QuestSyncScreen.this.loadingDialog = null;
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // Unregistering sits outside the try, so it happens whether or not reading succeeded.
            GameMain.screenFont.unregisterHandler(this.prepare());
        }
        
        @Override
		public String prepare() {
            return String.valueOf(164);
        }
    }
}
