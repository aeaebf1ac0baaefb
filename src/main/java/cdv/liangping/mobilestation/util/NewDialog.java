/*
 * Builds and immediately shows an alert with a warning icon, the given message and an OK button
 * that dismisses it. It returns the shown dialog so the caller can dismiss it earlier.
 */
package cdv.liangping.mobilestation.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class NewDialog {

	/**
	 * The context must be able to host a dialog window, as an Activity does.
	 */
	public static AlertDialog ShowErrorDialog(Context context, String message) {
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
		return dialog;
	}
}
