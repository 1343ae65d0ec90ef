/*
 * Rounding choices for image corners.
 */
package com.app.imageconfig;

/**
 * Which corners of a loaded image are rounded.
 */
public class ImageOptions {
    public enum Position {
        ALL,
        TOP
    }
}
