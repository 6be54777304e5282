/*
 * Builds item attribute objects from a numeric type code. Each code from 1 to 21 maps to one
 * Effect subclass. Every call returns a newly constructed instance, so results from separate calls
 * are never the same object. Any other code only prints a message and returns null.
 */
package app.data2;

import app.item.attribute.AttrListEffect;
import app.item.attribute.AttributeBonus;
import app.item.attribute.BindingAttribute;
import app.item.attribute.CookingBoost;
import app.item.attribute.Description;
import app.item.attribute.Durability;
import app.item.attribute.Effect;
import app.item.attribute.EquipEffect;
import app.item.attribute.EquipSlot;
import app.item.attribute.EssenceRestore;
import app.item.attribute.LevelInfo;
import app.item.attribute.ObtainRoute;
import app.item.attribute.PotionEffect;
import app.item.attribute.QualityInfo;
import app.item.attribute.RecipeInfo;
import app.item.attribute.RecoverEffect;
import app.item.attribute.RequiredLevel;
import app.item.attribute.SetEffect;
import app.item.attribute.SocketEffect;
import app.item.attribute.SpecialEffect;
import app.item.attribute.StatEffect;
import app.item.attribute.WeightEffect;

public class EntityFactory {

	/**
	 * Callers must check the result for null. An unknown type reaches the default branch and
	 * leaves enti unset, so createEntity(22) prints "22" followed by the message and returns null.
	 */
	public static Effect createEntity(int type) {
		Effect enti = null;
		switch (type) {
		case 1:
			enti = new SetEffect();
			break;
		case 2:
			enti = new EquipSlot();
			break;
		case 3:
			enti = new StatEffect();
			break;
		case 4:
			enti = new Durability();
			break;
		case 5:
			enti = new RequiredLevel();
			break;
		case 6:
			enti = new SocketEffect();
			break;
		case 7:
			enti = new SpecialEffect();
			break;
		case 8:
			enti = new QualityInfo();
			break;
		case 9:
			enti = new EquipEffect();
			break;
		case 10:
			enti = new Description();
			break;
		case 11:
			enti = new PotionEffect();
			break;
		case 12:
			enti = new LevelInfo();
			break;
		case 13:
			enti = new RecoverEffect();
			break;
		case 14:
			enti = new RecipeInfo();
			break;
		case 15:
			enti = new CookingBoost();
			break;
		case 16:
			enti = new EssenceRestore();
			break;
		case 17:
			enti = new ObtainRoute();
			break;
		case 18:
			enti = new AttributeBonus();
			break;
		case 19:
			enti = new AttrListEffect();
			break;
		case 20:
			enti = new BindingAttribute();
			break;
		case 21:
			enti = new WeightEffect();
			break;
		default:
			// This only writes to standard output; no exception is thrown, and the null result is
			// the only signal to the caller.
			System.out.println(type + "没有该说明类型的实例对象");
		}
		return enti;
	}

}
