package com.hh85.shoujiweixiu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/*显示聊天中的位置*/
public class ShowLocationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("纬度：" + getIntent().getStringExtra("lat") + "\n经度："
                + getIntent().getStringExtra("log") + "\n地址：" + getIntent().getStringExtra("address"));
        setContentView(textView);
    }
}
