/*
 * A single static flag, shared by every scene and never reset in this class.
 */
package app.map;

/**
 * Account state for the field scene. firstEntry is true until the field scene has been set up
 * once in this process (BattleScene.init clears it).
 */
public class Account {
    public static boolean firstEntry = true;
}
