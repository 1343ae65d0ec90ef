package com.app.model;

import com.app.model.form.Form;

/**
 * Content to share.
 */
public class ShareB extends Form {
}
