/*
 * Replacement for the MJPEG view library, which no registry here serves: how a frame is scaled.
 */
package com.github.niqdev.mjpeg;

public enum DisplayMode {
    /**
     * The whole frame, its aspect ratio kept.
     */
    BEST_FIT
}
