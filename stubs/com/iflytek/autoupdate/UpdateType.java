/* Stand-in for the update SDK's update types (no registry serves the SDK). */
package com.iflytek.autoupdate;

public enum UpdateType { NoNeed, Normal }
