/*
 * Kinds of analytics event; trackEvent sends ACTION to Amplitude and routes NETWORK elsewhere.
 */
package com.calbenex.trackunitgo.helpers;

public enum AnalyticsEventType {
  ACTION("Action"),
  NETWORK("Network");

  AnalyticsEventType(String s) {
  }
}
