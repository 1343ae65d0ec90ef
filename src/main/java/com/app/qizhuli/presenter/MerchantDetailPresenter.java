/*
 * Sends a merchant id and the wanted authority state to AppDataController.authMember and passes
 * the resulting auth_member value to AuthMemberStateView.
 */
package com.app.qizhuli.presenter;

import com.app.controller.DataCallback;
import com.app.controller.navigation.AppDataController;
import com.app.model.protocol.AuthMemberStateP;
import com.app.presenter.BasePresenter;
import com.app.qizhuli.view.AuthMemberStateView;
import com.app.view.PagedView;

/**
 * Switches a merchant's authority on or off.
 */
public class MerchantDetailPresenter extends BasePresenter {
    private AuthMemberStateView view;
    private AppDataController controller;

    public MerchantDetailPresenter(AuthMemberStateView view) {
        this.view = view;
        controller = AppDataController.getInstance();
    }

    @Override
    public PagedView getPagedView() {
        return view;
    }

    /**
     * registerAuth: 1 open, 0 close.
     */
    public void changeAuthState(int merchantId, int registerAuth) {
        view.startRequestData();
        controller.authMember(merchantId, registerAuth, new DataCallback() {
            @Override
            public void dataCallback(Object obj) {
                handleAuth((AuthMemberStateP) obj);
            }

            public void handleAuth(AuthMemberStateP authMemberStateP) {
                // A server error shows as a toast rather than through requestDataFail, and
                // requestDataFinish runs afterwards in every case, including when checkResponse
                // rejects the answer.
                if (checkResponse(authMemberStateP, false)) {
                    if (authMemberStateP.isErrorNone()) {
                        // Only the returned auth_member is handed on, so the view shows the state
                        // the server reports, not the registerAuth that was sent.
                        view.onAuthStateLoaded(authMemberStateP.getAuth_member());
                    } else {
                        view.showToast(authMemberStateP.getError_reason());
                    }
                }
                view.requestDataFinish();
            }
        });
    }
}
