/*
 * Long-click listener that consumes every long click by returning true; the constructor ignores
 * its argument.
 */
package net.talveren.unitywebview;

import android.view.View;

final class LongClickConsumer implements View.OnLongClickListener {
	/**
	 * ロングクリック抑制のコンストラクタ.
	 * @param parent　このクラスの親クラス
	 */
	LongClickConsumer( WebViewPlugin parent )
	{
	}
	
	@Override
	public final boolean onLongClick(View v) {
		return true;
	}
}
