/*
 * Receives the Message that HttpTask.onPostExecute sends, reads the success flag and the response
 * text from its Bundle, and passes them to onPostCompleted or onPostFailed, which subclasses
 * implement.
 */
package jp.co.bririnix.net;

import android.os.Handler;
import android.os.Message;

/**
 * Http の通信及びレスポンス処理クラス
 */
public abstract class HttpHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		// These keys must match the ones HttpTask puts into the Bundle.
		boolean success = msg.getData().getBoolean("http_post_success");
		String resp = msg.getData().get("http_response").toString();
		if( success )
		{
			onPostCompleted( resp );
		}
		else
		{
			onPostFailed( resp );
		}
	}
	
	/**
	 * Http 通信に成功した際にコールされます.
	 * @param resp サーバからのレスポンスデータ
	 */
	public abstract void onPostCompleted( String resp );

	/**
	 * Http 通信に失敗した際にコールされます.
	 * @param resp エラーメッセージ
	 */
	public abstract void onPostFailed( String resp );
}
