/*
 * A single static flag with no logic; it starts false and nothing here resets it.
 */
package common;

/**
 * State of the field scene's mail notices. enabled turns true once the field scene has
 * registered its handlers (BattleScene.init); the unread count itself is the one
 * game.state.Cooldown keeps from message 135.
 */
public class Notifications {
    public static boolean enabled;
}
