/*
 * Loads fee types and paged balance history for a balance screen through AppDataController.
 * searchBalance starts a new history query with no page state and marks the presenter as
 * searching. loadMoreBalance clears that flag and asks for the next page, passing the last
 * accepted BalanceHistoriesP as page state. Both history requests share one callback, which stores
 * each error-free response in currentHistory so the next load-more continues from it.
 */
package com.app.qizhuli.presenter;

import android.text.TextUtils;

import com.app.controller.DataCallback;
import com.app.controller.navigation.AppDataController;
import com.app.model.protocol.BalanceHistoriesP;
import com.app.model.protocol.FeeTypesP;
import com.app.model.protocol.bean.BalanceSearchB;
import com.app.presenter.ViewPresenter;
import com.app.qizhuli.view.BalanceView;

public class BalancePresenter
        extends ViewPresenter {
    BalanceView view;
    private AppDataController controller;
    private DataCallback<FeeTypesP> feeTypesCallback=null;
    private DataCallback<BalanceHistoriesP> historyCallback=null;

    /**
     * Holds the last error-free history page; until a search returns, load-more compares page
     * counters on this initial instance.
     */
    private BalanceHistoriesP currentHistory = new BalanceHistoriesP();
    /**
     * True after searchBalance and false after loadMoreBalance; isSearching exposes which kind of
     * history request was issued last.
     */
    private boolean searching=false;

    public BalancePresenter(BalanceView view) {
        super(view);
        this.view = view;
        this.controller = AppDataController.getInstance();
    }

    public boolean isSearching() {
        return searching;
    }

    public void loadFeeTypes() {
        if (feeTypesCallback==null)feeTypesCallback=new DataCallback() {
            @Override
            public void dataCallback(Object o) {
                handleFeeTypes((FeeTypesP) o);
            }

            public void handleFeeTypes(FeeTypesP feeTypesP) {
                if (BalancePresenter.this.checkResponse(
                        feeTypesP, false)) {
                    if (feeTypesP.isErrorNone()) {
                        view.onFeeTypes(feeTypesP);
                    }
                    if (!TextUtils.isEmpty(feeTypesP.getError_reason())) {
                        view.requestDataFail(feeTypesP.getError_reason());
                    }
                }
                view.requestDataFinish();
            }
        };
        controller.getFeeTypes(feeTypesCallback);
    }

    public void searchBalance(BalanceSearchB balanceSearchB) {
        searching=true;
        // Must run before the request, because initHistoryCallback is the only place historyCallback is
        // created.
        initHistoryCallback();
        controller.getBalanceHistories(balanceSearchB, null,
                historyCallback);
    }

    private void initHistoryCallback() {
        if (historyCallback==null)historyCallback=new DataCallback() {
            @Override
            public void dataCallback(Object o) {
                handleHistory((BalanceHistoriesP) o);
            }

            public void handleHistory(BalanceHistoriesP balanceHistoriesP) {
                if (BalancePresenter.this.checkResponse(
                        balanceHistoriesP, false)) {
                    if (balanceHistoriesP.isErrorNone()) {
                        currentHistory = balanceHistoriesP;
                        view.onBalanceHistories(balanceHistoriesP);
                    } else if (!TextUtils.isEmpty(balanceHistoriesP.getError_reason())) {
                        view.requestDataFail(balanceHistoriesP.getError_reason());
                    }
                }
                view.requestDataFinish();
            }
        };
    }

    public void loadMoreBalance(BalanceSearchB balanceSearchB) {
        searching=false;
        // Example: current_page 3 and total_page 3 ends loading with no request; current_page 2 of
        // 3 requests again with currentHistory as the page state.
        if (currentHistory != null &&
                currentHistory.getCurrent_page() >= currentHistory
                        .getTotal_page()) {
            view.requestDataFinish();
            return;
        }
        // historyCallback is created only inside searchBalance, so a search must run before any
        // load-more.
        controller.getBalanceHistories(balanceSearchB, currentHistory, historyCallback);
    }
}
