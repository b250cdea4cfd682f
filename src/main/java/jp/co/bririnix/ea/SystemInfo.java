/*
 * Holds build and runtime settings in static fields and answers device queries through instance
 * methods. The activity writes connectAppId and the view size, and reads finishActivityOnPause in
 * onPause. Getters return the view size recorded at first focus, or the display size until one is
 * set. Account data and the hardware-acceleration choice persist in the private SharedPreferences
 * file "SystemInfo". A device id persists as JSON on external storage. A native library loaded
 * when the class loads supplies getPassword.
 */
package jp.co.bririnix.ea;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.view.Display;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.UUID;

import jp.co.bririnix.debug.DebugLog;

public class SystemInfo {

	/* 接続アプリIDの定義 */
	// GooglePlay ライセンス認証
	public static String CONNECT_APP_ID_GOOGLE_PLAY_PAID = "46";

	// auスマートパス
	public static String CONNECT_APP_ID_AU_SMART_PASS = "49";

	// T-Store
	public static String CONNECT_APP_ID_TSTORE = "59";

	public static String CONNECT_APP_ID_INCROSS_GOOGLE_PLAY = "63";

	// GooglePlay ライセンス認証なし
	public static String CONNECT_APP_ID_GOOGLE_PLAY_FREE = "65";

	/* ビルドターゲット */
	public static int BUILD_TARGET_DEBUG = 0;
	public static int BUILD_TARGET_STAGING = 1;
	public static int BUILD_TARGET_RELEASE = 2;

	/**
	 * Read by the activity's onPause: while true, every pause schedules the activity to finish
	 * about 10 ms later. The two instance methods at the end of this class set and clear it.
	 */
	public static boolean finishActivityOnPause = false;

	private static String logTag = "SystemInfo";
	// デバッグ用ドメイン
	private static String debugDomain = null;

	/**
	 * Parsed from text by SetBuildTarget; the Javadoc there gives 0 debug, 1 staging, 2 release.
	 */
	private static int buildTarget = 0;
	private static int serverTarget = 0;

	/**
	 * Starts as the GooglePlay paid id "46". The au activity overwrites it with
	 * CONNECT_APP_ID_AU_SMART_PASS before its parent's onCreate.
	 */
	public static String connectAppId = "46";

	/**
	 * -1 marks the size as not yet set, but the getters test viewSizeSet, not this value.
	 */
	private static float viewWidth = -1.0f;
	private static float viewHeight = -1.0f;
	private static boolean viewSizeSet = false;

	public static String LAYOUT_PARENT_ID = "parent";

	// 設定データ取得用
	private static String prefsName = "SystemInfo";
	private static String accountIdKey = "SaveAccountId";
	private static String accountPasswordKey = "SaveAccountPw";
	private static String hardwareAccelerationKey = "SaveHardwareAcceleration";

	static {
		// Runs once when the class is first used; getPassword is bound to this library, and a
		// missing library makes class loading fail.
		System.loadLibrary("jp-co-bririnix-ea");
	}

	public static int GetBuildTarget() {
		return buildTarget;
	}

	public static String GetDebugDomain() {
		return debugDomain;
	}

	public static int GetServerTarget() {
		return serverTarget;
	}

	/**
	 * Compares by equals on connectAppId, so that field must not be null when any of these checks
	 * run.
	 */
	public static boolean IsAuSmartPass() {
		return connectAppId.equals(CONNECT_APP_ID_AU_SMART_PASS);
	}

	public static boolean IsGooglePlayFree() {
		return connectAppId.equals(CONNECT_APP_ID_GOOGLE_PLAY_FREE);
	}

    public static boolean IsGooglePlayPaid() {
        return connectAppId.equals(CONNECT_APP_ID_GOOGLE_PLAY_PAID);
    }
	
	public static boolean IsSetViewSize() {
		return viewSizeSet;
	}

	/**
	 * ビルドターゲットを設定します。<br/>
	 * @param target デバッグ:0 staging:1 リリース:2
	 */
	public static void SetBuildTarget(String target) {
		// Integer.parseInt throws NumberFormatException on non-numeric text. Nothing checks the
		// range, so a value such as 7 is stored as given.
		buildTarget = Integer.parseInt(target);
	}

	public static void SetDebugDomain(String value) {
		debugDomain = value;
	}

	public static void SetServerTarget(String target) {
		serverTarget = Integer.parseInt(target);
	}

	/**
	 * OK / キャンセルのダイアログを表示します。選択結果は AlertDialog オブジェクトに送ります。
	 */
	public static void ShowAlertDialog(String title, String message, String positiveText, String negativeText) {
		Activity activity = UnityPlayer.currentActivity;
		// Returns at once; the dialog appears later on the UI thread, and the choice reaches Unity
		// asynchronously as SelectedOk or SelectedCancel.
		activity.runOnUiThread(new AlertDialogRunnable(activity, title, message, positiveText, negativeText));
	}

	public static void SetViewSize(float width, float height) {
		// ビューサイズを保持
		viewWidth = width;
		viewHeight = height;

		// Nothing in this class clears the flag. The activity only calls here while the flag is
		// unset, so the first measured size sticks.
		viewSizeSet = true;

		DebugLog.d(logTag, "view size (" + width + " , " + height + ")");
	}
	
	/**
	 * デバイスを一意に示すID文字列を返します
	 */
	public String GetUUID() {
		// Returns null when external storage is not mounted, when the file has no id, or when
		// creating it fails. Otherwise it returns the id stored in <external
		// storage>/ea/info.json, writing a new random UUID there on the first call.
		String uuid = null;
		String state = Environment.getExternalStorageState();
		Gson gson = new Gson();
		// 外部ストレージのマウント状態を確認
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			String dirPath = Environment.getExternalStorageDirectory() + "/ea";
			String filePath = dirPath + "/info.json";
			File dir = new File(dirPath);
			File file = new File(filePath);
			if (!dir.exists()) {
				// The mkdirs result is not checked; if the directory is missing, createNewFile
				// below throws and the catch handles it.
				dir.mkdirs();
			}
			if (file.exists()) {
				String json = "";
				try (BufferedReader bufReader = new BufferedReader(new FileReader(file))) {
					String line = null;
					while ((line = bufReader.readLine()) != null) {
						// Lines are joined without separators, which is enough for JSON.
						json += line;
					}
				} catch (Exception e) {
					DebugLog.d("UnityPlugin", e.toString());
				}
				SystemSaveInfo info = new Gson().fromJson(json,	SystemSaveInfo.class);
				// An empty file, or one that could not be read, gives no info and so no id.
				if (info != null) {
					uuid = info.uuid;
				}
				DebugLog.d("UnityPlugin", "uuid from file : " + uuid);
			} else {
				try {
					// createNewFile returns false if the file already exists by now; then no id is
					// written and null is returned.
					if (file.createNewFile()) {
						SystemSaveInfo saveInfo = new SystemSaveInfo();
						saveInfo.uuid = UUID.randomUUID().toString();
						String json = gson.toJson(saveInfo);
						try (FileWriter filewriter = new FileWriter(file)) {
							filewriter.write(json);
						}
						uuid = saveInfo.uuid;
						DebugLog.d("UnityPlugin", "uuid new file : " + uuid); 
					}
				} catch (Exception e) {
					DebugLog.d("UnityPlugin", e.toString());
					// A file left empty by a failed write would hold no id: the next call makes one.
					file.delete();
				}
			}
		}
		return uuid;
	}

	/**
	 * 初期化処理を行う。<br/>
	 */
	public void Init() {
	}

	public String getAccountId() {
		SharedPreferences prefs = UnityPlayer.currentActivity.getSharedPreferences(
				prefsName, Context.MODE_PRIVATE);
		// Returns "" when no account has been saved; getAccountPassword below does the same.
		return prefs.getString(accountIdKey, "");
	}

	public String getAccountPassword() {
		SharedPreferences prefs = UnityPlayer.currentActivity.getSharedPreferences(
				prefsName, Context.MODE_PRIVATE);
		return prefs.getString(accountPasswordKey, "");
	}

	public long getDalvikHeapAll() {
		long ret = 0;

		try {
			// Size of the Java heap currently reserved by the VM, in bytes; getDalvikHeapFree
			// reports the unused part of it.
			ret = Runtime.getRuntime().totalMemory();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public long getDalvikHeapFree() {
		long ret = 0;

		try {
			ret = Runtime.getRuntime().freeMemory();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public String getDataDirectory() {
		String ret = null;

		try {
			// Null is returned if the activity or its files directory cannot be reached.
			ret = UnityPlayer.currentActivity.getFilesDir().getPath();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * 空きストレージ容量を返す<br/>
	 * 
	 * @param path 対象のパス
	 * @return サイズ　MB単位
	 */
	public double getFreeStorageSize(String path) {
		StatFs stat = new StatFs(path);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getFreeBlocks();
		// The division is done on longs, so the result is a whole number of MB: 1000 blocks of
		// 4096 bytes make 4,096,000 bytes, which gives 3.0, not 3.9.
		double ret = (availableBlocks * blockSize) / (1024 * 1024);
		DebugLog.d("UnityPlugin", "path : " + path + " free : " + ret + "MB");
		return ret;
	}

	public int getHeight() {
		int ret = 0;

		// ビューのサイズが設定されているか
		if (viewSizeSet) {
			// The float size is truncated by the cast: 1845.7 becomes 1845.
			ret = (int) viewHeight;
		} else {
			// Displayクラスを取得する
			Display disp = UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay();
			// Used only before the activity has recorded its visible view size, so it reports the
			// full display height in pixels.
			ret = disp.getHeight();
		}

		return ret;
	}

	public long getLinuxHeapAll() {
		long ret = 0;

		return ret;
	}

	public long getLinuxHeapFree() {
		long ret = 0;

		try {
			ActivityManager activitymanager = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo data = new ActivityManager.MemoryInfo();
			activitymanager.getMemoryInfo(data);
			// availMem is the memory available to the whole system, in bytes, not this process's
			// heap.
			ret = data.availMem;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public long getNativeHeapAll() {
		long ret = 0;

		try {
			// Debug.getNativeHeapSize reports the native heap size in bytes; getNativeHeapFree
			// below reports its free part.
			ret = Debug.getNativeHeapSize();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public long getNativeHeapFree() {
		long ret = 0;

		try {
			ret = Debug.getNativeHeapFreeSize();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * パスワードを取得します
	 */
	public native String getPassword();

	public int getVersionCode() {
		int ret = 0;

		try {
			PackageInfo pkg = UnityPlayer.currentActivity.getPackageManager()
					.getPackageInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_ACTIVITIES);
			// Stays 0 if the package lookup throws; getVersionName likewise falls back to "0.0.0".
			ret = pkg.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public String getVersionName() {
		String ret = "0.0.0";

		try {
			PackageInfo pkg = UnityPlayer.currentActivity.getPackageManager()
					.getPackageInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_ACTIVITIES);
			ret = pkg.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public int getWidth() {
		int ret = 0;

		// ビューのサイズが設定されているか
		if (viewSizeSet) {
			ret = (int) viewWidth;
		} else {
			// Displayクラスを取得する
			Display disp = UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay();
			ret = disp.getWidth();
		}

		return ret;
	}

	public boolean isEnabledHardwareAcceleration() {
		SharedPreferences prefs = UnityPlayer.currentActivity.getSharedPreferences(
				prefsName, Context.MODE_PRIVATE);
		boolean def = true;

		// api 19 以上の時のみデフォルト値 on
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			def = false;
		}

		return prefs.getBoolean(hardwareAccelerationKey, def);
	}

	/**
	 * アカウントＩＤ、パスワード保存
	 * 
	 * @param id アカウントＩＤ
	 * @param pw パスワード
	 * @return 保存に成功したか
	 */
	public boolean saveAccount(String id, String pw) {
		boolean isSucceed = true;
		SharedPreferences prefs = UnityPlayer.currentActivity.getSharedPreferences(
				prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(accountIdKey, id); // ID
		edit.putString(accountPasswordKey, pw); // パスワード
		// commit writes synchronously and returns whether the write succeeded, replacing the
		// initial true.
		isSucceed = edit.commit();

		return isSucceed;
	}

	/**
	 * ハードウェアアクセラレーションのセット
	 * 
	 * @param enabled 有効にするか
	 * @return 保存に成功したか
	 */
	public boolean saveHardwareAcceleration(boolean enabled) {
		boolean isSucceed = true;
		SharedPreferences prefs = UnityPlayer.currentActivity.getSharedPreferences(
				prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(hardwareAccelerationKey, enabled);
		// Same synchronous commit; the returned value reports whether the choice was stored.
		isSucceed = edit.commit();
		DebugLog.d("UnityPlugin", "save hardware acceleration:" + enabled);

		return isSucceed;
	}

	/**
	 * 自アクティビティの終了フラグをセットします
	 */
	public void setFinishActivityOnPause() {
		DebugLog.d(logTag, "setFinishActivityOnPause()");

		// Takes effect at the activity's next onPause, not now.
		finishActivityOnPause = true;
	}

	/**
	 * 自アクティビティの終了フラグをリセットします
	 */
	public void setNotFinishActivityOnPause() {
		DebugLog.d(logTag, "setNotFinishActivityOnPause()");

		finishActivityOnPause = false;
	}
}
