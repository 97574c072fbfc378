/*
 * Checks TpaConfig.ConfigBuilder's defaults and that build takes a snapshot of the settings. One
 * builder is reused across three builds, and the test asserts that configs built earlier keep
 * their values after later setter calls.
 */
package io.tpa.tpalib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.tpa.tpalib.feedback.FeedbackTrigger;

import org.junit.Test;

public class TpaConfigTest {

    @Test
    public void builderKeepsDefaultsAndSnapshotsItsSettings() {
        TpaConfig.ConfigBuilder builder = new TpaConfig.ConfigBuilder("app", "secret");
        TpaConfig defaults = builder.build();
        assertEquals("app", defaults.getAppId());
        assertEquals("secret", defaults.getAppSecret());
        assertEquals(LogLevel.DEBUG, defaults.getRemoteLogLevel());
        assertEquals(FeedbackTrigger.DISABLED, defaults.getFeedbackTrigger());
        assertFalse(defaults.isFeedbackEnabled() || defaults.isCrashReporting() || defaults.isTrackAppStart()
                || defaults.isInAppOnly() || defaults.isVerbose());

        // setShakeToReport(true) shows up as the EVENT_SHAKE feedback trigger in the built config.
        TpaConfig config = builder.setShakeToReport(true).setCrashReporting(true).setTrackAppStart(true)
                .setVerbose(true).setInAppOnly(true).setLegacyOption(3).setLegacyFlag(true).build();
        assertEquals(FeedbackTrigger.EVENT_SHAKE, config.getFeedbackTrigger());
        // The trigger and the feedback switch are separate settings.
        assertFalse(config.isFeedbackEnabled());
        assertTrue(config.isCrashReporting() && config.isTrackAppStart() && config.isVerbose() && config.isInAppOnly());
        // Configs already built keep their values.
        assertFalse(defaults.isCrashReporting());

        // The same builder now sets the trigger back to DISABLED and turns feedback on. The config
        // built before keeps EVENT_SHAKE.
        TpaConfig later = builder.setFeedbackEnabled(true).setFeedbackTrigger(FeedbackTrigger.DISABLED).build();
        assertTrue(later.isFeedbackEnabled());
        assertEquals(FeedbackTrigger.DISABLED, later.getFeedbackTrigger());
        assertEquals(FeedbackTrigger.EVENT_SHAKE, config.getFeedbackTrigger());
    }
}
