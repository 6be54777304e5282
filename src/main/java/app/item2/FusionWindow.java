/*
 * Builds a fixed 240x320 panel describing one item. The top shows the item's icon, its name and a
 * type label derived from its category. Below them, a two-tab scrollable list shows either the
 * item's own effects or its suit details. Input reaches only the list panel, which passes presses
 * and releases on to its toggle tabs and its scroll list.
 */
package app.item2;

import app.game2.TimedBar;
import app.item.attribute.Effect;
import app.item.attribute.EquipEffect;
import app.item.attribute.SpecialEffect;
import app.ui.listener3.Callback;
import app.ui3.ListItem;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.sprite.FrameSprite;
import app.sprite.ImageLayer;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import app.ui.widget.button.ButtonBase;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class FusionWindow extends ListItem
{
	private NameLabel nameLabel;
	private NameLabel typeLabel;
	private FrameSprite frame;
	private ItemSlot itemPreview;
	private ItemListPanel itemList;

	public FusionWindow(ItemData item)
	{
		// The size is fixed; the current position and alignment are kept, and the frame below is
		// built to match.
		setRect(this.posX, this.posY, 240, 320, this.alignment);
		this.frame = new FrameSprite(loadImage("rect3.png", 5), getWidth(), getHeight());
		// The attack value serves as the icon's image id, in the same way as ItemData.getIcon.
		this.itemPreview = new ItemSlot(item.getCategory(), item.getAttack());
		this.nameLabel = new NameLabel(loadImage("word_fusion_name.png", 7), item.getName(), 16736515);
		this.typeLabel = new NameLabel(loadImage("word_fusion_side.png", 7), getTypeLabel(item.getCategory()), 16777215);
		this.itemList = new ItemListPanel(item);
	}

	/**
	 * Categories 1, 4 and 5 each map to their own label, and every other category maps to the
	 * default label.
	 */
	private String getTypeLabel(int type)
	{
		String label;

		switch (type)
		{
		case 1:
			label = "服饰";
			break;
		case 4:
			label = "饰品";
			break;
		case 5:
			label = "头饰";
			break;
		default:
			label = "无";
		}
		return label;
	}

	/**
	 * Only the list panel is interactive; the preview and the labels ignore input.
	 */
	@Override
	public void press(int x, int y)
	{
		this.itemList.press(x, y);
	}

	@Override
	public void draw(Graphics g)
	{
		// Layout is computed from the frame on every draw: the preview sits 16 px in from the
		// top-left, and the labels sit 16 px in from the right.
		this.frame.place(getLeft(), getTop(), 20);
		this.frame.draw(g);

		this.itemPreview.place(this.frame.getLeft() + 16, this.frame.getTop() + 16, 20);
		this.itemPreview.draw(g);
		this.nameLabel.place(this.frame.getRight() - 16, this.frame.getTop() + 16, 24);
		this.nameLabel.draw(g);
		// The type label goes 8 px below the name label's bottom, so a taller name label pushes it
		// down.
		this.typeLabel.place(this.frame.getRight() - 16, this.nameLabel.getBottom() + 8, 24);
		this.typeLabel.draw(g);

		// The list sits 16 px above the frame's bottom, centered horizontally.
		this.itemList.place(this.frame.getPosX(), this.frame.getBottom() - 16, 33);
		this.itemList.draw(g);
	}

	@Override
	public void release(int x, int y)
	{
		this.itemList.release(x, y);
	}

	@Override
	public void onReleased(int x, int y)
	{
		this.itemList.onReleased(x, y);
	}

	/**
	 * Lists either the item's own effects or its suit details; showSuit picks which, and rebuildList
	 * rebuilds the list.
	 */
	private class ItemListPanel extends Sprite
	{
		private ItemData item;
		private boolean showSuit;
		private TabButtons tabs;
		private ScrollPanel scrollList;
		private TimedBar layout;

		public ItemListPanel(ItemData itemData)
		{
			// The panel is 32 px narrower than the window and 168 px tall; the scroll list gets
			// 128 px of that, and the remaining 40 px holds the tabs.
			setRect(this.posX, this.posY, FusionWindow.this.getWidth() - 32, 168, this.alignment);

			this.item = itemData;
			this.tabs = new TabButtons();
			this.scrollList = new ScrollPanel(getWidth(), getHeight() - 40);
			// The bar length is 6/7 of the list height in integer math: 128 * 6 / 7 = 109.
			this.layout = new TimedBar(this.scrollList.getHeight() * 6 / 7);
			// showSuit starts false, so the list first shows the item's own effects, matching the
			// fusion toggle being on.
			rebuildList();
		}

		private void rebuildList()
		{
			// Clearing first makes each toggle replace the list content instead of appending to
			// it.
			this.scrollList.clear();
			int index;
			if (this.showSuit)
			{
				this.scrollList.setVGap(2);
				if (this.item.suit != null)
				{
					// Suit rows are collected in display order: the suit name, the indented group
					// names, a one-space spacer, and then each section's title followed by its
					// effect views.
					Vector items = new Vector();

					TextLabel header = new TextLabel(Fonts.fontSize24, this.item.suit.getName());
					header.setBaseColor(3329330);
					items.addElement(header);

					Vector sections = this.item.suit.getGroups();
					for (index = 0; index < sections.size(); index++)
					{
						CatalogTab group = (CatalogTab)sections.elementAt(index);
						TextLabel title = new TextLabel(Fonts.fontSize20, "    " + group.getName());
						title.setBaseColor(3329330);
						items.addElement(title);
					}
					items.addElement(new TextLabel(Fonts.fontSize12, " "));

					sections = this.item.suit.getSections();
					for (index = 0; index < sections.size(); index++)
					{
						CatalogSection section = (CatalogSection)sections.elementAt(index);
						// The section's type number is shown in parentheses before the fixed suit
						// caption.
						TextLabel entryTitle = new TextLabel(Fonts.fontSize20, "(" + section.getType() + ")  套装：");
						entryTitle.setBaseColor(3329330);
						items.addElement(entryTitle);

						Vector effects = section.getEntries();
						for (int nestedIndex = 0; nestedIndex < effects.size(); nestedIndex++)
						{
							Effect effect = (Effect)effects.elementAt(nestedIndex);
							// Type 7 is cast to SpecialEffect and type 9 to EquipEffect; any other
							// type adds no row.
							switch (effect.getType())
							{
							case 7:
								// Section effect views are wrapped in ReferenceBox, which indents
								// them by 16 px.
								items.addElement(new ReferenceBox(((SpecialEffect)effect).createView(this.scrollList.getWidth(), Fonts.fontSize20)));
								break;
							case 9:
								items.addElement(new ReferenceBox(((EquipEffect)effect).createView(this.scrollList.getWidth(), Fonts.fontSize20)));
							default:
							}
						}

					}

					for (index = 0; index < items.size(); index++)
						this.scrollList.addItem((Sprite)items.elementAt(index));
				}
				else
				{
					// An item without a suit gets a single grey message row instead.
					TextLabel header = new TextLabel(Fonts.fontSize20, "该装备无套装属性");
					header.setBaseColor(12632256);
					this.scrollList.addItem(header);
				}
			}
			else
			{
				this.scrollList.setVGap(2);
				// The item's own effects are added unwrapped, so they are not indented like the
				// suit effects.
				Vector effects = this.item.getEffects();
				for (index = 0; index < effects.size(); index++)
				{
					Effect effect = (Effect)effects.elementAt(index);
					switch (effect.getType())
					{
					case 7:
						this.scrollList.addItem(((SpecialEffect)effect).createView(this.scrollList.getWidth(), Fonts.fontSize20));
						break;
					case 9:
						this.scrollList.addItem(((EquipEffect)effect).createView(this.scrollList.getWidth(), Fonts.fontSize20));
					default:
					}
				}
			}
		}

		@Override
		public void press(int x, int y)
		{
			// The tabs get every press and test their own bounds; the list gets a press only when
			// it lands inside it.
			this.tabs.press(x, y);
			if (this.scrollList.isInside(x, y))
				this.scrollList.press(x, y);
		}

		@Override
		public void draw(Graphics g)
		{
			this.tabs.place(getPosX(), getTop(), 17);
			this.tabs.draw(g);
			this.scrollList.place(getPosX(), getBottom(), 33);
			this.scrollList.draw(g);
			// The side bar is drawn only when there are rows, and it is re-fitted each frame to
			// the list's geometry and scroll offset.
			if (!this.scrollList.isEmpty())
			{
				this.layout.place(this.scrollList.getRight() + 8, this.scrollList.getPosY(), 3);
				this.layout.adjust(this.scrollList.getTop(), this.scrollList.onNormalClick().getTop(), this.scrollList.getContentHeight(), this.scrollList.getHeight(), this.scrollList.getScrollOffset());
				this.layout.draw(g);
			}
		}

		@Override
		public void release(int x, int y)
		{
			this.tabs.release(x, y);
			this.scrollList.release(x, y);
		}

		@Override
		public void onReleased(int x, int y)
		{
			this.scrollList.onReleased(x, y);
			// If the list is still moving after release, the bar's timer is started.
			if (this.scrollList.isScrolling())
				this.layout.start();
		}

		/**
		 * Two toggles on a shared background pick the list mode. Each callback sets showSuit and
		 * derives both on flags from it, so exactly one toggle is on, and then rebuilds the list.
		 */
		private class TabButtons extends Sprite
		{
			private ImageLayer background;
			private ToggleButton fusionToggle;
			private ToggleButton suitToggle;

			public TabButtons()
			{
				this.background = new ImageLayer(loadImage("ui_button_back1.png", 5));
				this.fusionToggle = new ToggleButton(loadImage("ui_word_fusionstatus_on.png", 5), loadImage("ui_word_fusionstatus_off.png", 5));
				// This matches the initial showSuit value of false.
				this.fusionToggle.on = true;
				this.fusionToggle.setListener(new Callback()
				{
					@Override
					public void onAction()
					{
						ItemListPanel.this.showSuit = false;

						ItemListPanel.TabButtons.this.fusionToggle.on = (!ItemListPanel.this.showSuit);
						ItemListPanel.TabButtons.this.suitToggle.on = ItemListPanel.this.showSuit;

						ItemListPanel.this.rebuildList();
					}
				});
				this.suitToggle = new ToggleButton(loadImage("ui_word_suitstatus_on.png", 5), loadImage("ui_word_suitstatus_off.png", 5));
				this.suitToggle.setListener(new Callback()
				{
					@Override
					public void onAction()
					{
						ItemListPanel.this.showSuit = true;

						ItemListPanel.TabButtons.this.fusionToggle.on = (!ItemListPanel.this.showSuit);
						ItemListPanel.TabButtons.this.suitToggle.on = ItemListPanel.this.showSuit;

						ItemListPanel.this.rebuildList();
					}
				});
				// The tab strip takes its size from the background image.
				setRect(this.posX, this.posY, this.background.getWidth(), this.background.getHeight(), this.alignment);
			}

			@Override
			public void press(int x, int y)
			{
				// A press only marks the hit toggle as selected; the action fires later, on
				// release.
				if (this.fusionToggle.isInside(x, y))
					this.fusionToggle.setSelected(true);
				else if (this.suitToggle.isInside(x, y))
					this.suitToggle.setSelected(true);
			}

			@Override
			public void draw(Graphics g)
			{
				this.background.place(getPosX(), getPosY(), 3);
				this.background.draw(g);
				this.fusionToggle.place(this.background.getPosX(), this.background.getPosY(), 10);
				this.fusionToggle.draw(g);
				this.suitToggle.place(this.background.getPosX(), this.background.getPosY(), 6);
				this.suitToggle.draw(g);
			}

			@Override
			public void release(int x, int y)
			{
				// The action fires only if the toggle was pressed and the release is still inside
				// it. At most one toggle fires, with fusion checked first.
				if ((this.fusionToggle.onNormalClick()) && (this.fusionToggle.isInside(x, y)))
					this.fusionToggle.onClaim();
				else if ((this.suitToggle.onNormalClick()) && (this.suitToggle.isInside(x, y)))
					this.suitToggle.onClaim();
				// Both toggles are deselected on every release, so a drag that ends outside them
				// cancels the action.
				this.suitToggle.setSelected(false);
				this.fusionToggle.setSelected(false);
			}

			/**
			 * Draws a shared on or off button image with its own caption overlay 2 px lower,
			 * depending on the on flag; onClaim runs the listener if one is set.
			 */
			private class ToggleButton extends ButtonBase
			{
				private boolean on;
				private Callback listener;
				private ImageLayer onButton;
				private ImageLayer offButton;
				private ImageLayer onOverlay;
				private ImageLayer offOverlay;

				public ToggleButton(Image onImage, Image offImage)
				{
					this.onButton = new ImageLayer(loadImage("ui_button_on1.png", 5));
					this.offButton = new ImageLayer(loadImage("ui_button_off1.png", 5));
					this.onOverlay = new ImageLayer(onImage);
					this.offOverlay = new ImageLayer(offImage);
					setRect(this.posX, this.posY, this.onButton.getWidth(), this.onButton.getHeight(), this.alignment);
				}

				public void setListener(Callback callback)
				{
					this.listener = callback;
				}

				@Override
				public void draw(Graphics g)
				{
					if (this.on)
					{
						this.onButton.place(getPosX(), getPosY(), 3);
						this.onButton.draw(g);
						this.onOverlay.place(getPosX(), getPosY() + 2, 3);
						this.onOverlay.draw(g);
					}
					else
					{
						this.offButton.place(getPosX(), getPosY(), 3);
						this.offButton.draw(g);
						this.offOverlay.place(getPosX(), getPosY() + 2, 3);
						this.offOverlay.draw(g);
					}
				}

				@Override
				public void onClaim()
				{
					if (this.listener != null)
						this.listener.onAction();
				}
			}
		}

		/**
		 * The box is 16 px wider than its content, and the content is placed at the box's right
		 * edge.
		 */
		private class ReferenceBox extends Sprite
		{
			private Sprite content;

			public ReferenceBox(Sprite sprite)
			{
				this.content = sprite;
				setRect(this.posX, this.posY, sprite.getWidth() + 16, sprite.getHeight(), this.alignment);
			}

			@Override
			public void draw(Graphics g)
			{
				this.content.place(getRight(), getPosY(), 10);
				this.content.draw(g);
			}
		}
	}

	/**
	 * A fixed 112x48 block with an icon resting 4 px above a divider line and the text at the
	 * bottom right.
	 */
	private class NameLabel extends Sprite
	{
		private ImageLayer icon;
		private ImageLayer line;
		private TextLabel text;

		public NameLabel(Image image, String label, int color)
		{
			setRect(this.posX, this.posY, 112, 48, this.alignment);

			this.icon = new ImageLayer(image);
			this.line = new ImageLayer(loadImage("line3.png", 5));

			// Text longer than 6 characters uses the size-18 font. For example, a 7-character name
			// gets size 18, while a 6-character name stays at size 24.
			if (label.length() > 6)
				this.text = new TextLabel(Fonts.fontSize18, label);
			else
				this.text = new TextLabel(Fonts.fontSize24, label);
			this.text.setBaseColor(color);
		}

		@Override
		public void draw(Graphics g)
		{
			this.line.place(getLeft(), getPosY(), 6);
			this.line.draw(g);
			this.icon.place(getLeft(), this.line.getTop() - 4, 36);
			this.icon.draw(g);
			this.text.place(getRight(), getBottom(), 40);
			this.text.draw(g);
		}
	}
}
