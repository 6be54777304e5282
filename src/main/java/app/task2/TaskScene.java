/*
 * One-step tutorial showing a TaskPanel; when done it pops itself from TaskBlocker.
 */
package app.task2;

import app.task.TaskBlocker;
import app.tutorial.TutorialChain;

/**
 * 任务系统教程
 *
 * 功能描述
 *   本章主题为「任务」。玩家需要阅读一段说明文字。
 */
public class TaskScene extends TutorialChain {

    public TaskScene() {
        addStep(new TaskPanel(this));
    }

    @Override
    protected void onAllStepsDone() {
        TaskBlocker.pop(this);
    }
}
