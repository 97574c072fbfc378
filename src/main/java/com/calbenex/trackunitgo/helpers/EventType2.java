package com.calbenex.trackunitgo.helpers;

/**
 * trackEvent sends ACTION as an event and routes NETWORK separately.
 */
public enum EventType2 {
  ACTION("Action"),
  NETWORK("Network");

  EventType2(String s) {
  }
}
