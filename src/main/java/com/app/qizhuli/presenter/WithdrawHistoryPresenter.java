/*
 * Loads a paged withdrawal history for a WithdrawHistoryView. refresh requests from the start by
 * passing a null page. loadMore passes the last held page, historyPage, so the controller can
 * continue from it, and stops once the held page is the last. Both share one callback, which
 * replaces historyPage and notifies the view on success.
 */
package com.app.qizhuli.presenter;

import android.text.TextUtils;

import com.app.controller.DataCallback;
import com.app.controller.navigation.AppDataController;
import com.app.model.protocol.WithdrawHistoriesP;
import com.app.presenter.ViewPresenter;
import com.app.qizhuli.view.WithdrawHistoryView;

public class WithdrawHistoryPresenter extends ViewPresenter {
    WithdrawHistoryView view;
    private AppDataController controller;

    public WithdrawHistoryPresenter(WithdrawHistoryView view){
        super(view);
        this.view = view;
        controller = AppDataController.getInstance();
    }

    /**
     * refresh sets refreshing to true and loadMore sets it to false. isRefreshing reports the current
     * value.
     */
    private boolean refreshing = false;
    /**
     * It starts as an empty response object rather than null, so the loadMore check can read page
     * numbers before any load.
     */
    private WithdrawHistoriesP historyPage = new WithdrawHistoriesP();
    public boolean isRefreshing(){
        return refreshing;
    }

    public void refresh(){
        refreshing = true;
        initCallback();
        controller.getWithdrawHistories(null, null, null, callback);
    }

    private DataCallback<WithdrawHistoriesP> callback = null;

    private void initCallback(){
        if(callback==null){
            callback = new DataCallback<WithdrawHistoriesP>(){
                @Override
                public void dataCallback(WithdrawHistoriesP object) {
                    onResult(object);
                }

                public void onResult(WithdrawHistoriesP result) {
                    if (checkResponse(result, false)) {
                        if (result.isErrorNone()) {
                            // The held page changes only on success, so after a failure loadMore
                            // continues from the previous page.
                            historyPage = result;
                            view.onWithdrawHistoriesLoaded(result);
                        } else if (!TextUtils.isEmpty(result.getError_reason())) {
                            view.requestDataFail(result.getError_reason());
                        }
                    }
                    view.requestDataFinish();
                }
            };
        }
    }

    public void loadMore(){
        refreshing = false;
        // For example, a held page 3 of 3 ends the request at once with requestDataFinish, while 2
        // of 3 sends historyPage on for the next page.
        if(historyPage!=null && historyPage.getCurrent_page()>=historyPage.getTotal_page()){
            view.requestDataFinish();
            return;
        }
        controller.getWithdrawHistories(null, null, historyPage, callback);
    }
}
