package net.talveren.unitywebview;

import android.webkit.JavascriptInterface;

import com.unity3d.player.UnityPlayer;

/**
 * ページの JavaScript から Unity へメッセージを送るブリッジ ("Unity" として追加).
 */
final class JavascriptBridge {
    private final String gameObjectName;

    JavascriptBridge(final String gameObjectName) {
        this.gameObjectName = gameObjectName;
    }

    /**
     * ページから Unity.call(message) で呼び出されます.
     * @param message Unity に送る文字列
     */
    @JavascriptInterface
    public final void call(final String message) {
        synchronized (WebViewPlugin.lockObject) {
            UnityPlayer.UnitySendMessage(this.gameObjectName, "CallFromJS", message);
        }
    }
}
