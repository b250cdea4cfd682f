/*
 * Click listener that toggles the shared PluginLayout.menuLayout. A visible menu is closed through
 * closeMenu, and otherwise openMenu is called; nothing happens while menuLayout is null.
 */
package net.talveren.unitywebview;

import android.view.View;

/**
 * Overlay Menu の表示・非表示を切り替えるリスナークラス.
 * 
 */
final class MenuToggleListener implements View.OnClickListener {
	/**
	 * Menu の表示・非表示を切り替えます.
	 * @param v View オブジェクト
	 */
	@Override
	public final void onClick(View v) {
		if (PluginLayout.menuLayout != null) {
			if (PluginLayout.menuLayout.getVisibility() == View.VISIBLE) {
				PluginLayout.closeMenu();
			} else {
				/* Open menu */
				PluginLayout.openMenu();
			}

			for (int i=0; i<PluginLayout.menuLayout.getChildCount(); i++){
				PluginLayout.menuLayout.getChildAt(i);
			}
		}
	}
}
