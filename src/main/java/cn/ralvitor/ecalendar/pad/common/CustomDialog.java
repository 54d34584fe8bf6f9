/*
 * A ready-made AlertDialog whose only button is a positive OK; callers add the title and message.
 */
package cn.ralvitor.ecalendar.pad.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.ralvitor.ecalendar.pad.R;

/**
 * A notice: title, message and an OK button that dismisses it.
 */
public class CustomDialog extends AlertDialog {

	public CustomDialog(Context c) {
		super(c);
		// The cast picks the listener overload over the Message one, and with no listener the
		// click only dismisses the dialog.
		setButton(BUTTON_POSITIVE, c.getString(R.string.btn_ok), (DialogInterface.OnClickListener) null);
	}
}
