/*
 * A read-only message; MessageAdapter shows type_text, created_at_text and content as they come,
 * with the time already formatted as text.
 */
package com.app.model.protocol.bean;

import com.app.model.form.Form;

/**
 * A system message.
 */
public class SysNotifyChatB extends Form {
    private String content;
    private String created_at_text;
    private String type_text;

    public String getContent() {
        return content;
    }

    public String getCreated_at_text() {
        return created_at_text;
    }

    public String getType_text() {
        return type_text;
    }
}
