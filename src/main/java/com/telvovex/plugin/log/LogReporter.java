/*
 * Reports SDK log events. A lazily created singleton builds device and network fields once from
 * the first SdkConfig: MAC, LAN IP, a channel-app-version tag and a "###"-joined dump of the
 * device entity's private fields. Each logEvent call copies those fields into a new KSLogEntity,
 * tags it with the event code and any extra message, and submits it as a LogPointRequest on the
 * executor that BaseRequest provides.
 */
package com.telvovex.plugin.log;

import com.telvovex.plugin.common.NetHelper;
import com.telvovex.plugin.common.callback.ResultCallback;
import com.telvovex.plugin.common.config.SdkConfig;
import com.telvovex.plugin.common.request.BaseRequest;
import com.telvovex.plugin.core.EntityHolder;
import com.telvovex.plugin.entity.KSDeviceEntity;
import com.telvovex.plugin.entity.KSLogEntity;
import com.telvovex.plugin.log.upload.LogPointRequest;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 日志上报
 */
public final class LogReporter {
	
    private static final String DEFAULT_ACTION = "3.4";//操作
    private static LogReporter instance = null;
    
    //日志事件名称表，根据事件编码获取事件名描述
    private static Map<String, String> eventNames = new HashMap<String, String>();
    static {
        eventNames.put("80", "loader_init");
        eventNames.put("81", "loader_loaded");
        eventNames.put("82", "login_download");
        eventNames.put("83", "crash");
        eventNames.put("201", "third_user_info");
    }
    
    private SdkConfig config = null;
    private String mac = "-";
    private String lanIp = "-";
    private String uid = "-";
    private String tfile = "-";
    private String version = "-";
    private String status = "1";
    private String action = DEFAULT_ACTION;//上报的操作码
    private String message = "-";//相关参数信息，上报设备信息用
    
    private LogReporter(SdkConfig config) {
    	this.config = config;

        mac = NetHelper.formatMac(this.config.getMacAddress());
        lanIp = NetHelper.getLanIp();
        String channel = this.config.getAppInfo().getChannelNum();
        version = DEFAULT_ACTION;
        // Tag format is channel-appId-version; for example channel "7" and app "42" give
        // "7-42-3.4", because version holds DEFAULT_ACTION.
        tfile = channel + "-" + this.config.getAppInfo().getAppId() + "-" + version;
        
        KSDeviceEntity device = this.config.getDeviceInfo();
        try {
			this.message = collectDeviceInfo(device);
		} catch (Exception e) {
			e.printStackTrace();
			message = "-";
		}
    }
    
    /**
     * Synchronized so only one instance is created; config is used only on the first call, and
     * later calls return that instance whatever config they pass.
     */
    public static synchronized LogReporter getInstance(SdkConfig config) {
    	 if (instance == null) {
             instance = new LogReporter(config);
         }
    	 return instance;
    }
    
    /**
     * 收集设备信息：
     * 收集的信息为{@link KSDeviceEntity}中private非static变量
     * @param deviceEntity {@link KSDeviceEntity}对象
     * @return 格式为key1=value1###key2=value2###key3=value3...的字符串，
     * key为成员变量名称，value为成员变量通过反射获取的getXXX()方法获取到的字符串的
     * 从后面开始前3个字符是###，所以在构建返回结果字符串时最后会删除最后3个无用字符，
     * 即从length-3开始到length结束
     * @throws Exception 反射调用过程中有异常返回
     */
    private static String collectDeviceInfo(KSDeviceEntity deviceEntity) throws Exception {        
        StringBuilder sb = new StringBuilder();
        Field[] fields = deviceEntity.getClass().getDeclaredFields();

        // Only private instance fields are read. Each one needs a public no-argument getter named
        // "get" plus the field name with its first letter upper-cased, or getMethod throws.
        for (Field field : fields) {
            int modify = field.getModifiers();
            if (Modifier.isPrivate(modify) && !Modifier.isStatic(modify)) {
                String name = field.getName();
                //用反射的方式获取字符串为：getXXX,XXX即成员变量名称
                String methodName = "get" + name.substring(0, 1).toUpperCase(Locale.getDefault()) 
                        + name.substring(1);
                Method method = deviceEntity.getClass().getMethod(methodName, new Class[]{});
                Object result = method.invoke(deviceEntity, new Object[]{});
                
                sb.append(name).append("=").append(String.valueOf(result)).append("###");
            }
        }
        
        if (sb.length() > 0) {
            // Removes the trailing "###": fields a=1 and b=2 give "a=1###b=2###", which is cut to
            // "a=1###b=2". With no matching fields the string stays empty and nothing is deleted.
            sb.delete(sb.length() - 3, sb.length());
        }
        
        return sb.toString();
    }
    
    /**
     * 上报日志事件
     * @param eventCode 事件编码
     */
    public final void logEvent(String eventCode) {
    	logEventWithCallback(eventCode, null, null);
    }
    
    public final void logEventWithMessage(String eventCode, String aMessage) {
    	logEventWithCallback(eventCode, aMessage, null);
    }
    
    /**
     * 上报日志事件，带上报结果回调
     * @param eventCode 事件编码
     * @param callback 上报结果回调
     */
    public final void logEventWithCallback(String eventCode, 
    		String aMessage, ResultCallback<KSLogEntity> callback) {
    	// A new entity is built for every call, so events never share mutable state; uid is always
    	// written as "-".
    	KSLogEntity logEntity = new KSLogEntity();
        logEntity.setModule("SDK-CLIENT");
        logEntity.setLanip(lanIp);
        logEntity.setMac(mac);
        logEntity.setUid(uid);
        logEntity.setTfile(tfile);
        logEntity.setVersion(version);
        logEntity.setStatus(status);
        logEntity.setAction(action);
        logEntity.setMessage(message);
        logEntity.setUid("-");
        logEntity.setBcode(eventCode);
        
        if (aMessage != null) {
            // The extra message is joined to the device dump with the same separator; for example
            // "a=1" plus "x" gives "a=1###x".
            logEntity.setMessage(logEntity.getMessage() + "###" + aMessage);
        }
        
        ResultCallback<KSLogEntity> logCallback = callback != null 
        		? callback : new EmptyLogCallback(this);
        
        LogPointRequest request = new LogPointRequest(config);
    	request.setCallback(logCallback);
    	
    	EntityHolder<KSLogEntity> entityHolder = new EntityHolder<KSLogEntity>();
    	entityHolder.setEntity(logEntity);
    	
    	request.executeOnExecutor(BaseRequest.getExecutor(), entityHolder);
    }
}
