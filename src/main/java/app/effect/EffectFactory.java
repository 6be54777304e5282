/*
 * Creates a CharacterSprite of types 1 to 5 with an offset pair from two static tables and the
 * shared resources cache; any other type gives null.
 */
package app.effect;

import app.FrameCache;

public class EffectFactory {
    public static FrameCache resources;
    private static int[] xOffsets = new int[]{0, 0};
    private static int[] yOffsets = new int[]{-20, -20};

    public static CharacterSprite create(int type) {
        Object sprite = null;
        switch(type) {
            case 1:
                // Types 1 and 5 use pair 0 and types 2 to 4 use pair 1; both pairs hold (0, -20).
                sprite = new CharacterSprite(resources, xOffsets[0], yOffsets[0], type);
                break;
            case 2:
                sprite = new CharacterSprite(resources, xOffsets[1], yOffsets[1], type);
                break;
            case 3:
                sprite = new CharacterSprite(resources, xOffsets[1], yOffsets[1], type);
                break;
            case 4:
                sprite = new CharacterSprite(resources, xOffsets[1], yOffsets[1], type);
                break;
            case 5:
                sprite = new CharacterSprite(resources, xOffsets[0], yOffsets[0], type);
        }

        return (CharacterSprite)sprite;
    }
}
