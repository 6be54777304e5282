/*
 * Static display lookups: a width/height pair maps to a color as an int or a hex string, attribute
 * codes map to full and short Chinese names, and type codes map to group numbers and item-kind
 * names. Icons are loaded by number with a fallback image. The two artifact checks hand off to the
 * ArtifactCatalog singleton, which reads its data file on first use.
 */
package app.data2;

import app.battle6.ImageLoader;
import game.stats.BaseStats;

import javax.graphics.Image;

/**
 * 属性名称、颜色等的查询工具
 */
public class ColorUtil {

    /**
     * Fixed color in 0xRRGGBB form; the value fits in 24 bits, so the top byte is zero.
     */
    public static int getHighlightColor() {
        return 0xff9912;
    }

    /**
     * Width is tested before height, so width 42 wins whatever the height: (42, 3) gives 0xed9121,
     * while (10, 3) gives 0xa020f0. Keep the values in step with getColorHex, which returns the
     * same colors as text.
     */
    public static int getColorValue(int width, int height) {
        int back = 0xa39480;
        switch (width) {
            case 42:
                back = 0xed9121;
                break;
            default:
                // There is no default case here, so a height outside 0–5 keeps the initial
                // 0xa39480.
                switch (height) {
                    case 0:
                        back = 0xfafff0;
                        break;
                    case 1:
                        back = 0x66ff66;
                        break;
                    case 2:
                        back = 0x1e90ff;
                        break;
                    case 3:
                        back = 0xa020f0;
                        break;
                    case 4:
                        back = 0xff6103;
                        break;
                    case 5:
                        back = 0xff00cb;
                        break;
                }
                break;
        }
        return back;
    }

    //按品质返回十六进制颜色字符串
    public static String getColorHex(int width, int height) {
        String colo = "A39480";
        switch (width) {
            case 42:
                colo = "ED9121";
                break;
            default:
                switch (height) {
                    case 0:
                        colo = "FAFFF0"; //蜜露
                        break;
                    case 1:
                        colo = "66FF66"; //浅绿
                        break;
                    case 2:
                        colo = "1E90FF"; //亮蓝
                        break;
                    case 3:
                        colo = "A020F0"; //紫罗兰
                        break;
                    case 4:
                        colo = "FF6103"; //暗橙
                        break;
                    case 5:
                        colo = "FF00CB"; //深粉
                        break;
                }
                break;
        }
        return colo;
    }

    //属性的全称
    public static String getAttributeName(int code) {
        // Starts as null, and only codes 1–21 and 23–37 have a case. Any other code, such as 0, 22
        // or 38, returns null, and string concatenation would then show "null".
        // getAttributeShortName covers exactly the same codes but returns an empty string instead.
        String text = null;
        switch (code) {
            case 37:
                text = "特性";
                break;
            case 23:
                text = "佣兵可出战数";
                break;
            case 1:
                text = "物理攻击";
                break;
            case 2:
                text = "物理防御";
                break;
            case 3:
                text = "魔法攻击";
                break;
            case 4:
                text = "魔法防御";
                break;
            case 5:
                text = "回避";
                break;
            case 6:
                text = "命中";
                break;
            case 7:
                text = "最大生命";
                break;
            case 9:
                text = "爆击率";
                break;
            case 10:
                text = "绝对回避";
                break;
            case 8:
                text = "最大魔力";
                break;
            case 24:
                text = "每回合恢复体力";
                break;
            case 26:
                text = "每回合提高反击率";
                break;
            case 25:
                text = "每回合恢复魔力";
                break;
            case 36:
                text = "等级需求";
                break;
            case 27:
                text = "负重";
                break;
            case 11:
                text = "力量";
                break;
            case 12:
                text = "体质";
                break;
            case 13:
                text = "精神";
                break;
            case 14:
                text = "睿智";
                break;
            case 15:
                text = "敏捷";
                break;
            case 16:
                text = "幸运";
                break;
            case 17:
                text = "水元素";
                break;
            case 18:
                text = "火元素";
                break;
            case 19:
                text = "风元素";
                break;
            case 20:
                text = "土元素";
                break;
            case 21:
                text = "行动力";
                break;
            case 28:
                text = "格挡";
                break;
            case 29:
                text = "反击";
                break;
            case 30:
                text = "迅捷";
                break;
            case 31:
                text = "专注";
                break;
            case 32:
                text = "冥想";
                break;
            case 33:
                text = "强运";
                break;
            case 34:
                text = "统率";
                break;
            case 35:
                text = "连携";
                break;
        }
        //文字描述
        return text;
    }

    //属性的简称
    public static String getAttributeShortName(int code) {
        // Abbreviated labels for the same code set as getAttributeName; unknown codes yield "", so
        // the result can be appended without a null check.
        String text = "";

        switch (code) {
            case 37:
                text = "被动";
                break;
            case 23:
                text = "佣兵";
                break;
            case 1:
                text = "攻击";
                break;
            case 2:
                text = "防御";
                break;
            case 3:
                text = "魔攻";
                break;
            case 4:
                text = "魔防";
                break;
            case 5:
                text = "闪避";
                break;
            case 6:
                text = "命中";
                break;
            case 7:
                text = "生命";
                break;
            case 9:
                text = "暴击";
                break;
            case 10:
                text = "绝闪";
                break;
            case 8:
                text = "魔力";
                break;
            case 24:
                text = "回血";
                break;
            case 25:
                text = "回蓝";
                break;
            case 26:
                text = "防反";
                break;
            case 36:
                text = "需求";
                break;
            case 27:
                text = "浮肿";
                break;
            case 11:
                text = "力量";
                break;
            case 12:
                text = "体质";
                break;
            case 13:
                text = "精神";
                break;
            case 14:
                text = "睿智";
                break;
            case 15:
                text = "敏捷";
                break;
            case 16:
                text = "幸运";
                break;
            case 17:
                text = "水";
                break;
            case 18:
                text = "火";
                break;
            case 19:
                text = "风";
                break;
            case 20:
                text = "土";
                break;
            case 21:
                text = "行动";
                break;
            case 28:
                text = "格挡";
                break;
            case 29:
                text = "反击";
                break;
            case 30:
                text = "迅捷";
                break;
            case 31:
                text = "专注";
                break;
            case 32:
                text = "冥想";
                break;
            case 33:
                text = "强运";
                break;
            case 34:
                text = "统率";
                break;
            case 35:
                text = "连携";
                break;

        }
        return text;
    }

    //上限为6
    public static int capAtSix(int height) {
        return Math.min(6, height);
    }

    /**
     * Only codes 42, 25 and 33 have accepted values. Any other code returns false whatever the
     * value, so (25, 54) is true while (1, 54) is false.
     */
    public static boolean isPairValid(int code, int value) {
        switch (code) {
            case 42:
                return value == 1 || value == 2 || value == 3 || value == 4;
            case 25:
                return value == 3 || value == 4 || value == 54 || value == 55
                        || value == 57 || value == 58 || value == 59 || value == 75 || value == 76;
            case 33:
                return value == 10 || value == 11 || value == 12 || value == 13 || value == 20
                        || value == 21 || value == 22 || value == 23;
        }
        return false;
    }

    /**
     * Only input 1 yields ".G"; every other value gives an empty string, so the result can be
     * appended unconditionally.
     */
    public static String getSuffix(int pet) {
        String suffix = "";
        switch (pet) {
            case 1:
                suffix = ".G";
                break;
        }
        return suffix;
    }

    //按类型返回分组编号
    public static int getCategoryGroup(int type) {

        // Types 1–23 map to groups in contiguous ranges: 1–9 to 0, 10–13 to 3, 14–15 to 1, 16–17
        // to 2, 18–19 to 4 and 20–23 to 5. Anything outside 1–23 keeps -1, so callers must handle
        // that as no group.
        int code = -1;
        switch (type) {
            case 18:
            case 19:
                code = 4;
                break;
            case 16:
            case 17:
                code = 2;
                break;
            case 20:
            case 21:
            case 22:
            case 23:
                code = 5;
                break;
            case 14:
            case 15:
                code = 1;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                code = 0;
                break;
            case 10:
            case 11:
            case 12:
            case 13:
                code = 3;
                break;
        }
        return code;
    }


    /**
     * 按编号加载图标，缺失时使用 wen.png。
     *
     * @param pet 编号
     * @return 图标
     */

    public static Image getIconImage(int pet) {
        // The file name is the number plus ".png", so 12 looks for "12.png". The second argument,
        // 2, is passed unchanged to ImageLoader in both attempts.
        String file = pet + ".png";
        Image image = ImageLoader.acquireImage(file, 2);
        // A missing icon falls back to wen.png; if that also comes back null, the method returns
        // null.
        if (image == null) {
            image = ImageLoader.acquireImage("wen.png", 2);
        }
        return image;
    }

    //物品类型名称
    public static String getItemKind(int type) {
        String kind;
        // Types 1, 2, 3, 6, 7 and 9 each get their own name. The long shared case group covers 4,
        // 5, 8, 10–16, 18–32 and 40–42. Unlisted values such as 0, 17 or 33 reach the default.
        switch (type) {
            case 1:
                kind = "药品";
                break;
            case 40:
            case 4:
            case 5:
            case 8:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 18:
            case 19:
            case 20:
            case 22:
            case 21:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 41:
            case 42:
                kind = "特殊";
                break;
            case 2:
                kind = "料理";
                break;
            case 3:
                kind = "原料";
                break;
            case 6:
                kind = "宝石";
                break;
            case 7:
                kind = "装备";
                break;
            case 9:
                kind = "工业品";
                break;
            default:
                kind = "其他";
                break;
        }
        return kind;
    }

    /**
     * Builds the catalog on the first call if needed, then checks for an exact "type#id" line.
     */
    public static boolean hasArtifactOf(int type, String id) {
        return ArtifactCatalog.getInstance().hasArtifact(type, id);
    }

    public static boolean isArtifactEquipped(BaseStats equipment) {
        // Null equipment, or any getSex() other than 7, returns false without touching the
        // catalog. Otherwise the key comes from the stats' width and text.
        if (equipment == null || equipment.getSex() != 7) {
            return false;
        }
        return ArtifactCatalog.getInstance().hasArtifactFor(equipment);
    }
}
