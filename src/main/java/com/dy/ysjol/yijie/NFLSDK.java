/*
 * Connects the game's SdkBase hooks to the channel SDK helper SFOnlineHelper. Initialisation runs
 * from onCreate until it succeeds once per process. Login goes through LoginEvent, which records
 * the token, UID and channel values and then hands the channel user id to the game. Role creation,
 * server entry and level-ups are reported as JSON through setData under the keys "createrole",
 * "enterServer" and "levelup". Payment, logout, exit and the activity lifecycle callbacks are
 * forwarded to the helper. The address and port depend on the inherited reconnect flag.
 */
package com.dy.ysjol.yijie;

import app.game.GameManager;
import app.widget.Button;

import game.battle.Squad;
import game.state.GameState;
import app.battle6.Fonts;
import app.net2.ServerInfo;
import app.map.BattleScene;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineInitListener;
import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;
import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

import org.json.JSONObject;

import ysj.main.ExitEvent;
import ysj.main.GameActivity;
import ysj.sdk.PayOrder;
import ysj.sdk.SdkBase;
import ysj.sdk.StringCallback;

public class NFLSDK extends SdkBase {
    /**
     * Static, so it lasts for the whole process; it only becomes true inside the init callback, so
     * init is requested again on each onCreate until a "success" response arrives.
     */
    private static boolean                  success;
    /**
     * Product code and channel id from the last successful login; null until then, and returned as
     * is by getTempValue.
     */
    private String[] values;
    private String appid;
    private String sdkid;

    /**
     * Listener for one login request; the game's callback only hears about success, while failure
     * and logout just close the wait screen.
     */
    private class LoginEvent implements SFOnlineLoginListener {
        private StringCallback                  callback;

        public LoginEvent( StringCallback callback ) {
            this.callback = callback;
        }

        @Override
        public void onLoginSuccess( SFOnlineUser user, Object o ) {
            // Fill the fields and base-class token/UID before calling back, so the game sees
            // complete SDK state when onValue runs.
            appid = user.getProductCode();
            sdkid = user.getChannelId();
            setToken(user.getToken());                  //设置token
            setUID(user.getChannelUserId());            //设置UID
            values = new String[] { user.getProductCode(), user.getChannelId() };
            callback.onValue(user.getChannelUserId());
        }
        @Override
        public void onLoginFailed ( String s, Object o ) {
            Fonts.hideWaitScreen();
            // The callback is never invoked on failure, so the game learns of it only through this
            // message.
            GameActivity.sendMessage( 0, "message", "登录失败" );
        }

        @Override
        public void onLogout(Object o) {
            Fonts.hideWaitScreen();
        }
    }

    @Override
    public void onCreate(Activity activity) {
        if (success == false) {
            //易接SDK初始化，在onCreate方法中调用一次。
            SFOnlineHelper.onCreate( activity, new SFOnlineInitListener() {
                @Override
                public void onResponse( String code, String desc ) {
                    if (code.equalsIgnoreCase("success")) {
                        success = true;    //init success
                    } else if (code.equalsIgnoreCase("fail")){
                    }
                }
            } );
        }
    }

    @Override
    public void onLogin( StringCallback callback, Activity activity, ServerInfo info ) {
        SFOnlineHelper.setLoginListener( activity, new LoginEvent( callback ) );
        SFOnlineHelper.login( activity, "Login" );
    }
    /**
     * Reports server entry with the role level fixed at 1. The zone comes from the ServerInfo
     * cached under GameManager.serverAddress.
     */
    private void sendRoleInfo(String roleName ) {
        ServerInfo info = (ServerInfo) Fonts.tableCache.get(GameManager.serverAddress);
        JSONObject pJson =  new JSONObject();
        try {
            pJson.put("roleId", "1");
            pJson.put("roleName", roleName);
            pJson.put("roleLevel", String.valueOf(1));
            pJson.put("zoneId", String.valueOf(info.getServerId()));
            pJson.put("zoneName", info.getServerName());
            pJson.put("balance", GameState.getGems());
            pJson.put("vip", "1");
            pJson.put("partyName", "无帮派");
            // roleLevelMTime is whole seconds: for example 12,345 ms divided by 1000 gives "12".
            // If put throws, the exception is printed and the JSON built so far is still sent.
            pJson.put("roleCTime", "21322222");
            //游戏角色升级时间，精确到秒
            pJson.put("roleLevelMTime", String.valueOf(System.currentTimeMillis()/1000));
        } catch (Exception e) {
            e.printStackTrace();
        }
        SFOnlineHelper.setData( GameActivity.instance,"enterServer", pJson.toString());
    }
    /**
     * Same payload as the overload above, but the name and level are read from the squad and the
     * setData key is chosen by the caller.
     */
    private void sendRoleInfo(String key, Squad squad) {
        ServerInfo info = (ServerInfo) Fonts.tableCache.get(GameManager.serverAddress);
        JSONObject pJson =  new JSONObject();
        try {
            pJson.put("roleId", "1");
            pJson.put("roleName", squad.getName());
            pJson.put("roleLevel", String.valueOf(squad.rank));
            pJson.put("zoneId", String.valueOf(info.getServerId()));
            pJson.put("zoneName", info.getServerName());
            pJson.put("balance", GameState.getGems());
            pJson.put("vip", "1");
            pJson.put("partyName", "无帮派");
            pJson.put("roleCTime", "21322222");
            //游戏角色升级时间，精确到秒
            pJson.put("roleLevelMTime", String.valueOf(System.currentTimeMillis()/1000));
        } catch (Exception e) {
            e.printStackTrace();
        }
        SFOnlineHelper.setData( GameActivity.instance,key, pJson.toString());
    }

    @Override
    public void onCreateRole( GameActivity activity, Squad squad ) {
        sendRoleInfo("createrole",squad);
    }

    @Override
    public void onPay( PayOrder order, Activity activity ) {
        // The SDK order id is toServiceCode(order.server) concatenated directly with
        // order.orderId, and the quantity is always 1. Results are only logged; nothing reports
        // back to the game.
        SFOnlineHelper.pay(activity,order.price, order.productName,1, toServiceCode(order.server)+order.orderId,"",new SFOnlinePayResultListener(){
            @Override
            public void onSuccess( String arg0 ) {
                Log.i("moveber", "支付成功");
            }
            @Override
            public void onOderNo( String arg0 ) {
                Log.i("moveber", "订单号：" +arg0);
            }
            @Override
            public void onFailed( String arg0 ) {
                Log.i("moveber", "支付失败");
            }

        });
    }

    @Override
    public void onDestroy( Activity activity ) {
        SFOnlineHelper.onDestroy( activity );
    }

    @Override
    public void onBackToCoverEvent( Activity activity ) {
        SFOnlineHelper.logout(activity,"LoginOut");
    }
    @Override
    public void onCreateRole( String serverName, Squad squad, Activity activity ) {
        ServerInfo info = (ServerInfo) Fonts.tableCache.get(serverName);
        SFOnlineHelper.setRoleData(activity,"1",squad.getName(),String.valueOf(squad.rank),String.valueOf(info.getServerId()),serverName);
        sendRoleInfo("enterServer",squad);
    }

    @Override
    public void onIntoGame( Activity activity, Class<?> clazz ) {
        activity.startActivity( new Intent( activity, clazz ) );
        activity.finish();
    }

    @Override
    public byte getChannelID() {
        return 91;
    }

    @Override
    public boolean isPK() {
        return false;
    }

    @Override
    public boolean isExitFromSDK() {
        return true;
    }

    @Override
    public ExitEvent getCodeBackEvent() {
        return new ExitEvent() {
            @Override
            public void event( Activity activity ) {
                SFOnlineHelper.exit(activity, new SFOnlineExitListener() {
                    @Override
                    public void onSDKExit(boolean result) {
                        if(result){
                            GameActivity.exit();
                        }
                    }
                    @Override
                    public void onNoExiterProvide() {
                        GameActivity.showExitDialog();
                    }
                });
            }
        };
    }

    @Override
    public String[] getTempValue() {
        return values;
    }

    @Override
    public void OnLevelUp() {
        sendRoleInfo("levelup",BattleScene.player);
    }

    @Override
    public boolean beShield() {
        return true;
    }

    @Override
    public String getAddress() {
        // While reconnecting, the address comes from SdkBase; otherwise the HOST constant is
        // returned.
        if( reconnect )
            return super.getAddress();
        else {
            return HOST;
        }
    }

    @Override
    public String getPort() {
        if( reconnect )
            return super.getPort();
        else {
            // Same rule as getAddress: the channel gateway's port unless reconnecting.
            return PORT;
        }
    }

    @Override
    public Button getAccountBtn() {
        return null;
    }

    @Override
    public boolean isSDKLogin () {
        return true;
    }

    @Override
    public void onResume(Activity activity) {
        SFOnlineHelper.onResume(activity);
    }

    @Override
    public void onStop(Activity activity) {
        SFOnlineHelper.onStop(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        SFOnlineHelper.onRestart(activity);
    }

    @Override
    public void onPause(Activity activity){
        SFOnlineHelper.onPause(activity);
    }

}
