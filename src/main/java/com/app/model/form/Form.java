package com.app.model.form;

import java.io.Serializable;

/**
 * Base of every object that travels between screens under the "param" extra.
 */
public class Form implements Serializable {
    /** Finish the current page once the next one is opened. */
    public boolean closeCurrentPage = false;
    /** Open the next page as the root of a new task. */
    public boolean isOpenNewTask = false;
}
