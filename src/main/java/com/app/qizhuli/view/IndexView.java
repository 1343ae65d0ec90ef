/*
 * Paged view that is told which index was selected, as an int.
 */
package com.app.qizhuli.view;

import com.app.view.PagedView;

public interface IndexView extends PagedView {
    public void onIndexSelected(int index);
}
