/*
 * Loads every record of skill.dat into a Hashtable of Channel objects when the table is built.
 * Records are keyed by the decimal string of their number, and getSkill looks them up by id.
 */
package game.state;

import app.game4.GameMain;
import app.model.Channel;
import io.data.ExtendedDataInput;

import java.io.InputStream;
import java.util.Hashtable;

public class SkillTable {

	private Hashtable<String, Channel> skills = new Hashtable<String, Channel>();

	public SkillTable() {
		loadSkills();
	}

	private void loadSkills() {
		try {
			InputStream rawIn = GameMain.openFileStream("skill.dat");
			ExtendedDataInput in = new ExtendedDataInput(rawIn);

			in.readInt();
			short count = in.readShort();

			for (int i = 0; i < count; i++) {
				Channel skill = new Channel();
				skill.setNumber(in.readShort());
				skill.setStatus(in.readByte());
				skill.setQuality(in.readByte());

				skill.setPriority(in.readByte());
				skill.setName(in.readUTF());
				skill.setWidth(in.readShort());
				skill.setSummary(in.readUTF());
				// Every loaded skill starts with height 1.
				skill.setHeight((short) 1);

				// Keys are strings, so getSkill converts its int the same way. A duplicate number
				// overwrites the earlier record.
				skills.put(String.valueOf(skill.getNumber()), skill);
			}

			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public Channel getSkill(int id) {
		// Returns null when no record has that number.
		return skills.get(String.valueOf(id));
	}

	public Hashtable<String, Channel> getSkills() {
		return skills;
	}
}
