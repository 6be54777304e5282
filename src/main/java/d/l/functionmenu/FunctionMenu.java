/*
 * A five-slot TabBar whose storage, extract, military and exit slots forward clicks to a
 * FunctionMenuListener. The constructor attaches a callback to slots 0, 1, 2 and 4 of the
 * inherited items array, matching the images that createItems returns. Slot 3 has no image and no
 * callback. Each callback reads the listener only when clicked, so setListener must be called
 * before any click, or the call hits a null listener.
 */
package d.l.functionmenu;

import javax.graphics.Image;

import app.ui.listener3.Callback;
import app.ui.dialog.footer.TabBar;

public class FunctionMenu extends TabBar {
	private FunctionMenuListener listener;
	public FunctionMenu(){
		items[0].setClickListener(new StorageAction());
		items[1].setClickListener(new ExtractAction());
		items[2].setClickListener(new MilitaryAction());
		items[4].setClickListener(new ExitAction());
	}
	
	public void setListener(FunctionMenuListener listener){
		this.listener = listener;
	}
	
	@Override
	protected Image[] createItems() {
		// Slot 3 holds no image, which matches the constructor leaving slot 3 without a click
		// listener.
		Image[] items = new Image[5];
		items[0] = loadImage("function_icon_storage.png", 5);
		items[1] = loadImage("function_icon_extract.png", 5);
		items[2] = loadImage("function_icon_military.png", 5);
		items[3] = null;
		items[4] = loadImage("function_icon_exit.png", 5);
		return items;
	}
	
	private class StorageAction implements Callback {

		@Override
		public void onAction() {
			listener.onStorage();
		}
	}
	
	private class ExtractAction implements Callback {

		@Override
		public void onAction() {
			listener.onExtract();
		}
	}
	
	private class MilitaryAction implements Callback {
		@Override
		public void onAction() {
			listener.onMilitary();
		}
	}
	
	private class ExitAction implements Callback {

		@Override
		public void onAction() {
			listener.onExit();
		}
	}
}
