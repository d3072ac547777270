package com.hh85.shoujiweixiu;

import android.app.Application;
import android.util.Log;

import io.rong.imkit.RongIM;

/*应用：初始化即时通讯*/
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        RongIM.init(this);
    }

    //用保存的token连接即时通讯
    public static void connect(String imToken) {
        RongIM.connect(imToken, new RongIM.ConnectCallback() {
            @Override
            public void onSuccess() {
                Log.i("TAG", "连接成功");
            }

            @Override
            public void onError(String error) {
                Log.i("TAG", "连接失败" + error);
            }
        });
    }
}
