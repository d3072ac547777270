package com.hh85.shoujiweixiu.tools;

import android.content.Context;
import android.content.SharedPreferences;

/*保存在偏好设置里的应用数据*/
public class AppTools {
    private final SharedPreferences preferences;

    public AppTools(Context context) {
        preferences = context.getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    public String getSharedVal(String key) {
        return preferences.getString(key, "");
    }

    public void setSharedVal(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    //保存了imToken即为已登录
    public boolean checkLogin() {
        return !getSharedVal("imToken").isEmpty();
    }
}
