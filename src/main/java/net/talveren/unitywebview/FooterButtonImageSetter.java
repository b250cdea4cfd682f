/*
 * Replaces the image of one footer button, picked by its position in FOOTER_BUTTON_IDS, with a
 * drawable looked up by name. It then records that name in FOOTER_BUTTON_TEXT_NAMES.
 */
package net.talveren.unitywebview;

import android.widget.ImageButton;

import jp.co.bririnix.debug.DebugLog;

final class FooterButtonImageSetter implements Runnable {
    private final int index;
    private final String text;

    FooterButtonImageSetter(final int index, final String text) {
        super();
        this.index = index;
        this.text = text;
    }

    @Override
    public final void run() {
        // -1 marks an index outside FOOTER_BUTTON_IDS, such as -1 or the array length, and the
        // task then does nothing.
        int id = -1;
        if (this.index >= 0
                && this.index < PluginLayout.FOOTER_BUTTON_IDS.length) {
            id = PluginLayout.FOOTER_BUTTON_IDS[this.index];
        }

        if (id != -1) {
            final int resourceId = PluginLayout.getDrawableId(this.text);
            if (resourceId > 0) {
            	DebugLog.d("UnityPlugin", "setFooterButtonImage - " + this.text + "," + id + "," + resourceId);
                ImageButton button = (ImageButton) PluginLayout.rootLayout.findViewById(id);
                // The scale is the base size over 480 in float math, so a base size of 720 gives
                // 1.5.
                PluginLayout.setButtonBitmap(button, resourceId, (float) PluginLayout.getBaseSize() / 480);

                // The name is recorded only after a drawable was found, so an unknown name leaves
                // the previous name and image in place.
                PluginLayout.FOOTER_BUTTON_TEXT_NAMES[this.index] = this.text;
            }
        }
    }
}
