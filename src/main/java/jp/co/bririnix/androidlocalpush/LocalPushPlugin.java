/*
 * Provides static entry points that switch logging on or off and pass schedule and cancel requests
 * to one LocalPushScheduler. That scheduler is built once, when the class loads.
 */
package jp.co.bririnix.androidlocalpush;

/**
 * ローカルプッシュプラグイン
 * 
 */
public class LocalPushPlugin {

	private static LocalPushScheduler manager = null;

	static {
		// The scheduler uses LocalPushReceiver.lock and the same preferences file name that the
		// receiver reads, so scheduling, cancelling and alarm handling run one at a time. Every
		// notification it posts uses this activity class, this title and id 46.
		manager = new LocalPushScheduler(LocalPushReceiver.lock, "jp.co.bririnix.androidlocalpush.prefs", LocalPushReceiver.class, "jp.co.bririnix.ea.ExtendedUnityPlayerActivity", "アームズ", 46);
	}
	
	/**
	 * Constructor.
	 */
	public LocalPushPlugin() {
	}
	
	/**
	 * ログ出力を無効にします.
	 *
	 */
	public static void disableLog(){
		LocalPushLog.enabled = false;
	}
	
	/**
	 * ログ出力を有効にします.
	 *
	 */
	public static void enableLog(){
		LocalPushLog.enabled = true;
	}

	/**
	 * ローカルプッシュの登録を取り消します.
	 *
	 * @param cancelManageId 取り消し対象の登録したローカルプッシュを識別するID
	 */
	public static void cancelNotification(String cancelManageId) {
		if (manager != null) {
			manager.cancelAlarm(cancelManageId);
		}
	}

	/**
	 * ローカルプッシュを登録します.
	 *
	 * @param manageId 登録するローカルプッシュを識別するIDを指定します
	 * @param time ローカルプッシュを表示する時刻を以下の形式で指定します。
	 *             指定する時刻は時・分・秒までを有効とし、ミリ秒以下は無視します。
	 *             yyyy-MM-dd HH:mm:ss
	 * @param message 登録するローカルプッシュの本文を指定します
	 */
	public static void setNotification(String manageId, String time, String message) {
		if (manager != null) {
			manager.scheduleAlarm(manageId, time, message);
		}
	}

}
