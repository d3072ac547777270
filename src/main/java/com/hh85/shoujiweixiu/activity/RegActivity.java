package com.hh85.shoujiweixiu.activity;

import android.app.Activity;

/*注册界面*/
public class RegActivity extends Activity {
}
