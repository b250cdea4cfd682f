package net.talveren.unitywebview;

/**
 * Web ゲームのドメインに Cookie 文字列を書き込む Runable クラス.
 *
 */
final class DeleteGameCookieTask implements Runnable {
	private WebViewPlugin plugin;
	private final String cookie;
	
	/**
	 * タスククラスのコンストラクタ.
	 * @param parent WebViewPlugin のインスタンス
	 * @param cookie Cookie 文字列
	 */
	DeleteGameCookieTask( WebViewPlugin parent, final String cookie )
	{
		this.plugin = parent;
		this.cookie = cookie;
	}
	
	
	@Override
	public final void run() {
		String domain = plugin.getGameDomain();
		plugin.webViewClient.setCookie2(domain, cookie);
	}
}
