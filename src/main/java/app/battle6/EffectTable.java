/*
 * Static skill lookups keyed by skill id. getSkill lazily creates one shared SkillTable and wraps
 * its entry in a new Channel, while create builds a Channel from an id and its name and lets
 * configure fill in a fixed level and rank. getName reads the shared table once getSkill has
 * created it and uses a built-in name switch before that, so call order decides which path
 * answers. isInstant and getGroup are pure lookups over a switch and over the static id array.
 */
package app.battle6;

import app.model.Channel;
import game.state.SkillTable;

/*
 * 相关联的技能表
 */
public class EffectTable {

    /**
     * Stays null until the first getSkill call and is reused afterwards; while it is null, getName
     * answers from its built-in switch.
     */
    private static SkillTable source;

    /**
     * Rows of ids. getGroup reports the 1-based index of the first row that holds an id, so the
     * row order defines the group numbers.
     */
    private static final short[][] skill = new short[][] {{150, 155, 160, 165, 513, 514, 515, 516, 517,609, 615, 625, 630,
        635, 640, 650,175,182}, {140, 145, 227, 229, 645, 604, 620,170, 610,176,183}, {151, 156, 161, 166, 500, 608, 616, 626, 631,
            636, 641,177,184}, {141, 146, 171,518, 231, 646, 603, 621, 611, 651}, {152, 157, 162, 167, 228, 230,178,185}, {142, 147,
            232, 508, 509, 510, 511, 512, 607, 612, 617, 627, 632, 637, 642, 647, 652}, {143, 148, 153, 158, 163, 168, 173,
            172, 501, 602, 622, 237, 241, 235, 519,601, 606, 613, 618, 623, 628,633, 638, 643, 648,653,179,186}, {144, 149, 154,
            159, 164, 169, 174, 202, 203, 204,
            205, 207, 211,215, 238, 242, 233,124,126,128,130,503,504,505,506,507,600,605,614,619,624,629,634,639,644,649,654,502}, {218, 220, 222, 236, 239, 243, 234, 240, 244,180,187}, {219, 221,
            223, 224, 225, 226,120,121,122,123,181,188}};
    
    public static Channel getSkill(int skillId){
        
        // This local hides the static id array of the same name for the rest of the method.
        Channel skill = null;
        
        // This is the only place source is set, and setting it switches getName from its switch to
        // table lookups for all later calls.
        if(source ==null){
            source = new SkillTable();
        } 
        
        // The lookup runs on every call; only the creation of the table is kept.
        skill = source.getSkill(skillId);

        return new Channel(skill);
    }

    /**
     * Sets level and rank from the channel's number, not from a table. Numbers with no case (below
     * 7, 35, 38 to 43, 50 to 58, above 62) keep the values they already had. The parameter hides
     * the static id array.
     */
    private static Channel configure(Channel skill) {

        switch (skill.getNumber()) {

        case 7:
            skill.setLevel((byte) 1);
            skill.setRank((byte) 1);
            break;
        case 8:
            skill.setLevel((byte) 2);
            skill.setRank((byte) 2);
            break;
        case 9:
            skill.setLevel((byte) 1);
            skill.setRank((byte) 1);
            break;
        case 10:
            skill.setLevel((byte) 3);
            skill.setRank((byte) 1);            
            break;
        case 11:
            skill.setLevel((byte) 3);
            skill.setRank((byte) 2);
            break;
        case 12:
            skill.setLevel((byte) 2);
            skill.setRank((byte) 2);
            break;
        case 13:
            skill.setLevel((byte) 0);
            skill.setRank((byte) 1);
            break;
        // 14 and 59 are the only ids given level 7.
        case 14:
            skill.setLevel((byte) 7);
            skill.setRank((byte) 1);
            break;
        case 15:
            skill.setLevel((byte) 4);
            skill.setRank((byte) 1);
            break;
        case 16:
            skill.setLevel((byte) 9);
            skill.setRank((byte) 1);
            break;
        case 17:
            skill.setLevel((byte) 2);
            skill.setRank((byte) 2);
            break;
        // Ids 18 through 30 all share level 9 and rank 1, as do 16, 36, 37 and 49.
        case 18:
            skill.setLevel((byte) 9);
            skill.setRank((byte) 1);
            break;
        case 19:
            skill.setLevel((byte) 9);
            skill.setRank((byte) 1);
            break;
        case 20:
            skill.setLevel((byte) 9);
            skill.setRank((byte) 1);
            break;
        case 21:
            skill.setLevel((byte) 9);
            skill.setRank((byte) 1);
            break;
        case 22:
            skill.setLevel((byte) 9);
            skill.setRank((byte) 1);
            break;
        case 23:
            skill.setLevel((byte) 9);
            skill.setRank((byte) 1);
            break;
        case 24:
            skill.setLevel((byte) 9);
            skill.setRank((byte) 1);
            break;
        case 25:
            skill.setLevel((byte) 9);
            skill.setRank((byte) 1);
            break;
        case 26:
            skill.setLevel((byte) 9);
            skill.setRank((byte) 1);
            break;
        case 27:
            skill.setLevel((byte) 9);
            skill.setRank((byte) 1);
            break;
        case 28:
            skill.setLevel((byte) 9);
            skill.setRank((byte) 1);
            break;
        case 29:
            skill.setLevel((byte) 9);
            skill.setRank((byte) 1);
            break;
        case 30:
            skill.setLevel((byte) 9);
            skill.setRank((byte) 1);
            break;
        case 31:
            skill.setLevel((byte) 1);
            skill.setRank((byte) 1);
            break;
        // 32 and 46 are the only ids with rank 3, both at level 5.
        case 32:
            skill.setLevel((byte) 5);
            skill.setRank((byte) 3);
            break;
        case 33:
            skill.setLevel((byte) 2);
            skill.setRank((byte) 2);
            break;
        case 34:
            skill.setLevel((byte) 2);
            skill.setRank((byte) 2);
            break;
        case 36:
            skill.setLevel((byte) 9);
            skill.setRank((byte) 1);
            break;
        case 37:
            skill.setLevel((byte) 9);
            skill.setRank((byte) 1);
            break;
        // 44 gets level 10, and 60 and 61 get 11, the highest levels in this switch.
        case 44:
            skill.setLevel((byte) 10);
            skill.setRank((byte) 1);
            break;
        case 45:
            skill.setLevel((byte) 1);
            skill.setRank((byte) 1);
            break;
        case 46:
            skill.setLevel((byte) 5);
            skill.setRank((byte) 3);
            break;
        case 47:
            skill.setLevel((byte) 1);
            skill.setRank((byte) 1);
            break;
        case 48:
            skill.setLevel((byte) 1);
            skill.setRank((byte) 1);
            break;
        case 49:
            skill.setLevel((byte) 9);
            skill.setRank((byte) 1);
            break;
        case 59:
            skill.setLevel((byte) 7);
            skill.setRank((byte) 1);
            break;
        case 60:
            skill.setLevel((byte) 11);
            skill.setRank((byte) 1);
            break;
        case 61:
            skill.setLevel((byte) 11);
            skill.setRank((byte) 1);
            break;
        case 62:
            skill.setLevel((byte) 5);
            skill.setRank((byte) 1);
            break;
        }

       
    
        // The object passed in is the one returned, so create can hand it straight back.
        return skill;
    
    }

    /**
     * Builds a Channel with the no-argument constructor instead of reading the SkillTable. For
     * example, create(32) gets number 32, the name from getName, level 5 and rank 3.
     */
    public static Channel create(int skillId) {

        Channel skill = new Channel();

        // configure switches on this stored short value, not on skillId.
        skill.setNumber((short) skillId);
        
        // The name is set before level and rank. With no SkillTable loaded yet it comes from
        // getName's switch and is null for ids that switch lacks.
        skill.setName(getName(skillId));

      
        return configure(skill);

    }

    /**
     * Names come from the shared SkillTable once getSkill has run, and from the switch below
     * before that. Either path returns null when the id has no entry.
     */
    public static String getName(int skillId){
        String skillName = null;
        
        if(source !=null){
            Channel skill = source.getSkill(skillId);
            // A table miss leaves the name null rather than falling back to the switch.
            if(skill !=null) skillName = skill.getName();
        }else{
           
        
            // The built-in names cover ids 7 to 37 except 35, and 44 to 62. Ids 50 to 58 have
            // names here but no case in configure.
            switch (skillId) {
            case 10:
                skillName = "蓄势待发";
                break;
            case 13:
                skillName = "移位";
                break;
            case 15:
                skillName = "防御";
                break;
            case 17:
                skillName = "破魔";
                break;
            case 9:
                skillName = "风之幻影";
                break;
            case 32:
                skillName = "多重箭";
                break;
            case 33:
                skillName = "力斩";
                break;
            case 34:
                skillName = "爆裂斩";
                break;
            case 46:
                skillName = "乱箭齐射";
                break;
            case 48:
                skillName = "暗杀";
                break;
            case 60:
                skillName = "圣佑术";
                break;
            case 11:
                skillName = "鲜血壁垒";
                break;
            case 12:
                skillName = "狂暴";
                break;
            case 31:
                skillName = "攻击";
                break;
            case 44:
                skillName = "复活";
                break;
            case 45:
                skillName = "全军突击";
                break;
            case 47:
                skillName = "偷窃";
                break;
            case 24:
                skillName = "石化";
                break;
            case 25:
                skillName = "混乱";
                break;
            case 26:
                skillName = "恢复";
                break;
            case 27:
                skillName = "祈祷";
                break;
            case 28:
                skillName = "能量吸收";
                break;
            case 29:
                skillName = "结界";
                break;
            case 30:
                skillName = "窃魔";
                break;
            case 36:
                skillName = "魔力吸收";
                break;
            case 50:
                skillName = "采集";
                break;
            case 51:
                skillName = "炼金";
                break;
            case 52:
                skillName = "料理";
                break;
            case 53:
                skillName = "修理";
                break;
            case 54:
                skillName = "鉴定";
                break;
            case 55:
                skillName = "缝纫";
                break;
            case 56:
                skillName = "锻造";
                break;
            case 57:
                skillName = "珠宝";
                break;
            case 58:
                skillName = "抄写";
                break;
            case 62:
                skillName = "瘟疫";
                break;
            case 61:
                skillName = "庇佑";
                break;
            case 18:
                skillName = "爆炎";
                break;
            case 19:
                skillName = "风刃";
                break;
            case 20:
                skillName = "冰晶";
                break;
            case 21:
                skillName = "陨石";
                break;
            case 22:
                skillName = "毒魔法";
                break;
            case 23:
                skillName = "昏睡";
                break;
            case 7:
                skillName = "凝神一击";
                break;
            case 8:
                skillName = "剑刃之舞";
                break;
            case 14:
                skillName = "护卫";
                break;
            case 16:
                skillName = "破幻";
                break;
            case 37:
                skillName = "镜";
                break;
            case 49:
                skillName = "元素";
                break;
            case 59:
                skillName = "蓄力攻击";
                break;
            }
                    
        }
        
        return skillName;
    }
    
    /**
     * Ids in neither group, for example 7 or 50, also return false, so only the second block of
     * cases yields true.
     */
    public static boolean isInstant(int skillId){
        
        boolean isInstant = false;
        
        switch (skillId) {
        case 10:
        case 13:
        case 15:
        case 17:
        case 9:
        case 32:
        case 48:
            isInstant =false;
            break;           
        case 60:
        case 44:
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
        case 36:      
        case 16:        
        case 18:
        case 19:
        case 20:
        case 21:
        case 22:
        case 23:
        case 37:
        case 49:
        case 61:
            isInstant =true;
            break;                    
       }
        
        return isInstant;
    }
    
    /**
     * Scans the rows in order and returns on the first match. For example, 150 in the first row
     * gives 1 and 140 in the second gives 2, while an id in no row returns 0.
     */
    public static int getGroup(int skillId) {
        
        int group = 0;
        
        for (int i = 0; i < skill.length; i++) {
            for (int j = 0; j < skill[i].length; j++) {
                if (skillId == skill[i][j]) {
                    return i + 1;
                }
            }

        }
        
        return group;
    }
}
