/*
 * Base view with one extra signal, onDismissed, which carries no data.
 */
package com.app.qizhuli.view;

import com.app.view.BaseView;

public interface DismissView extends BaseView {

    public void onDismissed();
}
