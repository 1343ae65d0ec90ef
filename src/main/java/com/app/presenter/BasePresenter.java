/*
 * Subclasses supply the view through getPagedView, and checkResponse uses that view to show the
 * network error toast when a request returned nothing.
 */
package com.app.presenter;

import com.app.model.RuntimeData;
import com.app.model.protocol.BaseProtocol;
import com.app.qzl.R;
import com.app.view.PagedView;

/**
 * Base of the presenters: the view they report to and the common check of an answer.
 */
public abstract class BasePresenter {

    public abstract PagedView getPagedView();

    /**
     * False when there is no answer (the request failed); the view is told so. Otherwise the
     * caller reads the answer's own error.
     */
    public boolean checkResponse(BaseProtocol protocol, boolean flag) {
        if (protocol != null) {
            return true;
        }
        // A presenter whose view is null still returns false, but without a toast; the toast text
        // comes from the context held by RuntimeData.
        PagedView view = getPagedView();
        if (view != null) {
            view.showToast(RuntimeData.getInstance().getContext().getString(R.string.txt_network_error));
        }
        return false;
    }
}
