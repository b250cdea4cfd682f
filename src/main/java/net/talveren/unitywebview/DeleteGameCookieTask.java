package net.talveren.unitywebview;

/**
 * Web ゲームのドメインに Cookie 文字列を書き込む Runable クラス.
 *
 */
final class DeleteGameCookieTask implements Runnable {
	private WebViewPlugin plugin;
	private final String name;
	
	/**
	 * タスククラスのコンストラクタ.
	 * @param parent WebViewPlugin のインスタンス
	 * @param name Cookie 文字列
	 */
	DeleteGameCookieTask( WebViewPlugin parent, final String name )
	{
		this.plugin = parent;
		this.name = name;
	}
	
	
	@Override
	public final void run() {
		String domain = plugin.getGameDomain();
		plugin.webViewClient.setCookie2(domain, name);
	}
}
