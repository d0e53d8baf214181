package com.bravirex.aideguard.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builder that carries a numeric tag and tracks whether its last dialog is still shown.
 */
public class TagAlertDialog extends AlertDialog.Builder {

	private long tag;
	
	private AlertDialog dialog = null;
	private boolean isShow=false;
	private DialogInterface.OnDismissListener onDismissListener = null;
	
	public TagAlertDialog(Context context) {
		super(context);
		
	}

	public long getTag() {
		return tag;
	}

	public void setTag(long tag) {
		this.tag = tag;
	}

	/**
	 * Kept here, because show() sets the dialog's own dismiss listener, which then passes the
	 * dismissal on to this one.
	 */
	@Override
	public AlertDialog.Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
		return this;
	}

	@Override
	public AlertDialog show() {
		
		// Each show builds a new dialog from the current builder settings. The dismiss listener
		// clears the flag on any kind of dismissal, then calls the caller's listener.
		isShow = true;
		dialog = super.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				isShow = false;
				if (onDismissListener != null)
					onDismissListener.onDismiss(dialog);
			}
		});
		dialog.show();
		return dialog;
	}

	/**
	 * Call only after show(), because dialog is null until then.
	 */
	public void dismiss() {
		isShow = false;
		dialog.dismiss();
	}
	
	public boolean isShowing() {
		return isShow;
	}
}
