/*
 * Static blocker for the item-use tutorial: push shows a component only after the previous one was
 * popped, pop clears the screen and marks that step done, and save and load persist the flags.
 * init must run first, since pop and every push after the first index savedData.
 */
package app.item;

import app.engine.Component;
import app.game4.GameMain;
import app.stats.FileStorage;
import game.tutorial.FeatureGate;

/**
 * 使用道具功能阻塞器
 *
 * 该类主要管理使用道具功能
 * 用于处理拦截操作的逻辑，同时管理存储
 */
public class UseItemState {

    /**
     * 对于使用道具功能各步骤的完成标记
     */
    private static byte[] savedData;
    /**
     * Only the component last pushed; pop ignores any other instance.
     */
    private static Component pending;

    // 当前指针位置
    public static byte depth = 0;

    // 初始化内部标记
    public static void init() {
        savedData = new byte[10];
        depth = 0;

    }

    // 将 comp 作为阻塞组件推入阻塞器（仅当上一步已完成时），阻塞后续可互动组件
    public static void push(Component comp) {
        // Example: after init, push(A) passes at depth 0 and depth becomes 1; push(B) then fails
        // while savedData[0] is 0, and passes once pop(A) sets it to 1.
        if (depth == 0 || UseItemState.savedData[UseItemState.depth - 1] == 1) {
            pending = comp;

            // 将当前活动组件设置为 pending
            GameMain.pushScreen(pending);
            // Never decremented; only clear resets it.
            depth++;
        }
    }

    public static void save() {
        if (savedData != null) {
            String _key = FeatureGate.getKeyPrefix() + "_UseItemBlock";

            FileStorage.writeBytes(_key, savedData, 1);
        }
    }

    // 移除阻塞器中 comp 的阻塞，恢复场景组件的可互动特性
    public static void pop(Component comp) {
        if (pending == comp) {
            // 将当前活动组件设置为 null
            GameMain.pushScreen((Component) null);

            pending = null;
            savedData[UseItemState.depth - 1] = 1;
        }
    }

    public static void load() {
        String _key = FeatureGate.getKeyPrefix() + "_UseItemBlock";
        if (FileStorage.exists(_key)) {
            savedData = FileStorage.readBytes(_key, savedData, 1);
        }
    }

    public static void clear() {
        // depth is reset as well.
        depth = 0;
        savedData = null;
        pending = null;
    }
}
