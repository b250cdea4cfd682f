/*
 * Reports a press of the dialog's negative button to the Unity object AlertDialog as
 * SelectedCancel, with an empty argument; the constructor argument is ignored.
 */
package jp.co.bririnix.ea;

import android.content.DialogInterface;

import com.unity3d.player.UnityPlayer;

final class CancelClickListener implements DialogInterface.OnClickListener {

	CancelClickListener(AlertDialogRunnable alertDialogRunnable) {}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		UnityPlayer.UnitySendMessage("AlertDialog", "SelectedCancel", "");
	}
}
