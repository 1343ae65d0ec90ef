/*
 * Shows system notification messages in a vertical XRecyclerView with pull-to-refresh and
 * load-more, both routed to SysnotifyChatPresenter. The presenter answers through onChatNotify
 * with each page of messages and through requestDataFinish when a request ends. A refresh replaces
 * the adapter, while a load-more appends to it.
 */
package com.app.qizhuli.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.app.activity.QiBaseActivity;
import com.app.helper.ChatUtils;
import com.app.view.PagedView;
import com.app.model.protocol.SysnotifyChatP;
import com.app.presenter.BasePresenter;
import com.app.qizhuli.adapter.MessageAdapter;
import com.app.qizhuli.presenter.SysnotifyChatPresenter;
import com.app.qizhuli.view.ChatView;
import com.app.qzl.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;

public class OfficialMessageActivity extends QiBaseActivity implements PagedView, ChatView {
    /**
     * Hands the base class the lazily created presenter that the list's loading callbacks also
     * use.
     */
    @Override
    protected BasePresenter getPresenter() {
        return getMessagePresenter();
    }

    private XRecyclerView messageList;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_official_message);
        super.onCreateContent(savedInstanceState);
        initViews();
    }

    private void initViews() {

        setLeftPic(R.drawable.icon_back_finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle(R.string.app_message);
        messageList = (XRecyclerView) findViewById(R.id.rv_messages);
        messageList.setLoadingMoreEnabled(true);
        messageList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        messageList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                getMessagePresenter().refresh();
            }

            @Override
            public void onLoadMore() {
                getMessagePresenter().loadMore();
            }
        });
        // Starts a refresh at once, so the first page is requested through onRefresh without any
        // user action.
        messageList.refresh();
    }

    private MessageAdapter messageAdapter;

    private SysnotifyChatPresenter presenter;

    protected SysnotifyChatPresenter getMessagePresenter() {
        if (ChatUtils.isNull(presenter)) {
            presenter = new SysnotifyChatPresenter(this);
        }
        return presenter;
    }

    @Override
    public void onChatNotify(boolean isRefresh, SysnotifyChatP p) {
        if (isRefresh) {
            messageAdapter = null;
        }
        if (ChatUtils.isNull(messageAdapter)) {
            if (!ChatUtils.isNull(p)) {
                messageAdapter = new MessageAdapter(this, p.getMessages(), getMessagePresenter());
            } else {
                messageAdapter = new MessageAdapter(this, new ArrayList<>(), getMessagePresenter());
            }
            messageList.setAdapter(messageAdapter);
        } else if (!ChatUtils.isNull(p)) {
            messageAdapter.appendMessages(p.getMessages());
        }
        messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
    }

    @Override
    public void requestDataFinish() {
        if (!ChatUtils.isNull(messageList)) {
            messageList.refreshComplete();
            messageList.loadMoreComplete();
        }
        super.requestDataFinish();
    }
}
