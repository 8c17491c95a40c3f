/*
 * Wraps an untitled Dialog shown as a full-width sheet at the bottom of the screen, dimming what
 * lies behind and using the popup animation style. with() builds the dialog at once; view() and
 * cancelListener() configure it fluently before show() or dismiss().
 */
package com.anchorfree.kaboom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.anchorfree.kaboom.R;

public class PopupDialog {
    private Context context;
    private Dialog dialog;

    private PopupDialog(Context from) {
        context = from;
        createDialog();
    }

    private void createDialog() {
        dialog = new Dialog(context, R.style.PopupDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window attributes are applied once here at creation.
        updateParams();
    }

    private void updateParams() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.windowAnimations = R.style.PopupDialogAnim;
        window.setAttributes(wlp);
    }

    public static PopupDialog with(Context from) {
        return new PopupDialog(from);
    }

    public PopupDialog view(View view) {
        // A view can have only one parent, so it is detached from any previous container before
        // becoming the content.
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        dialog.setContentView(view);
        // The same bottom gravity, dimming, full width and animation are applied again after the
        // new content is set.
        updateParams();

        return this;
    }

    public PopupDialog cancelListener(DialogInterface.OnCancelListener onCancelListener) {
        dialog.setOnCancelListener(onCancelListener);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
