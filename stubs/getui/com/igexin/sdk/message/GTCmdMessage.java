// Stand-in for the Getui push SDK's GTCmdMessage (com.igexin.sdk.message): the result of a command, by action code.
package com.igexin.sdk.message;

import java.io.Serializable;

/** A command result; the action code tells which command it answers. */
public class GTCmdMessage implements Serializable {
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
