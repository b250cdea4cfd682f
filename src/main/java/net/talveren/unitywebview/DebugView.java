package net.talveren.unitywebview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import jp.co.bririnix.ea.SystemInfo;

/**
 * デバッグ表示用の情報を描画する View クラス.
 *
 */
public class DebugView extends View {
	private SystemInfo systemInfo = new SystemInfo();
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
	public DebugView(Context context) {
		super(context);
	}
 
	/**
	 * ヒープ情報をビューに描画します.
	 * @param canvas 描画キャンバスオブジェクト
	 */
	@Override
    protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		paint.setColor(Color.BLACK);
		canvas.drawRect( left, top, right, bottom, paint);
		
		paint.setColor(Color.WHITE);
		paint.setTextSize(12f);
		canvas.drawText("linux-heap-free : " + String.format("%1$,3d KB", systemInfo.getLinuxHeapFree()/1024), 0f, 12f, paint);
		canvas.drawText("native-heap-free : " + String.format("%1$,3d KB", systemInfo.getNativeHeapFree()/1024), 0f, 24f, paint);
		canvas.drawText("dalvik-heap-free : " + String.format("%1$,3d KB", systemInfo.getDalvikHeapFree()/1024), 0f, 36f, paint);
	}
 
 	/**
 	 * 描画範囲を設定します.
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
