/* Stand-in for the update SDK's callback (no registry serves the SDK). */
package com.iflytek.autoupdate;

public interface IFlytekUpdateListener {
    void onResult(int errorcode, UpdateInfo result);
}
