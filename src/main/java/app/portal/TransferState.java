/*
 * Static blocker for the portal tutorials with its own flags, pending component and depth: push
 * shows a component only after the previous step was popped, pop clears the screen and marks the
 * latest step done, and save and load persist the flags under the key prefix plus "_TranferBlock".
 * init must run before pop or any later push, since both index savedData.
 */
package app.portal;

import app.engine.Component;
import app.game4.GameMain;
import app.stats.FileStorage;
import game.tutorial.FeatureGate;

/**
 * 传送阵功能阻塞器
 *
 * 用于处理拦截操作的逻辑，同时管理记载的存储
 */
public class TransferState {

    /**
     * 对于传送阵功能各步骤的完成标记
     */
    private static byte[] savedData;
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
        // A second push before the first is popped does nothing, as slot 0 is still 0.
        if (depth == 0 || TransferState.savedData[TransferState.depth - 1] == 1) {
            pending = comp;

            // 将当前活动组件设置为 pending
            GameMain.pushScreen(pending);
            depth++;
        }
    }

    public static void save() {
        if (savedData != null) {
            String _key = FeatureGate.getKeyPrefix() + "_TranferBlock";

            FileStorage.writeBytes(_key, savedData, 1);
        }
    }

    // 移除阻塞器中 comp 的阻塞，恢复场景组件的可互动特性
    public static void pop(Component comp) {
        if (pending == comp) {
            // 将当前活动组件设置为 null
            GameMain.pushScreen((Component) null);

            pending = null;
            savedData[TransferState.depth - 1] = 1;
        }
    }

    public static void load() {
        String _key = FeatureGate.getKeyPrefix() + "_TranferBlock";
        if (FileStorage.exists(_key)) {
            savedData = FileStorage.readBytes(_key, savedData, 1);
        }
    }
}
