/*
 * Turns the HTTP status of HttpTask's POST into the task's result fields. A 200 stores the body,
 * decoded with the task's responseEncoding, in responseBody; any other status stores a message in
 * errorMessage. It runs on the background thread inside HttpClient.execute, and the task reads
 * these fields later in onPostExecute.
 */
package jp.co.bririnix.net;

import java.io.IOException;

import jp.co.bririnix.debug.DebugLog;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * HTTP 通信のレスポンスハンドラクラス
 *
 */
final class HttpResponseHandler implements ResponseHandler<Void> {

	/** HttpTask のインスタンス */
	private HttpTask task;
	
	/**
	 * コンストラクタ
	 * @param task HttpTask のインスタンス
	 */
	HttpResponseHandler( HttpTask task )
	{
		this.task = task;
	}
	
	@Override
	public final Void handleResponse(HttpResponse response) throws IOException {

		DebugLog.d("HttpTask", "レスポンスコード：" + response.getStatusLine().getStatusCode());

		switch(response.getStatusLine().getStatusCode())
		{
		case 200:
			DebugLog.d("HttpTask", "レスポンス取得に成功");
			/** 通信成功 レスポンス処理 */
			// bodyのエンコーディングはutf-8のつもり
			String bodyText = EntityUtils.toString(response.getEntity(), task.responseEncoding);
			task.responseBody = bodyText;
			
			break;
			
		case 404:
			DebugLog.d("HttpTask", "存在しない");
			/** 存在しない処理 */
			task.errorMessage = "404 Not Found";
			break;

		default:
			DebugLog.d("HttpTask", "通信エラー");
			/** 通信エラーの処理 */
			task.errorMessage = "通信エラーが発生";
			break;
		}

		// Nothing is returned, because results reach the task only through its fields.
		return null;

	}

}
