/*
 * Shows a messages screen with two entries: an official-notice block filled from the latest unread
 * summary, and an online-service block that places a phone call. After the layout is set,
 * initViews looks up the views, binds both clicks and requests unread data. The callback passes
 * only a non-null, error-free result to showLastMessage, which fills the notice text and the
 * unread badge. Tapping the official block hides the badge and opens OfficialMessageActivity.
 * Tapping the online block dials the bootstrap's cooperation phone number, taken from the runtime
 * cache or fetched first through createServiceCallback.
 */
package com.app.qizhuli.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.activity.QiBaseActivity;
import com.app.controller.navigation.AppDataController;
import com.app.controller.DataCallback;
import com.app.helper.ChatUtils;
import com.app.model.BootStrap;
import com.app.model.QiRuntimeData;
import com.app.model.protocol.UnReadP;
import com.app.model.protocol.bean.SysNotifyChatB;
import com.app.qzl.R;
import com.app.util.LogUtil;
import com.app.widget.CircleImageView;
import com.google.gson.Gson;

/**
 * 消息界面
 *
 */
public class MessageActivity extends QiBaseActivity implements
        View.OnClickListener{

    /**官方*/
    private TextView officialText;
    /**官方内容*/
    private TextView officialContentText;
    /**官方时间*/
    private TextView officialTimeText;

    private CircleImageView onlineImage;

    private CircleImageView officialImage;

    private TextView onlineText;

    /**
     * Unread badge: made visible only when showLastMessage sees a nonzero count, and hidden again
     * when the official block is tapped.
     */
    private TextView unreadCountText;

    /**
     * Tappable area whose id, R.id.v_official, is matched in onClick.
     */
    private View officialBlockView;

    private View onlineBlockView;


    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // The layout must be inflated before initViews, because every findViewById there depends
        // on it.
        setContentView(R.layout.activity_message);
        super.onCreateContent(savedInstanceState);
        initViews();
    }

    private void initViews() {

        // Back arrow in the title bar simply finishes the screen.
        setLeftPic(R.drawable.icon_back_finish,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        setTitle(getString(R.string.app_message));

        onlineBlockView = findViewById(R.id.v_online);
        officialBlockView = findViewById(R.id.v_official);
        onlineText = (TextView) findViewById(R.id.tv_online);
        officialText = (TextView) findViewById(R.id.tv_official);
        officialTimeText = (TextView) findViewById(R.id.tv_official_time);
        officialContentText = (TextView) findViewById(R.id.tv_official_content);
        officialImage = (CircleImageView) findViewById(R.id.iv_official);
        onlineImage = (CircleImageView) findViewById(R.id.iv_online);
        unreadCountText = (TextView) findViewById(R.id.tv_count);

        // Listeners are bound only after the lookups above, since bindClickListeners dereferences
        // the block views.
        bindClickListeners();

        loadUnreadMessages();
    }

    private void loadUnreadMessages() {
        // If the result is null or reports an error, the screen keeps the layout's default texts
        // and the badge stays as laid out.
        AppDataController.getInstance().loadUnreadMessages(5, new DataCallback<UnReadP>() {
            @Override
            public void dataCallback(UnReadP result) {
                onUnreadLoaded(result);
            }

            public void onUnreadLoaded(UnReadP result) {
                if (null != result && result.isErrorNone()) {
                    showLastMessage(result);
                }
            }
        });
    }

    private void bindClickListeners() {

        // Both blocks route to this activity's onClick, which tells them apart by view id.
        onlineBlockView.setOnClickListener(this);
        officialBlockView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Clicks from any other id fall through the switch and are ignored.
        switch (v.getId()) {
            case R.id.v_official:
                // Nothing here makes the badge visible again; only a later showLastMessage with a
                // nonzero count does.
                unreadCountText.setVisibility(View.GONE);
                goTo(OfficialMessageActivity.class);
                break;
            case R.id.v_online:
                // With no cached bootstrap it is requested first, and the call is placed once it arrives.
                BootStrap bootStrap = QiRuntimeData.getInstance().getBootStrap();
                if (bootStrap == null) {
                    AppDataController.getInstance().getBootStrap(createServiceCallback());
                } else {
                    // The cached path dials at once, with no network round trip.
                    ChatUtils.callPhone(this, bootStrap.getCooperation_phone_number());
                }
                break;
        }
    }

    public void showLastMessage(UnReadP unread) {
        // Each of content, time and type text overwrites its view only when non-empty, so a blank
        // field leaves the earlier text in place.
        SysNotifyChatB sysNotifyChatB = unread.getLast_message();
        LogUtil.log("dev", "unReadP:" + new Gson().toJson(sysNotifyChatB));
        if (!ChatUtils.isEmptyMessage(sysNotifyChatB)) {

            if (!TextUtils.isEmpty(sysNotifyChatB.getContent())) {
                officialContentText.setText(sysNotifyChatB.getContent());
            }

            if (!TextUtils.isEmpty(sysNotifyChatB.getCreated_at_text())) {
                officialTimeText.setText(sysNotifyChatB.getCreated_at_text());
            }

            if (!TextUtils.isEmpty(sysNotifyChatB.getType_text())) {
                officialText.setText(sysNotifyChatB.getType_text());
            }
        }

        // Example: an unread count of 3 shows "3" and makes the badge visible; a count of 0 leaves
        // its visibility unchanged.
        if (0 != unread.getUnread_num()){
            unreadCountText.setText(String.valueOf(unread.getUnread_num()));
            unreadCountText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * If the fetched bootstrap is null, no call is placed and the tap has no visible effect.
     */
    private DataCallback<BootStrap> createServiceCallback() {
        return new DataCallback<BootStrap>() {
            @Override
            public void dataCallback(BootStrap result) {
                onBootStrapLoaded(result);
            }

            public void onBootStrapLoaded(BootStrap result) {
                if (result != null) ChatUtils.callPhone(MessageActivity.this, result.getCooperation_phone_number());
            }
        };
    }




}
