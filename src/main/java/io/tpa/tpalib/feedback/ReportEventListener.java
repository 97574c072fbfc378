package io.tpa.tpalib.feedback;

/**
 * Hears of reports being sent.
 */
public interface ReportEventListener {
}
