/*
 * Pages through system notification chats for a chat view, asking for PAGE_SIZE items per request.
 * refresh asks with no page state, and loadMore passes the last accepted page as page state until
 * its current_page reaches total_page. Each error-free response is stored in lastChat and handed
 * to the view with a flag that tells whether it came from a refresh. With no pages left, loadMore
 * shows a toast and ends loading through a Handler message instead of a direct call.
 */
package com.app.qizhuli.presenter;

import android.os.Handler;
import android.os.Message;

import com.app.controller.DataCallback;
import com.app.controller.navigation.AppDataController;
import com.app.model.protocol.SysnotifyChatP;
import com.app.presenter.BasePresenter;
import com.app.qizhuli.view.ChatView;
import com.app.view.PagedView;

public class SysnotifyChatPresenter extends BasePresenter {
    private SysnotifyChatP lastChat;
    private final AppDataController controller;
    /**
     * Number of chats asked for in each request.
     */
    public static final int PAGE_SIZE=5;
    // Ends the loading state after the last page has been reached
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            view.requestDataFinish();
        }
    };

    @Override
    public PagedView getPagedView() {
        return getView();
    }

    private ChatView view;
    public ChatView getView(){
        return view;
    }
    public SysnotifyChatPresenter(ChatView view) {
        this.view=view;
        controller= AppDataController.getInstance();
    }

    /**
     * A null lastPage requests without page state. Otherwise the last received page is passed as
     * paging state.
     */
    private void requestChat(final boolean isRefresh, SysnotifyChatP lastPage){
        controller.getSysnotifyChats(lastPage,PAGE_SIZE,
                new DataCallback() {
            @Override
            public void dataCallback(Object obj) {
                handleChat((SysnotifyChatP)obj);
            }

            public void handleChat(SysnotifyChatP sysnotifyChatP) {
                // requestDataFinish runs both before and after the response is handled, so each
                // response calls it twice.
                getView().requestDataFinish();
                if (SysnotifyChatPresenter.this.checkResponse(sysnotifyChatP, false)) {
                    if (sysnotifyChatP.isErrorNone()) {
                        lastChat=sysnotifyChatP;
                        getView().onChatNotify(isRefresh,sysnotifyChatP);
                    }else{
                        // The toast shows the raw error code followed by the error reason.
                        getView().showToast("user." + sysnotifyChatP.getError_code() + "  user.getError_code() " +
                                sysnotifyChatP.getError_reason());

                    }
                }
                getView().requestDataFinish();
            }
        });
    }

    public void refresh(){
        requestChat(true,null);
    }
    public void loadMore(){
        // A null lastChat, before any successful response, still sends a request with no page
        // state. Example: page 2 of 3 loads more, while 3 of 3 takes the else branch.
        if (lastChat==null||lastChat.getCurrent_page()<lastChat.getTotal_page()) {
            requestChat(false,lastChat);
        }else{
            getView().showToast("已经没有啦~");
            handler.sendEmptyMessage(0);
        }
    }
}
