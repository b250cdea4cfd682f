/*
 * Receives HTTP post results and stores the response text in the static
 * EaTransactionManager.response. If a Handler was set, it then signals that handler with message
 * code 1 on success or 0 on failure.
 */
package jp.co.bririnix.ea;

import android.os.Handler;

import jp.co.bririnix.debug.DebugLog;
import jp.co.bririnix.net.HttpHandler;

final class EaHttpHandler extends HttpHandler {

	private Handler handler = null;

	public EaHttpHandler() {}

	public final void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public final void onPostCompleted(String response) {
		DebugLog.d("UnityPlugin", "EaTransactionManager : EaHttpHandler : onPostCompleted => " + response);
		// Stored before the message is sent, so the handler can read the field when the message
		// arrives.
		EaTransactionManager.response = response;
		if (null != handler) {
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public final void onPostFailed(String response) {
		DebugLog.d("UnityPlugin", "EaTransactionManager : EaHttpHandler : onPostFailed => " + response);
		EaTransactionManager.response = response;
		if (null != handler) {
			handler.sendEmptyMessage(0);
		}
	}
}
