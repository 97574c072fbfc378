package io.tpa.tpalib;

/**
 * Whether reports carry screenshots.
 */
public enum ScreenshotMode {
    DISABLED
}
