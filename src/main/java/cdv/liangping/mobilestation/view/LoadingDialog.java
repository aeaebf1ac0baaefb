/*
 * A loading dialog with a settable text line that ignores outside touches and makes dismiss do
 * nothing while it is not shown.
 */
package cdv.liangping.mobilestation.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cdv.liangping.mobilestation.R;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {

	private TextView mTxt;

	public LoadingDialog(Context context) {
		super(context, R.style.Dialog);
		setContentView(R.layout.dialog_loading);
		setCanceledOnTouchOutside(false);
		mTxt = (TextView) findViewById(R.id.loading_txt);
	}

	public void setTxt(String txt) {
		mTxt.setText(txt);
	}

	@Override
	public void dismiss() {
		// The guard lets callers dismiss repeatedly, or before showing, without reaching the
		// parent's dismiss.
		if (isShowing()) {
			super.dismiss();
		}
	}
}
