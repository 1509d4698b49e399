/*
 * Acts as the application object and a static bridge between the game's Lua side and Android.
 * onCreate stores the singleton in gInstance, and the static helpers reach the context, system
 * services and the registered game activity through it. Device, network and manifest details are
 * read on demand, and some of them are cached in static fields. Most actions (payment, login,
 * sharing, web view, voice) are forwarded to the AppActivity registered through setmGameActivity,
 * so that registration must happen before those calls. Strings meant for Lua wait in m_listStrResp
 * and are delivered on the GL thread once a listener id is registered.
 */
package com.telmerex.yoloFishing;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import cn.net.shoot.sharetracesdk.ShareTrace;

import com.cxhy.jjbyd.WebActivity;
import com.telmerex.dzupdata.updataParams;
import com.telmerex.paysdk.payParams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class yoloFishApplication extends Application {

	/**
	 * Set in onCreate. The static methods read instance state and services through it, so none of
	 * them may run before the application is created.
	 */
	private static yoloFishApplication 		gInstance			= null;
	private static String m_Umengkey;
	private static String m_strChannel;
	/**
	 * Holds the OAID on Android 10 and up, or the IMEI below that. getIMEI turns the value
	 * "can_not_get" into an empty string.
	 */
	private static String m_strIMEI = "";
	private static String m_strIMSI = "";
	private static String m_strMac = "";
	private static String m_strIp = "";
	private String		  m_hCode 			= "";
	private String				m_strVar       = "";
	/**
	 * Messages waiting for Lua, kept in arrival order. Vector methods are synchronized, which
	 * matters because callers add items on their own thread while the GL-thread runnable removes
	 * them.
	 */
	private List<String> 	 m_listStrResp	= new Vector<String>();
	/**
	 * Id of the Lua function that receives messages. 0 means none is registered, and notifyLua
	 * then only queues.
	 */
	private int 	     m_luaListener  = 0;
	private com.cxhy.jjbyd.WebActivity mWebActivity;
	private static MiitHelper miitHelper;

	public static boolean islacksOfPermission(String permission) {
		// Runtime permissions exist only from API 23. Below that, permissions are granted at
		// install, so nothing is reported as missing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Android6.0以上
			if (ContextCompat.checkSelfPermission(gInstance,
					permission) == PackageManager.PERMISSION_DENIED) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public void onCreate() {

		super.onCreate();
		
		gInstance = this;

		m_strVar = gwUtils.getPackagecodeName(this.getApplicationContext());

		// Created here because getMyPhoneInfo uses it on Android 10 and up.
		miitHelper = new MiitHelper();

		//分享统计
		ShareTrace.init(this);


	}

	public boolean isMainProcess() {
		ActivityManager am = ((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myPid();
		// Returns true only when an entry matches both this pid and the package name. A secondary
		// process such as "pkg:remote" has a different name, so it gets false.
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	public static void getMyPhoneInfo() {
		// Reset first, so a failed or still-pending lookup leaves an empty value rather than a
		// stale one.
		m_strIMEI = "";

		// From Android 10 ordinary apps cannot read the IMEI, so the OAID is requested instead. It
		// arrives through the listener, and m_strIMEI stays empty unless the callback reports
		// success. On this path m_strIMSI is not touched.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			MiitHelper.AppIdsUpdater _listener = new  MiitHelper.AppIdsUpdater() {
				@Override
				public void OnIdsAvailed(boolean suc, String OAID) {
					if (suc)
						m_strIMEI = OAID;
				}
			};
			miitHelper.getDeviceIds(gInstance, _listener);
		} else {
			m_strIMEI = gwUtils.getIMEI(gInstance.getApplicationContext());
			m_strIMSI = gwUtils.getIMSI(gInstance.getApplicationContext());
		}

		Log.e("coc","getMyPhoneInfo====>> IMEI:"+m_strIMEI+" IMSI:"+m_strIMSI);
	}


	public static void upDataUserInfo(String data) {
	}

	public static void initAndroidSdk(){

	}

	public static void consumption(String order) {

	}

	public static void goChat(String chatJson,int entryID) {
		String userId = "";
		String nickName = "";
		String headUrl = "";
		if(!chatJson.equals(""))
		{
			upDataUserInfo(chatJson);
		}
		// Fields are read in order, and a missing key throws, leaving the later ones empty. For
		// example, {"userId":"7"} gives userId "7" with an empty nickName and headUrl. An empty or
		// unparsable string leaves userId empty, so the method returns before building a URL.
		try {
			JSONObject obj = new JSONObject(chatJson);
			userId = obj.getString("userId");
			nickName = obj.getString("nickName");
			headUrl = obj.getString("headUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(userId.equals(""))
			return;
		String temp_url = "https://www.v5kf.com/public/chat/chat?sid=YOUR_SITE_ID&entry=5&ref=link&accountid=YOUR_ACCOUNT_ID&group_id=0&worker_id="
				+entryID;
		// Nickname and avatar are percent-encoded because a space or & would break the query
		// string. userId is appended unchanged.
		temp_url +=
				 "&oid="+userId+"&nickname="+Uri.encode(nickName)+"&avatar="+Uri.encode(headUrl);
		toShowWebUrl(temp_url,"");
	}

	public static String getIp() {
		if(gInstance.m_strIp == null)
			return "";
		else
			return gInstance.m_strIp;
	}

	public static String getHCode() {
		return gInstance.m_hCode;
	}

	/**
	 * Builds "35" followed by 13 digits, each the last digit of one Build field's length, giving
	 * 15 digits; a BOARD of length 12, for example, contributes 2. The hashCode of this string
	 * becomes the UUID's high 64 bits and the serial's hashCode the low 64 bits, each int
	 * sign-extended to a long.
	 */
	public static String getUUID(){
		//由设备信息长度拼成的15位数字串
		String fakeId = "35" +
				Build.BOARD.length()%10 + Build.BRAND.length()%10 +
				Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
				Build.DISPLAY.length()%10 + Build.HOST.length()%10 +
				Build.ID.length()%10 + Build.MANUFACTURER.length()%10 +
				Build.MODEL.length()%10 + Build.PRODUCT.length()%10 +
				Build.TAGS.length()%10 + Build.TYPE.length()%10 +
				Build.USER.length()%10;
		String serial;
		try {
			serial = Build.SERIAL;
			return new UUID(fakeId.hashCode(),serial.hashCode()).toString();
		} catch (Exception e) {
			// If reading the serial throws, the fixed text "serial" is hashed instead, so the UUID
			// then depends on the build fields alone.
			serial = "serial";
		}
		return new UUID(fakeId.hashCode(), serial.hashCode()).toString();
	}

	public static String getIMEI() {
		Log.e("coc", "getIMEI====>>"+m_strIMEI);
		if(gInstance.m_strIMEI == null || gInstance.m_strIMEI.equals("can_not_get"))
			return "";
		else
			return m_strIMEI;
	}

	public static String getIMSI() {
		if(gInstance.m_strIMSI == null)
			return "";
		else
			return m_strIMSI;
	}

	public static String getVar() {
		if(gInstance.m_strVar  == null)
			return "";
		else
			return gInstance.m_strVar;
	}

	public static String getMac() {
		if(gInstance.m_strMac == null)
			return "";
		else
			return gInstance.m_strMac;
	}

	/**
	 * Returns 1 for Wi-Fi, 2 for mobile data, and 0 when there is no active network or it is any
	 * other type.
	 */
	public static int getNetwrokType() {
		ConnectivityManager cm = (ConnectivityManager) gInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();

		if(info != null && info.getType() == ConnectivityManager.TYPE_WIFI)
			return 1;
		else if(info != null && info.getType() == ConnectivityManager.TYPE_MOBILE)
			return 2;
		else
			return 0;
	}

	/**
	 * Toggles rather than only enabling: when Wi-Fi is on, a call switches it off.
	 */
	public static void openWifi() {
		WifiManager wifiManage = (WifiManager)  gInstance.getSystemService(Context.WIFI_SERVICE);//获取WifiManager
		//检查wifi是否开启
		boolean wifiEnabled = wifiManage.isWifiEnabled();
		//已开启则关闭，否则开启
		if (wifiEnabled) {

			wifiManage.setWifiEnabled(false);
		}else {

			wifiManage.setWifiEnabled(true);
		}
	}
	public static void textToCopy(String text_content) {
		((AppActivity) gInstance.getmGameActivity()).cpText(text_content);
	}
	
	public static void toShowWebUrl(String strUrl, String m_title) {
		((AppActivity) gInstance.getmGameActivity()).showwebView(strUrl, m_title);
	}
	/**
	 * Closes the in-game web view, and also finishes a separately registered WebActivity if one is
	 * still open.
	 */
	public static void toCloseWebUrl() {
		((AppActivity) gInstance.getmGameActivity()).closeWebView();
		WebActivity webActivity= gInstance.getmWebActivity();
		if (webActivity != null && !webActivity.isFinishing()) {
			webActivity.finish();
		}
	}
	public static String needLogin() {
		// Prefixes the activity's answer with "100|", so an answer of 1 yields "100|1".
		return "100|" + ((AppActivity) gInstance.getmGameActivity()).needOtherLogin();
	}
	
	public static String useOtherLogin(int mType) {
		// Always asks the activity to start the login of type mType, then returns "100".
		Log.e("coc", "getOtherLogin == mType:"+mType);
		String success = "100";
		if (!success.equals("0")) {
			((AppActivity) gInstance.getmGameActivity()).initLogin(mType);
		}
		return success;
	}
	
	public static String changeOtherLogin(int mType) {
		Log.e("coc", "getOtherLogin == mType:"+mType);
		String success = "100";
		if (!success.equals("0")) {
			((AppActivity) gInstance.getmGameActivity()).changeOtherLogin(mType);
		}
		return success;
	}
	
	public static void exitLogin(int mType) {
		((AppActivity) gInstance.getmGameActivity()).exitLogin(mType);
	}
	
	
	
	@Override
	public void onTerminate() {
		// Releases the Lua function reference held for the listener. When no listener was ever
		// registered, the id is 0.
		Cocos2dxLuaJavaBridge.releaseLuaFunction(m_luaListener);
		super.onTerminate();
	}
	
	public static void pay(String orderId, 
			String pay_code, 
			String back_url,
			String other,
			String plus,
			String payName,
			String payContent,
			String userId,
			int payId,
			int payType,
			int channel,
			int nLuaFun,
			int needConfirm)
	{
		Log.e("coc", "orderid:"+orderId);
		// Copies the arguments into a payParams and hands it to the activity. payId goes into
		// m_money, and nLuaFun is the Lua callback id for the result.
		payParams pPara = new payParams();

		pPara.m_orderId	    = orderId;
		pPara.m_payCode	    = pay_code;
		
		pPara.m_other	    = other;
		pPara.m_backUrl	    = back_url;
		
		pPara.m_plus	    = plus;
		pPara.m_payName	    = payName;
		pPara.m_payContent	= payContent;
		
		pPara.m_channel	    = channel;	
		pPara.m_money	    = payId;
		
		pPara.m_payType	    = payType;
		pPara.m_nLuaListener= nLuaFun;
		pPara.m_needConfirm = needConfirm;
		pPara.userId = userId;
		
		((AppActivity) gInstance.getmGameActivity()).Pay(pPara);
	}
	
	public static void initPay(int payType)
	{
		Log.e("coc", ""+payType);
		((AppActivity) gInstance.getmGameActivity()).initPaySdkForHandler(payType);
	}
	
	public static void getNotice(int id)
	{
		((AppActivity) gInstance.getmGameActivity()).getNoticeFromGetui(id);
	}
	
	public static String getGetuiCid()
	{
		return ((AppActivity) gInstance.getmGameActivity()).getCidFromGetui();
	}

	public static String getRoomId()
	{
		Log.e("coc", "getRoomId:0");
		return "0";
	}

	public static void createUpdateMsg(int type, int nLuaFun, String downUrl, String savePath, String content)
	{
		Log.e("coc", "updata:"+downUrl);
		// Packs the download URL, save path, text, type and Lua callback id into updataParams for
		// the activity's update handling.
		updataParams uPara = new updataParams();
		
		uPara.m_content = content;
		uPara.m_downUrl = downUrl;
		uPara.m_savePath = savePath;
		uPara.m_type = type;
		uPara.m_nLuaListener = nLuaFun;
		
		((AppActivity) gInstance.getmGameActivity()).updata(uPara);
	}

	public static void regListener(int funId) {
		// Stores the callback id, then flushes any messages queued while no listener existed.
		gInstance.m_luaListener = funId;
		if (gInstance.m_listStrResp.size() > 0)
			notifyLua(null);
	}

	public static void shareBack() {
		((AppActivity) gInstance.getmGameActivity()).shareBack("");
	}
	
	public static void toshare(String shareContent,int shareWay) {
		((AppActivity) gInstance.getmGameActivity()).toshare(shareContent,shareWay);
	}
	
	public static void usePhoto(String picPath) {
		AppActivity.m_app.gotoCamero(picPath);
	}
	
	public static String getLoaction()
	{
		return AppActivity.getMyLocation();
	}
	
	public static void updataLoaction()
	{
		AppActivity.m_app.updataMyLocation();
	}
	
	public static String getPhoneInfo() {
		// Builds the JSON by hand: battery 80 and signal 3 give {"batterValue":
		// 80,"signalValue":3}.
		return "{\"batterValue\": "+AppActivity.m_app.getBatteryValue()+
				",\"signalValue\":"+AppActivity.m_app.getSignalStrength()+"}";
	}

	public static String getClipText()
	{
		return ((AppActivity) gInstance.getmGameActivity()).getClipText();
	}
	
	public static String getClipTextA()
	{
		return ((AppActivity) gInstance.getmGameActivity()).getClipTextA();
	}

	public static void notifyLua(String msg) {
		// A null msg adds nothing and only triggers delivery of what is already queued, which is
		// how regListener uses it.
		if(msg != null) {
			gInstance.m_listStrResp.add(msg);
		}
		
		// Without a listener, items stay queued until regListener sets a non-zero id.
		if (gInstance.m_luaListener == 0)
			return;
		
		// Delivery is posted to the GL thread where the Lua engine runs. Items are removed from
		// the front, so Lua receives them in queue order, and the loop empties the whole queue in
		// one pass.
		gInstance.getmGameActivity().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if (gInstance.m_listStrResp.size() > 0) {
					while (gInstance.m_listStrResp.size() > 0)
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(gInstance.m_luaListener, gInstance.m_listStrResp.remove(0));
				}
			}
		});
	}
	
	public Cocos2dxActivity getmGameActivity() {
		return mGameActivity;
	}

	/**
	 * Must be given the AppActivity before any forwarding method runs, because those methods cast
	 * the stored activity to AppActivity.
	 */
	public static void setmGameActivity(Cocos2dxActivity mGameActivity) {
		gInstance.mGameActivity = mGameActivity;
	}
	
	private Cocos2dxActivity mGameActivity;
	
	public WebActivity getmWebActivity() {
		return gInstance.mWebActivity;
	}

	public static void setmWebActivity(WebActivity mWebActivity) {
		gInstance.mWebActivity = mWebActivity;
	}

	/**
	 * Cached after the first success. The "channelid" meta-data is split on "_" and the second
	 * part is kept, so "gw_1001" yields "1001". When the package lookup fails, the null result is
	 * not cached and the next call tries again.
	 */
	public static String getChannelID() {		
		if (m_strChannel != null)
			return m_strChannel;
		
		m_strChannel = null;
		try {
			String channel = gInstance.getPackageManager().getApplicationInfo(gInstance.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("channelid");
			String[] arr = channel.split("_");
			m_strChannel = arr[1];
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return m_strChannel;
	}
	
	public static String getUmengKey() {
		// Cached like the channel id: only a non-null key is kept, and a failed lookup is retried
		// on the next call.
		if (m_Umengkey != null)
			return m_Umengkey;

		m_Umengkey = null;
		try {
			m_Umengkey = gInstance.getPackageManager().getApplicationInfo(gInstance.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("UMENG_APPKEY");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return m_Umengkey;
	}
	
        public static String getMainString(String eleName) {
		// Not cached. Returns null when the package lookup fails or the key is absent.
		String val = null;
        try {        	
			val = gInstance.getPackageManager().getApplicationInfo(gInstance.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(eleName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return val;
	}
	
        /**
         * Reads a file from the installed APK's META-INF folder. The first entry whose name starts
         * with "META-INF/" plus fileName is used, so "chan" also matches "channel_abc". Only its
         * first line is returned, and a missing or empty entry or an I/O error gives an empty
         * string.
         */
        public static String getFileContent(String fileName) {
        
        	Log.e("coc", "getFileContent fileName" + fileName);
        	String path = gInstance.getApplicationInfo().sourceDir;
            String fileContent = "";      
        	ZipFile zf = null;
        	try {
        	    zf = new ZipFile(path); 
        	    Enumeration<? extends ZipEntry> zipEnum = zf.entries();
        	    ZipEntry entry = null;
        	    while (zipEnum.hasMoreElements()) {
        	        ZipEntry candidate = zipEnum.nextElement();
        	        if (candidate.getName().startsWith("META-INF/" + fileName)) {
        	            entry = candidate;
        	            break;
        	        }
        	    }
        	    
        	    if (entry != null && entry.getSize() > 0) {
        	        BufferedReader br = new BufferedReader(new InputStreamReader(zf.getInputStream(entry)));        	
        	        fileContent = br.readLine();
        	        br.close();   
        	    }
        	} catch (IOException e) {
        		e.printStackTrace();
        	} finally {
        	    // The zip is closed in finally, so the APK file handle is released on errors too.
        	    if (zf != null) {
        	        try {
        	            zf.close();
        	        } catch (IOException e) {
        	            e.printStackTrace();
        	        }
        	    }
        	}
        	
        	Log.e("coc", "getFileContent fileContent:" + fileContent);
		return fileContent;
        }
        
        public static void callVoiceAndroid(String values)
    	{
    		// Voice commands are posted as message codes to the activity's UI handler, so they run
    		// on that handler's thread.
    		Handler uiHandler=((AppActivity) gInstance.getmGameActivity()).getMyUIHandler();  
    		Message msg=uiHandler.obtainMessage(53);
    		uiHandler.sendMessage(msg);
    	}
    	
    	public static int getVoiceTime(String values)
    	{
    		return  ((AppActivity) gInstance.getmGameActivity()).getVoiceTime(values);
    	}   	
    	
        public static void stopVoiceAndroid()
        {
        	Handler uiHandler=((AppActivity) gInstance.getmGameActivity()).getMyUIHandler();
    		Message msg=uiHandler.obtainMessage(54);
    		uiHandler.sendMessage(msg);

        }
        
        public static void stopVoice_delFileAndroid()
        {
       	 Handler uiHandler=((AppActivity) gInstance.getmGameActivity()).getMyUIHandler();
 		Message msg=uiHandler.obtainMessage(38);
 		uiHandler.sendMessage(msg);
        }
        
        public static void Voice_stateAndroid(int state) 
        {
        	Handler uiHandler=((AppActivity) gInstance.getmGameActivity()).getMyUIHandler();
    		Message msg=uiHandler.obtainMessage(50);
    		// The state travels in arg1, and the message is delivered after 1000 ms.
    		msg.arg1=state;
    		uiHandler.sendMessageDelayed(msg,1000);
        }
        
        public static void callChatView(String roomid) {
        	Handler uiHandler=((AppActivity) gInstance.getmGameActivity()).getMyUIHandler();
    		Message msg=new Message();
    		
    		// The room id travels in msg.obj for the handler.
    		msg.obj = roomid;
    		msg.what =  51;   		
    		uiHandler.sendMessage(msg);    	
        }
        
        public static void closeChatView() {
        	Handler uiHandler=((AppActivity) gInstance.getmGameActivity()).getMyUIHandler();
    		// Sends only the message code, with no payload.
    		uiHandler.sendEmptyMessage(52);
        }

		public static void saveImageToGallery(String imageName)
		{
			AppActivity. m_app.saveImageToGallery(imageName);
		}
}
