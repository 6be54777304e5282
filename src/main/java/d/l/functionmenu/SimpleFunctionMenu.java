/*
 * A variant of FunctionMenu with only the storage, extract and exit slots wired. Slots 2 and 3
 * have neither an image nor a callback, so onMilitary is never called from here. Each callback
 * calls the listener when clicked, so setListener must run before the first click.
 */
package d.l.functionmenu;

import javax.graphics.Image;

import app.ui.listener3.Callback;
import app.ui.dialog.footer.TabBar;

public class SimpleFunctionMenu extends TabBar {
	private FunctionMenuListener listener;
	public SimpleFunctionMenu(){
		items[0].setClickListener(new StorageAction());
		items[1].setClickListener(new ExtractAction());
		items[4].setClickListener(new ExitAction());
	}
	
	public void setListener(FunctionMenuListener listener){
		this.listener = listener;
	}
	
	@Override
	protected Image[] createItems() {
		Image[] items = new Image[5];
		items[0] = loadImage("function_icon_storage.png", 5);
		items[1] = loadImage("function_icon_extract.png", 5);
		items[2] = null;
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
	
	private class ExitAction implements Callback {

		@Override
		public void onAction() {
			listener.onExit();
		}
	}
}
