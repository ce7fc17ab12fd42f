/*
 * Hosts the game's Lua engine activity and adds start-up and platform services around it. At start
 * it may fetch the main expansion file through the downloader service. A background task then
 * unpacks the file's entries into internal storage, records completion in update/copyfiles.xml and
 * restarts the process so the game runs from the unpacked files. Static entry points start a
 * Facebook login or a Play billing purchase; the results are posted as form data to server URLs
 * supplied by the caller and reported back through Lua function ids kept in static fields. Those
 * entry points rely on onCreate having set minstance and, for billing, mHelper.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.trivialdrivesample.util.IabHelper;
import com.android.trivialdrivesample.util.IabResult;
import com.android.trivialdrivesample.util.Inventory;
import com.android.trivialdrivesample.util.Purchase;
import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.expansion.downloader.SampleDownloaderService;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.hawk.tuisangsanguo.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Implements the downloader client callbacks so the expansion-file service can report state and
 * progress, and the permission-result callback for the storage request.
 */
public class AppActivity extends Cocos2dxActivity implements IDownloaderClient,
		ActivityCompat.OnRequestPermissionsResultCallback {
	private static final String LOG_TAG = "LVLDownloader";
	/**
	 * Created in initializeDownloadUI and null until then, which is why onResume and onStop test
	 * it before connecting or disconnecting.
	 */
	private IStub mDownloaderClientStub;
	/**
	 * Registered on the application context in onCreate and unregistered in onDestroy, so the two
	 * calls must stay paired.
	 */
	private NetworkReceiver receiver;

	private IDownloaderService mRemoteService;

	private ProgressBar mPB;

	private TextView mStatusText;
	private TextView mProgressFraction;
	private TextView mProgressPercent;
	private TextView mAverageSpeed;
	private TextView mTimeRemaining;
	private ImageView lvbu;
	private View mDashboard;
	private View mCellMessage;

	private Button mPauseButton;
	private Button mWiFiSettingsButton;

	private boolean mStatePaused;
	private int mState;

	private Animation translateAnimation;// 平移动画
	private AnimationDrawable animationDrawable;
	private boolean mCancelValidation;

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Set to the running activity in onCreate; the static billing, login and order methods all
	 * reach the activity through it, so none of them may run before onCreate.
	 */
	private static AppActivity minstance = null;
	String base64EncodedPublicKey = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;

	// The helper object
	static IabHelper mHelper;
	/**
	 * Context the background copy task uses to open the expansion zip; assigned in onCreate.
	 */
	static Context mcontext;

	// Does the user have the premium upgrade?
	static boolean mIsPremium = false;

	// Does the user have an active subscription to the infinite gas plan?
	static boolean mSubscribedToInfiniteGas = false;

	// SKUs for our products: the premium upgrade (non-consumable) and gas
	// (consumable)
	static final String SKU_PREMIUM = "premium";
	static final String SKU_GAS = "gas";

	// SKU for our subscription (infinite gas)
	static final String SKU_INFINITE_GAS = "infinite_gas";

	// How many units (1/4 tank is our unit) fill in the tank.
	static final int TANK_MAX = 4;

	// Current amount of gas in tank, in units
	static int mTank;
	/**
	 * Keeps this default unless the debug path in onCreate replaces it with the Wi-Fi address;
	 * getLocalIpAddress returns whatever is stored here.
	 */
	static String hostIpAddress = "0.0.0.0";

	// Tag for the AppActivity log
	static final String TAG = "TrivialDrive";

	/**
	 * Gates both keep-screen-on helpers; nothing in this class assigns it after initialisation.
	 */
	private static boolean FlagKeepScreen = true;
	/**
	 * Built with new at class load, apart from minstance, and handed out by getObj.
	 */
	public static AppActivity instance2 = new AppActivity();
	/**
	 * Login target URL, server id and Lua callback id stored by FBSDKLogin and read later when the
	 * Facebook callback fires.
	 */
	static String m_url = "";
	static String m_serverID = "";
	static int m_funcId = 0;
	/**
	 * Filled with the encoded Facebook user id and token on a successful login; the account is
	 * later sent with purchase reports.
	 */
	static String m_account = "";
	static String m_Password = "";

	/**
	 * m_orderId and m_id are filled by onBuyGasButtonClicked and read by the purchase listener to
	 * match and report the order.
	 */
	static String m_orderId = "";
	static String m_amount = "";
	static String m_des = "";
	static String m_id = "";
	static String m_name = "";
	static String m_pt = "";

	/**
	 * Purchase context copied in onBuyGasButtonClicked; the purchase listener sends these values
	 * with the receipt to m_payURL.
	 */
	static String m_serverId = "";
	static String m_serverName = "";
	static String m_playerId = "";
	static String m_teamLevel = "";
	static String m_payURL = "";

	/**
	 * Lua function ids. m_RecodeFunID gets the receipt as soon as a purchase succeeds and is then
	 * released. m_RemoveFunID is called after the server accepts a receipt or after a dropped
	 * order is reprocessed.
	 */
	static int m_RecodeFunID = 0;
	static int m_RemoveFunID = 0;
	static String tag = "AppActivity";
	/**
	 * Holds "0" until billing setup succeeds in onCreate, then "1".
	 */
	static String GoogleBillStatus = "0";

	/**
	 * Runs after ProcessDropOrder("1") asks the helper for the inventory.
	 */
	static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;
			// Is it a failure?
			if (result.isFailure()) {
				Toast.makeText(minstance, "Failed to query inventory: ", Toast.LENGTH_LONG).show();
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			/*
			 * Check for items we own, passing each purchase through
			 * verifyDeveloperPayload().
			 */

			// Do we have the premium upgrade?
			Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
			// A purchase counts only when it exists and verifyDeveloperPayload accepts it.
			mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
			Log.d(TAG, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));

			// Do we have the infinite gas plan?
			Purchase infiniteGasPurchase = inventory.getPurchase(SKU_INFINITE_GAS);
			mSubscribedToInfiniteGas = (infiniteGasPurchase != null
					&& verifyDeveloperPayload(infiniteGasPurchase));
			Log.d(TAG, "User " + (mSubscribedToInfiniteGas ? "HAS" : "DOES NOT HAVE")
					+ " infinite gas subscription.");

			// Consume the first owned in-app item only
			List<String> skuList = inventory.getAllOwnedSkus(IabHelper.ITEM_TYPE_INAPP);
			// Each query consumes at most one item: the first owned in-app SKU whose payload
			// passes, after which the return skips the rest. For example, three owned items need
			// three queries to be consumed.
			for (String sku : skuList) {
				Log.d(TAG, "We have gas. Consuming it:" + sku);
				Purchase gasPurchase = inventory.getPurchase(sku);
				if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
					Log.d(TAG, "We have gas. Consuming it.");
					mHelper.consumeAsync(inventory.getPurchase(sku),
							mConsumeFinishedListener);
					return;

				}
			}

			Log.d(TAG, "Initial inventory query finished; enabling main UI.");
		}
	};

	/**
	 * Only logs the outcome; mTank is printed but not changed by this listener.
	 */
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: "
					+ result);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			// The consumed sku is not checked.
			if (result.isSuccess()) {
				// successfully consumed; the result is only logged here
				Log.d(TAG, "Consumption successful. Provisioning.");

				System.out.print("You filled 1/4 tank. Your tank is now "
						+ String.valueOf(mTank) + "/4 full!");
			} else {
				System.out.print("Error while consuming: " + result);
			}

			Log.d(TAG, "End consumption flow.");
		}
	};

	// Callback for when a purchase is finished
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) {
				return;
			}

			if (result.isFailure()) {

				return;
			}
			// The developer payload must equal m_orderId, the order id passed to
			// launchPurchaseFlow, so a purchase that finishes for any other order is dropped with
			// no Lua callback.
			if (!verifyDeveloperPayload(purchase)
					|| !m_orderId.equals(purchase.getDeveloperPayload())) {

				return;
			}

			Log.d(TAG, "Purchase successful.");
			System.out.print("purchase.getSku()" + purchase.getSku());
			// These branches only update local flags; the receipt below is reported for every SKU,
			// including item ids that match none of the three names.
			if (purchase.getSku().equals(SKU_GAS)) {
				// gas is left unconsumed here
			} else if (purchase.getSku().equals(SKU_PREMIUM)) {
				// bought the premium upgrade!
				Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
				mIsPremium = true;
			} else if (purchase.getSku().equals(SKU_INFINITE_GAS)) {
				// bought the infinite gas subscription
				Log.d(TAG, "Infinite gas subscription purchased.");
				mSubscribedToInfiniteGas = true;
				mTank = TANK_MAX;
			}

			final Map<String, Object> map = new HashMap<String, Object>();

			map.put("account", m_account);
			map.put("roleId", m_playerId);
			map.put("serverId", m_serverId);
			map.put("ordernumber", m_orderId);
			map.put("payitemid", m_id);
			// The form body is built without URL encoding, so a '+' in the Base64 signature is
			// written as %2B; left as is, the server would decode it as a space.
			String dataSignature = mHelper.dataSignature.replace("+", "%2B");
			System.out.println("dataSignature" + dataSignature);

			map.put("datasignature", dataSignature);
			map.put("purchasedata", mHelper.purchaseData);
			Map<String, Object> mapJsonpurchaseData = new HashMap<String, Object>();
			try {
				// If the purchase data is not JSON, the map stays empty and platform_ordernumber
				// is null, which the form builder writes as the text null.
				mapJsonpurchaseData = JsonToMap(mHelper.purchaseData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			map.put("platform_ordernumber", mapJsonpurchaseData.get("orderId"));
			// Receipt string for Lua: the raw signature, then |||, then the raw purchase JSON.
			final String res = mHelper.dataSignature + "|||" + mHelper.purchaseData;

			// The Lua call must run on the GL thread. The function is released right after, so
			// m_RecodeFunID serves one call only.
			minstance.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_RecodeFunID, res);
					Cocos2dxLuaJavaBridge.releaseLuaFunction(m_RecodeFunID);
				}
			});

			MyApplication.ReportUser(m_playerId, " ", "1", m_serverId, "", m_id, "", "", "", "", "7");
			System.out.println(String.format(
					"account:%s,roleId:%s,ordernumber:%s,payitemid:%s,datasignature:%s,purchasedata:%s,platform_ordernumber:%s",
					m_account, m_playerId, m_orderId, m_id, mHelper.dataSignature,
					mHelper.purchaseData, mapJsonpurchaseData.get("orderId")));
			// The network post also runs on the GL thread, so that thread is busy until the server
			// answers or the 60-second timeouts pass.
			minstance.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					String result = sendPost(m_payURL, map, "utf-8");
					Map<String, Object> mapJson = new HashMap<String, Object>();
					try {
						mapJson = JsonToMap(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// sendPost returns an empty string on any failure, JsonToMap then throws, and
					// the empty map ends the run here without a Lua callback.
					if (mapJson.get("ret") == null) {
						return;
					}
                    Log.d(TAG, "sendPost:ret" + mapJson.get("ret").toString());
					// JsonToMap stores every value as a string, so a numeric ret of 0 still equals
					// "0". Only that code calls m_RemoveFunID; the other codes are only printed.
					if (mapJson.get("ret").equals("0")) {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_RemoveFunID, res);
					}
					if (mapJson.get("ret").equals("111")) {
						System.out.print("参数错误");
					}

					if (mapJson.get("ret").equals("112")) {
						System.out.print("充值订单不存在");
					}

					if (mapJson.get("ret").equals("150")) {
						System.out.print("支付验证失败");
					}

					if (mapJson.get("ret").equals("151")) {
						System.out.print("订单重复发送");
					}
				}
			});

		}
	};

	private static final float SMOOTHING_FACTOR = 0.005f;

	/**
	 * Message codes for mHandler: PERMISSION starts the frame animation, STARTCOPY resets the bar
	 * and starts the slide, and ONECOPY carries the count of files written so far.
	 */
	private static int PERMISSION = 0;
	private static int STARTCOPY = 1;
	private static int ONECOPY = 2;

	/**
	 * Updates the copy progress UI for messages sent by the background copy task.
	 */
	private Handler mHandler = new Handler() {
		// The handler is created as a field while the activity is constructed, so it delivers
		// these updates on the main thread, which the background copy task cannot touch directly.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == PERMISSION) {
				animationDrawable.start();
			} else if (msg.what == STARTCOPY) {
				// The bar's maximum is a fixed file count and is not read from the zip.
				mPB.setMax(5773);
				mPB.setProgress(0);
				lvbu.startAnimation(translateAnimation);
			} else if (msg.what == ONECOPY) {
				// Percent uses integer division; for example 2886 files copied gives 2886*100/5773
				// = 49%.
				mProgressPercent.setText(Integer.toString(((Integer) msg.obj).intValue() * 100 / 5773) + "%");
				mPB.setProgress(((Integer) msg.obj).intValue());
			}
		}
	};// handler

	/**
	 * One expected expansion file: whether it is the main or patch file, its version and its exact
	 * size in bytes, as checked by expansionFilesDelivered.
	 */
	private static class XAPKFile {
		public final boolean mIsMain;
		public final int mFileVersion;
		public final long mFileSize;
		XAPKFile(boolean isMain, int fileVersion, long fileSize) {
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
		}
	}

	/**
	 * Filled from the package version code. It selects the expansion zip to open and is written to
	 * copyfiles.xml as copy_version.
	 */
	private int mainVersion = 0;

	/**
	 * The single expected file is a main file with version 15 and the listed size; a file on disk
	 * of any other size counts as not delivered.
	 */
	private static final XAPKFile[] xAPKS = { new XAPKFile(true, 15, 402268072L) };

	/**
	 * Created in onCreate; onActivityResult offers every result to it first.
	 */
	CallbackManager callbackManager = null;

	private boolean copyDoneOrNot() {
		String isCopy = "0";
		String obbVersion = "0";
		boolean isOldversion = false;

		mainVersion = getAppVersionCode(minstance);
		InputStream inputStream = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder domBuilder = dbFactory.newDocumentBuilder();
			// A missing file raises an IOException that is caught, leaving isCopy at "0", so a
			// first run reports not copied.
			inputStream = new FileInputStream(getFilesDir().getPath()
					+ "/update/copyfiles.xml");
			Document doc = domBuilder.parse(inputStream);
			// copy_done holds "1" once changeCopyValue has run. A file without copy_version is
			// treated as the older format.
			isCopy = doc.getElementsByTagName("copy_done").item(0).getFirstChild().getNodeValue();
			if (doc.getElementsByTagName("copy_version").getLength() == 0) {
				isOldversion = true;
			} else {
				obbVersion = doc.getElementsByTagName("copy_version").item(0).getFirstChild()
						.getNodeValue();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.w("can't find copy_done", e);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// When the unpacked data belongs to another version code, update/res is deleted so it is
		// rebuilt. For example, copy_version 14 with version code 15 removes it and then returns
		// false; the older format also lands here because obbVersion stays "0".
		if (isCopy.equals("1") && !String.valueOf(mainVersion).equals(obbVersion)) {
			File outDir = new File(getFilesDir().getPath() + "/update/res");
			if (outDir.exists()) {
				deleteAllFiles(outDir);
				System.out.print("Delete /update/res complete!");
			}
		}
		// True only for copy_done 1 with a copy_version equal to the current version code; every
		// other combination leads to a new unpack.
		if (isCopy.equals("1") && isOldversion) {
			return false;
		} else if (isCopy.equals("1") && String.valueOf(mainVersion).equals(obbVersion)
				&& !isOldversion) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns early when the isObb resource is "false" or the current version is already unpacked.
	 * Otherwise it either starts the download or unpacks straight away. Any isObb value other than
	 * "true" or "false" does nothing.
	 */
	private void onInitObbDownload() {
		File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
		String strpath = f.getAbsolutePath();
		System.out.print("getFilesDir().getPath():" + getFilesDir().getPath()
				+ "/update/copyfiles.xml");

		System.out.print("getExternalStorageDirectory path:" + strpath);
		String isObb = minstance.getString(R.string.isObb);
		if (isObb.equals("false")) {
			return;
		}
		if (copyDoneOrNot()) {
			return;
		}
		if (isObb.equals("true")) {
			System.out.print("this.copyDoneOrNot：");
			// If the expansion file is missing or has the wrong size, the downloader service is
			// asked to fetch it. The notification intent reopens this activity with the original
			// launch action and categories.
			if (!expansionFilesDelivered()) {
				try {
					Intent launchIntent = AppActivity.this.getIntent();
					Intent intentToLaunchThisActivityFromNotification = new Intent(
							AppActivity.this, AppActivity.this.getClass());
					intentToLaunchThisActivityFromNotification
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

					if (launchIntent.getCategories() != null) {
						for (String category : launchIntent.getCategories()) {
							intentToLaunchThisActivityFromNotification.addCategory(category);
						}
					}

					// Build PendingIntent used to open this activity from
					// Notification
					PendingIntent pendingIntent = PendingIntent.getActivity(
							AppActivity.this, 0, intentToLaunchThisActivityFromNotification,
							PendingIntent.FLAG_UPDATE_CURRENT);

					// Request to start the download
					int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(
							AppActivity.this, pendingIntent, SampleDownloaderService.class);
					System.out.print("startResult:" + startResult);
					// When a download starts, the progress UI is shown and unpacking waits for
					// onDownloadStateChanged to report STATE_COMPLETED. With NO_DOWNLOAD_REQUIRED,
					// neither the UI nor the unpack starts here.
					if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
						// The DownloaderService has started downloading the
						// files, show progress
						initializeDownloadUI();
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();

				}
			} else {
				// initializeDownloadUI must run before copyFileFromZip, because the copy task's
				// handler messages use the views and animations it creates.
				initializeDownloadUI();
				copyFileFromZip();
			}
		}

	}

	/**
	 * Returns the installed package's versionCode, or 0 when the lookup throws.
	 */
	public static int getAppVersionCode(Context context) {
		int versioncode = 0;
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versioncode = pi.versionCode;
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versioncode;
	}

	/* Checks if external storage is available for read and write */
	public boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Copies in 8192-byte chunks and closes both streams on success. Any exception returns false.
	 * The finally block closes the output again, which has no effect once it is already closed.
	 */
	private boolean copyInputStreamToFile(InputStream ins, File file) {
		Log.d(tag, "copyInputStreamToFile: ");
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int bytesRead;
			while ((bytesRead = ins.read(buffer, 0, buffer.length)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
			os.close();
			ins.close();
			Log.d(tag, "copyInputStreamToFile:true ");

			return true;

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Deletes depth first, because File.delete removes only empty directories.
	 */
	private static void deleteAllFiles(File root) {
		if (root.isFile() || root.list().length == 0) {
			root.delete();
		} else {
			for (File f : root.listFiles()) {
				deleteAllFiles(f);
			}
			root.delete();
		}
	}

	/** 从扩展包里面将文件解压出来 **/
	public void copyFileFromZip() {
		AsyncTask<Object, DownloadProgressInfo, InputStream> validationTask;
		validationTask = new AsyncTask<Object, DownloadProgressInfo, InputStream>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			/** 在后台完成文件拷贝 **/
			protected InputStream doInBackground(Object... arg0) {
				InputStream is = null;
				Message msg = new Message();
				msg.what = PERMISSION;
				mHandler.sendMessage(msg);
				mainVersion = getAppVersionCode(minstance);

				// When external storage is not mounted, all copying is skipped and null is
				// returned, which makes onPostExecute finish the activity.
				if (isExternalStorageWritable()) {
					System.out.print("isExternalStorageWritable");
					File outDir = new File(getFilesDir().getPath() + "/obb");
					if (outDir.exists()) {
						deleteAllFiles(outDir);
						System.out.print("Delete dir complete!");
					}
					try {
						System.out.print("ZipResourceFile expansionFile\n");
						// Opens the main expansion zip for the current version code, with patch
						// version 0; a null zip also ends in a null result.
						ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(
								mcontext, mainVersion, 0);
						if (expansionFile != null) {
							System.out.print("ZipResourceFile expansionFile3\n");
							ZipResourceFile.ZipEntryRO[] entries = expansionFile.getAllEntries();
							int i = 0;
							Message msg2 = new Message();
							msg2.what = STARTCOPY;
							mHandler.sendMessage(msg2);
							/*** 循环拷贝文件 **/
							for (ZipResourceFile.ZipEntryRO entry : entries) {
								String name = entry.mFileName.toString();
								// Only names containing a dot are copied, so entries without one,
								// such as bare directory names, are skipped.
								if (name.indexOf(".") >= 0) {
									Log.d(tag, "entry name is: " + entry.mFileName.toString());
									is = expansionFile.getInputStream(name);
									String filePath = getFilesDir().getPath() + "/" + name;
									File file = new File(filePath);
									// Files already present are closed, left in place and not
									// counted, so the count sent to the handler covers newly
									// written files only.
									if (!file.exists()) {
										new File(file.getParent()).mkdirs();
										boolean iscopyInputStreamToFile = copyInputStreamToFile(
												is, new File(filePath));
										if (!iscopyInputStreamToFile) {
											// A failed write ends the task with null, so
											// copyfiles.xml is not marked done and onPostExecute
											// finishes the activity.
											return null;
										}
										i++;
										Message msg3 = new Message();
										msg3.what = ONECOPY;
										msg3.obj = i;
										mHandler.sendMessage(msg3);
									} else {
										is.close();
									}
								}
							}
						}
					} catch (IOException e) {
						System.out.print("get expansion file exception");
						e.printStackTrace();
						return null;
					}

				}
				// The returned stream serves only as a success flag: it is non-null once any
				// dotted entry has been opened, even though it is closed by then.
				return is;
			}

			@SuppressWarnings("deprecation")
			@Override
			protected void onProgressUpdate(DownloadProgressInfo... values) {
				onDownloadProgress(values[0]);

				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(InputStream is) {
				// On success the completion record is written before the OBB file is deleted and
				// the process is restarted, so the next launch sees copy_done 1 and skips the
				// whole unpack.
				if (is != null) {
					mainVersion = getAppVersionCode(minstance);
					changeCopyValue();
					File root = Environment.getExternalStorageDirectory();
					// The path is <external
					// storage>/Android/obb/<package>/main.<version>.<package>.obb; version 15, for
					// example, gives main.15.<package>.obb.
					File expPath = new File(root.toString() + "/Android/obb/" + getPackageName());
					String strMainPath = expPath + File.separator + "main." + mainVersion + "."
							+ getPackageName() + ".obb";
					File obbfile = new File(strMainPath);
					if (obbfile.exists()) {
						deleteAllFiles(obbfile);
						System.out.print("Delete obb file complete!");
					}
					restart();
				} else {
					AppActivity.this.finish();
				}
				super.onPostExecute(is);
			}

		};

		validationTask.execute(new Object());
	}

	/** 更新copy文件，表示拷贝完成 **/
	private void changeCopyValue() {
		File file = new File(getFilesDir().getPath() + "/update/copyfiles.xml");
		Log.d(tag, "copyfiles.xml save");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			XmlSerializer xs = Xml.newSerializer();// 获得xml文件序列化工具
			xs.setOutput(fos, "utf-8");
			xs.startDocument("utf-8", true);// 文档编码, 是否独立
			xs.startTag(null, "message");
			{
				xs.startTag(null, "copy_done");
				xs.text("1");
				xs.endTag(null, "copy_done"); // 结束标签;

				xs.startTag(null, "copy_version");
				xs.text(String.valueOf(mainVersion));
				xs.endTag(null, "copy_version");
			}
			xs.endTag(null, "message"); // 结束标签;
			xs.endDocument();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 显示游戏权限处理提示框 **/
	private void showNormalDialog() {
		/* @setIcon 设置对话框图标 @setTitle 设置对话框标题 @setMessage 设置对话框消息提示 setXXX方法返回Dialog对象，因此可以链式设置属性 */
		final AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
		// The dialog is not cancelable, so the player must either request the permission again or
		// leave, which finishes the activity.
		normalDialog.setIcon(R.mipmap.ic_launcher);
		normalDialog.setTitle("通知");
		normalDialog.setMessage("访问存储装置保存游戏数据和用户");
		normalDialog.setCancelable(false);
		normalDialog.setPositiveButton("继续", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The answer arrives in onRequestPermissionsResult.
				ActivityCompat.requestPermissions(minstance, PERMISSIONS_STORAGE,
						REQUEST_EXTERNAL_STORAGE);
			}
		});
		normalDialog.setNegativeButton("离开游戏", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppActivity.this.finish();
			}
		});
		// 显示
		normalDialog.show();
	}

	/**
	 * onRequestPermissionsResult does not check this request code.
	 */
	private final int REQUEST_EXTERNAL_STORAGE = 1;
	private String[] PERMISSIONS_STORAGE = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/**
	 * When write access is already granted the unpack flow starts at once; otherwise the
	 * explanation dialog comes first.
	 */
	public void verifyStoragePermissions(Activity activity) {
		// Check if we have write permission
		int permission = ActivityCompat.checkSelfPermission(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permission != PackageManager.PERMISSION_GRANTED) {
			showNormalDialog();
		} else {
			System.out.print("onInitObbDownload 2");
			onInitObbDownload();
		}

	}

	/**
	 * Every denied entry shows the dialog again. When the system will no longer show a rationale
	 * for the first permission, the app's settings page is opened as well so the player can grant
	 * it there. The unpack starts only when no entry is denied; an empty result array therefore
	 * also counts as all granted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		boolean hasAllGranted = true;
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
				hasAllGranted = false;
				boolean flag = ActivityCompat.shouldShowRequestPermissionRationale(this,
						permissions[0]);
				if (!flag) {
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					intent.setData(uri);
					startActivity(intent);
					showNormalDialog();
				} else {
					showNormalDialog();
				}
			}
		}

		if (hasAllGranted) {
			System.out.print("onInitObbDownload 3");
			onInitObbDownload();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println(" AppActivity  onCreate");
		// Must be set first, since JNIMethod, the billing listeners and copyDoneOrNot all read
		// minstance.
		minstance = this;
		final Context context = getApplicationContext();
		mcontext = getContext();
		try {
			JNIMethod.init(minstance);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("printStackTrace");
		}
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		receiver = new NetworkReceiver();
		context.registerReceiver(receiver, filter);

		// The orientation is decided by the native side.
		if (nativeIsLandScape()) {
			// landscape
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			// portrait
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		if (nativeIsDebug()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// isNetworkConnected accepts only Wi-Fi and Ethernet, so a device on mobile data also
			// gets this warning.
			if (!isNetworkConnected()) {
				AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
				dlgAlert.setTitle("Warning");
				dlgAlert.setMessage("Please open WIFI for debuging...");
				dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
						AppActivity.this.startActivity(intent);
						// OK opens Wi-Fi settings and ends the process. Cancel only closes the
						// dialog, and start-up continues.
						AppActivity.this.finish();
						System.exit(0);
					}
				});
				dlgAlert.setNegativeButton("Cancel", null);
				dlgAlert.setCancelable(true);
				dlgAlert.show();
			}
			hostIpAddress = getHostIpAddress();
		}
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						if (loginResult != null) {
							AccessToken accessToken = loginResult.getAccessToken();
							String sdkToken = null;
							String sdkDevice = null;
							String sdkDeviceuuid = null, sdkOs = null, sdkOsvers = null,
									sdkUid = null, sdkChannel = null;
							try {
								// URLEncoder turns each single-space placeholder into "+", and the
								// token and user id into form-safe text, because sendPost appends
								// values exactly as given.
								sdkToken = URLEncoder.encode(accessToken.getToken(), "utf-8");
								sdkDevice = URLEncoder.encode(" ", "utf-8");
								sdkDeviceuuid = URLEncoder.encode(" ", "utf-8");
								sdkOs = URLEncoder.encode(" ", "utf-8");
								sdkOsvers = URLEncoder.encode(" ", "utf-8");
								sdkUid = URLEncoder.encode(accessToken.getUserId(), "utf-8");
								sdkChannel = URLEncoder.encode(" ", "utf-8");
								// The encoded user id and token become the account and password
								// used by later reports.
								m_account = sdkUid;
								m_Password = sdkToken;
								JNIMethod.login4Lua(sdkUid, sdkToken, sdkChannel, sdkDevice,
										sdkDeviceuuid, sdkOs, sdkOsvers);
								long currentTime = System.currentTimeMillis();
								final Map<String, Object> map = new HashMap<String, Object>();
								map.put("account", sdkUid);
								map.put("token", sdkToken);
								map.put("serverId", m_serverID);
								map.put("logintime", String.valueOf(currentTime));
								map.put("channel", "2");

								System.out.println(String.format(
										"account:%s,serverID:%s,logintime:%s", sdkUid,
										m_serverID, String.valueOf(currentTime)));
								// The login post runs on the GL thread. Only a ret of "0" queues
								// the Lua callback m_funcId with "OK" and then releases it; any
								// other reply leaves the Lua side without an answer.
								minstance.runOnGLThread(new Runnable() {
									@Override
									public void run() {
										String result = sendPost(m_url, map, "utf-8");
										Map<String, Object> mapJson = new HashMap<String, Object>();
										try {
											mapJson = JsonToMap(result);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										System.out.println("ffffffffffffffffffffdddd");
										if (mapJson.get("ret") != null && mapJson.get("ret").toString().equals("0")) {
											System.out.println("ffffffffffffffffffffdddd1");
											minstance.runOnGLThread(new Runnable() {
												@Override
												public void run() {

													Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
															m_funcId, "OK");
													Cocos2dxLuaJavaBridge.releaseLuaFunction(m_funcId);

												}
											});
										}

									}
								});

							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onCancel() {
						Toast.makeText(AppActivity.this, "Login Cancel",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onError(FacebookException e) {
						Toast.makeText(AppActivity.this, e.getMessage(),
								Toast.LENGTH_LONG).show();
					}

				});
		// compute your public key and store it in base64EncodedPublicKey
		Log.d(TAG, "Creating IAB helper.");
		// Reset before setup, so a failed or skipped setup leaves "0".
		GoogleBillStatus = "0";
		// Without Play services no helper is created here and mHelper stays unset.
		if (checkPlayServices()) {
			mHelper = new IabHelper(AppActivity.this, base64EncodedPublicKey);
			mHelper.enableDebugLogging(true);
			Log.d(TAG, "Starting setup.");
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Log.d(TAG, "Setup finished.");
					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						Toast.makeText(
								AppActivity.this,
								"Problem setting up in-app billing: " + result,
								Toast.LENGTH_LONG).show();
						return;
					}
					// Have we been disposed of in the meantime? If so, quit.
					if (mHelper == null)
						return;
					// Setup finishes asynchronously, and only this point turns GoogleBillStatus to
					// "1".
					GoogleBillStatus = "1";
					Toast.makeText(AppActivity.this,
							"Setup successful. Querying inventory.",
							Toast.LENGTH_LONG).show();
					Log.d(TAG, "Setup successful. Querying inventory.");
				}
			});
		}

		// onInitObbDownload repeats this version check; here it also skips the permission request
		// when unpacking is already done.
		if (minstance.getString(R.string.isObb).equals("true")) {
			if (copyDoneOrNot()) {
				return;
			}
			// Android 6.0 以上需要动态申请存储权限
			if (Build.VERSION.SDK_INT >= 23) {
				verifyStoragePermissions(minstance);
			} else {
				System.out.print("onInitObbDownload 1");
				onInitObbDownload();
			}
		}

	}

	/* 包含Android服务是否可用的检验 */
	private boolean checkPlayServices() {
		// The four listed codes get the Play services error dialog, whose cancel finishes the
		// activity; any other failure returns false with no dialog.
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(this);
		System.out.print("checkPlayServices resultCode:" + String.valueOf(result));
		if (result != ConnectionResult.SUCCESS) {
			switch (result) {
			case ConnectionResult.SERVICE_MISSING:
			case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			case ConnectionResult.SERVICE_DISABLED:
			case ConnectionResult.SERVICE_INVALID:
				Dialog dialog = googleAPI.getErrorDialog(this, result, 0);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}

				});

				dialog.show();
			}
			return false;
		}
		return true;
	}

	/* 跳转到appstore下载相应服务 */
	private void JumpToShopInstallService(String PackName) {
		// Opens the store page for the given package through a market: URI.
		Uri uri = Uri.parse("market://details?id=" + PackName);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

	/** Reads the developer payload of a purchase; every purchase is accepted. */
	static boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		return true;
	}

	/**
	 * Reprocesses an order whose receipt was kept on the Lua side, or with "1" looks for
	 * unconsumed purchases.
	 */
	public static void ProcessDropOrder(String orderInfo, final int funcID) {
		m_RemoveFunID = funcID;
		Log.d(TAG, " Starting ProcessDropOrder orderInfo" + orderInfo);
		// The value "1" only queries the inventory; mGotInventoryListener then consumes one owned
		// item.
		if (orderInfo.equals("1")) {
			Log.d(TAG, " Starting ProcessDropOrder orderInfo" + orderInfo);
			mHelper.queryInventoryAsync(mGotInventoryListener);
			return;
		}
		// Otherwise orderInfo must be a JSON object. The keys dataSignature, purchaseData and
		// google_pay_url are read with toString, so each one has to be present.
		Map<String, Object> mapOrderJson = new HashMap<String, Object>();
		try {
			mapOrderJson = JsonToMap(orderInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("account", mapOrderJson.get("account"));
		map.put("roleId", mapOrderJson.get("roleId"));
		map.put("serverId", mapOrderJson.get("serverId"));
		map.put("ordernumber", mapOrderJson.get("ordernumber"));
		map.put("payitemid", mapOrderJson.get("payitemid"));
		// Same %2B replacement as in the purchase listener, for the same unencoded form body.
		String dataSignature = mapOrderJson.get("dataSignature").toString().replace("+", "%2B");
		System.out.println("dataSignature" + dataSignature);
		map.put("datasignature", dataSignature);
		map.put("purchasedata", mapOrderJson.get("purchaseData"));

		Log.d(TAG, "Purchase is gas. Starting ProcessDropOrder");
		Map<String, Object> mapJsonpurchaseData = new HashMap<String, Object>();
		try {
			mapJsonpurchaseData = JsonToMap(mapOrderJson.get("purchaseData").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "ProcessDropOrder dataSignature:" + dataSignature);
		map.put("platform_ordernumber", mapJsonpurchaseData.get("orderId"));
		final String url = mapOrderJson.get("google_pay_url").toString();
		final String res = mapOrderJson.get("dataSignature") + "|||"
				+ mapOrderJson.get("purchaseData");
		String dataSignature1 = mapOrderJson.get("dataSignature").toString();
		String purchaseData = mapOrderJson.get("purchaseData").toString();
		m_RemoveFunID = funcID;

		// Unlike the purchase listener, this calls m_RemoveFunID for every non-null ret, success
		// or not, and does not release it. An empty or non-JSON reply returns before the call.
		minstance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				String result = sendPost(url, map, "utf-8");
				Map<String, Object> mapJson = new HashMap<String, Object>();
				try {
					mapJson = JsonToMap(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (mapJson.get("ret") == null) {
					return;
				}
                Log.d(TAG, "sendPost:ret" + mapJson.get("ret").toString());
				if (mapJson.get("ret").equals("0")) {
					System.out.print("成功补单");
				}
				if (mapJson.get("ret").equals("111")) {
					System.out.print("参数错误");
				}

				if (mapJson.get("ret").equals("112")) {
					System.out.print("充值订单不存在");
				}

				if (mapJson.get("ret").equals("150")) {
					System.out.print("支付验证失败");
				}

				if (mapJson.get("ret").equals("151")) {
					System.out.print("订单重复发送");
				}
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_RemoveFunID, res);
			}

		});
	}

	/**
	 * Stores the order context the purchase listener needs, then starts the purchase flow. The
	 * listener accepts only a payload equal to the latest m_orderId, so a second call before the
	 * first purchase finishes replaces the expected order.
	 */
	public static void onBuyGasButtonClicked(String orderId, String itemId, String serverId, String playerId, String teamLevel, String googlePayUrl, int funcID) {
		Log.d(TAG, "Buy gas button clicked.");

		m_orderId = orderId;
		m_id = itemId;
		m_serverId = serverId;
		m_playerId = playerId;
		m_teamLevel = teamLevel;
		m_payURL = googlePayUrl;
		m_RecodeFunID = funcID;
		Log.d(TAG, "Launching purchase flow for gas.");

		// The order id is passed as the developer payload.
		mHelper.launchPurchaseFlow(minstance, itemId, RC_REQUEST, mPurchaseFinishedListener, orderId);
	}

	static void consumeAsyncOrder(Purchase info) {
		mHelper.consumeAsync(info, mConsumeFinishedListener);
	}

	/**
	 * Rebuilds an in-app Purchase from the raw purchase JSON and signature, then consumes it. If
	 * the JSON cannot be parsed, the JSONException is printed and nothing is consumed.
	 */
	public static void consumeAsyncOrder1(String signature, String purchaseData) {
		try {
			Purchase info = new Purchase(IabHelper.ITEM_TYPE_INAPP, purchaseData, signature);
			consumeAsyncOrder(info);
			Log.d(TAG, "purchaseData, signature:" + purchaseData);
			Log.d(TAG, "purchaseData, signature:" + signature);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	void saveData() {

		/*
		 * The data is stored unprotected in SharedPreferences.
		 */

		SharedPreferences.Editor spe = getPreferences(MODE_PRIVATE).edit();
		// Stored in this activity's own preferences; commit writes synchronously.
		spe.putInt("tank", mTank);
		spe.commit();
		Log.d(TAG, "Saved data: tank = " + String.valueOf(mTank));
	}

	public void updateUi() {
	}

	/**
	 * Stores the values the login callback reads, then runs on the UI thread, logging out first so
	 * a new login dialog is shown. The result returns through onActivityResult to the callback
	 * registered in onCreate.
	 */
	public static void FBSDKLogin(String url, String serverID, int funcId) {
		m_url = url;
		m_serverID = serverID;
		m_funcId = funcId;

		minstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoginManager.getInstance().logOut();
				LoginManager.getInstance().logInWithReadPermissions(minstance, Arrays.asList("public_profile"));
			}
		});
	}

	/**
	 * Posts param as the request body and returns the reply lines joined without line breaks. On
	 * any exception it prints the error and returns the empty string, which JsonToMap in the
	 * callers rejects.
	 */
	public static String sendPost(String url, String param, String charset) {
		PrintWriter out = null;
		BufferedReader in = null;
		String result = "";
		StringBuffer sb = new StringBuffer();
		try {
			URL realUrl = new URL(url);
			URLConnection conn = realUrl.openConnection();
			// The contentType header carries the charset name, while content-type declares a
			// form-encoded body.
			conn.setRequestProperty("contentType", charset);
			conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");
			// Connect and read timeouts are 1*60*1000 = 60000 ms each.
			conn.setConnectTimeout(1 * 60 * 1000);
			conn.setReadTimeout(1 * 60 * 1000);

			conn.setDoOutput(true);
			conn.setDoInput(true);

			out = new PrintWriter(conn.getOutputStream());
			System.out.println(String.format("post param:%s", param));
			out.print(param);
			out.flush();

			in = new BufferedReader(new InputStreamReader(conn.getInputStream(), charset));
			// 建立字符流对象到输入流中
			// readLine()方法只读取一行数据,当读到最后一行时可以跳出循环

			String line = null;

			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			result = sb.toString();
			System.out.println(String.format("post result:%s", result));

		} catch (Exception e) {
			System.out.println("发送 POST请求出现异常!" + e);
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Joins entries as key=value& in HashMap order, without URL encoding and with a trailing &.
	 * For example, account=a and roleId=7 give a body such as account=a&roleId=7&. A null or empty
	 * map posts an empty body.
	 */
	public static String sendPost(String url, Map<String, Object> map, String charset) {
		StringBuffer sb = new StringBuffer();
		if (map != null && map.size() > 0) {
			for (Map.Entry<String, Object> e : map.entrySet()) {
				sb.append(e.getKey());
				sb.append("=");
				sb.append(e.getValue());
				sb.append("&");
			}
		}

		return sendPost(url, sb.toString(), charset);
	}

	/**
	 * Flattens only the top level of a JSON object. getString turns numbers and booleans into text
	 * and nested objects into their JSON text, so every value in the map is a string. Invalid
	 * input throws JSONException.
	 */
	@SuppressWarnings({ "rawtypes" })
	public static Map JsonToMap(String jsonString) throws JSONException {

		// 首先用JSONObject来解析一个json字符串。

		JSONObject jsonObject = new JSONObject(jsonString);

		// 再用JSONObject的keys()方，获得jsonObject中的所有键值对。

		@SuppressWarnings("unchecked")
		Iterator<String> iterator = jsonObject.keys();

		String key = null;

		String value = null;

		// HashMap作为存放json的容器。

		Map<String, Object> valueMap = new HashMap<String, Object>();

		// 遍历jsonObject数据，添加到Map对象

		while (iterator.hasNext()) {
			key = iterator.next();

			value = jsonObject.getString(key);

			valueMap.put(key, value);
		}

		return valueMap;
	}

	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			List<Integer> networkTypes = new ArrayList<Integer>();
			networkTypes.add(ConnectivityManager.TYPE_WIFI);
			try {
				// TYPE_ETHERNET is read by reflection and added only when the field exists; a
				// missing field is ignored, leaving Wi-Fi as the only accepted type.
				final Field TYPE_ETHERNET = ConnectivityManager.class.getDeclaredField("TYPE_ETHERNET");
				networkTypes.add(TYPE_ETHERNET.getInt(null));
			} catch (NoSuchFieldException nsfe) {
			} catch (IllegalAccessException iae) {
				throw new RuntimeException(iae);
			}
			if (networkInfo != null && (networkTypes.contains(networkInfo.getType())))
				return true;
		}
		return false;
	}

	public String getHostIpAddress() {
		WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		int ip = wifiInfo.getIpAddress();
		// The int from WifiInfo holds the address lowest byte first, so each step takes the low
		// byte and then shifts right by 8 with zero fill, giving the four groups in dotted order.
		return ((ip & 0xFF) + "." + ((ip >>>= 8) & 0xFF) + "." + ((ip >>>= 8) & 0xFF) + "." + ((ip >>>= 8) & 0xFF));

	}

	public static String getLocalIpAddress() {
		return hostIpAddress;
	}

	public static void restartApp() {
		// Static entry point that restarts through minstance.
		minstance.restart();
	}

	private static native boolean nativeIsLandScape();

	private static native boolean nativeIsDebug();

	public static void ReportUser(String roleId, String roleName, String roleLevel, String zoneId, String zoneName, String balance, String vip, String partyName, String roleCTime, String roleLevelMTime, String sceneType) {
	}

	public static Object getObj() {
		return instance2;
	}

	public static void pay(String orderId, String amount, String des, String id, String name, String pt) {
	}

	/**
	 * Finishes, starts the package's launch intent with CLEAR_TOP and kills the current process,
	 * so static state such as mHelper and the Lua ids starts over in the new process.
	 */
	public void restart() {
		finish();
		Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(
				getBaseContext().getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private void setState(int newState) {
		if (mState != newState) {
			mState = newState;
		}
	}

	/**
	 * Records the paused flag and swaps the button label between the resume and pause strings.
	 */
	private void setButtonPausedState(boolean paused) {
		mStatePaused = paused;
		int stringResourceID = paused ? R.string.text_button_resume
				: R.string.text_button_pause;
		mPauseButton.setText(stringResourceID);
	}

	/**
	 * Every entry of xAPKS must exist under its expansion file name with the exact size; the first
	 * mismatch returns false.
	 */
	boolean expansionFilesDelivered() {
		System.out.print("enter expansionFilesDelivered");
		for (XAPKFile xf : xAPKS) {
			String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
			System.out.print("enter expansionFilesDelivered fileName " + fileName);
			if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, false)) {
				return false;
			}
		}
		System.out.print("enter expansionFilesDelivered return true");
		return true;
	}

	private void initializeDownloadUI() {
		mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this,
				SampleDownloaderService.class);
		// Replaces the game view with the download layout; the views looked up below come from
		// that layout.
		setContentView(R.layout.main);
		mPB = (ProgressBar) findViewById(R.id.progressBar);
		mProgressPercent = (TextView) findViewById(R.id.progressAsPercentage);
		lvbu = (ImageView) findViewById(R.id.lvbu_animation);
		lvbu.setImageResource(R.drawable.lvbuanimation);// 背景
		animationDrawable = (AnimationDrawable) lvbu.getDrawable();// 动画

		// 获取屏幕的宽高
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// 获取图片宽高

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 设置成了true,不占用内存，只获取bitmap宽高
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, decodeResource only fills outWidth and outHeight without
		// allocating a bitmap.
		BitmapFactory.decodeResource(getResources(), R.drawable.lvbu_432, opts);

		// inSampleSize表示缩略图大小为原始图片大小的几分之一
		opts.inSampleSize = 1;
		// 这里一定要将其设置回false，因为之前我们将其设置成了true
		opts.inJustDecodeBounds = false;
		int imageWidth = opts.outWidth;
		int screenWidth = metric.widthPixels;
		// The image slides from 0 to the screen width minus twice its width over 60000 ms. For
		// example, a 1080-pixel screen and a 300-pixel image give 1080 - 600 = 480 pixels.
		int moveWidth = screenWidth - imageWidth * 2;
		translateAnimation = new TranslateAnimation(0, moveWidth, 0, 0);
		translateAnimation.setDuration(60000);
		// 设置为true表示停留在动画结束位置
		translateAnimation.setFillAfter(true);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		closeKeepScreenOn();
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// Reconnects the downloader stub while the activity is visible and reapplies
		// keep-screen-on; onPause and onStop undo these.
		if (null != mDownloaderClientStub) {
			mDownloaderClientStub.connect(this);
		}
		openKeepScreenOn();
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onStop() {

		if (null != mDownloaderClientStub) {
			mDownloaderClientStub.disconnect(this);
		}

		super.onStop();
	}

	/**
	 * A completed download starts the unpack; every other state is only stored.
	 */
	@Override
	public void onDownloadStateChanged(int newState) {
		setState(newState);
		switch (newState) {
		case IDownloaderClient.STATE_COMPLETED:
			copyFileFromZip();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		// Both totals are shifted right by 8, dividing by 256, so long byte counts fit the int the
		// bar takes; for example, 402268072 bytes become 1571359.
		mPB.setMax((int) (progress.mOverallTotal >> 8));
		mPB.setProgress((int) (progress.mOverallProgress >> 8));
	}

	@Override
	protected void onDestroy() {
		this.mCancelValidation = true;
		getApplicationContext().unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Builds a proxy to the service and hands it the stub's messenger so state and progress
	 * updates reach this activity.
	 */
	@Override
	public void onServiceConnected(Messenger m) {
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Facebook gets the first look at each result. Results it does not take go to the billing
		// helper, and when no helper exists they are dropped without calling super.
		if (callbackManager.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else if (mHelper != null) {
			// Pass on the activity result to the helper for handling
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so pass it on
				super.onActivityResult(requestCode, resultCode, data);
				Log.d("IN APP ACTIVITY", "ENTERED");
			} else {
				Log.d("IN APP ACTIVITY", "DID NOT ENTER");
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back presses are swallowed, so the back key never leaves the activity.
		return;
	}

	public void openKeepScreenOn() {
		// Clears the flag first and then sets it again, so repeated resumes end in the same state.
		closeKeepScreenOn();
		if (FlagKeepScreen) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			Log.i("FLAG_KEEP_SCREEN_ON", "open");
		}
	}

	public void closeKeepScreenOn() {
		if (FlagKeepScreen) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			Log.i("FLAG_KEEP_SCREEN_ON", "close");
		}
	}

	/**
	 * Compares the installed versionCode with the one stored under versionCode in the SP
	 * preferences. With nothing stored, the default 0 makes it report true. saveApkVersionCode
	 * writes the value this compares against.
	 */
	public boolean isNewApk() throws PackageManager.NameNotFoundException {
		int code = minstance.getPackageManager().getPackageInfo(minstance.getPackageName(), 0).versionCode;
		int oldcode = this.getSharedPreferences("SP", MODE_PRIVATE).getInt("versionCode", 0);
		return oldcode != code;
	}

	public void saveApkVersionCode() throws PackageManager.NameNotFoundException {
		int code = minstance.getPackageManager().getPackageInfo(minstance.getPackageName(), 0).versionCode;
		SharedPreferences sp = this.getSharedPreferences("SP", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit(); // 获取编辑器
		editor.putInt("versionCode", code);
		editor.commit(); // 提交修改
	}

	public void openUrl(final String url) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	/**
	 * Opens the URL only when a specific package is installed; otherwise it shows a short toast.
	 */
	public void openQQ(final String url) {
		if (isQQClientAvailable()) {
			System.out.println("aaaaaaaaaaaaaa have QQ Client === " + url);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} else {
			System.out.println("nnnnnnnnnnn have QQ Client");
			Toast.makeText(getApplicationContext(), "\u7487\u5cf0\u7568\u7441\u546e\u589c\u93c8\u7bdeQ", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Scans every installed package for an exact name match; a null list yields false.
	 */
	public boolean isQQClientAvailable() {
		final PackageManager packageManager = getApplicationContext().getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mobileqq")) {
					return true;
				}
			}
		}
		return false;
	}
}
