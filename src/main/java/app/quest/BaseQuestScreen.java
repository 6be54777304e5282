/*
 * Hosts one ActionPanel, a NameplateSprite built by place, and forwards drawing, input and
 * disposal to it; before place runs the field is null and every forwarder does nothing. The
 * panel's two callbacks play a sound and then call the enclosing screen's abstract hooks.
 */
package app.quest;

import app.proto.NameplateSprite;
import app.audio.SoundEffects;
import app.engine.Component;
import javax.graphics.Graphics;

/**
 * Base for quest dialogs that wrap a NameplateSprite: confirm calls getRight() and cancel calls
 * onDetach(). Subclasses supply the title and both actions.
 */
public abstract class BaseQuestScreen extends Component
{
    protected ActionPanel panel2;
    
    public BaseQuestScreen() {
        super();
    }
    
    public BaseQuestScreen(final int x, final int y, final int width) {
        // place calls the abstract getTitle during construction, before a subclass's own field
        // initializers have run.
        this.place(x, y, width);
    }
    
    @Override
    public void onRemoved()
    {
        if (this.panel2 != null) {
            this.panel2.dispose();
        }
    }

    @Override
    public void press(final int x, final int y) {
        // Press is forwarded only inside the panel, but release is forwarded anywhere, so a drag
        // that ends outside still reaches it.
        if (this.panel2 != null && this.panel2.isInside(x, y)) {
            this.panel2.press(x, y);
        }
    }
    
    public void place(final int x, final int y, final int width) {
        // A new panel replaces any earlier one, and onRemoved disposes only the current panel.
        this.panel2 = new ActionPanel(this.getTitle(), x, y, width);
    }

    @Override
    public void draw(final Graphics graphics) {
        if (this.panel2 != null) {
            this.panel2.draw(graphics);
        }
    }
    
    @Override
    public void release(final int x, final int y) {
        if (this.panel2 != null) {
            this.panel2.release(x, y);
        }
    }
    
    protected abstract String getTitle();
    
    protected abstract void onDetach();
    
    protected abstract void getRight();
    
    protected ActionPanel getNormalImage() {
        return this.panel2;
    }
    
    public class ActionPanel extends NameplateSprite
    {
        public ActionPanel(final String s, final int x, final int y, final int width)
        {
            super(s, x, y, width);
        }
        
        @Override
		public void onCancel()
        {
            SoundEffects.playSound((byte)3, 1);
            BaseQuestScreen.this.onDetach();
        }
        
        @Override
		public void onConfirm()
        {
            SoundEffects.playSound((byte)4, 1);
            BaseQuestScreen.this.getRight();
        }
    }
}
