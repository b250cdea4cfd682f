/*
 * Runnable that reads the cookies for url. If a non-empty "tutorial" cookie exists, it is saved
 * again as "tutorialData" and sent to Unity. The PHPSESSID value is sent whenever any cookies
 * exist.
 */
package net.talveren.unitywebview;

/**
 * クッキーからチュートリアル情報とセッションID を取り出し Unity に送信する Runnable クラス
 *
 */

final class TutorialCookieTask implements Runnable {
	private WebViewPlugin plugin;
	private final String url;
	
	TutorialCookieTask( WebViewPlugin parent, String url )
	{
		this.plugin = parent;
		this.url = url;
	}
	
	@Override
	public final void run() {
	    String cookies = plugin.webViewClient.getCookies(url);
	    if (cookies != null) {
           // tutorialが含まれているのでunityに送信
	        String tutorial = plugin.webViewClient.getCookieValue(cookies, "tutorial");
			if (tutorial != null) {
		       // cookieのセーブを行う
		       plugin.webViewClient.setGameCookie(url, "tutorialData", tutorial);
		       plugin.SendUnityCookie("tutorial", tutorial);
			}
			String phpsid = plugin.webViewClient.getCookieValue(cookies, "PHPSESSID");
		   // Sent even when PHPSESSID is absent, in which case the value is null.
		   plugin.SendUnityCookie("PHPSESSID", phpsid);
		}	    
	}
}
