/*
 * Builds and shows a custom-layout dialog with an optional icon, a title, a message and one or two
 * buttons, in overloads that take either literal strings or string resource ids. Every method
 * shows the dialog first, then swaps in the alertdialog layout, looks up its views, fills them and
 * wires the buttons. It returns the dialog already visible, so callers can dismiss it from their
 * own listeners. A null listener for the closing button falls back to a listener that only
 * dismisses.
 */
package cn.ralvitor.ecalendar.pad.common;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.pad.R;

public class AlertDialogUtils {
    /**
     * Two-button variant with literal text. The OK listener is installed as given. When
     * onNoBtnClicked is null the cancel button just dismisses the dialog; otherwise the caller's
     * listener runs and nothing dismisses the dialog for it.
     */
    public static AlertDialog createAlertDialog(Context context, int iconid, String title, String info, String text_btn_ok,
            String text_btn_no, OnClickListener onOkBtnClicked, OnClickListener onNoBtnClicked) {
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        // show() has to come before setContentView: an AlertDialog builds its own content when it
        // is first shown, which would replace a layout set earlier. findViewById also only finds
        // these views once this layout is installed.
        dlg.show();
        dlg.setContentView(R.layout.alertdialog);
        ImageView icon = (ImageView) dlg.findViewById(R.id.imgicon);
        TextView msgalert = (TextView) dlg.findViewById(R.id.alertmeg);
        TextView alert = (TextView) dlg.findViewById(R.id.text);
        Button btnYes = (Button) dlg.findViewById(R.id.button_yes);
        Button btnCancel = (Button) dlg.findViewById(R.id.button_no);

        // An iconid of 0 means no icon was given, so whatever image the layout declares stays in
        // place.
        if (iconid != 0) {
            icon.setImageResource(iconid);
        }
        msgalert.setText(title);
        alert.setText(info);
        btnYes.setText(text_btn_ok);
        btnCancel.setText(text_btn_no);
        btnYes.setOnClickListener(onOkBtnClicked);
        if (onNoBtnClicked == null) {
            // The fallback listener reaches the dialog through the final local dlg, which is why
            // that variable is declared final.
            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
        } else {
            btnCancel.setOnClickListener(onNoBtnClicked);
        }
        return dlg;
    }

    /**
     * Same as the string overload, but title, message and button labels are string resource ids
     * resolved through context.getString. Each must name an existing string resource or the lookup
     * throws Resources.NotFoundException.
     */
    public static AlertDialog createAlertDialog(Context context, int iconid, int title, int info, int text_btn_ok, int text_btn_no,
            OnClickListener onOkBtnClicked, OnClickListener onNoBtnClicked) {
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.show();
        dlg.setContentView(R.layout.alertdialog);
        ImageView icon = (ImageView) dlg.findViewById(R.id.imgicon);
        TextView msgalert = (TextView) dlg.findViewById(R.id.alertmeg);
        TextView alert = (TextView) dlg.findViewById(R.id.text);
        Button btnYes = (Button) dlg.findViewById(R.id.button_yes);
        Button btnCancel = (Button) dlg.findViewById(R.id.button_no);

        if (iconid != 0) {
            icon.setImageResource(iconid);
        }
        msgalert.setText(context.getString(title));
        alert.setText(context.getString(info));
        btnYes.setText(context.getString(text_btn_ok));
        btnCancel.setText(context.getString(text_btn_no));
        btnYes.setOnClickListener(onOkBtnClicked);
        if (onNoBtnClicked == null) {
            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
        } else {
            btnCancel.setOnClickListener(onNoBtnClicked);
        }
        return dlg;
    }

    /**
     * One-button variant. The cancel button is set to GONE so it takes no space, and the null
     * fallback applies to the OK button instead, making it a plain close button.
     */
    public static AlertDialog createOneAlertDialog(Context context, int iconid, String title, String info, String text_btn_ok,
            OnClickListener onOkBtnClicked) {
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.show();
        dlg.setContentView(R.layout.alertdialog);
        ImageView icon = (ImageView) dlg.findViewById(R.id.imgicon);
        TextView msgalert = (TextView) dlg.findViewById(R.id.alertmeg);
        TextView alert = (TextView) dlg.findViewById(R.id.text);
        Button btnYes = (Button) dlg.findViewById(R.id.button_yes);
        Button btnCancel = (Button) dlg.findViewById(R.id.button_no);

        if (iconid != 0) {
            icon.setImageResource(iconid);
        }
        msgalert.setText(title);
        alert.setText(info);
        btnYes.setText(text_btn_ok);
        btnCancel.setVisibility(View.GONE);
        if (onOkBtnClicked == null) {
            btnYes.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
        } else {
            btnYes.setOnClickListener(onOkBtnClicked);
        }
        return dlg;
    }

    /**
     * Resource-id form of the one-button dialog; the ids are resolved with context.getString, as
     * in the two-button resource overload.
     */
    public static AlertDialog createOneAlertDialog(Context context, int iconid, int title, int info, int text_btn_ok,
            OnClickListener onOkBtnClicked) {
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.show();
        dlg.setContentView(R.layout.alertdialog);
        ImageView icon = (ImageView) dlg.findViewById(R.id.imgicon);
        TextView msgalert = (TextView) dlg.findViewById(R.id.alertmeg);
        TextView alert = (TextView) dlg.findViewById(R.id.text);
        Button btnYes = (Button) dlg.findViewById(R.id.button_yes);
        Button btnCancel = (Button) dlg.findViewById(R.id.button_no);

        if (iconid != 0) {
            icon.setImageResource(iconid);
        }
        msgalert.setText(context.getString(title));
        alert.setText(context.getString(info));
        btnYes.setText(context.getString(text_btn_ok));
        btnCancel.setVisibility(View.GONE);
        if (onOkBtnClicked == null) {
            btnYes.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
        } else {
            btnYes.setOnClickListener(onOkBtnClicked);
        }
        return dlg;
    }

}
