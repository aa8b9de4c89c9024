package com.facebook;

/** Stand-in for the Facebook SDK's log categories: the one the code turns on. */
public enum LoggingBehavior {
    APP_EVENTS
}
