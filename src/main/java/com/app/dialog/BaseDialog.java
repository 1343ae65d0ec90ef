/*
 * Base of the app's dialogs: the Dialog is built lazily on the first showDialog, using the layout
 * id the subclass returns, and is then kept and reused on later calls.
 */
package com.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.app.qzl.R;

/**
 * A dialog on the layout that the subclass names; subclasses bind its views in initView.
 */
public abstract class BaseDialog implements View.OnClickListener {
    protected Activity activity;
    protected Dialog dialog;

    public BaseDialog(Activity activity) {
        this.activity = activity;
    }

    protected abstract int getLayoutId();

    public void initView() {
        // An override of initView must call this first, because its view lookups need the dialog
        // and its content view to exist.
        dialog = new Dialog(activity, R.style.custom_dialog2);
        dialog.setContentView(getLayoutId());
    }

    public void showDialog() {
        // Builds only once; calling initView again directly would replace the dialog.
        if (dialog == null) {
            initView();
        }
        dialog.show();
    }
}
