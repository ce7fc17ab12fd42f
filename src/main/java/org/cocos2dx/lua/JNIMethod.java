/*
 * Connects the Lua game scripts to Android. Lua calls these static methods with arguments and
 * callback function ids. Work that needs the Activity or system services is posted to the UI
 * thread. Results go back to Lua on the GL thread, either through Cocos2dxLuaJavaBridge callbacks
 * or through the native *4Lua methods. All state is static and shared: the activity from init, the
 * context from initContext, callback ids and cached result strings. init must run before any
 * method that uses minstance, or those calls throw NullPointerException.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.hawk.tuisangsanguo.R;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

import util.SystemEngine;

public class JNIMethod {
	/**
	 * Set by init. Nearly every method uses it to post runnables to the UI thread (runOnUiThread)
	 * or the GL thread (runOnGLThread).
	 */
	private static AppActivity minstance = null;
	private static Context mcontext = null;
	private static String channel = null;
	private static int luaFuncId = 0;
	/**
	 * Lua callback id registered by LuagetNetWorkInfo. It stays 0 until then, and
	 * ReceiveToSendNetworkInfo uses that 0 to skip sending. It is never released, so the same Lua
	 * function receives every later network update.
	 */
	private static int netInfoFuncId;
	private static String versionName = null;
	/**
	 * Holds "None", "Mobile" or "Wifi". It is written on the UI thread and read later in the GL
	 * runnable.
	 */
	private static String netInfoStr = "None";
	private static String delCacheStr = "";
	
	// //////////////////////////////////////////////////////////
	// JNI interface from lua
	public static void init(AppActivity instance) throws Exception {
		JNIMethod.minstance = instance;
		System.out.println("JNIMethod  init");
		// Reads versionName once from the package manager. getPackageInfo can throw
		// NameNotFoundException, which is why init declares throws Exception.
		versionName = minstance.getPackageManager().getPackageInfo(minstance.getPackageName(), 0).versionName;
	}
	
	public static void initContext(Context context) {
		mcontext = context;
	}

	public static void initAppInfo(int funcId) {
		luaFuncId = funcId;
		System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~love func initAppInfo");
		// Sends the cached channel and versionName to native init4Lua on the GL thread. funcId is
		// stored but not used for this reply.
		initResult(channel, versionName);
	}

	public static void requestNetState(int funcId)
	{
		luaFuncId = funcId;
		System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~love func requestNetState");
		SystemEngine.checkIsConnNetwork();
		// SystemEngine.netState is read right after the check call and turned into a String by
		// concatenating it with "".
		netState4Result(""+SystemEngine.netState);

	}

	public static void restartApp(int funcId)
	{
		luaFuncId = funcId;
		System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~love func restartApp");
		// restart is an Activity method, so it is posted to the UI thread.
		minstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
						minstance.restart();
			}
		});
	}

	public static void LuagetNetWorkInfo(int funID)
	{
		netInfoFuncId = funID;
		System.out.println("==== android function LuagetNetWorkInfo is run");
        // Uses two thread hops. The network type is read on the UI thread, then the Lua function
        // is called on the GL thread, where the Lua state runs.
        minstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				netInfoStr = getNetworkInfo();
				minstance.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(netInfoFuncId, netInfoStr);
					}
				});
			}
		});
	}

	//在接收到网络变化通知时，发起的回调
	public static void ReceiveToSendNetworkInfo()
    {
        // 0 means Lua has not yet registered a callback through LuagetNetWorkInfo, so a
        // network-change notice is dropped.
        if(netInfoFuncId==0){
            return;
        }
        System.out.println("==== android function ReceiveToSendNetworkInfo is run");
        minstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                netInfoStr = getNetworkInfo();
                minstance.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(netInfoFuncId, netInfoStr);
                    }
                });
            }
        });
    }

	public static String getNetworkInfo()
    {
        String strNetworkType = "None";
        ConnectivityManager connectivityManager = (ConnectivityManager)minstance.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the result stays "None". A connected type other than mobile or
        // Wi-Fi also gives "None".
        if(networkInfo!=null){
            int netType = networkInfo.getType();
            if(netType==ConnectivityManager.TYPE_MOBILE){
                strNetworkType="Mobile";
            }else if(netType == ConnectivityManager.TYPE_WIFI){
                strNetworkType="Wifi";
            }
        }
        System.out.println("send NetWork Status "+strNetworkType);
        return strNetworkType;
    }

	public static void delAppCache(final int funcId)
	{
		luaFuncId = funcId;
		System.out.println("==== android function delAppCache is run");
		minstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Starts as "Failed" and becomes "Success" only when dealFile reports that the
				// whole update tree is gone.
				delCacheStr = "Failed";
				Context cont = minstance.getApplicationContext();
				System.out.println("===   filesDir = "+cont.getFilesDir());
				// Only the "update" folder under the app's internal files directory is deleted.
				String path = cont.getFilesDir()+ "/update";
				boolean deleteAll = dealFile(path);
				System.out.println("===  deleteAll "+deleteAll);
				if(deleteAll){
					delCacheStr = "Success";
				}
				// Copies the result into a final local, so the GL runnable delivers this call's
				// result even if another call overwrites delCacheStr first.
				final String result = delCacheStr;
				minstance.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcId, result);
						// The callback is released after its single use, so funcId must not be
						// used again.
						Cocos2dxLuaJavaBridge.releaseLuaFunction(funcId);
					}
				});
			}
		});
	}

	public static boolean dealFile(String filepath){
		File file = new File(filepath);
		// A missing path counts as success because there is nothing left to delete.
		if(!file.exists()){
			System.out.println("===  is not Exist = "+filepath);
			return true;
		}else{
			System.out.println("===  is Exist = "+filepath);
			if(file.isFile()){
				return deleteFile(filepath);
			}else{
				return deleteDirectory(filepath);
			}
		}
	}
	public static boolean deleteFile(String filePath){
		File file = new File(filePath);
		// Returns false for directories and for missing paths. Only the result of File.delete is
		// passed on.
		if(file.isFile()&&file.exists()){
			return file.delete();
		}
		return false;
	}
	public static boolean deleteDirectory(String filePath){
		// Appends a trailing separator. File treats the path the same either way.
		if(!filePath.endsWith(File.separator)){
			filePath=filePath+File.separator;
		}
		File dirFile=new File(filePath);
		if(!dirFile.exists()||!dirFile.isDirectory()){
			return false;
		}
		boolean flag=true;
		File[] files=dirFile.listFiles();
		// Goes through the tree depth-first. Files are deleted and subdirectories are handled by
		// recursion. The first failure stops the loop, so entries already deleted stay deleted and
		// the parent directory is kept.
		for(int i=0;i<files.length;i++){
			if(files[i].isFile()){
				flag=deleteFile(files[i].getAbsolutePath());
				if(!flag){
					break;
				}
			}else{
				flag=deleteDirectory(files[i].getAbsolutePath());
				if(!flag){
					break;
				}
			}
		}
		if(!flag){
			return false;
		}
		// A directory can only be deleted once it is empty, so it is removed last, after all its
		// entries.
		return dirFile.delete();
	}

	// bugly 未接入
	public static void setBuglyTag(int funcId) {}

	public static void getGooglePayStatus(final int funID) {
		minstance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// AppActivity.GoogleBillStatus is read when the GL runnable runs, not when Lua
				// made the call. The callback is released right after it is used.
				String status = AppActivity.GoogleBillStatus;
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funID, status);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(funID);
			}
		});
	}

	public static void goToComsumeOrder(String strTransactionID, String strPurchaseToken) {
		// Forwarded on the calling thread, with no thread hop.
		AppActivity.consumeAsyncOrder1(strTransactionID, strPurchaseToken);
	}

	public static void putUserData(String serverId, String playerName) {
	}

	public static void setUserId(String userName) {
	}

	public static void setAppVersion(String version) {
	}
	
	public static void login(final String url, final String serverID, final int funcId) {
		luaFuncId = funcId;
		System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~love func login");
		minstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The Lua callback id goes to AppActivity.FBSDKLogin together with the url and
				// server id.
				AppActivity.FBSDKLogin(url,serverID,funcId);
			}
		});
		
	}

	public static void SendYoukeZhanghao(final String youkeAccount){
		minstance.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				// Stores the guest account in AppActivity's static m_account on the UI thread.
				AppActivity.m_account =  youkeAccount;
			}
		});
	}

	public static void logout(int funcId) {
		System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~love func logout");
	}
	
	public static void exit(int funcId) {
		System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~love func exit");
		minstance.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
			}
		});
		
	}
	
	public static void reportUser(final String roleId, final String roleName, final String roleLevel, final String zoneId, final String zoneName,
			final String balance, final String vip, final String partyName, final String roleCTime, final String roleLevelMTime,
			final String sceneType) {

		
		System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~love func reportUser");
		minstance.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				// Forwards all fields on the UI thread. MyApplication.ReportUser picks the
				// analytics event from sceneType.
				MyApplication.ReportUser(roleId,roleName,roleLevel,zoneId,zoneName,
						balance,vip,partyName,roleCTime,roleLevelMTime,
						sceneType);
			}
		});
	}
	
	public static void pay(final String platformOrderId, final String itemID, final String serverId, final String playerId, final String teamLevel,
			final String sign, final int funcId) {
		
		minstance.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				// Passes the order fields and the Lua callback id to
				// AppActivity.onBuyGasButtonClicked on the UI thread.
				AppActivity.onBuyGasButtonClicked(platformOrderId,itemID,serverId,playerId,teamLevel,sign,funcId);
			}
		});
		 
	}

	public static void requestProcessDropOrder(final String OrderID, final int funcId)  {
		minstance.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				AppActivity.ProcessDropOrder(OrderID,funcId);
			}
		});
	}
	
	/**
	 * The parameters hide the static fields of the same name, so the values passed in are what
	 * reach init4Lua.
	 */
	public static void initResult(final String channel, final String versionName) {
		minstance.runOnGLThread(new Runnable()
		{
			@Override
			public void run() {
				init4Lua(channel, versionName);
				
			}
		});
	}
	
	public static void login4Result(final String userId, final String token,final String userName, final String yaBieMaLoginType,final String deviceId,final String os,final String osVersion) {
		minstance.runOnGLThread(new Runnable()
		{
			@Override
			public void run() {
				login4Lua(userId, token, userName,yaBieMaLoginType,deviceId,os,osVersion);
			}
		});
	}
	
	public static void logout4Result() {
		
		minstance.runOnGLThread(new Runnable()
		{
			@Override
			public void run() {
				logout4Lua();
			}
		});
	}
	
	public static void netState4Result(final String netState) {
		System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~love func netState4Result: " + netState);
		minstance.runOnGLThread(new Runnable()
		{
			@Override
			public void run() {
				netState4Lua(netState);
			}
		});
	}
	
	public static void updatePayPanel() {
		
		System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~love func updatePayPanel: ");
		minstance.runOnGLThread(new Runnable()
		{
			@Override
			public void run() {
				updatePay4Lua();
			}
		});
	}
	
	public static void getApkVersion(final int funcId) {
	      System.out.println("send android getApkVersion is run");
	        minstance.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                // If the package lookup fails, the exception is swallowed and the defaults 1
	                // and "" are sent.
	                int versionCode = 1;
	                String packageName = "";
	                try {
	                    //获取软件版本号，对应AndroidManifest.xml下android:versionCode
	                    versionCode = minstance.getPackageManager().getPackageInfo(minstance.getPackageName(), 0).versionCode;
	                    packageName = minstance.getPackageName();
	                } catch (Exception e) {

	                }
					// Builds eight "|"-separated fields in this order: versionCode, package name,
					// gameUrl, login_sdk_type, languageType, login_sdk_type again, ANDROID_ID,
					// isObb. Lua must split the string by position, and the repeated field keeps
					// the count at eight.
					String info = String.valueOf(versionCode) + "|" + packageName;
					String resStr = minstance.getString(R.string.gameUrl);
					resStr +="|"+minstance.getString(R.string.login_sdk_type);
					resStr +="|"+minstance.getString(R.string.languageType);
					resStr +="|"+minstance.getString(R.string.login_sdk_type);
					resStr +="|"+Settings.System.getString(minstance.getContentResolver(), Settings.Secure.ANDROID_ID);
					resStr +="|"+minstance.getString(R.string.isObb);
					info = info+"|"+resStr;
	                System.out.println("send getApkVersion == " + info);
					final String callStr = info;
					minstance.runOnGLThread(new Runnable() {
	                    @Override
	                    public void run() {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcId, callStr);
							Cocos2dxLuaJavaBridge.releaseLuaFunction(funcId);
	                    }
	                });
	            }
	        });
	
	}

	// bugly 未接入
	public static void buglyCheckUpgrade() {}

	public static void openUrl(final String url) {
		minstance.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				minstance.openUrl(url);
			}
		});
	}

	/**
	 * Prints a Lua-supplied string on the GL thread.
	 */
	public static void print4Lua(final String url) {
		minstance.runOnGLThread(new Runnable()
		{
			@Override
			public void run() {
				System.out.println("luaPrint === "+url);
			}
		});
	}

	// ///////////////////////////////////////////////////////////
	// Java interface call lua
	public static native void init4Lua(String channel, String versionName);
	/**
	 * The native methods are implemented in the native layer. In this class they are called only
	 * from inside runOnGLThread runnables.
	 */
	public static native void login4Lua(String userId, String token,String userName, String yaBieMaLoginType,String deviceId,String os,String osVersion);
	public static native void logout4Lua();
	public static native void netState4Lua(String netState);
	public static native void updatePay4Lua();
	
	

}
