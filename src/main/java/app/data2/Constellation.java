/*
 * Turns a code from 0 to 11 into a zodiac sign name and a longer description text. The description
 * always embeds the name from getName, so both methods share one numbering. The description puts a
 * starting-attribute summary and a recommendation on either side of a '$' marker.
 */
package app.data2;

public class Constellation {
    /**
     * Maps 0–11 to the twelve sign names in order; any other value, including negatives, gives an
     * empty string.
     */
    public static String getName(int value) {
        switch (value) {
            case 0:
                return "牧羊座";
            case 1:
                return "金牛座";
            case 2:
                return "双子座";
            case 3:
                return "巨蟹座";
            case 4:
                return "狮子座";
            case 5:
                return "室女座";
            case 6:
                return "天秤座";
            case 7:
                return "天蝎座";
            case 8:
                return "射手座";
            case 9:
                return "魔羯座";
            case 10:
                return "宝瓶座";
            case 11:
                return "双鱼座";
            default:
                return "";
        }
    }

    /**
     * Builds the name plus its attribute summary, then '$', then the advice. For example, code 6
     * yields getName(6), a note that its starting attributes are evenly spread, '$', and then the
     * advice. Codes outside 0–11 match no case and return an empty string.
     */
    public static String getDescription(int code) {
        StringBuffer buf = new StringBuffer();
        switch (code) {
            case 0:
                buf.append(getName(code) + "：初始属性偏向力量和敏捷。");
                // The single '$' marks where the summary ends and the advice begins, so splitting
                // on it yields two parts as long as neither text contains '$'.
                buf.append('$');
                buf.append("建议：此星座适合追求力量为主玩法的玩家，适应的职业偏向物理攻击系。");
                break;
            case 1:
                buf.append(getName(code) + "：初始属性偏向体质和睿智。");
                buf.append('$');
                buf.append("建议：高体质一直是防御类职业的重要属性，如果您想在游戏中为队友遮风挡雨，这个星座是一个不错的选择。");
                break;
            case 2:
                buf.append(getName(code) + "：初始属性偏向敏捷和精神。");
                buf.append('$');
                buf.append("建议：偏向敏捷属性的法术类职业的不二选择，高敏捷的同时也注重精神属性的成长。");
                break;
            case 3:
                buf.append(getName(code) + "：初始属性偏向睿智和体质。");
                buf.append('$');
                buf.append("建议：高睿智意味着更强的法术续航，同时伴随的体质的成长，是治愈系职业的首选。");
                break;
            case 4:
                buf.append(getName(code) + "：初始属性偏向力量和精神。");
                buf.append('$');
                buf.append("建议：同牡羊座一样，适合力量为主的玩家，由于拥有不熟的精神初始值，也拥有着不错的魔法攻击力。");
                break;
            case 5:
                buf.append(getName(code) + "：初始属性偏向精神和睿智。");
                buf.append('$');
                buf.append("建议：高精神和睿智的初始属性，注定了室女座是喜欢魔法攻击为主玩家的优先选择。");
                break;
            case 6:
                buf.append(getName(code) + "：初始属性十分的平均。");
                buf.append('$');
                buf.append("建议：如果想练个多面手的话，天秤座是个不错的选择。");
                break;
            case 7:
                buf.append(getName(code) + "：初始属性偏向精神和力量。");
                buf.append('$');
                buf.append("建议：和狮子座不同，虽然同样注重精神和力量方面的发展，但是精神的成长远高于力量，是术士职业的优先选择星座。");
                break;
            case 8:
                buf.append(getName(code) + "：初始属性偏向敏捷和幸运。");
                buf.append('$');
                buf.append("建议：高敏意味着高命中也影响着战场上的出手顺序，同时伴随着幸运这一重要属性，决定了更多的暴击和闪避。");
                break;
            case 9:
                buf.append(getName(code) + "：初始属性偏向体质和睿智。");
                buf.append('$');
                buf.append("建议：体质和睿智的成长十分平均，拥有高体质的同时也拥有高魔法值。也适合治愈系职业。");
                break;
            case 10:
                buf.append(getName(code) + "：初始属性偏向体质和精神。");
                buf.append('$');
                buf.append("建议：体质和精神的成长十分平均，高血量和高魔攻的属性成长使得此星座的战场生存能力也十分的强悍。");
                break;
            case 11:
                buf.append(getName(code) + "：初始属性偏向力量和幸运。");
                buf.append('$');
                buf.append("建议：高力量高幸运，不仅拥有不错的物理爆发和闪避，也可比较高效的收集资源，适合想积累资源的群体。");
                break;
        }
        return buf.toString();
    }
}
