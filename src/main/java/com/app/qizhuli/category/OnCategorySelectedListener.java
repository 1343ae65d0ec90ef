/*
 * Callback that receives the adapter position of a tapped row.
 */
package com.app.qizhuli.category;

public interface OnCategorySelectedListener {
    void onCategorySelected(int position);
}
