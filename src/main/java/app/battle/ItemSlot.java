/*
 * A popup button on an ActionPanel whose look and effect come from an ItemAction chosen by item
 * number. The constructor picks the action, takes its two icons and stores a start delay. draw
 * counts frames, steps a bob offset, moves the button sprite to the stored rest position and draws
 * the icons over it. onActivated runs the action's execute, which plays a sound and then calls
 * GameMain.pushScreen, sends a command through GameMain.screenFont, or both. onDetach has the
 * action release its icons before the sprite is disposed.
 */
package app.battle;

import app.audio.SoundEffects;
import app.battle.ui.ActionWidget;
import app.battle.ui.ButtonSprite;
import app.clock.FarmMenu;
import app.battle6.ImageLoader;
import app.engine.Component;
import app.field.FarmScreen;
import app.game4.GameMain;
import app.guild.GuildDefenseScreen;
import app.guild.GuildScreen;
import app.guild.WarDeclarePanel;
import app.map.BattleScene;
import game.battle.SceneController;
import io.data.ExtendedDataOutput;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.graphics.Graphics;
import javax.graphics.Image;

/**
 * 游戏中放置建筑物后后，弹出的一组ItemSlot面板，供选择
 */
public class ItemSlot extends ActionWidget {
	/**
	 * frameIndex picks the entry of bobOffsets, tickCounter paces how often it changes, and
	 * tickCount counts frames of the start delay up to frameLimit.
	 */
	private byte frameIndex;
	private byte tickCounter;
	private byte tickCount;

	private int restPosX;
	private int restPosY;
	private int posZ;
	/**
	 * Vertical offsets cycled by draw; once frameIndex passes the last entry it wraps back to 0.
	 */
	private byte[] bobOffsets = {0};
	private int frameLimit;

	private SceneController owner;
	/**
	 * Holds the value BuildingMenu passes as its level; actions send it or hand it to the screens
	 * they open.
	 */
	private int itemId;
	/**
	 * The item number, kept so draw can align the icon of number 3 differently.
	 */
	private byte kind;
	private ItemAction behavior;

	public ItemSlot(SceneController owner, int itemId, int itemNumber, int x,
			int y, int z, int frameLimit) {
		super(x, y, z);
		// Chosen right after super so the icons can be assigned at once. createBehavior returns
		// null for unlisted numbers, so the number must be one it handles.
		behavior = createBehavior(itemNumber);
		this.upperImage = behavior.getIcon();
		this.lowerImage = behavior.getSubIcon();
		// Start delay in frames, equal to the slot index times 3. For example, the slot at index 2
		// waits 6 frames before its offset starts changing.
		this.frameLimit = frameLimit * 3;
		this.itemId = itemId;
		this.owner = owner;
		this.kind = (byte) itemNumber;
	}

	@Override
	public void draw(Graphics g) {
		// While the delay runs, the offset stays at frame 0.
		if (tickCount < frameLimit) {
			++tickCount;
		} else {
			// After the delay, tickCounter is 0 on the first pass and 3 on every third pass after
			// that. Each time it is reset and frameIndex advances, so the frame changes every
			// third draw.
			if ((tickCounter % 3) == 0) {
				tickCounter = 0;

				if (frameIndex < (bobOffsets.length - 1)) {
					frameIndex++;
				} else {
					frameIndex = 0;
				}
			}

			++tickCounter;
		}

		// The sprite and this widget get the same spot, so the widget's rectangle tracks what is
		// drawn.
		this.sprite.place(restPosX, restPosY + bobOffsets[frameIndex], posZ);
		this.place(restPosX, restPosY + bobOffsets[frameIndex], posZ);
		this.sprite.draw(g);
		if (this.upperImage != null) {
			// Item 3's icon is aligned on the sprite's position. Others sit 2 left of it and 46
			// below the sprite's top, and the sub icon sits 78 below the top.
			if (kind == 3) {
				g.drawImageAligned(upperImage, sprite.getPosX(), sprite.getPosY(),
						3);
			} else {
				g.drawImageAligned(upperImage, sprite.getPosX() - 2,
						sprite.getTop() + 46, 3);
			}
		}

		if (this.lowerImage != null) {
			g.drawImageAligned(lowerImage, sprite.getPosX(),
					sprite.getTop() + 78, 3);
		}
	}

	/**
	 * Only stores the rest position; it takes effect at the next draw, which applies it to both
	 * the sprite and this widget.
	 */
	public void setPosition(int x, int y, int z) {
		this.restPosX = x;
		this.restPosY = y;
		this.posZ = z;
	}

	@Override
	public void onDetach() {
		// behavior is null only when the item number had no action in createBehavior.
		if (this.behavior != null) {
			this.behavior.unloadIcons();
		}

		this.sprite.dispose();
	}

	/**
	 * Called by ActionPanel.release for a ready item under the touch, and by BuildingMenu.prepare
	 * for a lone item.
	 */
	@Override
	public void onActivated() {
		behavior.execute();
	}

	/**
	 * ActionPanel reads and places this sprite directly during layout and draw.
	 */
	public ButtonSprite getPanel() {
		return this.sprite;
	}

	/**
	 * The numbers here match those BuildingMenu.isItemSlot accepts; any other number returns null.
	 */
	public ItemAction createBehavior(int type) {
		ItemAction o = null;
		switch (type) {
		case 1:
			o = new ItemUseBehavior(); // 使用道具
			break;
		case 2:
			o = new SkillUpgradeBehavior();
			break;
		case 3:
			o = new InfoBehavior();
			break;
		case 6:
			o = new SkillHealBehavior();
			break;
		case 10:
			o = new SkillBehavior();
			break;
		case 11:
			o = new FortifyBehavior();
			break;
		case 12:
			o = new ChallengeBehavior();
			break;
		case 13:
			o = new ShopBehavior();
			break;
		case 14:
			o = new ProfileBehavior();
			break;
		case 15:
			o = new CloseBehavior();
			break;
		default:
		}

		return o;
	}

	/**
	 * Serializes one int with ExtendedDataOutput. Any exception is dropped, and the bytes written
	 * so far are returned.
	 */
	public byte[] toBytes(int data) {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		ExtendedDataOutput out = new ExtendedDataOutput(buf);
		try {
			out.writeInt(data);
		} catch (Exception ex) {
		}
		return buf.toByteArray();
	}

	private class ProfileBehavior implements ItemAction {
		@Override
		public Image getIcon() {
			return ImageLoader.acquireImage(
					"", 35);
		}

		@Override
		public Image getSubIcon() {
			return ImageLoader.acquireImage(
					"", 35);
		}

		@Override
		public void execute() {
			SoundEffects.playSound(
					(byte) 4, 1);
			// Calls pushScreen with null before pushing the new panel, the same order the other
			// screen-opening actions use.
			GameMain.pushScreen((Component) null);
			GameMain.pushScreen(new WarDeclarePanel(itemId));
		}

		@Override
		public void unloadIcons() {
			ImageLoader.releaseImage("",
					35);
			ImageLoader.releaseImage("", 35);
		}
	}

	private class CloseBehavior implements ItemAction {
		@Override
		public Image getIcon() {
			return ImageLoader.acquireImage(
					"", 35);
		}

		@Override
		public Image getSubIcon() {
			return ImageLoader.acquireImage(
					"", 35);
		}

		@Override
		public void execute() {
			// Plays the sound and calls pushScreen with null, with no other effect.
			SoundEffects.playSound(
					(byte) 4, 1);
			GameMain.pushScreen((Component) null);
		}

		@Override
		public void unloadIcons() {
			ImageLoader.releaseImage("",
					35);
			ImageLoader.releaseImage("", 35);
		}
	}

	//////////////////////////////////////挑战/////////////////////////////////////////////
	private class ChallengeBehavior implements ItemAction {
		@Override
		public Image getIcon() {
			return ImageLoader.acquireImage(
					"d_icon_tiaozhan.png",
					35);
		}

		@Override
		public Image getSubIcon() {
			return ImageLoader.acquireImage(
					"", 35);
		}

		@Override
		public void execute() {
			SoundEffects.playSound(
					(byte) 4, 1);
			GameMain.pushScreen((Component) null);
			try {
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				ExtendedDataOutput who = new ExtendedDataOutput(bo);
				// The payload is the byte 12 followed by itemId, sent as command -24; any failure
				// is only printed.
				who.writeByte(12);
				who.writeInt(itemId);

				byte[] bytes = bo.toByteArray();
				bo.close();
				who.close();

				GameMain.screenFont.sendCommandWithData((byte) -24, bytes);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void unloadIcons() {
			ImageLoader.releaseImage(
					"d_icon_tiaozhan.png",
					35);
			ImageLoader.releaseImage("", 35);
		}
	}

	//////////////////////////////////////商店/////////////////////////////////////////////
	private class ShopBehavior implements ItemAction {
		@Override
		public Image getIcon() {
			return ImageLoader.acquireImage(
					"d_icon_shangdian.png",
					35);
		}

		@Override
		public Image getSubIcon() {
			return ImageLoader.acquireImage(
					"d_cangku.png", 35);
		}

		@Override
		public void execute() {
			SoundEffects.playSound(
					(byte) 4, 1);
			GameMain.pushScreen((Component) null);
			// GuildScreen receives BattleScene.player.originX rather than itemId.
			GameMain.pushScreen(new GuildScreen(
					BattleScene.player.originX));
		}

		@Override
		public void unloadIcons() {
			ImageLoader.releaseImage(
					"d_icon_shangdian.png",
					35);
			ImageLoader.releaseImage("d_cangku.png",
					35);
		}
	}

	///////////////////////////////////////布防////////////////////////////////////////////
	private class FortifyBehavior implements ItemAction {
		@Override
		public Image getIcon() {
			return ImageLoader.acquireImage(
					"d_icon_bufang.png",
					35);
		}

		@Override
		public Image getSubIcon() {
			return ImageLoader.acquireImage(
					"d_bufang.png", 35);
		}

		@Override
		public void execute() {
			SoundEffects.playSound(
					(byte) 4, 1);
			GameMain.pushScreen((Component) null);
			System.out.println(" BuFang implements ItemFun");
			GameMain
					.pushScreen(new GuildDefenseScreen(itemId));
		}

		@Override
		public void unloadIcons() {
			ImageLoader.releaseImage(
					"d_icon_bufang.png",
					35);
			ImageLoader.releaseImage("d_bufang.png",
					35);
		}
	}

	private class SkillBehavior implements ItemAction {
		@Override
		public Image getIcon() {
			return ImageLoader.acquireImage(
					"d_icon_jineng.png", 35);
		}

		@Override
		public Image getSubIcon() {
			return ImageLoader.acquireImage("d_siliao.png",
					35);
		}

		@Override
		public void execute() {
			SoundEffects.playSound(
					(byte) 4, 1);
			GameMain.pushScreen((Component) null);
			// owner is handed to the farm screen together with itemId.
			GameMain.pushScreen(new FarmScreen(itemId,
					owner));
		}

		@Override
		public void unloadIcons() {
			ImageLoader.releaseImage(
					"d_icon_jineng.png", 35);
			ImageLoader.releaseImage("d_siliao.png",
					35);
		}
	}

	///////////////////////////////////////技/////////////////////////////////////////////
	private class SkillHealBehavior implements ItemAction {
		@Override
		public Image getIcon() {
			return ImageLoader.acquireImage(
					"d_icon_jineng.png", 35);
		}

		@Override
		public Image getSubIcon() {
			return ImageLoader.acquireImage("d_siliao.png",
					35);
		}

		@Override
		public void execute() {
			SoundEffects.playSound(
					(byte) 4, 1);
			// Only plays the sound and calls pushScreen with null.
			GameMain.pushScreen((Component) null);
		}

		@Override
		public void unloadIcons() {
			ImageLoader.releaseImage(
					"d_icon_jineng.png", 35);
			ImageLoader.releaseImage("d_siliao.png",
					35);
		}
	}

	///////////////////////////////////////信息////////////////////////////////////////////////
	private class InfoBehavior implements ItemAction {
		@Override
		public Image getIcon() {
			return ImageLoader.acquireImage("cs1.png",
					29);
		}

		@Override
		public Image getSubIcon() {
			return null;
		}

		@Override
		public void execute() {
			SoundEffects.playSound(
					(byte) 4, 1);
			try {
				// Unlike most actions, this one does not call pushScreen with null first; it only
				// sends command -80 with itemId serialized by toBytes.
				GameMain.screenFont.sendCommandWithData((byte) -80,
						toBytes(itemId));
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void unloadIcons() {
			ImageLoader.releaseImage(
					"cs1.png", 29);
			ImageLoader.releaseImage("", 35);
		}
	}

	/////////////////////////////////////强化/////////////////////////////////////////////
	private class SkillUpgradeBehavior implements ItemAction {
		@Override
		public Image getIcon() {
			return ImageLoader.acquireImage(
					"d_icon_jineng.png", 35);
		}

		@Override
		public Image getSubIcon() {
			return ImageLoader.acquireImage("",
					35);
		}

		@Override
		public void execute() {
			SoundEffects.playSound(
					(byte) 4, 1);
			GameMain.pushScreen((Component) null);
			// Same flow as SkillBehavior, but opens FarmMenu with itemId and owner.
			GameMain.pushScreen(new FarmMenu(itemId,
					owner));
		}

		@Override
		public void unloadIcons() {
			ImageLoader.releaseImage(
					"d_icon_jineng.png", 35);
			ImageLoader.releaseImage("", 35);
		}
	}

	////////////////////////////////////////// 道具/////////////////////////////////////////////
	private class ItemUseBehavior implements ItemAction {
		@Override
		public Image getIcon() {
			return ImageLoader.acquireImage(
					"d_icon_jineng.png", 35);
		}

		@Override
		public Image getSubIcon() {
			return ImageLoader.acquireImage("",
					35);
		}

		@Override
		public void execute() {
			SoundEffects.playSound(
					(byte) 4, 1);
			GameMain.pushScreen((Component) null);
			try {
				// Sends command 93 with itemId serialized by toBytes, after the pushScreen call
				// with null.
				GameMain.screenFont.sendCommandWithData((byte) 93,
						toBytes(itemId));
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void unloadIcons() {
			ImageLoader.releaseImage(
					"d_icon_jineng.png", 35);
			ImageLoader.releaseImage("", 35);
		}
	}
}
