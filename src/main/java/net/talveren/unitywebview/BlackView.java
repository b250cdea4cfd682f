package net.talveren.unitywebview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 黒背景を描画する View クラス.
 *
 */
public class BlackView extends View {
	/** Paint オブジェクト */
	private Paint paint = new Paint();
	/** ビュー描画更新範囲の左座標 */
	private float left;
	/** ビュー描画更新範囲の上座標 */
	private float top;
	/** ビュー描画更新範囲の右座標 */
	private float right;
	/** ビュー描画更新範囲の下座標 */
	private float bottom;
 
	/**
	 * コンストラクタ.
	 * @param context Activity のコンテキスト
	 */
	public BlackView(Context context) {
		super(context);
	}
 
	/**
	 * 黒背景をビューに描画します.
	 * @param canvas 描画キャンバスオブジェクト
	 */
	@Override
    protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		paint.setColor(Color.BLACK);
		canvas.drawRect( left, top, right, bottom, paint);
	}
 
 	/**
 	 * 黒背景を描画する範囲を設定します.
 	 * @param left 左座標
 	 * @param top 上座標
 	 * @param right 右座標
 	 * @param bottom 下座標
 	 */
	public void setPosition(float left, float top, float right, float bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
