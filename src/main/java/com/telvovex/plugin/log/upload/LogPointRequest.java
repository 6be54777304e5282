/*
 * A log point request to the fixed log endpoint. The request body is the serialised KSLogEntity.
 * The response body is never read: the parser returns an empty NetHelper whatever the server
 * sends.
 */
package com.telvovex.plugin.log.upload;

import com.telvovex.plugin.common.NetHelper;
import com.telvovex.plugin.common.config.SdkConfig;
import com.telvovex.plugin.common.request.BaseRequest;
import com.telvovex.plugin.common.request.response.HttpResponse;
import com.telvovex.plugin.core.EntityHolder;
import com.telvovex.plugin.entity.KSLogEntity;

/**
 * 埋点上报请求
 */
public final class LogPointRequest extends BaseRequest<KSLogEntity, KSLogEntity> {
	
	public LogPointRequest(SdkConfig config) {
		super(config, "POST:https://pay.telvovex.com/ws/log/point");
	}
	
    @Override
    protected NetHelper<KSLogEntity> parseResponse(HttpResponse response) {
        // Ignores the response and returns a new empty NetHelper, so callbacks receive no parsed
        // data from the server.
        return new NetHelper<KSLogEntity>();
    }
    
    @Override
    protected HttpResponse createResponse(int responseCode,String message) {
        return super.createResponse(responseCode, message);
    }

    @Override
    protected String buildBody(EntityHolder holder) {
        // The body is the held entity serialised by NetHelper.serialize.
        String result = NetHelper.serialize(holder.getEntity());
        return result;
    }
}
