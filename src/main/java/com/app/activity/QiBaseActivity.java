/*
 * Gives every screen a fixed creation order: presenter, content, after-create, then view actions.
 * Each screen is registered with ActivityManager for its whole life, and with AppController as the
 * current screen while resumed. Static helpers fill the shared title bar, and QiBaseFragment uses
 * them too with its own root view. The class implements BaseView so presenters can drive progress
 * and error toasts. Other screens open either through AppController or directly, with the Form put
 * under "param".
 */
package com.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.controller.navigation.AppController;
import com.app.model.ActivityManager;
import com.app.model.form.Form;
import com.app.presenter.BasePresenter;
import com.app.qzl.R;
import com.app.view.BaseView;

/**
 * Base of the app's screens: the presenter hook, the title bar (layout_title_bar), toasts,
 * progress, the "param" of the screen and navigation to other screens.
 */
public class QiBaseActivity extends CoreActivity implements BaseView {

    /**
     * The screen's presenter, created before onCreateContent.
     */
    protected BasePresenter getPresenter() {
        // onCreate discards the return value, so an override must keep its own presenter.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the hooks run, so a screen that finishes inside onCreateContent stays
        // listed until onDestroy removes it.
        ActivityManager.getInstance().addActivity(this);
        dynamicChangedSystemBarColor(R.color.color_status_bar);
        getPresenter();
        // The hooks run in this order, so onAfterCreate and addViewAction can use the views set up
        // in the content step.
        onCreateContent(savedInstanceState);
        onAfterCreate(savedInstanceState);
        addViewAction();
    }

    /**
     * Sets the screen's content; subclasses call super after setContentView.
     */
    protected void onCreateContent(Bundle savedInstanceState) {
    }

    protected void onAfterCreate(Bundle savedInstanceState) {
    }

    protected void addViewAction() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, not only on create, so returning to a screen makes it current
        // again.
        AppController.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityManager.getInstance().removeActivity(this);
        // Cleared only when this screen is still current; a newer screen that has already resumed
        // keeps its place.
        if (AppController.getInstance().getCurrentActivity() == this) {
            AppController.getInstance().setCurrentActivity(null);
        }
        super.onDestroy();
    }

    public Activity getActivity() {
        return this;
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    public void setTitle(String title) {
        super.setTitle(title);
        // Besides the window's own title, the text is written into the title bar found in the
        // decor view.
        showTitle(getWindow().getDecorView(), title);
    }

    public void setLeftPic(int drawableId, View.OnClickListener listener) {
        showLeftPic(getWindow().getDecorView(), drawableId, listener);
    }

    /**
     * A null listener leaves any earlier click listener on the right side in place.
     */
    public void setRightText(String text) {
        showRightText(getWindow().getDecorView(), text, null);
    }

    public void setRightText(int textId, View.OnClickListener listener) {
        setRightText(getString(textId), listener);
    }

    public void setRightText(String text, View.OnClickListener listener) {
        showRightText(getWindow().getDecorView(), text, listener);
    }

    /**
     * The title bar (layout_title_bar) inside root; screens and fragments without one, or a
     * fragment whose view is not made yet (root null), ignore it.
     */
    static void showTitle(View root, String title) {
        if (root == null) {
            return;
        }
        TextView titleView = (TextView) root.findViewById(R.id.txt_top_center);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    static void showLeftPic(View root, int drawableId, View.OnClickListener listener) {
        if (root == null) {
            return;
        }
        ImageView icon = (ImageView) root.findViewById(R.id.iv_top_left);
        if (icon != null) {
            icon.setImageResource(drawableId);
            icon.setVisibility(View.VISIBLE);
        }
        // The image and the click area are separate views, so a layout may have either one; each
        // is looked up and set on its own.
        View left = root.findViewById(R.id.view_top_left);
        if (left != null) {
            left.setOnClickListener(listener);
        }
    }

    /**
     * The right text (hidden when empty); a listener, when given, answers taps on the right side.
     */
    static void showRightText(View root, String text, View.OnClickListener listener) {
        if (root == null) {
            return;
        }
        TextView right = (TextView) root.findViewById(R.id.btn_top_right);
        if (right != null) {
            right.setText(text);
            right.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
        View rightView = root.findViewById(R.id.view_top_right);
        if (listener != null && rightView != null) {
            rightView.setOnClickListener(listener);
        }
    }

    public void showToast(int textId) {
        showToast(getString(textId));
    }

    @Override
    public void showToast(String text) {
        // Empty or null messages, such as a failure with no text, show nothing.
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }

    public void showProgress() {
        // Defaults to a cancelable dialog with the app's loading text.
        showProgress(true);
    }

    public void showProgress(boolean cancelable) {
        showProgress(getString(R.string.txt_loading), cancelable);
    }

    public String getResString(int id) {
        return getString(id);
    }

    /**
     * The Form this screen was opened with (extra "param"), or null.
     */
    public Form getParam() {
        return AppController.getInstance().getFormExtra(getIntent());
    }

    public void goTo(Class<? extends Activity> activity) {
        goTo(activity, null);
    }

    public void goTo(Class<? extends Activity> activity, Form form) {
        // Goes through AppController, unlike goToForResult, which builds the intent here.
        AppController.getInstance().startPage(this, activity, form, false, -1);
    }

    public void goTo(Class<? extends Activity> activity, int flags) {
        AppController.getInstance().startPage(this, activity, null, false, flags);
    }

    public void goToForResult(Class<? extends Activity> activity, int requestCode) {
        goToForResult(activity, null, requestCode);
    }

    /**
     * The Form goes under "param" so the opened screen's getParam can find it. The result comes
     * back to this screen's onActivityResult with requestCode.
     */
    public void goToForResult(Class<? extends Activity> activity, Form form, int requestCode) {
        Intent intent = new Intent(this, activity);
        if (form != null) {
            intent.putExtra("param", form);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Lets the screen's content run under a see-through status bar.
     */
    public void setTransparentStatusbar() {
        // Translucent status bars exist from API 19 on; below it nothing happens.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    protected void dynamicChangedSystemBarColor(int colorId) {
        // setStatusBarColor exists from API 21 on; older devices keep the theme's colour.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(colorId));
        }
    }

    @Override
    public void startRequestData() {
        showProgress();
    }

    @Override
    public void requestDataFinish() {
        hideProgress();
    }

    @Override
    public void requestDataFail(String message) {
        // Progress is hidden before the toast, so a failed request never leaves the dialog up.
        hideProgress();
        showToast(message);
    }
}
