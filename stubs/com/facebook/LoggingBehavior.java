// Stand-in for the Facebook SDK's LoggingBehavior.
package com.facebook;

/**
 * Stand-in for the Facebook SDK's LoggingBehavior (only the value used).
 */
public enum LoggingBehavior {
    APP_EVENTS
}
