package com.adjust.sdk;

/**
 * Stands in for the Adjust SDK's log levels (the SDK is not served here); only what the app uses.
 */
public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, SUPRESS
}
