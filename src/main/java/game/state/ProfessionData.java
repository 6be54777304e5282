/*
 * Reads a profess<group>.dat file into two lists of Channel objects taken from EffectTable. The
 * first list is a plain set of skills; the second pairs each skill with a maximum level, stored
 * through setHeight. Loading runs once from the int constructor or through an explicit
 * loadProfessions call.
 */
package game.state;

import app.game4.GameMain;
import app.model.Channel;
import app.battle6.EffectTable;
import io.data.ExtendedDataInput;

import java.io.InputStream;
import java.util.Vector;

public class ProfessionData {

	private Vector<Channel> professions = new Vector<Channel>();
	private Vector<Channel> professionLevels = new Vector<Channel>();

	public ProfessionData() {
	}

	public ProfessionData(int group) {
		this();
		loadProfessions(group);
	}

	public Vector<Channel> getProfessions() {
		return professions;
	}

	public void loadProfessions(int group) {
		try {
			InputStream rawIn = GameMain.openFileStream("profess" + group + ".dat");
			ExtendedDataInput in = new ExtendedDataInput(rawIn);

			// Skips the header: an int, a byte and two strings whose values are not used.
			in.readInt();
			in.readByte();

			in.readUTF();
			in.readUTF();

			// The count is a signed byte, so a stored value read as negative runs zero iterations.
			byte count = in.readByte();
			for (int i = 0; i < count; i++) {
				short eff = in.readShort();
				Channel ch = EffectTable.getSkill(eff);
				professions.addElement(ch);
			}

			short level_num = in.readShort();
			for (int i = 0; i < level_num; i++) {
				short skillId = in.readShort();
				byte maxLevel = in.readByte();
				Channel ch = EffectTable.getSkill(skillId);
				// The level read from the file replaces the height on the Channel that EffectTable
				// returns.
				ch.setHeight((short) maxLevel);
				professionLevels.addElement(ch);
			}

			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public Vector<Channel> getProfessionLevels() {
		return professionLevels;
	}
}
