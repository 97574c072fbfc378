package io.tpa.tpalib;

/**
 * The lowest level that is logged.
 */
public enum LogLevel {
    DEBUG
}
