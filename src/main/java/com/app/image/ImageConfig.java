/*
 * Cache choices for image loading.
 */
package com.app.image;

/**
 * How a loaded image is cached.
 */
public class ImageConfig {
    public enum CacheType {
        /** Keep both the source and the resized image. */
        ALL,
        /** Keep nothing on disk. */
        NONE
    }
}
