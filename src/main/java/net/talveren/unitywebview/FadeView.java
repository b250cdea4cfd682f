/*
 * Black overlay whose visibility is driven only by AlphaAnimation. resetFade makes it transparent
 * at once, startFadeIn fades the black away, and startFadeOut fades it in. Each animation keeps
 * its final alpha, and the view is not focusable and consumes no touches.
 */
package net.talveren.unitywebview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * アニメーション処理を行う View クラス.
 *
 */
public class FadeView extends View {
 
	/**
	 * コンストラクタ.
	 * @param context Activity のコンテキスト
	 */
	public FadeView(Context context) {
		super(context);
		setFocusable(false);
		setFocusableInTouchMode(false);
		setBackgroundColor(Color.TRANSPARENT);
		resetFade();
	}
 
	@Override
    protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.BLACK);
	}


	/**
	 * フェードの状態を初期化します(完全に見えない状態をセットします).
	 */
	public void resetFade() {
		// A 1 ms animation from 0 to 0 with fill-after holds alpha at 0, so the black is hidden.
		AlphaAnimation a = new AlphaAnimation(0f, 0f);
		a.setDuration(1);
		a.setFillAfter(true);
		a.setFillEnabled(true);
		
		startAnimation(a);		
	}

	/**
	 * フェードイン処理を開始します.
	 * @param time 処理時間(秒)
	 */
	public void startFadeIn(float time) {
		AlphaAnimation a = new AlphaAnimation(1f, 0f);
		// Seconds become milliseconds, so 0.5 gives 500 ms; fractions of a millisecond are
		// truncated.
		a.setDuration( (long)(time*1000) );
		a.setFillAfter(true);
		a.setFillEnabled(true);
		
		startAnimation(a);		
	}

	/**
	 * フェードアウト処理を開始します.
	 * @param time 処理時間(秒)
	 */
	public void startFadeOut(float time) {

		AlphaAnimation a = new AlphaAnimation(0f, 1f);
		a.setDuration( (long)(time*1000) );
		a.setFillAfter(true);
		a.setFillEnabled(true);
		
		startAnimation(a);		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves touches unconsumed, so they reach the views below.
		return false;
	}
	
}
