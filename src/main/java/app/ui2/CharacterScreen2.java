/*
 * Shows one character's details in a scrollable 720-by-256 panel. The constructor parses a
 * key=value& string into a CharacterData, and CharacterPage turns each value into a TextLabel
 * badge on a grid of StatField rows. Fifteen fixed fields fill five rows of three columns beside a
 * portrait box. Extra-skill fields follow below, three per row, starting as nine empty
 * placeholders that parsed skills overwrite in order. After loading, the page height is recomputed
 * from the field count. A release on a skill field that has a hint opens a MessageDialog with the
 * skill's name and summary.
 */
package app.ui2;

import android.util.Log;

import app.data2.BossData;
import app.data2.ClassPalette;
import app.battle6.EffectTable;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.game4.GameMain;
import app.model.Channel;
import app.model.ExtendedConfig;
import app.sprite.ModeSprite;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import app.ui.widget.button.ButtonBase;

import javax.graphics.Font;
import javax.graphics.Graphics;

import java.util.Vector;

public class CharacterScreen2 extends ScrollPanel {

    private CharacterPage page;
    private final int columnWidth = 240;

    public CharacterScreen2(String charData) {
        super(720, 256);
        // loadCharacter runs before addItem, so the page already has its final height when it is
        // added to the panel.
        this.page = new CharacterPage();
        this.page.loadCharacter(charData);
        this.addItem(this.page);
    }

    /**
     * Every numeric key must be present with a well-formed value. findValue returns null for a
     * missing key, and the parse calls then throw NumberFormatException; they do the same for
     * values outside byte, short or int range. Only the skill list is optional.
     */
    private CharacterData parseCharacter(String data) {
        CharacterData character = new CharacterData();
        character.name = this.findValue(data, "\u79f0\u53f7");
        character.source = this.findValue(data, "\u9014\u5f84");
        // The name is everything before the first '&', so the string must start with the name
        // itself rather than with a key.
        character.stats.setName(data.substring(0, data.indexOf(38)));
        character.stats.setFlags(Integer.parseInt(this.findValue(data, "\u7f16\u53f7")));
        // Six values in this fixed order form the array passed to setEqualizer.
        int[] equipment = new int[]{Integer.parseInt(this.findValue(data, "\u8eab\u4f53")), Integer.parseInt(this.findValue(data, "\u8863\u670d")), Integer.parseInt(this.findValue(data, "\u5934\u53d1")), Integer.parseInt(this.findValue(data, "\u6b66\u5668")), Integer.parseInt(this.findValue(data, "\u7fc5\u8180")), Integer.parseInt(this.findValue(data, "\u5934\u9970"))};
        character.stats.setEqualizer(equipment);
        character.stats.setFormat(Byte.parseByte(this.findValue(data, "\u804c\u4e1a")));
        character.stats.setOffsetX(Short.parseShort(this.findValue(data, "\u529b\u91cf")));
        character.stats.setOffsetY(Short.parseShort(this.findValue(data, "\u4f53\u8d28")));
        character.stats.setWidth(Short.parseShort(this.findValue(data, "\u7cbe\u795e")));
        character.stats.setHeight(Short.parseShort(this.findValue(data, "\u777f\u667a")));
        character.stats.setMarginLeft(Short.parseShort(this.findValue(data, "\u654f\u6377")));
        character.stats.setMarginTop(Short.parseShort(this.findValue(data, "\u5e78\u8fd0")));
        character.stats.setTempo(Integer.parseInt(this.findValue(data, "\u571f")));
        character.stats.setDelay(Integer.parseInt(this.findValue(data, "\u6c34")));
        character.stats.setBufferSize(Integer.parseInt(this.findValue(data, "\u706b")));
        character.stats.setCacheSize(Integer.parseInt(this.findValue(data, "\u98ce")));
        // A missing skill key simply leaves the skill vector empty.
        String skillList = this.findValue(data, "\u9644\u52a0\u6280");
        if (skillList != null) {
            Channel[] skills = this.parseSkills(skillList);

            for(int i = 0; i < skills.length; ++i) {
                if (skills[i] != null) {
                    character.skills.addElement(skills[i]);
                }
            }
        }

        return character;
    }

    // Returns the value between "key=" and the next '&', or null if the key is absent.
    private String findValue(String data, String key) {
        String prefix = key + "=";
        // The value must be followed by an '&': for a final pair with no trailing '&', indexOf
        // returns -1 and substring throws. Only the first occurrence of key= counts, so a key that
        // ends another key, as "ab=" inside "xab=", matches there first.
        return data.indexOf(prefix) == -1 ? null : (data = data.substring(data.indexOf(prefix) + prefix.length())).substring(0, data.indexOf(38));
    }

    // Splits a comma-separated list of skill ids and looks each one up.
    private Channel[] parseSkills(String skillList) {
        Vector tokens = new Vector();
        char[] chars = skillList.toCharArray();
        skillList = "";

        int i;
        // Characters gather into the current token; a comma closes it, and the last character
        // closes the final one. "12,34" yields "12" and "34", "12," yields only "12", an empty
        // string yields no tokens, and "1,,2" yields an empty middle token that fails to parse.
        for(i = 0; i < chars.length; ++i) {
            if (chars[i] == ',') {
                tokens.addElement(skillList);
                skillList = "";
            } else if (i == chars.length - 1) {
                skillList = skillList + chars[i];
                tokens.addElement(skillList);
            } else {
                skillList = skillList + chars[i];
            }
        }

        // The array keeps one slot per token even when lookup fails, so a bad id leaves a null
        // entry, which parseCharacter skips when filling the character's skill list.
        Channel[] skills = new Channel[tokens.size()];

        for(i = 0; i < skills.length; ++i) {
            // Any exception is caught and printed, and the loop moves on. This covers a parse
            // failure and a null lookup result reaching the log call, and either way that slot
            // stays null.
            try {
                skills[i] = EffectTable.getSkill(Integer.parseInt((String)tokens.elementAt(i)));
                Log.i("moveber", (int) skills[i].getNumber() + " >> " + skills[i].getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return skills;
    }

    /**
     * Plain holder filled by parseCharacter and read by loadCharacter. Its strings default to
     * empty and its vector holds Channel objects.
     */
    private class CharacterData {
        public String name = "";
        public String source = "";
        public Vector skills = new Vector();
        public ExtendedConfig stats = new ExtendedConfig();
    }

    private class CharacterPage extends Sprite {

        /**
         * Stays null until loadCharacter runs; draw outlines its box even while it is null.
         */
        private PlayerHeader portrait;
        private CharacterScreen2.StatField[] statFields;
        private Vector extraSkills;

        public CharacterPage() {
            this.setRect(posX, posY, 720, 256, alignment);
            // Fifteen fixed fields: the first three are 160 wide and the rest 240, and the odd
            // indices get a shadow strip.
            this.statFields = new CharacterScreen2.StatField[15];
            this.statFields[0] = new CharacterScreen2.StatField("名称", 160, false);
            this.statFields[1] = new CharacterScreen2.StatField("称号", 160, true);
            this.statFields[2] = new CharacterScreen2.StatField("职业", 160, false);
            this.statFields[3] = new CharacterScreen2.StatField("星座", 240, true);
            this.statFields[4] = new CharacterScreen2.StatField("获取途径", 240, false);
            this.statFields[5] = new CharacterScreen2.StatField("力量<成长>", 240, true);
            this.statFields[6] = new CharacterScreen2.StatField("体质<成长>", 240, false);
            this.statFields[7] = new CharacterScreen2.StatField("精神<成长>", 240, true);
            this.statFields[8] = new CharacterScreen2.StatField("风", 240, false);
            this.statFields[9] = new CharacterScreen2.StatField("火", 240, true);
            this.statFields[10] = new CharacterScreen2.StatField("睿智<成长>", 240, false);
            this.statFields[11] = new CharacterScreen2.StatField("敏捷<成长>", 240, true);
            this.statFields[12] = new CharacterScreen2.StatField("幸运<成长>", 240, false);
            this.statFields[13] = new CharacterScreen2.StatField("水", 240, true);
            this.statFields[14] = new CharacterScreen2.StatField("土", 240, false);
            this.extraSkills = new Vector();

            // Nine placeholder fields with blank labels and no badge or hint, so releasing on them
            // does nothing. Even indices get a shadow, the same pattern loadCharacter uses for
            // real skill fields.
            for(int i = 0; i < 9; ++i) {
                this.extraSkills.addElement(new CharacterScreen2.StatField("", 240, i % 2 == 0));
            }

        }

        @Override
        public void press(int pointX, int pointY) {
            // Only extra-skill fields respond to presses, and only the first one containing the
            // point is selected.
            for(int i = 0; i < extraSkills.size(); ++i) {
                StatField statField = (StatField)extraSkills.elementAt(i);
                if (statField.isInside(pointX, pointY)) {
                    statField.setSelected(true);
                    break;
                }
            }

        }

        public void loadCharacter(String charData) {
            CharacterData charObj = CharacterScreen2.this.parseCharacter(charData);
            this.portrait = new PlayerHeader(charObj.stats, 79, 95);
            Font valueFont = Font.createFont(0, 0, 16);
            TextLabel nameLabel = new TextLabel(valueFont, charObj.stats.getName());
            // The name and title share a colour looked up from the stats flags.
            nameLabel.setBaseColor(BossData.getInstance().getTitleColor(charObj.stats.getFlags()));
            this.statFields[0].setBadge(nameLabel);
            TextLabel titleLabel = new TextLabel(valueFont, charObj.name);
            titleLabel.setBaseColor(BossData.getInstance().getTitleColor(charObj.stats.getFlags()));
            this.statFields[1].setBadge(titleLabel);
            TextLabel professionLabel = new TextLabel(valueFont, ClassPalette.getNameById(charObj.stats.getFormat()));
            professionLabel.setBaseColor(ClassPalette.getColorById(charObj.stats.getFormat()));
            this.statFields[2].setBadge(professionLabel);
            // The star field always shows the same fixed text, whatever the data holds.
            TextLabel starLabel = new TextLabel(valueFont, "随机");
            starLabel.setBaseColor(16777215);
            this.statFields[3].setBadge(starLabel);
            TextLabel sourceLabel = new TextLabel(valueFont, charObj.source);
            sourceLabel.setBaseColor(16777215);
            this.statFields[4].setBadge(sourceLabel);
            // The percent-suffixed fields show the short values. The element fields show the int
            // values: windLabel from getCacheSize, fireLabel from getBufferSize, waterLabel from
            // getDelay and earthLabel from getTempo.
            TextLabel strengthLabel = new TextLabel(valueFont, (int) charObj.stats.getOffsetX() + "%");
            strengthLabel.setBaseColor(16777215);
            this.statFields[5].setBadge(strengthLabel);
            TextLabel constitutionLabel = new TextLabel(valueFont, (int) charObj.stats.getOffsetY() + "%");
            constitutionLabel.setBaseColor(16777215);
            this.statFields[6].setBadge(constitutionLabel);
            TextLabel spiritLabel = new TextLabel(valueFont, (int) charObj.stats.getWidth() + "%");
            spiritLabel.setBaseColor(16777215);
            this.statFields[7].setBadge(spiritLabel);
            TextLabel windLabel = new TextLabel(valueFont, String.valueOf(charObj.stats.getCacheSize()));
            windLabel.setBaseColor(16777215);
            this.statFields[8].setBadge(windLabel);
            TextLabel fireLabel = new TextLabel(valueFont, String.valueOf(charObj.stats.getBufferSize()));
            fireLabel.setBaseColor(16777215);
            this.statFields[9].setBadge(fireLabel);
            TextLabel wisdomLabel = new TextLabel(valueFont, (int) charObj.stats.getHeight() + "%");
            wisdomLabel.setBaseColor(16777215);
            this.statFields[10].setBadge(wisdomLabel);
            TextLabel agilityLabel = new TextLabel(valueFont, (int) charObj.stats.getMarginLeft() + "%");
            agilityLabel.setBaseColor(16777215);
            this.statFields[11].setBadge(agilityLabel);
            TextLabel luckLabel = new TextLabel(valueFont, (int) charObj.stats.getMarginTop() + "%");
            luckLabel.setBaseColor(16777215);
            this.statFields[12].setBadge(luckLabel);
            TextLabel waterLabel = new TextLabel(valueFont, String.valueOf(charObj.stats.getDelay()));
            waterLabel.setBaseColor(16777215);
            this.statFields[13].setBadge(waterLabel);
            TextLabel earthLabel = new TextLabel(valueFont, String.valueOf(charObj.stats.getTempo()));
            earthLabel.setBaseColor(16777215);
            this.statFields[14].setBadge(earthLabel);

            // Each skill gets a new field with the skill name as its badge and its summary as its
            // hint. Its shadow follows i % 2, like the placeholder it replaces.
            for(int i = 0; i < charObj.skills.size(); ++i) {
                Channel skill = (Channel)charObj.skills.elementAt(i);
                TextLabel skillLabel = new TextLabel(Fonts.fontSize20, "附加技");
                skillLabel.setAlignment(3);
                skillLabel.setColors(16777215, 16744448);
                TextLabel skillBadge = new TextLabel(valueFont, skill.getName());
                skillBadge.setBaseColor(16777215);
                CharacterScreen2.StatField statField = new CharacterScreen2.StatField(skillLabel, 240, i % 2 == 0);
                statField.setBadge(skillBadge);
                statField.setHint(skill.getSummary());
                // Replace a placeholder slot if one is left, otherwise append.
                if (i < this.extraSkills.size()) {
                    // Removing and then inserting at the same index keeps the later slots where
                    // they are, so skill i always ends up in slot i.
                    this.extraSkills.remove(i);
                    this.extraSkills.insertElementAt(statField, i);
                } else {
                    this.extraSkills.addElement(statField);
                }
            }

            // Three fields per row, 32 pixels per row.
            int rowCount = (this.statFields.length + this.extraSkills.size()) % 3 == 0 ? (this.statFields.length + this.extraSkills.size()) / 3 : (this.statFields.length + this.extraSkills.size()) / 3 + 1;
            // rowCount is the field count divided by three, rounded up. The 15 fixed fields plus
            // nine slots make 24/3 = 8 rows, or 256 pixels; eleven skills make 26 fields, 9 rows,
            // 288 pixels. Because 15 divides by three, this equals the five fixed rows plus the
            // extra rows that draw lays out.
            int totalHeight = rowCount * 32;
            // Only the height changes; the left, top and width are kept.
            this.setRect(this.getLeft(), this.getTop(), this.getWidth(), totalHeight, 20);
        }

        @Override
        public void draw(Graphics graphics) {
            int i;
            for(i = 0; i < this.statFields.length; ++i) {
                // Fixed fields fill columns top to bottom, five per column, starting 240 pixels
                // right of the page's left edge. Index 7 lands in column 1, row 2, at left+480 and
                // top+64.
                this.statFields[i].place(this.getLeft() + 240 + i / 5 * 240, this.getTop() + i % 5 * 32, 24);
                this.statFields[i].draw(graphics);
            }

            for(i = 0; i < this.extraSkills.size(); ++i) {
                StatField extraField = (StatField)this.extraSkills.elementAt(i);
                // Extra fields start below the five fixed rows at top+160 and fill rows left to
                // right, three per row. Index 4 lands at left+480 and top+192.
                extraField.place(this.getLeft() + 240 + i % 3 * 240, this.getTop() + 160 + i / 3 * 32, 24);
                extraField.draw(graphics);
            }

            graphics.setRgb(16777215);
            // The 79-by-95 box matches the size passed to PlayerHeader.
            graphics.strokeRect(this.getLeft(), this.getTop(), 79, 95);
            if (this.portrait != null) {
                this.portrait.place(this.getLeft() + 40, this.getTop() + 24, 3);
                this.portrait.draw(graphics);
            }

        }

        @Override
        public void release(int pointX, int pointY) {
            // Every extra field is checked and deselected on release, not only the one that was
            // pressed.
            for(int i = 0; i < this.extraSkills.size(); ++i) {
                StatField field = (StatField)this.extraSkills.elementAt(i);
                if (field.onNormalClick() && field.isInside(pointX, pointY)) {
                    field.onClaim();
                }

                field.setSelected(false);
            }

        }
    }

    /**
     * A 32-pixel-high row with a label on the left, an optional badge on the right and an optional
     * shadow strip. Releasing on it opens its hint, if it has one.
     */
    public class StatField extends ButtonBase {

        private Sprite label;
        private Sprite badge;
        private ModeSprite shadow;
        private String hint;

        /**
         * Takes a ready-made label sprite, which the skill fields use for their own coloured
         * label.
         */
        public StatField(Sprite labelSprite, int width, boolean useShadow) {
            this.setRect(posX, posY, width, 32, alignment);
            if (useShadow) {
                this.shadow = new ModeSprite(this.getWidth(), this.getHeight(), 2130706432);
            }

            this.label = labelSprite;
        }

        public StatField(String labelText, int width, boolean useShadow) {
            this.setRect(posX, posY, width, 32, alignment);
            if (useShadow) {
                this.shadow = new ModeSprite(this.getWidth(), this.getHeight(), 2130706432);
            }

            TextLabel textLabel = new TextLabel(Fonts.fontSize20, labelText);
            textLabel.setAlignment(3);
            textLabel.setColors(16777215, 153);
            this.label = textLabel;
        }

        public void setBadge(Sprite badgeSprite) {
            this.badge = badgeSprite;
        }

        public void setHint(String hintText) {
            this.hint = hintText;
        }

        @Override
        public void draw(Graphics graphics) {
            if (this.shadow != null) {
                // The shadow and the label share the field's left edge and vertical position. The
                // label is inset 8 pixels, and the badge ends 8 pixels in from the right edge.
                this.shadow.place(this.getLeft(), this.getPosY(), 6);
                this.shadow.draw(graphics);
            }

            this.label.place(this.getLeft() + 8, this.getPosY(), 6);
            this.label.draw(graphics);
            if (this.badge != null) {
                this.badge.place(this.getRight() - 8, this.getPosY(), 10);
                this.badge.draw(graphics);
            }

        }

        @Override
        public void onClaim() {
            if (this.hint != null) {
                // Only fields given a hint react. Their badge must then be a TextLabel, since its
                // text is passed to MessageDialog along with the hint.
                GameMain.pushScreen(new MessageDialog(((TextLabel)this.badge).getText(), this.hint));
            }

        }
    }
}
