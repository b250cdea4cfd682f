/*
 * Sends a form-encoded POST off the UI thread and reports the result to a Handler. The caller
 * builds the task, adds parameters with addPostParam and an optional session id with setSessionID,
 * and then calls execute. doInBackground reads those fields, so they must be set before execute.
 * onPreExecute creates an HttpResponseHandler that writes responseBody or errorMessage back into
 * this task during the request. onPostExecute then packs them into a Bundle under the keys
 * HttpHandler reads, and a non-null errorMessage marks failure.
 */
package jp.co.bririnix.net;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import jp.co.bririnix.debug.DebugLog;
import jp.co.bririnix.util.PhoneInfo;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Http の通信及びレスポンス処理クラス<p>
 * AsyncTask を継承しhttp の通信を Background task として実行することにより
 * UI スレッドに影響しない実装を実現しています。
 */
public class HttpTask extends AsyncTask<Void, Void, Void>{
	/** アクセス言語のリクエストHeader */
	private String acceptLanguageHeader = "Accept-Language";		// "Accept-Language: ja"
	/** セッションID の受け渡しに使用するリクエストHeader */
	private String sessionIdHeader = "X-Connect-Session";
	/** データタイプ受け渡しに使用するリクエストHeader */
	private String contentTypeHeader = "Content-Type";
	/** パラメータのエンコード種別文字列 */
	private String formEncoding = "UTF-8";
	/** サーバレスポンスのエンコード種別文字列 */
	String responseEncoding = "UTF-8";

	/** リクエストURL */
	private String url = null;
	/** メッセージハンドラ */
	private Handler handler = null;
	/** パラメータ文字列リスト */
	private List<NameValuePair> params = null;
	/** レスポンスハンドラ */
	private ResponseHandler<Void> responseHandler = null;
	/** エラーメッセージ */
	String errorMessage = null;
	/** サーバからのレスポンスボディ */
	String responseBody = null;
	/** セッションID */
	private String sessionId = null;
	/** Content-Type を付けるか否かを指定します (パラメータは UrlEncodedFormEntity が常にエンコードします) */
	private boolean addContentType;

	/**
	 * コンストラクタ
	 * @param activity アクティビティ
	 * @param url リクエストURL
	 * @param handler HttpHandler オブジェクト
	 * @param encode Content-Type (application/x-www-form-urlencoded) を付けるか否か
	 */
	public HttpTask( Activity activity, String url, Handler handler, boolean encode ) {
        super();
        DebugLog.d( "UnityPlugin", "HttpTask:Constracter - " + url );
        // When true, doInBackground adds an explicit Content-Type header; the body is form-encoded
        // either way.
        addContentType = encode;
        this.url = url;
        this.handler = handler;
        // Starts empty, and each addPostParam appends a pair, so duplicate keys are sent as
        // repeated fields in insertion order.
        params = new ArrayList<NameValuePair>();
        sessionId = null;
	}
	
	/**
	 * POST データパラメータを追加します.
	 * @param key パラメタキー
	 * @param value データ
	 */
	public void addPostParam(String key, String value){
        DebugLog.d( "UnityPlugin", "HttpTask:addPostParam [" + key + "]=> " + value );
        params.add(new BasicNameValuePair(key, value));
	}
	
	/**
	 * Runs on a worker thread. Every failure path sets errorMessage, which makes onPostExecute
	 * report failure; the return value is always null.
	 */
	@Override
	protected Void doInBackground(Void... unused) {
		URI uri = null;

		DebugLog.d("HttpTask", "postします");
		// A malformed url ends the task before any connection is made, with errorMessage set.
		try {
			// url生成
			uri = new URI(url);
			DebugLog.d("HttpTask", "URLはOK");
		} catch (URISyntaxException e) {
			e.printStackTrace();
			errorMessage = "不正なURL";
			return null;
		}
		
		// postメッセージの生成
		HttpPost post = new HttpPost(uri);
		try {
			// Encodes params with formEncoding; for example, key "name" with value "a b" becomes
			// name=a+b.
			post.setEntity(new UrlEncodedFormEntity(params, formEncoding));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			errorMessage = "不正な文字コード";
			return null;
		}

		// post header 生成
		post.addHeader(acceptLanguageHeader, PhoneInfo.getNativeLocale());
		// The session header is sent only if setSessionID was called before execute.
		if ( sessionId != null ) {
			post.addHeader(sessionIdHeader, sessionId );
		}
		if ( addContentType ) {
			post.addHeader(contentTypeHeader, "application/x-www-form-urlencoded");
		}
		
		// http postメッセージ送信
		DefaultHttpClient httpclient = new DefaultHttpClient();
		DebugLog.d("HttpTask", "POST開始");
		try {
			// execute passes the response to responseHandler, which fills responseBody or
			// errorMessage. A protocol or I/O exception sets a transport error message instead,
			// and the client is shut down afterwards in both cases.
			httpclient.execute(post, responseHandler);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			errorMessage = "プロトコルのエラー";
		} catch (IOException e) {
			e.printStackTrace();
			errorMessage = "IOエラー";
		}

		// 通信切断
		httpclient.getConnectionManager().shutdown();

		
		return null;
	}
	
	/**
	 * Runs on the UI thread after doInBackground has finished, so the fields written during the
	 * request are read here.
	 */
	@Override
	protected void onPostExecute(Void result) {
		// http レスポンス処理
		
		Message msg = new Message();
		Bundle bundle = new Bundle();
		
	    /* 通信結果を Bundle に格納 */
	    if (errorMessage != null) {
	    	/* 通信エラーが起きた */
	    	bundle.putBoolean("http_post_success", false);
	    	bundle.putString("http_response", errorMessage);
		} else {
	    	bundle.putBoolean("http_post_success", true);
	    	// responseBody holds the decoded body that HttpResponseHandler stored for status 200.
	    	bundle.putString("http_response", responseBody);
		}
	    
	    /* Bundle に登録された情報を Message に載せる */
	    msg.setData(bundle);
	    /* メインスレッドに Message を送信する */
	    handler.sendMessage(msg);
	}

	/**
	 * Runs on the UI thread before doInBackground, so responseHandler exists before the request
	 * starts.
	 */
	@Override
	protected void onPreExecute() {
		// 事前処理
		responseHandler = new HttpResponseHandler(this);
	}

	/**
	 * セッションID をセットします.
	 * @param id セッションID
	 */
	public void setSessionID( String id )
	{
		// Copies the given string; a null id throws NullPointerException here.
		sessionId = new String( id );
	}
	
}
