/*
 * Result callback whose onComplete does nothing; LogReporter uses it when no callback is given, so
 * upload results are discarded.
 */
package com.telvovex.plugin.log;

import com.telvovex.plugin.common.callback.ResultCallback;
import com.telvovex.plugin.entity.KSLogEntity;

final class EmptyLogCallback implements ResultCallback<KSLogEntity> {
	EmptyLogCallback(LogReporter logReport) {
        super();
    }

    @Override
    public void onComplete() {
    }
}
