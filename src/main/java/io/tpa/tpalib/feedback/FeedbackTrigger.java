package io.tpa.tpalib.feedback;

/**
 * What opens the feedback screen.
 */
public enum FeedbackTrigger {
    DISABLED,
    EVENT_SHAKE
}
