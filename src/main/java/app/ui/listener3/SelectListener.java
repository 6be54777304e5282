/*
 * Declares a callback that receives a Category as its result.
 */
package app.ui.listener3;

import app.model.Category;

/**
 * 选择结果的回调接口。
 */
public interface SelectListener {
    void onResult(Category category);
}
