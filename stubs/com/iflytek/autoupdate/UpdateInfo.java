/* Stand-in for the update SDK's answer (no registry serves the SDK): the newest version and whether it is needed. */
package com.iflytek.autoupdate;

public class UpdateInfo {
    private final UpdateType updateType;
    final int versionCode;

    UpdateInfo(UpdateType updateType, int versionCode) {
        this.updateType = updateType;
        this.versionCode = versionCode;
    }

    public UpdateType getUpdateType() {
        return updateType;
    }
}
