package com.app.view;

/**
 * The view a presenter is bound to.
 */
public interface BaseView extends PagedView {
}
