/*
 * Lets the player pick two mercenaries from a server-supplied list and evolve them by exchanging
 * request and response packets. Building the screen or calling reset() creates a
 * MercenaryListLoader. The loader asks for the list, then fetches each mercenary's full data and
 * fills MercenaryListPanel once the last one arrives. Tapping a list entry locks it and puts it in
 * a MaterialPanel slot; filling both slots sends a type 1 request, and the reply's number is shown
 * as the cost. The evolve button opens a confirm dialog, whose progress screen sends the type 2
 * request. A successful reply resets the screen and shows the evolved mercenary.
 */
package app.mercenary.fusion;

import android.util.Log;

import app.arena.PlayerDataPacket;
import app.data2.ClassPalette;
import app.model.BaseConfig;
import app.model.Channel;
import app.model.ExtendedConfig;
import game.effect.ScienceEffect;
import app.ui.listener3.Callback;
import app.ui3.ListItem;
import game.state.GameState;
import game.state.SkillTable;
import app.quest.BaseQuestScreen;
import app.ui.listener.Refreshable;
import app.ui.listener.ViewListener;
import game.ui.panel2.CharacterPanel;
import game.ui.panel2.InfoPanel;
import game.ui.panel2.MercenaryInfoPage;
import game.ui.panel2.ProgressScreen;
import game.ui.panel2.RechargeScreen;
import app.battle6.EffectTable;
import app.battle6.Fonts;
import app.battle6.PacketBuilder;
import app.battle6.ScriptReader;
import app.battle6.TextLabel;
import app.ui2.ItemInfoPanel;
import ui.panel.HeroSlot;
import ui.panel.IconBadge;
import ui.panel.MoneyLabel;
import app.ui.widget.button.ButtonBase;
import app.ui.frame.NinePatch;
import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import app.game2.TimedBar;
import app.sprite.ImageLayer;
import app.sprite.ListSprite;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Input goes to whichever of the three panels contains the press point, while release is passed to
 * all of them, so a panel can clear its pressed state even when the finger lifts elsewhere.
 */
public class EvolveScreen extends Sprite implements ViewListener{

	private ExplainPanel explainPanel;
	private MercenaryListPanel listPanel;
	private MaterialPanel materialPanel;
	/**
	 * Replaced by a fresh loader on every reset(), so the loaded flag always refers to the current
	 * fetch.
	 */
	private MercenaryListLoader loader;
	
	private Refreshable frame;
	private Image titleImage;
	
	/**
	 * Set once the current loader reports loaded and cleared again by reset(); isModal() exposes
	 * it.
	 */
	private boolean done;

	public EvolveScreen(Refreshable frame,int x, int y, int w, int h, int a) {
		setRect(x, y, w, h, a);
		this.frame = frame;
		this.titleImage = loadImage("screen_title_evolution_larger.png", 5);
		this.explainPanel = new ExplainPanel();
		this.listPanel = new MercenaryListPanel(296, 328);
		this.materialPanel = new MaterialPanel();
		this.loader = new MercenaryListLoader();
		// Registered once per screen and never unregistered, so the same handler serves every type
		// 1 and type 2 reply for the screen's lifetime.
		GameMain.screenFont.registerHandler(new EvolveResponseHandler());
	}

	// type 1 asks the server for the cost of evolving with these two materials
	private void sendEvolveRequest(BaseConfig mercenaryOne, BaseConfig mercenaryTwo) {
		// Sends the quality values of both slots with command byte -31; any exception is only
		// printed, so a failed send leaves the cost at its previous value.
		try {
			PacketBuilder builder = new PacketBuilder();
			ExtendedDataOutput packet = builder.getWriter();
			packet.writeByte(1);
			packet.writeInt(mercenaryOne.getQuality());
			packet.writeInt(mercenaryTwo.getQuality());
			builder.send((byte) -31);
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Polled from draw() on each frame rather than from a callback, so done turns true on the
	 * first frame after the loader's handlers set loaded.
	 */
	private void checkLoaded(){
		if(done == false && loader != null){
			if(loader.loaded){
				done = true;
			}
		}
	}
	
	public void press(int x, int y) {
		if(explainPanel.isInside(x, y)){
			explainPanel.press(x, y);
		} else if(listPanel.isInside(x, y)){
			listPanel.press(x, y);
		}else if(materialPanel.isInside(x, y)){
			materialPanel.press(x, y);
		}
	}
	@Override
	public void draw(Graphics g) {
		// The title is anchored 128 px right of the left edge, and all three panels are re-placed
		// 112 px below the top on each frame, so moving the screen also moves them.
		g.drawImageAligned(titleImage, this.getLeft() + 128, this.getTop() + 54, 3);
		explainPanel.place(this.getRight()-16, this.getTop() + 112, 24);
		explainPanel.draw(g);
		listPanel.place(this.getLeft()+16, this.getTop() + 112, 20);
		listPanel.draw(g);
		materialPanel.place(this.getPosX(), this.getTop() + 112, 17);
		materialPanel.draw(g);
		checkLoaded();
	}
	
	@Override
	public void release(int x, int y){
		explainPanel.release(x, y);
		listPanel.release(x, y);
		materialPanel.release(x,y);
	}
	
	@Override
	public void onReleased(int x, int y) {
		explainPanel.onReleased(x, y);
		listPanel.onReleased(x, y);
	}
	
	/**
	 * Reports whether the mercenary list has finished loading, which is the done flag.
	 */
	public  boolean isModal(){
		return done;
	}
	
	/**
	 * Clears both the list and the material slots before starting a new loader, so no locked slot
	 * or cost from the previous round survives into the new list.
	 */
	public void reset(){
		done=false;
		frame.refresh();
		listPanel.clearList();
		materialPanel.clearSlots();
		// The new loader registers its handlers again and resends the list command from its
		// constructor.
		loader= new MercenaryListLoader();
	}
	
	/**
	 * Shows a scrollable block of help text read from explain.dat, with a title image and rule
	 * below it.
	 */
	private class ExplainPanel extends Sprite{
		
		
		private ScrollPanel list;
		private ImageLayer titleImage;
		private ImageLayer explainTitle;
		private TimedBar scrollBar;
		
		public ExplainPanel() {
			// The fixed 296 by 328 size matches the list panel, so the two side columns line up.
			this.setRect(posX, posY, 296, 328, this.alignment);
			// The scroll area is 28 px shorter than the panel, leaving the bottom strip for the
			// title and rule drawn in draw().
			this.list = new ScrollPanel(this.getPosX(), this.getTop(), this.getWidth(), this.getHeight()-28, 17);
			this.titleImage = new ImageLayer(loadImage("line7.png", 5));
			this.explainTitle = new ImageLayer(loadImage("word_explain.png", 7));
			this.scrollBar = new TimedBar(this.list.getHeight()*5/7);
			
			try {
				ScriptReader reader = new ScriptReader(GameMain.openFileStream("explain.dat"));
				// Takes one bracketed section of explain.dat and turns its line breaks into '$',
				// the same line-break marker the confirm dialog's text uses.
				String letters = reader.replaceLineBreaks(reader.extractBracketed("佣兵进化"), "$");
				TextLabel sampleLetters = new TextLabel(Fonts.fontSize20, letters,this.list.getWidth(), 4);
				sampleLetters.setBaseColor(0xffffff);
				this.list.addItem(sampleLetters);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		@Override
		public void press(int x, int y) {
			if(this.list.isInside(x, y)){
				this.list.press(x, y);
				}
		}
		@Override
		public void draw(Graphics g) {
			this.list.place(this.getPosX(), this.getTop(), 17);
			this.list.draw(g);
			
			this.explainTitle.place(this.getRight()-24, this.getBottom(), 40);
			this.explainTitle.draw(g);
			
			this.titleImage.place(this.getPosX(), this.explainTitle.getTop()-4, 33);
			this.titleImage.draw(g);
			
			// The scroll bar is only placed and drawn when the text label was loaded; if reading
			// explain.dat failed, the list stays empty and no bar appears.
			if(!this.list.isEmpty()){
				this.scrollBar.place(this.list.getRight()+8, this.list.getPosY(), 3);
				this.scrollBar.adjust(this.list.getTop(), this.list.onNormalClick().getTop(),
							this.list.getScrollOffset(), this.list.getHeight(), this.list.getContentHeight());
					this.scrollBar.draw(g);
			}
			
		}
		
		@Override
		public void release(int x, int y) {
			this.list.release(x, y);
		}
		
		@Override
		public void onReleased(int x, int y) {
			this.list.onReleased(x, y);
			// The timed bar is started only after a release that left the list scrolling.
			if(this.list.isScrolling()){
				this.scrollBar.start();
			}
		}


	}
	
	/**
	 * A list entry that can be marked as already used; a locked entry draws a lock icon at its
	 * top-left corner and is refused by tryAddMaterial.
	 */
	private class LockableSlot extends ItemInfoPanel{

		private boolean locked;
		private ImageLayer lockImage;
		
		public LockableSlot(Image frame) {
			super(frame);
			this.lockImage = new ImageLayer(loadImage("lock.png", 5));
		}
		
		@Override
		public void draw(Graphics g){
			super.draw(g);
			if(this.locked){
				this.lockImage.place(this.getLeft()+4, this.getTop()+4, 20);
				this.lockImage.draw(g);
			}
		}
		
		public void lock(){
			this.locked = true;
		}
		
		public void unlock(){
			this.locked = false;
		}
		
		public boolean isLocked(){
			return this.locked;
		}
		
		
	}

	/**
	 * Scrollable list of the player's mercenaries: a short tap adds the tapped mercenary as
	 * material, and a hold of more than 750 ms opens its CharacterPanel.
	 */
	private class MercenaryListPanel extends Sprite{

		private ListSprite list;
		private ImageLayer lineImage;
		private ImageLayer titleImage;
		private TimedBar scrollBar;
		/**
		 * The slot under the last press; release only acts when it hits this same slot, and the
		 * long-press check in draw() clears it after opening the details.
		 */
		private LockableSlot pressed;

		private Image lockImage;
		
		/**
		 * Time of the last press or release; draw() compares it against 750 ms to detect a hold.
		 */
		private long pressTime;

		public MercenaryListPanel(int w, int h) {
			this.setRect(this.posX, this.posY, w, h, this.alignment);
			this.list = new ListSprite(this.getWidth(), this.getHeight()-28);
			this.lineImage = new ImageLayer(loadImage("line7.png", 5));
			this.titleImage = new ImageLayer(loadImage("word_mercenary_list.png", 7));
			this.scrollBar = new TimedBar(this.list.getHeight()-24);
			// One nine-patch frame 4 px narrower than the list and 72 px high, shared by every
			// LockableSlot created in setMercenaries.
			this.lockImage = new NinePatch(loadImage("r.png", 5), this.list.getWidth()-4,72).getImage();
		}
		
		/**
		 * The sound plays on every tap, even when the tap is then refused.
		 */
		private void tryAddMaterial(LockableSlot slot){
			SoundEffects.playSound((byte)4, 1);
			// A tap does nothing when both material slots are filled or the entry is already
			// locked, so the same mercenary can never occupy both slots.
			if(materialPanel.isFull() == false && slot.isLocked() == false){
				if(slot.getItem() != null){
					materialPanel.addMaterial(slot.getItem());
					slot.lock();
					if(materialPanel.isFull()){
						// Only the tap that fills the second slot sends the request; for example,
						// the first tap fills slot 0 and sends nothing, and the second fills slot
						// 1 and sends slots 0 and 1.
						sendEvolveRequest(materialPanel.slots[0].getData(), materialPanel.slots[1].getData());
					}
				}
			}
		}
		public void press(int x, int y) {
			if(this.list.isInside(x, y)){
				this.list.press(x, y);
				// setCount hit-tests the list and returns the entry under the point, or null when
				// the press lands on empty space.
				LockableSlot slot = (LockableSlot) this.list.setCount(x, y);
				if(slot != null){
					pressTime = System.currentTimeMillis();
					this.pressed = slot;
					this.pressed.setPressed(true);
				}
			}
		}
		
		public void releaseItem(BaseConfig mercenary){
			// Walks the entries up to the count given by isScrollable() and compares by reference,
			// so only the entry holding that exact object is unlocked, and the search stops at the
			// first match.
			for(int i = 0;i<this.list.isScrollable() ;i++){
				LockableSlot slot = (LockableSlot) this.list.getItem(i);
				if(slot.getItem() == mercenary){
					slot.unlock();
					break;
				}
			}
		}

		/**
		 * Appends one LockableSlot per mercenary without clearing the list first; reset() calls
		 * clearList() before a new load fills it again.
		 */
		public void setMercenaries(Vector mercenaries) {
			for(int i = 0;i<mercenaries.size();i++){
				ExtendedConfig mercenary = (ExtendedConfig) mercenaries.elementAt(i);
				LockableSlot e = new LockableSlot(this.lockImage);
				e.setItem(mercenary);
				this.list.draw(e);
			}
		}
		public void draw(Graphics g) {
			this.list.place(this.getPosX(), this.getTop(), 17);
			this.list.draw(g);
			
			this.titleImage.place(this.getLeft()+24, this.getBottom(), 36);
			this.titleImage.draw(g);
			
			this.lineImage.place(this.getPosX(), this.titleImage.getTop()-4, 33);
			this.lineImage.draw(g);
			
			// The scroll bar is placed and drawn only while getScrollOffset() returns false.
			if(!this.list.getScrollOffset()){ 
				this.scrollBar.place(this.list.getRight()+16, this.list.getPosY(),3);
				this.scrollBar.adjust(this.list.getTop(),this.list.getHeadItem().getTop(), this.list.getOffset(),this. list.getHeight(), this.list.getContentHeight());
				this.scrollBar.draw(g);				
			}
			
			// a long press opens the mercenary's details
			if(System.currentTimeMillis() - pressTime > 750){
				// The pressed reference is nulled after the details open, so a single hold pushes
				// only one CharacterPanel even though this check runs on every frame.
				if(this.pressed != null && this.pressed.getNormalImage()){
					GameMain.pushScreen(new CharacterPanel(this.pressed.getItem().getQuality()));
					pressed.setPressed(false);
					pressed = null;
				}
				
			}
		}
		/**
		 * A tap counts only when press and release hit the same entry; a hold that already opened
		 * the details has nulled pressed, so its release adds no material.
		 */
		public void release(int x, int y) {
			this.list.release(x, y);
			LockableSlot slot = (LockableSlot) this.list.setCount(x, y);
			if(slot != null){
				if(slot == this.pressed){
					slot.setPressed(false);
					tryAddMaterial(slot);
				}
			}
			// Restarting the timer here keeps the 750 ms window from counting time that passed
			// before this release.
			this.pressTime = System.currentTimeMillis();
		}
		@Override
		public void onReleased(int x, int y) {
			this.list.onReleased(x, y);

			if(this.list.isScrolling()){
				this.scrollBar.start();
			}
			// When setHGap reports true for the release height, the pressed entry loses its
			// highlight, so the long-press check no longer sees it as held.
			if(this.list.setHGap(y)){
				if(this.pressed !=null ){
					this.pressed.setPressed(false);
				}
			}
		}
		
		public void clearList(){
			this.list.invalidateAll();
		}
		
	}
	
	/**
	 * Holds the two chosen materials, the cost shown under them and the evolve button; slot 0 is
	 * placed on the left edge and slot 1 on the right edge.
	 */
	private class MaterialPanel extends Sprite{
		
		private ScienceEffect background;
		private HeroSlot[] slots;
		private NeedTitlePanel titlePanel;
		private EvolveButton evolveButton;
		
		public MaterialPanel() {
			this.setRect(this.posX, this.posY, 296, 328, this.alignment);
			
			// One 89 by 112 frame image is shared by both slots.
			Image slotFrame = new NinePatch(loadImage("r.png", 5), 89,112).getImage();
			this.background = new ScienceEffect();
			this.slots = new HeroSlot[2];
			for(int i =0;i<this.slots.length;i++){
				this.slots[i] = new HeroSlot(slotFrame);
			}
			this.titlePanel = new NeedTitlePanel();
			
			this.evolveButton = new EvolveButton();
		}
		
		public void setProgress(int progress){
			this.titlePanel.setProgress(progress);
		}
		/**
		 * A press on the button only marks it selected; the action waits for release() so that
		 * sliding off the button cancels it.
		 */
		public void press(int x, int y) {
			if(this.evolveButton.isInside(x, y)){
				this.evolveButton.setSelected(true);
			} else {
				for(int i =0;i<this.slots.length;i++){
					if(this.slots[i].isInside(x, y)){
						this.slots[i].setPressed(true);
						return;
					}
				}
			}
		}
		
		/**
		 * Fills the first empty slot; when both are taken the mercenary is silently dropped, which
		 * is why callers check isFull() first.
		 */
		public void addMaterial(BaseConfig mercenary){
			for(int i =0;i<this.slots.length;i++){
				if(this.slots[i].getData() == null){
					this.slots[i].setData(mercenary);
					return;
				}
			}
		}

		public void draw(Graphics g) {
			this.background.place(this.getPosX(), this.getTop()+64, 3);
			this.background.draw(g);
			
			this.slots[0].place(this.getLeft()+32, this.getTop(), 20);
			this.slots[0].draw(g);
			
			this.slots[1].place(this.getRight()-32,this.getTop(), 24);
			this.slots[1].draw(g);
			
			this.titlePanel.place(this.getPosX(), this.slots[0].getBottom()+24, 17);
			this.titlePanel.draw(g);
			
			this.evolveButton.place(this.getPosX(), this.getBottom()-16, 33);
			this.evolveButton.draw(g);
		}
		
		@Override
		public void release(int x, int y) {
			// The claim needs both a selected button and a release inside its bounds.
			if(this.evolveButton.onNormalClick() && this.evolveButton.isInside(x, y)){
				this.evolveButton.onClaim();
			} else {
				// releasing a filled slot gives its mercenary back to the list
				for(int i =0;i<this.slots.length;i++){
					if(this.slots[i].getNormalImage()){
						if(this.slots[i].isInside(x, y)){
							if(this.slots[i].getData() != null){
								listPanel.releaseItem(slots[i].getData());
								slots[i].clear();
								// Removing either material sets the cost back to 0, and no new
								// cost is requested until both slots are filled again.
								materialPanel.setProgress(0);
							}
						}
					}
					// Every slot's pressed flag is cleared on each release, whether or not that
					// slot was hit.
					slots[i].setPressed(false);
				}
			}
			this.evolveButton.setSelected(false);
		}
		@Override
		public void onReleased(int x, int y) {
		}
		
		/**
		 * True only when no slot holds null; with two slots this means both materials have been
		 * chosen.
		 */
		public boolean isFull(){
			for(int i =0;i<this.slots.length;i++){
				if(this.slots[i].getData() == null){
					return false;
				}
			}
			return true;
		}
		
		public void clearSlots(){
			for(int i =0;i<this.slots.length;i++){
				this.slots[i].clear();
			}
			this.titlePanel.setProgress(0);
		}
		
		/**
		 * Evolve button that draws its off image shifted 1 px while pressed and its on image
		 * otherwise, with the label text 8 px right of the image center.
		 */
		private class EvolveButton extends ButtonBase{

			private ImageLayer onImage;
			private ImageLayer offImage;
			private ImageLayer textImage;

			public EvolveButton() {
				this.onImage = new ImageLayer(loadImage("black_button_on.png", 5));
				this.offImage = new ImageLayer(loadImage("black_button_off.png", 5));
				this.textImage = new ImageLayer(loadImage("word_evolution.png", 7));
				this.setRect(this.posX, this.posY, this.onImage.getWidth(), this.onImage.getHeight(), this.alignment);
			}

			
			public void draw(Graphics g) {
				// onNormalClick() is used here as the pressed state, so the shifted off image
				// gives the pressed look.
				if(onNormalClick()){
					this.offImage.draw(g);
					this.offImage.place(this.getPosX()+1, this.getPosY()+1, 3);
					this.textImage.place(this.offImage.getPosX()+8, this.offImage.getPosY()+3, 3);
				} else {
					this.onImage.place(this.getPosX(), this.getPosY(), 3);
					this.onImage.draw(g);
					this.textImage.place(this.onImage.getPosX()+8, this.onImage.getPosY()+3, 3);
				}
				this.textImage.draw(g);
			}

			
			/**
			 * Reads both slots at click time and opens the confirm dialog with the last cost
			 * received; with a slot empty it only broadcasts a prompt.
			 */
			public void onClaim() {
				SoundEffects.playSound((byte)4, 1);
				BaseConfig mercenaryOne = materialPanel.slots[0].getData();
				BaseConfig mercenaryTwo = materialPanel.slots[1].getData();
				if(mercenaryOne != null && mercenaryTwo != null){
					GameMain.pushScreen(new EvolveConfirmDialog(mercenaryOne, mercenaryTwo,materialPanel.titlePanel.progress));
				}else {
					Fonts.broadcastMessage("请先选择用于进化的佣兵", 2);
				}
			}

			/**
			 * Hit-testing uses the on image's bounds for both drawing states.
			 */
			public boolean isInside(int x, int y) {
				return this.onImage.isInside(x, y);
			}
			
		}

		/**
		 * Label with a money display showing the value from the type 1 reply.
		 */
		private class NeedTitlePanel extends Sprite{

			private IconBadge title;
			private MoneyLabel progressBar;
			/**
			 * Public because onClaim reads it directly as the cost; setProgress keeps it and the
			 * displayed value equal.
			 */
			public int progress;

			public NeedTitlePanel() {
				

				Image titleFrame = loadImage("line7.png", 5);
				this.title = new IconBadge(titleFrame, 56);
				ImageLayer needIcon = new ImageLayer(loadImage("word_title_evolution_need.png", 7));
				this.title.setBadge(needIcon);
				this.progressBar = new MoneyLabel(0);
				this.title.setSubBadge(this.progressBar);
				this.setRect(this.posX, this.posY, this.title.getWidth(), this.title.getHeight(), this.alignment);
			}

			public void setProgress(int value){
				this.progress = value;
				this.progressBar.setValue(value);
			}
			public void draw(Graphics g) {
				this.title.place(this.getPosX(), this.getPosY(), 3);
				this.title.draw(g);
			}

		}
	}



	/**
	 * Fetches the mercenary list in two stages: the list packet gives a count and the qualities,
	 * then each mercenary's full data is requested and collected by LoadedMercenaryCallback.
	 */
	private class MercenaryListLoader{

		private SkillTable dataStore;
		/**
		 * Set from the list packet's count and decreased by each arriving mercenary; reaching zero
		 * marks loading complete.
		 */
		private int remaining;

		private Vector mercenaries;
		public boolean loaded;

		public MercenaryListLoader() {
			this.mercenaries = new Vector();
			this.dataStore = new SkillTable();
			// The callback is registered before the list command is sent, so it is in place before
			// any mercenary data can arrive.
			GameMain.screenFont.registerHandler(new LoadedMercenaryCallback());
			try{
				GameMain.screenFont.registerHandler(new MercenaryListPacketHandler());
				// Sends command byte -105; if sending throws, loaded never becomes true and done
				// stays false.
				GameMain.screenFont.sendCommand((byte) -105);
			}catch (IOException e) {
				e.printStackTrace();
			}
		}

		private void requestMercenary(int quality){
			PlayerDataPacket.onIndexChanged(quality);
		}


		/**
		 * One-shot handler for the list reply, keyed by the string that prepare() returns and
		 * removed at the end of handle().
		 */
		private class MercenaryListPacketHandler implements MessageHandler{

			@Override
			public String prepare() {
				return String.valueOf(151);
			}

			@Override
			public void handle(ByteArrayInputStream buf) {
				try{
					ExtendedDataInput packet = new ExtendedDataInput(buf);
					Vector list = new Vector();

					// The first byte of the reply is read and discarded.
					packet.readByte();

					// The entry count is stored in the shared remaining field, so the callback's
					// countdown starts from it.
					remaining = packet.readByte();
					for(int i =0; i< remaining;i++){
						ExtendedConfig data = new ExtendedConfig();
						data.setVisible(packet.readByte() == 1);
						data.setQuality(packet.readInt());


						data.setName(packet.readUTF());
						data.setLineCount(packet.readByte());

						// The class is sent by name and turned into an id with
						// ClassPalette.getIdByName.
						data.setFormat(ClassPalette.getIdByName(packet.readUTF()));
						int[] equalizer = new int[packet.readByte()];
						for(int j =0;j<equalizer.length;j++){
							equalizer[j] = packet.readInt();
						}
						data.setEqualizer(equalizer);

						data.setCodecLevel(packet.readShort());
						data.setPortNumber(packet.readShort());
						data.setPollInterval(packet.readShort());
						data.setRetryInterval(packet.readShort());

						list.addElement(data);
					}
					packet.close();
					
					// the full data of each mercenary arrives through LoadedMercenaryCallback
					if(remaining>0){
						for(int i = 0; i<list.size();i++){
							ExtendedConfig item = (ExtendedConfig) list.elementAt(i);

							requestMercenary(item.getQuality());
						}
					} else {
						// With zero entries no data will arrive, so loading is marked complete
						// here; otherwise the callback sets it.
						loaded = true;
					}
				}catch (IOException e) {
					e.printStackTrace();
				}
				// Unregistering runs even when reading threw, so a malformed reply cannot leave
				// this handler attached.
				GameMain.screenFont.unregisterHandler(this.prepare());
			}

		}

		/**
		 * Collects the full data of each requested mercenary and hands the whole set to the list
		 * once the countdown reaches zero, then unregisters itself.
		 */
		private class LoadedMercenaryCallback extends PlayerDataPacket{
			@Override
			public void onConfigLoaded(ExtendedConfig data) {
				mercenaries.addElement(data);
				remaining--;
				// Uses <= so that a count already at or below zero still finishes the load; for
				// example, with remaining 3, the third arrival brings it to 0 and fills the list.
				if(remaining<=0){
					listPanel.setMercenaries(mercenaries);
					loaded = true;
					GameMain.screenFont.unregisterHandler(this.prepare());
				}
			}

		}


	}

	/**
	 * Popup showing the evolved mercenary centered on screen; its map-view button opens
	 * MercenaryInfoPage, and a press and release both outside the popup close it.
	 */
	private class MercenaryInfoPanel extends Component {

		private boolean pending;
		private InfoPanel infoList;
		private ExtendedConfig mercenary;

		public MercenaryInfoPanel(ExtendedConfig mercenary) {
			this.mercenary = mercenary;
			this.infoList = new InfoPanel(mercenary);
		}

		@Override
		public void press(int x, int y) {
			ListItem button = infoList.getMapView();

			// A press outside the info panel only arms pending; the popup closes on release, and
			// only if that release is also outside.
			if (button.isInside(x, y)) {
				button.setPressed(true);
			}else if (!infoList.isInside(x, y)) {
				pending = true;
			}
		}

		@Override
		public void draw(Graphics g) {
			infoList.place(GameCanvas.screenWidth >> 1,
					GameCanvas.screenHeight >> 1, 3);
			infoList.draw(g);
		}

		@Override
		public void release(int x, int y) {
			ListItem button = infoList.getMapView();

			// The detail page opens only when the button is both pressed and released on.
			if (button.getNormalImage() && button.isInside(x, y)) {
				GameMain.pushScreen(new MercenaryInfoPage(mercenary));
			} else if (pending && !infoList.isInside(x, y)) {
				GameMain.removeScreen(this);
			}

			button.setPressed(false);
		}
	}

	/**
	 * Handles both reply types: type 1 carries the cost of the chosen pair and type 2 the
	 * evolution result; in each, a second byte of 0 means success and other values pick a message.
	 */
	private class EvolveResponseHandler implements MessageHandler{

		@Override
		public String prepare() {
			return String.valueOf(225);
		}

		@Override
		public void handle(ByteArrayInputStream buf) {
			try{
				ExtendedDataInput packet = new ExtendedDataInput(buf);
				// The type byte selects which request this reply answers; any other type is read
				// no further.
				byte type = packet.readByte();
				switch(type){
				case 1:{
					switch(packet.readByte()){
					case 0:{
						// The cost is stored in the material panel, from which onClaim passes it
						// to the confirm dialog.
						int progress = packet.readInt();
						materialPanel.setProgress(progress);
					}
					break;
					case 1:
						Fonts.broadcastMessage("进化佣兵异常", 2);
						break;
					case 2:
						Fonts.broadcastMessage("佣兵数据异常", 2);
						break;
					case 3:
						Fonts.broadcastMessage("不同种佣兵不可进行进化", 2);
						break;
					case 4:
						Fonts.broadcastMessage("该佣兵进化次数已达上限", 2);
						break;
					default:
						Fonts.broadcastMessage("未知异常", 2);
					}
				}
				break;
				// Reply to the type 2 request; on success the evolved mercenary's full data
				// follows, read field by field in the exact order the server writes them.
				case 2:{
					switch(packet.readByte()){
					case 0:{
						ExtendedConfig data = new ExtendedConfig();
						data.setQuality(packet.readInt());
						data.setFlags(packet.readInt());
						data.setName(packet.readUTF());



						// The equalizer arrives as a one-byte length followed by that many ints.
						int[] equalizer = new int[packet.readByte()];
						for(int i =0;i<equalizer.length;i++){
							equalizer[i] = packet.readInt();
						}
						data.setEqualizer(equalizer);
						data.setContrast(packet.readInt());
						data.setSaturation(packet.readInt());
						data.setSharpness(packet.readInt());
						data.setGamma(packet.readInt());
						data.setHue(packet.readInt());
						data.setVolume(packet.readInt());
						data.setLanguage(packet.readUTF());
						data.setFormat(ClassPalette.getIdByName(packet.readUTF()));



						data.setAudioMode(packet.readByte());
						data.setLineCount(packet.readByte());
						data.setMaxConnections(packet.readInt());
						data.setMinBufferMs(packet.readInt());
						data.setCodecLevel(packet.readInt());
						data.setPortNumber(packet.readInt());
						data.setPollInterval(packet.readInt());
						data.setRetryInterval(packet.readInt());

						data.setGainLevel(packet.readShort());
						data.setSliceWidth(packet.readShort());
						data.setSliceCount(packet.readShort());
						data.setSliceHeight(packet.readShort());
						data.setTileOffset(packet.readShort());
						data.setTileSpacing(packet.readShort());
						data.setBrightness(packet.readShort());
						// These fields arrive as ints but are stored as shorts, so only the low 16
						// bits are kept; for example, 70000 becomes 4464.
						data.setTileMargin((short)packet.readInt());
						data.setBass((short)packet.readInt());
						data.setTreble((short)packet.readInt());
						data.setBalance((short)packet.readInt());
						data.setFade((short)packet.readInt());
						data.setReverb((short)packet.readInt());
						data.setEcho((short)packet.readInt());
						data.setChorus((short)packet.readInt());
						data.setPitch((short)packet.readInt());

						// Each listed code only switches the matching EffectTable entry on; none
						// of them is added to the mercenary here.
						byte effectCount = packet.readByte();
						for(int i =0;i<effectCount;i++){
							EffectTable.getSkill(packet.readShort()).setEnabled(true);
						}

						byte count = packet.readByte();
						for(int i =0;i<count;i++){
							Channel channel = EffectTable.getSkill(packet.readShort());
							channel.setType(packet.readByte());
							channel.setSize(packet.readInt());
							channel.setCount(packet.readInt());
							// Masking with 0xff reads the depth byte as unsigned, so a raw byte of
							// -1 becomes 255.
							channel.setDepth((short) (packet.readByte() & 0xff));
							data.addChannel(channel);
						}

						// Bonus entries are added with type 1, except those whose priority is 7, 8
						// or 9, which are skipped.
						short bonusCount = packet.readShort();
						for(int i =0;i<bonusCount;i++){
							Channel channel = EffectTable.getSkill(packet.readShort());
							channel.setType((byte) 1);
							if(channel.getPriority() == 7 || channel.getPriority() == 8 || channel.getPriority() == 9){
								continue;
							}
							data.addChannel(channel);
						}

						// Indexes the channels added so far by their number, so the adjustments
						// below can find them by code.
						Hashtable table = new Hashtable();
						for(int i =0;i<data.getChannels().size();i++){
							Channel channel = (Channel) data.getChannels().elementAt(i);
							table.put(String.valueOf(channel.getNumber()), channel);
						}

						// adjustments to known channels, unknown codes are added
						byte enhancedCount = packet.readByte();
						for(int i =0;i<enhancedCount;i++){
							short code = packet.readShort();
							byte typeAdjustment = packet.readByte();
							byte depth = packet.readByte();

							Channel channel = (Channel) table.get(String.valueOf(code));
							if(channel == null){
								channel = EffectTable.getSkill(code);
								table.put(String.valueOf(code), channel);
							}

							// The adjustment is added to the current type rather than replacing
							// it; a channel of type 2 with adjustment 1 becomes type 3, while the
							// depth is replaced outright.
							channel.setType((byte)(channel.getType()+typeAdjustment));
							channel.setDepth((short)(depth&0xff));
							// The indexOf check stops a channel that is already attached from
							// being added twice.
							if(data.getChannels().indexOf(channel) == -1){
								data.addChannel(channel);
							}

						}

						data.setOffsetX(packet.readShort());
						data.setOffsetY(packet.readShort());
						data.setWidth(packet.readShort());
						data.setHeight(packet.readShort());
						data.setMarginLeft(packet.readShort());
						data.setMarginTop(packet.readShort());
						data.setLevel(packet.readByte());
						data.setDelay(packet.readInt());
						data.setBufferSize(packet.readInt());
						data.setCacheSize(packet.readInt());
						data.setTempo(packet.readInt());
						data.setKind(packet.readByte());
						Log.i("moveber",data.getName()+"  "+(int) data.getKind());
						// Reset runs before the new popup is pushed, so the list is reloaded and
						// the material slots are empty when the player returns.
						reset();
						GameState.sync();
						GameMain.pushScreen(new MercenaryInfoPanel(data));
					}
					break;
					case 1:
						Fonts.broadcastMessage("进化佣兵异常", 2);
						break;
					case 2:
						Fonts.broadcastMessage("佣兵数据异常", 2);
						break;
					case 3:
						Fonts.broadcastMessage("不同种佣兵不可进行进化", 2);
						break;
					case 4:
						Fonts.broadcastMessage("该佣兵进化次数已达上限", 2);
						break;
					case 5:
						// Code 5 opens the RechargeScreen instead of showing a message.
						GameMain.pushScreen(new RechargeScreen(0));
						break;
					case 6:
						Fonts.broadcastMessage("不同星阶的佣兵不可作为材料进化", 2);
						break;
					case 7:
						Fonts.broadcastMessage("进化失败", 2);
						break;
					case 8:
						Fonts.broadcastMessage("佣兵身上还有未卸载的装备", 2);
						break;
					case 9:
						Fonts.broadcastMessage("新手教官不可进化", 2);
						break;
					default:
						Fonts.broadcastMessage("进化发生未知异常", 2);
					}
				}
				break;
				}
				packet.close();
			}catch (Exception e) {
				e.printStackTrace();
			}
			// The popup is closed even when reading the response threw.
			Fonts.hidePopup();
		}

	}

	/**
	 * Callback run when the progress screen finishes; it sends the type 2 request with both
	 * quality values and command byte -31, and only prints any exception.
	 */
	private class EvolveConfirmListener implements Callback{

		private BaseConfig mercenaryOne;
		private BaseConfig mercenaryTwo;

		public EvolveConfirmListener(BaseConfig mercenaryOne, BaseConfig mercenaryTwo) {
			this.mercenaryOne = mercenaryOne;
			this.mercenaryTwo = mercenaryTwo;
		}

		@Override
		public void onAction() {
			//claim the evolve request
			try{
				PacketBuilder builder = new PacketBuilder();
				ExtendedDataOutput packet = builder.getWriter();
				packet.writeByte(2);
				packet.writeInt(this.mercenaryOne.getQuality());
				packet.writeInt(this.mercenaryTwo.getQuality());
				builder.send((byte) -31);

			} catch(Exception e){
				e.printStackTrace();
			}
		}

	}

	/**
	 * Confirmation dialog naming the first mercenary, warning about its equipment and showing the
	 * cost; confirming closes it and starts the evolve request through a progress screen.
	 */
	private class EvolveConfirmDialog extends BaseQuestScreen {


		private BaseConfig mercenaryOne;

		private BaseConfig mercenaryTwo;
		
		private int cost;
		

		public EvolveConfirmDialog(BaseConfig mercenaryOne, BaseConfig mercenaryTwo, int cost) {
			this.mercenaryOne = mercenaryOne;
			this.mercenaryTwo = mercenaryTwo;
			this.cost = cost;
			this.place(GameCanvas.screenWidth>>1, GameCanvas.screenHeight>>1, 3);
		}

		protected String getTitle() {
			// '¤' followed by a six-digit hex color switches the text color, and '$' breaks the
			// line; the name uses its class color and the text returns to white after it.
			StringBuffer text = new StringBuffer("请确认是否进化佣兵");
			text.append("¤"+ClassPalette.getColorHexById(this.mercenaryOne.getFormat())).append(this.mercenaryOne.getName()).append("¤ffffff").append("？");
			text.append('$').append("¤ff0000").append("进化前请先卸载佣兵的全部装备。").append("¤ffffff").append('$');
			text.append("消耗：").append('¤').append("FFD700").append(this.cost+" 金币");
			return text.toString();
		}

		/**
		 * The dialog removes itself before pushing the progress screen, so the progress screen
		 * replaces it.
		 */
		protected void getRight() {
			GameMain.removeScreen(this);
			ProgressScreen m = new ProgressScreen("正在进化中...",GameCanvas.screenWidth>>1, GameCanvas.screenHeight>>1, 3);
			m.setOnFinish(new EvolveConfirmListener(this.mercenaryOne, this.mercenaryTwo));
			GameMain.pushScreen(m);
		}

		/**
		 * Closing the dialog any other way only removes it, so no evolve request is sent.
		 */
		protected void onDetach() {
			GameMain.removeScreen(this);
		}


	}



}
