/*
 * Builds and shows a two-button dialog from the stored title, message and labels. It must run on
 * the UI thread, so callers post it with runOnUiThread, and the two button listeners report the
 * user's choice to Unity.
 */
package jp.co.bririnix.ea;

import android.app.Activity;
import android.app.AlertDialog;

final class AlertDialogRunnable implements Runnable {

	private final Activity activity;
	private final String title;
	private final String message;
	private final String positiveText;
	private final String negativeText;

	AlertDialogRunnable(Activity activity, String title, String message, String positiveText, String negativeText)
	{
		this.activity = activity;
		this.title = title;
		this.message = message;
		this.positiveText = positiveText;
		this.negativeText = negativeText;
	}

	@Override
	public final void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(positiveText, new OkClickListener(this));
		builder.setNegativeButton(negativeText, new CancelClickListener(this));
		// Not cancelable, so the back key or an outside touch cannot close it: only a button press
		// closes it, and that sends a message to Unity.
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
