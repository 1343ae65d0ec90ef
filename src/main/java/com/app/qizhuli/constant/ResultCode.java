package com.app.qizhuli.constant;

/**
 * Shared integer codes. The two request codes differ so each result can be told apart.
 */
public class ResultCode {

    public static final int ERROR_UNAUTHORIZED = -3002;
    public static final int REQUEST_SEARCH = 450;
    public static final int REQUEST_MESSAGE = 451;
}
