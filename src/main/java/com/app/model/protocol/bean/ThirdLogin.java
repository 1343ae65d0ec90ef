package com.app.model.protocol.bean;

import com.app.model.form.Form;

/**
 * Result of a third-party login.
 */
public class ThirdLogin extends Form {
}
