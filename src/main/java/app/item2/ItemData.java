/*
 * Holds one item's stats, its effect list and an optional suit, and fills them from a binary
 * stream. readFrom reads the core record, and readFull adds defense and durability after it. The
 * icon helpers turn the category and attack value into a frame lookup in the shared sprite cache.
 */
package app.item2;

import app.item.attribute.Effect;
import app.item.attribute.EquipEffect;
import app.item.attribute.SpecialEffect;
import io.data.ExtendedDataInput;
import java.io.IOException;
import java.util.Vector;
import javax.graphics.Image;
import sprite.AnimatedSprite;

public class ItemData
{
	protected int itemId;
	protected int quality;
	protected String name;
	protected byte category;
	protected int attack;
	protected int defense;
	protected int durability;
	protected ShopCatalog suit;
	/**
	 * Display order, as built by readFrom: plain equip effects, then special effects, then equip
	 * effects that carry extra data.
	 */
	protected Vector<Effect> effects = new Vector();

	public ItemData()
	{
	}

	/**
	 * Type 0 reads the full record and type 1 the core record; other types leave every field at
	 * its default. An IOException is only printed, which leaves the fields read so far set and the
	 * rest at their defaults.
	 */
	public ItemData(ExtendedDataInput in, byte type)
	{
		switch (type)
		{
		case 0:
			try
			{
				readFull(in);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			break;
		case 1:
			try
			{
				readFrom(in);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public int getItemId()
	{
		return this.itemId;
	}

	public void setCategory(byte category)
	{
		this.category = category;
	}

	public void setItemId(int itemId)
	{
		this.itemId = itemId;
	}

	/**
	 * Wire order: an int id, and if it is nonzero a short quality, a UTF name, a byte category, an
	 * int attack, equip effects, special effects and an optional suit. An id of 0 stops reading
	 * right after the id.
	 */
	public void readFrom(ExtendedDataInput in) throws IOException
	{
		setItemId(in.readInt());
		if (this.itemId != 0)
		{
			setQuality(in.readShort());
			setName(in.readUTF());
			setCategory(in.readByte());
			setAttack(in.readInt());

			// effects carrying extra data are added after the special effects
			Vector deffered = new Vector();

			// Counts are signed bytes, so a count byte of 128 or more reads as negative and its
			// loop reads nothing.
			byte effectCount = in.readByte();
			for (int index = 0; index < effectCount; index++)
			{
				EquipEffect effect = new EquipEffect();
				effect.read(in);
				// Equip effects with extra data are held back. For example, reading plain equip A,
				// equip B with extra and special S yields the order A, S, B.
				if (effect.extra == null)
					addEffect(effect);
				else
					deffered.addElement(effect);
			}
			effectCount = in.readByte();
			for (int index = 0; index < effectCount; index++)
			{
				SpecialEffect effect = new SpecialEffect();
				effect.read(in);
				addEffect(effect);
			}
			for (int index = 0; index < deffered.size(); index++)
				addEffect((EquipEffect)deffered.elementAt(index));
			// The suit is stored in this order: name, groups (each a short order and a UTF name),
			// then sections. Each section is a byte type followed by its effects, using the same
			// deferral as the item's own effects.
			if (in.readBoolean())
			{
				ShopCatalog catalog = new ShopCatalog();
				catalog.setName(in.readUTF());
				effectCount = in.readByte();
				for (int index = 0; index < effectCount; index++)
				{
					CatalogTab group = new CatalogTab();
					group.setOrder(in.readShort());
					group.setName(in.readUTF());
					catalog.addGroup(group);
				}
				effectCount = in.readByte();
				for (int index = 0; index < effectCount; index++)
				{
					CatalogSection section = new CatalogSection();
					section.setType(in.readByte());
					byte sectionEffectCount = in.readByte();
					Vector sectionDeferred = new Vector();
					for (int nested = 0; nested < sectionEffectCount; nested++)
					{
						EquipEffect effect = new EquipEffect();
						effect.read(in);
						if (effect.extra == null)
							section.addEntry(effect);
						else
							sectionDeferred.addElement(effect);
					}
					sectionEffectCount = in.readByte();
					for (int nested = 0; nested < sectionEffectCount; nested++)
					{
						SpecialEffect effect = new SpecialEffect();
						effect.read(in);
						section.addEntry(effect);
					}
					for (int nested = 0; nested < sectionDeferred.size(); nested++)
						section.addEntry((EquipEffect)sectionDeferred.elementAt(nested));
					catalog.addSection(section);
				}
				// suit is assigned only when the flag is true, so it stays null for items without
				// a suit.
				this.suit = catalog;
			}
		}
	}

	public void addEffect(Effect effect)
	{
		this.effects.add(effect);
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setQuality(short quality)
	{
		this.quality = quality;
	}

	public String getName()
	{
		return this.name;
	}

	public void setDurability(int durability)
	{
		this.durability = durability;
	}

	public void readFull(ExtendedDataInput in) throws IOException
	{
		readFrom(in);
		// Defense and durability come after everything readFrom consumed, and are read even when
		// the id was 0.
		setDefense(in.readInt());
		setDurability(in.readInt());
	}

	public byte getCategory()
	{
		return this.category;
	}

	public void setDefense(int defense)
	{
		this.defense = defense;
	}

	public int getDurability()
	{
		return this.durability;
	}

	public void setAttack(int attack)
	{
		this.attack = attack;
	}

	public int getDefense()
	{
		return this.defense;
	}

	public int getAttack()
	{
		return this.attack;
	}

	public static int getImageVariant(int category, int imageId)
	{
		// Returns 7 for category 4 and 1 for every other category.
		return category == 4 ? 7 : 1;
	}

	public Vector<Effect> getEffects()
	{
		// The returned Vector is the item's own list, not a copy.
		return this.effects;
	}

	public Image getIcon()
	{
		// For example, category 4 with attack 12 looks up getFrame(5, 12, 7).
		return AnimatedSprite.cache.getFrame(getCategory() + 1, getAttack(), getImageVariant(getCategory(), getAttack()));
	}
}
