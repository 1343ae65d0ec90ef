/*
 * One track step with its description and its time; time stays a String and is parsed nowhere
 * here.
 */
package com.app.model.protocol.bean;

import com.app.model.form.Form;

/**
 * One step of a shipment's track.
 */
public class LogisticsInfoB extends Form {
    private String text;
    private String time;

    public String getText() {
        return text;
    }

    public String getTime() {
        return time;
    }
}
