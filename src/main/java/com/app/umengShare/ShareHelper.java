/*
 * Builds the share popup and shares the invite as plain text through Android's share chooser, from
 * a lazily created singleton. The screen registers its root view with setRootView, and
 * setBackgroundAlpha dims or restores that view's window. Dismissing a popup always restores the
 * alpha to 1. release clears the registration only for the activity that owns the root view.
 */
package com.app.umengShare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.app.model.protocol.SimpleResultP;
import com.app.qzl.R;

/**
 * The share popup: hands the invite (title, text and link) to Android's share chooser.
 */
public class ShareHelper {

    /**
     * A screen that offers sharing.
     */
    public interface ShareCallback {
    }

    private static ShareHelper instance = null;
    private View rootView;
    private ShareCallback shareCallback;

    /**
     * Created on the first call and kept afterwards, so the registered root view and callback are
     * shared by every caller.
     */
    public static ShareHelper getInstance() {
        if (instance == null) {
            instance = new ShareHelper();
        }
        return instance;
    }

    /**
     * The root view of the sharing screen; its window is dimmed while the popup shows.
     */
    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public void setShareCallback(ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    public PopupWindow createSharePopup(final Activity activity, final SimpleResultP share) {
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_share, null);
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // createSharePopup never dims the window itself; this undoes dimming the caller
                // applied with setBackgroundAlpha, on every way the popup closes.
                setBackgroundAlpha(1f);
            }
        });
        view.findViewById(R.id.tv_share_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first also restores the window alpha before the chooser opens.
                popup.dismiss();
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_SUBJECT, share.getTitle());
                // Content and link are joined by one space; for example, content "Join us" and
                // link L give "Join us L".
                send.putExtra(Intent.EXTRA_TEXT, share.getContent() + " " + share.getUrl());
                activity.startActivity(Intent.createChooser(send, activity.getString(R.string.txt_share_to_friend)));
            }
        });
        view.findViewById(R.id.tv_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        return popup;
    }

    /**
     * Dims (below 1) or restores (1) the sharing screen's window.
     */
    public void setBackgroundAlpha(float alpha) {
        if (rootView != null && rootView.getContext() instanceof Activity) {
            // The new alpha takes effect only once setAttributes is called with the edited
            // parameters.
            WindowManager.LayoutParams lp = ((Activity) rootView.getContext()).getWindow().getAttributes();
            lp.alpha = alpha;
            ((Activity) rootView.getContext()).getWindow().setAttributes(lp);
        }
    }

    /**
     * The system chooser gives no result to handle.
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Forgets the screen when it goes away.
     */
    public void release(Activity activity) {
        // The context check keeps a closing screen from clearing the registration of a newer
        // screen that has already set its own root view.
        if (rootView != null && rootView.getContext() == activity) {
            rootView = null;
            shareCallback = null;
        }
    }
}
