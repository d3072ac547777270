/* Stand-in for the update SDK (no registry serves it): asks the update server, set by the system
   property iflytek.update.url (this machine by default), for the newest versionCode and compares it
   with the installed one. */
package com.iflytek.autoupdate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class IFlytekUpdate {
    private static final int ERROR_NETWORK = 1;
    private static IFlytekUpdate instance;
    private final Map<String, String> parameters = new HashMap<>();
    private boolean debugMode;

    public static synchronized IFlytekUpdate getInstance(Context context) {
        if (instance == null) {
            instance = new IFlytekUpdate();
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setParameter(String key, String value) {
        parameters.put(key, value);
    }

    public void autoUpdate(Context context, final IFlytekUpdateListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        final String url = System.getProperty("iflytek.update.url", "http://localhost/api/update");
        final long installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                int newest = Integer.parseInt(new String(in.readAllBytes(), StandardCharsets.UTF_8).trim());
                UpdateInfo info = new UpdateInfo(newest > installed ? UpdateType.Normal : UpdateType.NoNeed, newest);
                main.post(() -> listener.onResult(0, info));
            } catch (IOException | NumberFormatException e) {
                if (debugMode) {
                    Log.i("IFlytekUpdate", "update check failed", e);
                }
                main.post(() -> listener.onResult(ERROR_NETWORK, null));
            }
        }).start();
    }

    public void showUpdateInfo(Context context, UpdateInfo info) {
        new AlertDialog.Builder(context).setTitle("发现新版本")
                .setMessage("新版本：" + info.versionCode).setPositiveButton("确定", null).show();
    }
}
