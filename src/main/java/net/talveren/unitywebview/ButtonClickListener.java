/*
 * Handles a button click: it closes the menu, then sends CallFromButton to the Unity object named
 * by PluginLayout.unityObjectName, carrying either the URL mapped to this button or a fixed
 * message.
 */
package net.talveren.unitywebview;

import android.view.View;

import com.unity3d.player.UnityPlayer;

final class ButtonClickListener implements View.OnClickListener {
    private final String key;
    private final String defaultMessage;

    /**
     * key selects an entry in PluginLayout.footerUrls. defaultMessage is sent instead when key is
     * null or has no entry there.
     */
    ButtonClickListener(final String key, final String defaultMessage) {
        super();
        this.key = key;
        this.defaultMessage = defaultMessage;
    }

    @Override
    public final void onClick(final View v) {
        PluginLayout.closeMenu();
        // Holds WebViewPlugin.lockObject, as the capture task does when messaging Unity, while
        // footerUrls is read and the message is sent.
        synchronized (WebViewPlugin.lockObject) {
            if (this.key != null
                    && PluginLayout.footerUrls.containsKey(this.key)) {
                UnityPlayer.UnitySendMessage(
                        PluginLayout.unityObjectName,
                        "CallFromButton",
                        PluginLayout.footerUrls.get(this.key)
                        );
            } else {
                UnityPlayer.UnitySendMessage(
                        PluginLayout.unityObjectName,
                        "CallFromButton",
                        this.defaultMessage
                        );
            }
        }
    }
}
