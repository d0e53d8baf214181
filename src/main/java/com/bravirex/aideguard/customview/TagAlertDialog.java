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
	
	public TagAlertDialog(Context context) {
		super(context);
		
	}

	public long getTag() {
		return tag;
	}

	public void setTag(long tag) {
		this.tag = tag;
	}

	@Override
	public AlertDialog show() {
		
		// Each show builds a new dialog from the current builder settings. The dismiss listener
		// clears the flag on any kind of dismissal.
		isShow = true;
		dialog = super.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				isShow = false;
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
