/*
 * Shows a drawable looked up by name, chosen by display direction, optionally mirrored, and scaled
 * to fill the view.
 */
package net.talveren.unitywebview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

/**
 * ブランク画像を描画する View クラス.
 *
 */
public class BlankImageView extends ImageView {
	/** 縦画面の表示モード */
	public static final int DIRECTION_PORTAIT = 1;
	/** 横画面の表示モード */
	public static final int DIRECTION_LANDSCAPE = 2;
	
	private Bitmap image = null;
	private Matrix matrix = new Matrix();

	/**
	 * コンストラクタ.
	 * @param context Activity のコンテキスト
	 * @param direction 表示モード
	 * @param flipH 左右反転フラグ
	 * @param flipV 上下反転フラグ
	 */
	public BlankImageView(Context context, int direction, boolean flipH, boolean flipV) {
		super(context);
		
		int id;
		// Any direction other than DIRECTION_PORTAIT selects the landscape image.
		if ( direction == DIRECTION_PORTAIT ) {
			id = getResourceId("blank_pad");
		} else {
			id = getResourceId("blank_image");
		}
		// getIdentifier returns 0 when no drawable has that name, and the view is then left
		// without an image.
		if ( id != 0 ) {
			Bitmap src = BitmapFactory.decodeResource(getResources(), id);
			int sx = flipH ? -1:1;
			int sy = flipV ? -1:1;
			// A scale of -1 mirrors that axis; flipH true and flipV false give (-1, 1), which is a
			// left-right mirror.
			matrix.preScale(sx, sy);
			image = Bitmap.createBitmap(src, 0, 0, src.getWidth(),src.getHeight(), matrix, false);
			setImageBitmap(image);
			// CENTER_CROP scales the image to cover the whole view and crops the overflow.
			setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
	}
	
	/**
	 * ブランク画像リソースID を返します.
	 * @param name 画像ファイル名
	 * @return 画像リソースID
	 */
	private static int getResourceId(String name) {
		// Resources come from Unity's current activity, not from the constructor's context.
		Activity activity = UnityPlayer.currentActivity;
		return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
	}
}
