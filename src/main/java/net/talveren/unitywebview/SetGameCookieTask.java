/*
 * Runnable that stores name=value as a cookie under the plugin's game domain via setGameCookie,
 * which goes through setCookie2 and adds path=/.
 */
package net.talveren.unitywebview;

/**
 * Web ゲームからの Cookie 文字列処理を行う Runable クラス.
 *
 */
final class SetGameCookieTask implements Runnable {
	
	private WebViewPlugin plugin;
	private final String name;
	private final String value;
	
	SetGameCookieTask( WebViewPlugin parent, final String name, final String value )
	{
		this.plugin = parent;
		this.name = name;
		this.value = value;
	}
	
	@Override
	public final void run() {
		String domain = plugin.getGameDomain();
		plugin.webViewClient.setGameCookie(domain, name, value);
	}
	
}
