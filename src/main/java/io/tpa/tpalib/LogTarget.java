package io.tpa.tpalib;

/**
 * Where the library's log goes.
 */
public enum LogTarget {
    CONSOLE
}
