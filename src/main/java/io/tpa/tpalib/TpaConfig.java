/*
 * Holds the library's settings as a value made by the nested ConfigBuilder: callers create a
 * builder with the app id and secret, chain setters that each return the same builder, then call
 * build, whose private constructor copies the builder's fields into the new config. Getters then
 * expose those values, and clearExceptionHandler is the one method that changes a built config.
 */
package io.tpa.tpalib;

import io.tpa.tpalib.feedback.FeedbackTrigger;
import io.tpa.tpalib.feedback.ReportEventListener;

public class TpaConfig {

	/**
	 * Taken from the builder's crashHandler; clearExceptionHandler can later set it to null, after
	 * which getExceptionHandler returns null.
	 */
	private Thread.UncaughtExceptionHandler exceptionHandler;

	public boolean isFeedbackEnabled() {
		return feedbackEnabled;
	}

	/**
	 * Set only from the builder and independent of feedbackTrigger, so a trigger can be chosen
	 * while this stays false.
	 */
	private boolean feedbackEnabled;
	public void clearExceptionHandler() {
		this.exceptionHandler = null;
	}

	/**
	 * Collects settings with defaults fixed in its constructor; build may be called more than
	 * once, each time taking a fresh snapshot.
	 */
	public static class ConfigBuilder {

		private String appId;
		private String appSecret;

		private LogTarget logTarget;
		private LogLevel logLevel;
		private LogLevel remoteLogLevel;
        private FeedbackTrigger feedbackTrigger;
		private boolean feedbackEnabled;
		private boolean crashReporting;
		private ReportEventListener eventListener;
		private ScreenshotMode screenshotMode;
		private boolean legacyFlag;
		private boolean verboseFlag;
		private boolean trackAppStart;
		/**
		 * Not assigned in the constructor, so it starts as null.
		 */
		private Thread.UncaughtExceptionHandler crashHandler;
		private boolean inAppOnly;

		public ConfigBuilder(String appId, String appSecret) {
			verboseFlag = false;
			logTarget = LogTarget.CONSOLE;
			logLevel = LogLevel.DEBUG;
			// The remote level starts equal to the local one, DEBUG.
			remoteLogLevel = logLevel;
			feedbackTrigger = FeedbackTrigger.DISABLED;
			feedbackEnabled = false;
			eventListener = null;
			crashReporting = false;
			trackAppStart = false;
			screenshotMode = ScreenshotMode.DISABLED;
			legacyFlag = false;
			inAppOnly = false;

			this.appSecret = appSecret;
			this.appId = appId;
		}

		@Deprecated
		public ConfigBuilder setShakeToReport(boolean shakeToReport) {
			// Maps true to EVENT_SHAKE and false to DISABLED, replacing any trigger chosen
			// earlier; a later setFeedbackTrigger call in turn replaces this one, so call order
			// decides the result.
			setFeedbackTrigger(shakeToReport ? FeedbackTrigger.EVENT_SHAKE : FeedbackTrigger.DISABLED);
			return this;
		}

		public ConfigBuilder setCrashReporting(boolean crashReporting) {
			this.crashReporting = crashReporting;
			return this;
		}

		/**
		 * Each call makes a new config from the builder's current values; changing the builder
		 * afterwards does not alter configs already built.
		 */
		public TpaConfig build() {
			return new TpaConfig(this);
		}

		public ConfigBuilder setTrackAppStart(boolean trackAppStart) {
			this.trackAppStart = trackAppStart;
			return this;
		}

		public ConfigBuilder setFeedbackEnabled(boolean feedbackEnabled) {
			this.feedbackEnabled = feedbackEnabled;
			return this;
		}

		public ConfigBuilder setVerbose(boolean verbose) {
			this.verboseFlag = verbose;
			return this;
		}

		public ConfigBuilder setInAppOnly(boolean inAppOnly) {
			this.inAppOnly = inAppOnly;
			return this;
		}

		@Deprecated
		public ConfigBuilder setLegacyOption(int legacyOption) {
			return this;
		}

		@Deprecated
		public ConfigBuilder setLegacyFlag(boolean legacyFlag) {
			return this;
		}

		public ConfigBuilder setScreenshotMode(ScreenshotMode screenshotMode) {
			this.screenshotMode = screenshotMode;
			return this;
		}

		public ConfigBuilder setFeedbackTrigger(FeedbackTrigger feedbackTrigger) {
			this.feedbackTrigger = feedbackTrigger;
			return this;
		}

		public ConfigBuilder setLogTarget(LogTarget logTarget) {
			this.logTarget = logTarget;
			return this;
		}
	}

	public ScreenshotMode getScreenshotMode() {
		return screenshotMode;
	}

	public FeedbackTrigger getFeedbackTrigger() {
		return feedbackTrigger;
	}

	public LogTarget getLogTarget() {
		return logTarget;
	}

	public LogLevel getLogLevel() {
		return logLevel;
	}

	public LogLevel getRemoteLogLevel() {
		return remoteLogLevel;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public ReportEventListener getEventListener() {
		return eventListener;
	}

	public Thread.UncaughtExceptionHandler getExceptionHandler() {
		return exceptionHandler;
	}

	public boolean isTrackAppStart() {
		return trackAppStart;
	}

	public boolean isInAppOnly() {
		return inAppOnly;
	}

	private String appId;
	private String appSecret;
	private LogTarget logTarget;

	public boolean isVerbose() {
		return verbose;
	}

	public boolean isCrashReporting() {
		return crashReporting;
	}

	private LogLevel logLevel;
	private LogLevel remoteLogLevel;
	private FeedbackTrigger feedbackTrigger;
	private boolean crashReporting;
	private boolean verbose;
	private ReportEventListener eventListener;
	private ScreenshotMode screenshotMode;
	private boolean trackAppStart;
	private boolean inAppOnly;

	/**
	 * Private, so configs come only from ConfigBuilder.build; verboseFlag is stored as verbose,
	 * and the builder's crashHandler becomes exceptionHandler.
	 */
	private TpaConfig(ConfigBuilder builder) {
		appId = builder.appId;
		appSecret = builder.appSecret;

		logTarget = builder.logTarget;
		logLevel = builder.logLevel;
		remoteLogLevel = builder.remoteLogLevel;
		feedbackTrigger = builder.feedbackTrigger;
		feedbackEnabled = builder.feedbackEnabled;
		crashReporting = builder.crashReporting;
		eventListener = builder.eventListener;
		screenshotMode = builder.screenshotMode;
		verbose = builder.verboseFlag;
		trackAppStart = builder.trackAppStart;
		exceptionHandler = builder.crashHandler;
		inAppOnly = builder.inAppOnly;
	}
}
