/*
 * Common head of every parsed answer. Gson fills these fields from the JSON keys of the same
 * names, and callers check isErrorNone before using anything else. Paged lists also use
 * isLastPaged to decide whether to load more.
 */
package com.app.model.protocol;

import com.app.model.form.Form;

/**
 * Base of every answer of the API: the result (error 0 = fine, else error_reason and maybe
 * error_code) and, for paged lists, the page received and the number of pages.
 */
public class BaseProtocol extends Form {
    private int error;
    private String error_reason;
    private String error_code;
    private int current_page;
    private int total_page;

    public int getError() {
        return error;
    }

    public String getError_reason() {
        return error_reason;
    }

    public String getError_code() {
        return error_code;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public boolean isErrorNone() {
        // An answer without an error key also counts as fine, since int fields default to 0.
        return error == 0;
    }

    public boolean isLastPaged() {
        // Current 3 of total 3 gives true. An answer without paging has both at 0 and also counts
        // as the last page.
        return current_page >= total_page;
    }
}
