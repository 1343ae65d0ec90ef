/*
 * Mirrors QiBaseActivity for fragments. Title bar calls and view lookups work on a root view the
 * subclass must pass to setRootView. Progress uses the host's dialog when the host is a
 * CoreActivity. onFragmentFirstVisible fires once, from the first call to onActivityCreated or
 * setUserVisibleHint that finds the root view set and the fragment visible. This suits pager
 * fragments, whose visibility hint may arrive before or after their view exists.
 */
package com.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.app.controller.navigation.AppController;
import com.app.model.form.Form;
import com.app.presenter.BasePresenter;
import com.app.view.BaseView;

/**
 * Base of the app's fragments: the presenter hook, views of the root view, the title bar,
 * toasts, progress, navigation, and a hook for the first time the fragment is shown.
 */
public class QiBaseFragment extends Fragment implements BaseView {
    private View rootView;
    /**
     * Guards the one-time hook. It is never reset, so a fragment instance whose view is rebuilt
     * does not fire the hook again.
     */
    private boolean firstVisibleDone = false;

    protected BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPresenter();
    }

    /**
     * Called once, the first time the fragment's view exists while it is visible to the user.
     */
    protected void onFragmentFirstVisible() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        checkFirstVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        checkFirstVisible();
    }

    private void checkFirstVisible() {
        // For example, a pager may call setUserVisibleHint(true) before the view exists. Nothing
        // fires then; onActivityCreated fires the hook later, once setRootView has run.
        if (!firstVisibleDone && rootView != null && getUserVisibleHint()) {
            firstVisibleDone = true;
            onFragmentFirstVisible();
        }
    }

    public void setRootView(View view) {
        rootView = view;
    }

    public View findViewById(int id) {
        // Gives null before setRootView, so callers must check for null.
        return rootView == null ? null : rootView.findViewById(id);
    }

    public String getResString(int id) {
        return getString(id);
    }

    public void setTitle(String title) {
        // Before setRootView these title bar calls do nothing.
        QiBaseActivity.showTitle(rootView, title);
    }

    public void setLeftPic(int drawableId, View.OnClickListener listener) {
        QiBaseActivity.showLeftPic(rootView, drawableId, listener);
    }

    public void setRightTxt(String text, View.OnClickListener listener) {
        QiBaseActivity.showRightText(rootView, text, listener);
    }

    public void showProgress(String message) {
        // Any other host gets no dialog, and hideProgress likewise does nothing there.
        if (getActivity() instanceof CoreActivity) {
            ((CoreActivity) getActivity()).showProgress(message, true);
        }
    }

    public void hideProgress() {
        if (getActivity() instanceof CoreActivity) {
            ((CoreActivity) getActivity()).hideProgress();
        }
    }

    @Override
    public void showToast(String text) {
        // A detached fragment has no activity, so it shows no toast.
        if (!TextUtils.isEmpty(text) && getActivity() != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public void goTo(Class<? extends Activity> activity) {
        goTo(activity, null);
    }

    public void goTo(Class<? extends Activity> activity, Form form) {
        AppController.getInstance().startPage(getActivity(), activity, form, false, -1);
    }

    /**
     * Started from the host activity, so the result reaches the activity's onActivityResult with
     * the request code as given.
     */
    public void goToForResult(Class<? extends Activity> activity, Form form, int requestCode) {
        Intent intent = new Intent(getActivity(), activity);
        if (form != null) {
            intent.putExtra("param", form);
        }
        getActivity().startActivityForResult(intent, requestCode);
    }

    @Override
    public void startRequestData() {
        // An empty message shows the dialog with no text, unlike the activity, which uses the
        // loading string.
        showProgress("");
    }

    @Override
    public void requestDataFinish() {
        hideProgress();
    }

    @Override
    public void requestDataFail(String message) {
        hideProgress();
        showToast(message);
    }
}
