package net.talveren.unitywebview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Unity プラグインで使用する ウェブビュークライアントクラス.
 *
 */
final class PluginWebViewClient extends WebViewClient {
	// =================
    // static
    // =================
	/**
	 * クッキー文字列から key で指定した値を返します.
	 * @param cookies クッキー文字列
	 * @param key クッキー情報キー
	 * @return キーに対応した文字列 値がない場合は null
	 */
    public static String getCookieValue(String cookies, String key) {
    	// Cookies are split on ";" and each piece on its first "=", so values may contain "=", and
    	// the last matching non-empty value wins. For example, "a=1; b=2; a=3" with key "a" gives
    	// "3", and "a=" alone gives null.
    	String value = null;
        if (cookies != null) {
            String[] cookieStrings = cookies.split(";");
            for (String cookie : cookieStrings) {
                String[] values = cookie.trim().split("=", 2);
                values[0] = values[0].trim();
                if (values.length > 1 && values[0].equals(key) && !values[1].equals("")) {
                    value = values[1].trim();
                }
            }
        }

        return value;
    }
    
    /**
     * Cookie の内容を取得し、文字列として返します.
     * @param host ホスト名
     * @return クッキー文字列
     */
	public static String getCookies(String host) {
	     CookieManager cm = CookieManager.getInstance();
	     
	     // Flushes pending cookie writes before reading; getCookie returns null when the host has
	     // no cookies.
	     CookieSyncManager.getInstance().sync();
	     
	     return cm.getCookie(host);
	}
	
	/**
	 * 指定したキーのクッキーを期限切れにして削除します.
	 * @param host ホスト名
	 * @param key クッキー情報キー
	 */
	public static void deleteCookie(String host, String key){
        CookieManager cf = CookieManager.getInstance();
	    // Overwriting the cookie with an empty value and a past expiry marks it expired, and
	    // removeExpiredCookie then drops it from the store.
	    String cookieValue = key + "=; expires=Fri, 01 Jan 1999 00:00:00 GMT";
	    cf.setCookie(host, cookieValue);
	    CookieSyncManager.getInstance().sync();
	    // 期限切れcookieを削除する
	    cf.removeExpiredCookie();
	}
	
    // =================
    // property
    // =================
    
    /** このクラスの親クラスインスタンス */
    private WebViewPlugin plugin = null;

    /** クッキー同期が有効か否かを保持 */
    private boolean cookieSyncEnabled = false;
    
    /**
     * Target of the Unity-facing calls (messages, cookie processing, load events) and source of
     * the parts type and game object name; plugin supplies the game domain, waitAfterSend and
     * openPackage.
     */
    private WebViewPlugin webViewPlugin = null;

    /** 一時停止中か否か */
    private boolean paused = false;
    
    /**
     * Last appcommand URL forwarded from onPageStarted; a matching shouldOverrideUrlLoading event
     * is ignored once, so Unity gets a single CallFromUrl.
     */
    private String lastStartedUrl = "";
    /**
     * Appcommand URL whose load failed in onReceivedError; a later onPageStarted for it is
     * ignored. It is cleared whenever another URL is forwarded.
     */
    private String pendingUrl = "";
    /**
     * Set when clearHistoryUrl finishes loading; the next onPageFinished clears history and then
     * resets it.
     */
    private boolean needsClearHistory = false;
    
    /**
     * コンストラクタ
     * @param plugin WebViewPlugin のインスタンス
     * @param webViewPlugin メッセージ送信先の WebViewPlugin のインスタンス
     */
    public PluginWebViewClient(WebViewPlugin plugin, WebViewPlugin webViewPlugin){
    	super();
    	this.plugin = plugin;
    	this.webViewPlugin = webViewPlugin;
    	// 部品種別 0 の場合のみクッキーを同期する
    	if (this.webViewPlugin.GetPartsType() == 0){
    		this.cookieSyncEnabled = true;
    	}
    	// Sync is set up only for parts type 0, and the shared cookie store is emptied each time
    	// such a client is created.
    	if (cookieSyncEnabled) {
    		CookieSyncManager.createInstance(UnityPlayer.currentActivity);
    		CookieSyncManager.getInstance().startSync();
    		CookieManager.getInstance().setAcceptCookie(true);
    		// 一度クッキーをクリアする
    		CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
         }
    }
    
    /**
     * key=value 形式のクッキーを保存します.
     * @param host ドメイン文字列
     * @param key クッキー情報キー
     * @param value クッキーの値
     */
    public final void setGameCookie(String host, String key, String value)
    {
        // Writes "key=value" through setCookie2, which may redirect the host to the game domain
        // and adds path=/.
        setCookie2(host, key + "=" + value);
    }
    
    /**
     * 一時停止状態を設定します.
     * @param paused true = ゲームが一時停止状態 そうでない場合は false
     */
    public final void setPaused(boolean paused) {
    	// While paused, handleUrl reports every URL as handled without acting on it.
    	this.paused = paused;
    }
    
    /**
     * 独自 URL を処理し、対応する Activity を開きます.
     * @param url ブラウザで開くURL
     * @return 処理した場合は true
     */
    public final boolean handleCustomScheme(String url)
    {
    	boolean handled = false;
    	
    	/* 指定したmailtoのURLをOverrideする */
    	if (url.startsWith("http://ea.mailto.localhost:"))
    	{
    		Intent intent = new Intent(Intent.ACTION_SEND);
    		String to = "";
    		String subject = "";
    		String body = "";
    		String mailtopath = url.substring(27);
    		
    		int pos = mailtopath.indexOf("?subject=");
    		if (pos >= 0)
    		{
    			to = mailtopath.substring(0,pos);
    			// Takes the subject from the full url by skipping the prefix, the address and
    			// "?subject=".
    			subject = url.substring(27 + 9 + to.length());
    	    	pos = subject.indexOf("&body=");
        		if (pos >= 0)
        		{
        			subject = subject.substring(0,pos);
        			body = url.substring(27 + 9 + to.length() + subject.length() + 6);
        		}
    		}
    		else
    		{
    			to = mailtopath;
    		}
    		// A trailing slash on the address is dropped, so "x/" becomes "x".
    		if (to.endsWith("/")) {
    			to = to.substring(0,to.length()-1);
    		}
    	  	intent.setType("plain/text");
    	  	intent.putExtra(Intent.EXTRA_EMAIL, new String[] {to});
    	  	// Subject and body are URL-decoded; any exception from decoding is caught, so the
    	  	// chooser opens anyway.
    	  	try {
    	  		intent.putExtra(Intent.EXTRA_SUBJECT,URLDecoder.decode(subject,"UTF-8"));
    	  		intent.putExtra(Intent.EXTRA_TEXT,URLDecoder.decode(body,"UTF-8"));
    	  	} catch (Exception e) {}
    	  	UnityPlayer.currentActivity.startActivity(Intent.createChooser(intent, "Choose an application to open with :"));
    	  	
        	handled = true;
    	}
    	/* 指定したbrowsertoのURLをOverrideする */
    	else if (url.startsWith("http://ea.browserto.localhost:"))
    	{
    		/* 先頭が s:だったら https://、そうでなければ http://で、port記載は削って以降をdecodeして組み立て */
    		String schemehead;
    		String url2;
    		if (url.startsWith("http://ea.browserto.localhost:s:")) {
    			schemehead = "https://";
    			url2 = url.substring("http://ea.browserto.localhost:s:".length());
    		} else {
    			schemehead = "http://";
    			url2 = url.substring(30);
    		}
    		try {
    			String urlU = URLDecoder.decode(url2,"UTF-8");
    			// デコードした文字列を結合
    			schemehead += urlU;
    		   	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schemehead));
    		   	UnityPlayer.currentActivity.startActivity(intent);
    		} catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    		}
    		
        	handled = true;
    	}
    	/* 指定したstoretoのURLをOverrideする */
    	else if (url.startsWith("http://ea.storeto.localhost:"))
    	{
    		String url2 = "market://"+url.substring(28);
    		url2 = url2.replaceFirst("details?/","details");
    	   	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url2));
    	   	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	   	UnityPlayer.currentActivity.startActivity(intent);
    	   	
        	handled = true;
    	}
    	/* 指定したtwittertoのURLをOverrideする */
    	else if (url.startsWith("http://ea.twitterto.localhost:"))
    	{
			// Twitter and Facebook URLs go to Unity unchanged as CallFromSNS, and the lock with
			// waitAfterSend serializes this with other Unity messages.
			synchronized (WebViewPlugin.lockObject) {
		    	UnityPlayer.UnitySendMessage(webViewPlugin.GetGameObjectName(), "CallFromSNS", url);
		    	/* 送信後に待機する */
		    	plugin.waitAfterSend();
			}
        	handled = true;
    	}
    	/* 指定したfacebooktoのURLをOverrideする */
    	else if (url.startsWith("http://ea.facebookto.localhost:"))
    	{
			synchronized (WebViewPlugin.lockObject) {
		    	UnityPlayer.UnitySendMessage(webViewPlugin.GetGameObjectName(), "CallFromSNS", url);
		    	/* 送信後に待機する */
		    	plugin.waitAfterSend();
			}
        	handled = true;
    	}
    	/* 指定したlinetoのURLをOverrideする */
    	else if (url.startsWith("http://ea.lineto.localhost:")) {
    		String linebase = "http://"+url.substring(27);
    	   	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linebase));
    	   	UnityPlayer.currentActivity.startActivity(intent);
        	handled = true;
    	} else if (url.startsWith("http://ea.direct.localhost:")) {
        	// urlデコード後packageを再生成する
    		String packageNameTemp = url.substring(27);
        	// The text after the 27-character prefix is URL-decoded to a package name. A decoding
        	// failure is caught, and the URL still counts as handled.
        	try{
        		String packageName = URLDecoder.decode(packageNameTemp,"UTF-8");
        		// packageからアプリを起動
        		plugin.openPackage(packageName);
        	} catch (UnsupportedEncodingException e) {
        	}
        	handled = true;
    	}
    	// false lets any other URL continue as a normal page load.
    	return handled;
    }
    
    /**
     * クッキー文字列を保存します. ゲームドメインを含む URL はゲームドメインに保存します.
     * @param url ドメイン文字列
     * @param value 保存するクッキー文字列
     */
    public final void setCookie2(String url, String value) {
    	// A host string containing the game domain is stored under the domain itself, so cookies
    	// set from game pages share one host; path=/ makes them visible on every path.
    	String domain = plugin.getGameDomain();
    	if (url.indexOf(domain) !=  -1) {
    		url = domain;
    	}
    	value += "; path=/;";
        CookieManager cf = CookieManager.getInstance();
        // Syncing before and after the write flushes pending changes around it.
        CookieSyncManager.getInstance().sync();
        cf.setCookie(url, value);

        CookieSyncManager.getInstance().sync();
    }
    
    /**
     * ページ読み込み完了処理. Clear History など<br>
     * Unity 側へのページ読み込み完了メッセージ通信<br>
     * @param view ブラウザ View
     * @param url URL 文字列
     */
    @Override
    public final void onPageFinished(WebView view, String url)
    {
		// History is cleared on the load that follows clearHistoryUrl, so the page then shown
		// becomes the only history entry.
		if(needsClearHistory) {
    		view.clearHistory();
    		needsClearHistory = false;
    	}
    	
		synchronized (WebViewPlugin.lockObject) {
	    	// Cookie handling runs only for parts type 0, and the full cookie string for the
	    	// finished URL goes to Unity as "cookieall".
	    	if (cookieSyncEnabled) {
				/* クッキー同期が有効な場合のみ、cookie の処理を行う */
		    	webViewPlugin.ProcessCookie(url);
		    	
	        	// cookieを取得してUnityに送信
	    		String cookie = this.getCookies(url);
	    	    if (cookie != null) {
			    	webViewPlugin.SendUnityCookie("cookieall", cookie);
				}
			}
	    		
	    	// Appcommand URLs skip these calls, because handleUrl already sends SendLoadFinish for
	    	// them.
	    	if (!url.startsWith("appcommand:") && !url.startsWith("http://ea.appcommand.localhost/"))
	    	{
		    	webViewPlugin.CallCloseLoading();

				webViewPlugin.SendLoadFinish();
	    	}
	    	
	    	// Exact string match against WebViewPlugin.clearHistoryUrl.
	    	if(url.compareTo(WebViewPlugin.clearHistoryUrl) == 0) {
	    		needsClearHistory = true;
	    	}
		}
    }
    
    /**
     * ロード開始処理.
     * @param view View オブジェクト
     * @param url URL文字列
     * @param bitmap ファビコン画像
     */
    @Override
    public final void onPageStarted(WebView view, String url, Bitmap bitmap)
    {
    	synchronized (WebViewPlugin.lockObject) {
	    	// handleUrl also acts on the URL here, so appcommand and prefixed URLs are processed
	    	// from this event as well. Only unhandled URLs are reported as a load start.
	    	if (!handleUrl(url, "onPageStarted")) {
	    		pendingUrl="";
		    	webViewPlugin.SendLoadStart(url);
	    	}
    	}
    }
    
    /**
     * ロードエラー時の処理.
     * appcommand: などの URL の場合はビューを非表示にして読み込みを止めます
     * @param view View オブジェクト
     * @param errorCode エラーコード
     * @param description エラー内容
     * @param failingUrl 失敗 URL
     */
    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
    	// 読み込み失敗時
    	if (failingUrl.startsWith("appcommand:") || failingUrl.startsWith("http://ea.appcommand.localhost/"))
    	{
    		// Remembering the URL lets handleUrl ignore a later onPageStarted for it; the view is
    		// hidden and loading is stopped instead of showing an error page.
    		pendingUrl = failingUrl;
        	view.setVisibility(View.INVISIBLE);
        	view.stopLoading();
        	view.clearView();
        	view.setDrawingCacheEnabled(true);
        	view.setDrawingCacheEnabled(false);
    	}
    	else
    	{
    		// Other failing URLs are reported to Unity as a network error.
    		webViewPlugin.SendWebNetworkError();
    	}
	}

    /**
     * URL からのロードの際に現在のウェブページをオーバーライドします.
     * @param view View オブジェクト
     * @param url URL 文字列
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    	boolean handled = false;
    	// These three schemes go straight to the system with ACTION_VIEW and never reach
    	// handleUrl, so pausing does not affect them.
    	if (url.startsWith("ast-servicestart://") || url.startsWith("control-auoneidsetting://") ||  url.startsWith("auonemkt://")){
    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    		UnityPlayer.currentActivity.startActivity(intent);
    		handled = true;
    	} else {
    		synchronized (WebViewPlugin.lockObject) {
    			handled = handleUrl(url, "shouldOverrideUrlLoading");
    		}
    	}
    	
    	// true keeps the WebView from loading the URL itself.
    	return handled;
	}

    /**
     * URL 処理部.
     * @param url URL 文字列
     * @param behavior メソッド名
     * @return bool true OK
     */
    private boolean handleUrl(String url, String behavior) {
    	boolean handled = false;
    	
    	// 一時停止中は URL 処理を行わない
    	if (this.paused)
    	{
    		// Returning true while paused makes callers treat the URL as consumed.
    		return true;
    	}
    	if (url.startsWith("appcommand:") || url.startsWith("http://ea.appcommand.localhost/"))
    	{
	    	handled = true;
	    	// Callers already hold lockObject, and Java monitors are reentrant, so this does not
	    	// block.
	    	synchronized (WebViewPlugin.lockObject) {
		    	if (!behavior.equals("onPageStarted"))
		    	{
		    		// If onPageStarted already forwarded this URL, this event is dropped once and
		    		// lastStartedUrl is cleared.
		    		if (lastStartedUrl.equals(url)) {
		    			lastStartedUrl="";
		        	    /*イベントは無視 */
		        	    return handled;
		        	}
		    	}
		    	else
		    	{
		    		if (pendingUrl.equals(url)) {
		    			pendingUrl="";
		    			/* 読み込みエラーになった URL の開始イベントは無視 */
		    			return handled;
		    		}
		    		// Records the URL so that a matching shouldOverrideUrlLoading event is
		    		// skipped.
		    		lastStartedUrl=url;
		    	}
		    	pendingUrl="";
		    	// Unity側にURLのコールを行う
				UnityPlayer.UnitySendMessage(webViewPlugin.GetGameObjectName(), "CallFromUrl", url);
				// Unity receives CallFromUrl with the full URL and then a load-finish event, after
				// which this thread waits in waitAfterSend.
				webViewPlugin.SendLoadFinish();
				/* 送信後に待機する */
				plugin.waitAfterSend();
	    	}
    	} else {
    		// 各種 Intent 起動処理を呼び出し
    		handled = handleCustomScheme(url);
    	}

    	return handled;
    }
};
