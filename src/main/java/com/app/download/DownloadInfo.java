/*
 * A url and a file name; Serializable so it can be put into a Bundle.
 */
package com.app.download;

import java.io.Serializable;

/**
 * What the app's service is asked to download.
 */
public class DownloadInfo implements Serializable {
    public String url;
    public String name;
}
