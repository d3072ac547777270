/*
 * Runs the app's main screen, where a four-tab bottom bar swaps fragments inside one container and
 * the message tab is open only to logged-in users. onCreate sets things up in a fixed order: the
 * location permission check, which starts a one-shot location fix once permission is held, then
 * the fragments, then the bar that indexes them. A logged-in user also gets the chat connection
 * and unread badge, and every user gets chat callbacks for user info, location sharing and message
 * clicks, plus an update check. The shared values "lat", "lng" and "address" link the location
 * listener to the chat location provider.
 */
package com.hh85.shoujiweixiu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ashokvarma.bottomnavigation.BadgeItem;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.hh85.shoujiweixiu.activity.RegActivity;
import com.hh85.shoujiweixiu.activity.ShowLocationActivity;
import com.hh85.shoujiweixiu.fragment.ForumFragment;
import com.hh85.shoujiweixiu.fragment.HomeFragment;
import com.hh85.shoujiweixiu.fragment.MessageFragment;
import com.hh85.shoujiweixiu.fragment.UserFragment;
import com.hh85.shoujiweixiu.tools.AppTools;
import com.iflytek.autoupdate.IFlytekUpdate;
import com.iflytek.autoupdate.IFlytekUpdateListener;
import com.iflytek.autoupdate.UpdateInfo;
import com.iflytek.autoupdate.UpdateType;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*主界面*/
public class MainActivity extends FragmentActivity {
    private BottomNavigationBar bottomNavigationBar;
    /**
     * Tab fragments indexed by bottom-bar position 0 to 3; initFragment fills it before initView
     * installs the tab listener that reads it.
     */
    private ArrayList<Fragment> fragments;
    /**
     * Badge on the message tab, created hidden in initView and then shown or hidden by the
     * unread-count listener from getMsgNumber.
     */
    private BadgeItem badgeItem;
    private AppTools tools;
    /**
     * Assigned only in initLocation, so it stays null while location permission is missing.
     */
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_main);
        tools = new AppTools(this);
        // The queue must exist before the user-info provider's callbacks reach getuinfo, which
        // adds requests to it.
        mQueue = Volley.newRequestQueue(this);

        // Either starts location at once or leaves it to onRequestPermissionsResult when a
        // permission dialog is shown.
        getPermissons();
        // initFragment must come before initView, because the tab listener reads the fragment list
        // and fragment 0 must already match the bar's first selected position.
        initFragment();
        initView();

        // Chat connection and unread tracking happen only for a logged-in user; getMsgNumber
        // relies on the badge that initView has just created.
        if(tools.checkLogin()){
            String imToken = tools.getSharedVal("imToken");
            App.connect(imToken);
            getMsgNumber();
        }

        //设置监听用户信息
        UserInfoProvider();
        //地图信息
        LocationProvider();
        //点击聊天内容
        ConversationBehaviorListener();
        //检测更新
        checkUpdate();
    }

    private IFlytekUpdate updManager;

    /**
     * Sets up the update manager singleton to check over Wi-Fi and show results as a dialog. The
     * listener is assigned before autoUpdate starts the check, so the result callback can use it.
     */
    protected void checkUpdate() {
        // 获取单例对象，参数上下文
        updManager = IFlytekUpdate.getInstance(this);

        // 开启调试模式
        updManager.setDebugMode(true);

        // 开启wifi环境下检测更新
        updManager.setParameter("update_wifi", "true");
        // 不显示通知栏提示信息
        updManager.setParameter("update_icon", "false");

        // 设置提示对话框的风格为dialog
        updManager.setParameter("update_style", "dialog");

        // 更新检测回调
        updateListener = new IFlytekUpdateListener() {

            @Override
            public void onResult(int errorcode, UpdateInfo result) {
                // Error code 0 with a result means the check succeeded, and a dialog opens only
                // when the update type is not NoNeed. Any other outcome shows the error code in a
                // long toast.
                if (errorcode == 0 && result != null) {
                    if (result.getUpdateType() != UpdateType.NoNeed) {
                        updManager.showUpdateInfo(MainActivity .this, result);
                    }

                } else {
                    Toast.makeText(getBaseContext(),
                            "请求更新失败！ " + "错误码：" + errorcode, Toast.LENGTH_LONG)
                            .show();
                }
            }
        };

        updManager.autoUpdate(this, updateListener);
    }

    private IFlytekUpdateListener updateListener;

    //获取监听消息
    private void getMsgNumber() {
        // Counts only private conversations. A count of 0 hides the badge; a count of, say, 3
        // shows "3" with the button colour and a border width of 4.
        RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new RongIM.OnReceiveUnreadCountChangedListener() {
            @Override
            public void onMessageIncreased(int count) {
                Log.i("TAG", "未读消息" + count);
                if (count == 0) {
                    badgeItem.hide();
                } else {
                    badgeItem.setText("" + count);
                    badgeItem.setBackgroundColorResource(R.color.btn_bg_color);
                    badgeItem.setBorderWidth(4);
                    badgeItem.show();
                }
            }
        }, Conversation.ConversationType.PRIVATE);
    }

    //点击时事件
    private void ConversationBehaviorListener() {
        RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
            @Override
            public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                return false;
            }

            @Override
            public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                return false;
            }

            @Override
            public boolean onMessageClick(Context context, View view, Message message) {
                // Only location messages ("RC:LBSMsg") are handled: their coordinates and
                // point-of-interest text go to ShowLocationActivity as strings under the keys
                // "lat", "log" and "address". Text and image messages do nothing here.
                String ObjectName = message.getObjectName();
                switch (ObjectName) {
                    case "RC:TxtMsg":
                        break;
                    case "RC:ImgMsg":
                        break;
                    case "RC:LBSMsg":
                        LocationMessage locationMessage = (LocationMessage) message.getContent();
                        Intent intent = new Intent(MainActivity.this, ShowLocationActivity.class);
                        intent.putExtra("lat", "" + locationMessage.getLat());
                        intent.putExtra("log", "" + locationMessage.getLng());
                        intent.putExtra("address", locationMessage.getPoi());
                        startActivity(intent);

                        break;
                }
                return false;
            }

            @Override
            public boolean onMessageLinkClick(Context context, String s) {
                return false;
            }

            @Override
            public boolean onMessageLongClick(Context context, View view, Message message) {
                return false;
            }
        });
    }

    //提供已保存的位置信息
    private void LocationProvider() {
        RongIM.setLocationProvider(new RongIM.LocationProvider() {
            @Override
            public void onStartLocation(Context context, LocationCallback locationCallback) {
                // Sends the position saved by initLocation rather than locating again; before a
                // fix is saved (no permission or no fix yet) nothing is sent.
                String lat = tools.getSharedVal("lat");
                String lng = tools.getSharedVal("lng");
                String address = tools.getSharedVal("address");
                if (lat.isEmpty() || lng.isEmpty()) {
                    return;
                }

                // The static map preview puts longitude before latitude in both center and
                // markers; for example, lng 116.4 with lat 39.9 gives center=116.4,39.9.
                Uri imageUri = Uri.parse("http://api.map.baidu.com/staticimage?center=" +
                        lng + "," + lat + "&width=400&height=300&zoom=11&markers=" +
                        lng + "," + lat + "&markerStyles=m,A");
                // The saved strings were written by concatenating doubles, so Double.parseDouble
                // reads back the same values.
                LocationMessage locationMessage = LocationMessage.obtain(Double.parseDouble(lat), Double.parseDouble(lng), address, imageUri);
                locationCallback.onSuccess(locationMessage);
            }
        });
    }

    //监听获取用户信息
    private void UserInfoProvider() {
        // getUserInfo returns null at once while getuinfo fetches the profile. When the reply
        // arrives, the profile is pushed into the chat library's cache with refreshUserInfoCache.
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(final String userid) {
                getuinfo(userid, new GetUserInfoListener() {
                    @Override
                    public UserInfo onSuccess(final UserInfo uif) {
                        // 更新用户信息
                        RongIM.getInstance().refreshUserInfoCache(uif);
                        return null;
                    }

                    @Override
                    public void onError(String userId, Exception e) {

                    }
                });
                return null;
            }
        }, true);
    }

    private RequestQueue mQueue;

    //获取用户信息
    private UserInfo getuinfo(final String uid, final GetUserInfoListener getUserInfoListener) {
        final String furl = "http://api.phone-repair.example/api/user/view_user_info";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, furl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        JSONObject jObj = jsonObject.getJSONObject("result");
                        String thumb = jObj.getString("thumb");
                        String nickname = jObj.getString("nickname");
                        UserInfo uif = new UserInfo(uid, nickname, Uri.parse(thumb));
                        getUserInfoListener.onSuccess(uif);
                    }
                } catch (JSONException e) {
                    Log.i("网络请求", "解析JSON异常");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            //POST参数
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body, and uid is its only field.
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", uid);
                return map;
            }
        };
        mQueue.add(stringRequest);
        return null;
    }

    /**
     * Callback used by getuinfo; the shown code calls only onSuccess and does not use its return
     * value.
     */
    public interface GetUserInfoListener {
        UserInfo onSuccess(final UserInfo uif);

        void onError(String userId, Exception e);
    }

    /**
     * 初始化视图
     */
    protected void initView() {
        badgeItem = new BadgeItem();
        // The badge stays hidden until the unread-count listener reports a nonzero count.
        badgeItem.hide();

        bottomNavigationBar = findViewById(R.id.bottom_navigation_bar);
        bottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        bottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        // Tab order fixes the positions used elsewhere: 0 home, 1 forum, 2 messages (with the
        // badge), 3 user. It must match the fragment order in initFragment.
        bottomNavigationBar.addItem(new BottomNavigationItem(R.mipmap.home, "首页"))
                .addItem(new BottomNavigationItem(R.mipmap.bbs, "社区"))
                .addItem(new BottomNavigationItem(R.mipmap.msg, "消息").setBadgeItem(badgeItem))
                .addItem(new BottomNavigationItem(R.mipmap.user, "我的"))
                .setFirstSelectedPosition(0)
                .setActiveColor("#388BFF")
                .setInActiveColor("#D4D4D4")
                .initialise();

        bottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // Choosing the message tab while logged out opens registration instead of swapping
                // fragments, so main_frame keeps the previous tab's fragment.
                if(position==2&&tools.checkLogin()==false){
                    Intent intent = new Intent(getBaseContext(),RegActivity.class);
                    startActivity(intent);
                }else{
                    if (fragments != null) {
                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        Fragment fragment = fragments.get(position);
                        // A fragment that is still attached is replaced and one that is not is
                        // added; either way it ends up in main_frame.
                        if (fragment.isAdded()) {
                            ft.replace(R.id.main_frame, fragment);
                        } else {
                            ft.add(R.id.main_frame, fragment);
                        }
                        // commitAllowingStateLoss lets the swap go ahead even after the activity's
                        // state has been saved, but the change may be lost if that state is
                        // restored.
                        ft.commitAllowingStateLoss();
                    }
                }
            }

            @Override
            public void onTabUnselected(int position) {
                // Leaving for the registration screen keeps this tab selected and its fragment.
                if (bottomNavigationBar.getCurrentSelectedPosition() == 2 && tools.checkLogin() == false) {
                    // The false argument stops the listener from firing again for this
                    // reselection.
                    bottomNavigationBar.selectTab(position, false);
                } else if (fragments != null) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    Fragment fragment = fragments.get(position);
                    // Removing the previous tab's fragment leaves main_frame holding only the
                    // newly selected one.
                    ft.remove(fragment);
                    ft.commitAllowingStateLoss();
                }
            }

            @Override
            public void onTabReselected(int position) {
            }
        });
    }

    /**
     * 初始化4个Fragment
     */

    protected void initFragment() {
        // A new list is built on each onCreate, and fragment 0 is added to main_frame to match
        // setFirstSelectedPosition(0).
        fragments = new ArrayList<>();
        fragments.add(new HomeFragment());
        fragments.add(new ForumFragment());
        fragments.add(new MessageFragment());
        fragments.add(new UserFragment());
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.main_frame, fragments.get(0));
        transaction.commitAllowingStateLoss();
    }


    //---------------百度定位--------------------------------------------------------------------------

    private void initLocation() {
        // Called only after location permission is held, from getPermissons or from
        // onRequestPermissionsResult.
        mLocationClient = new LocationClient(getApplicationContext());
        /**
         * 定位结果回调：保存位置信息后停止定位
         */
        myListener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {

                double mGPSLatitude = location.getLatitude();
                double mGPSLongitude = location.getLongitude();

                String district = location.getDistrict();
                String city = location.getCity();
                String address = location.getAddrStr();
                // Coordinates are saved as strings by concatenation, so 39.9 becomes "39.9"; the
                // chat location provider parses them back.
                tools.setSharedVal("lat",mGPSLatitude+"");
                tools.setSharedVal("lng",mGPSLongitude+"");
                tools.setSharedVal("city",city);
                tools.setSharedVal("district",district);
                tools.setSharedVal("address",address);

                Toast.makeText(getBaseContext(),"定位成功 当前位置"+address,Toast.LENGTH_SHORT).show();
                // Stopping after the first callback gives one fix per initLocation call; a fresh
                // position needs initLocation to run again.
                mLocationClient.stop();

            }
        };
        mLocationClient.registerLocationListener(myListener);
        /**
         *给定义的定位类设置定位参数
         */
        mLocationClient.setLocOption(getDefaultLocationClientOption());
        // The listener and options are set before start, so the first result reaches the listener
        // with these settings.
        mLocationClient.start();
    }

    private LocationClientOption getDefaultLocationClientOption() {
        LocationClientOption option = new LocationClientOption();
        //定位精度
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //定位结果为百度经纬度坐标
        option.setCoorType("bd09ll");
        //获取地址描述信息
        option.setIsNeedAddress(true);
        //是否需要返回位置描述
        option.setIsNeedLocationDescribe(true);
        return option;
    }

    //————————————地图定位————————————————————————————————————————————————————————————————————————

    public void getPermissons() {

        // Runtime checks apply only from API 23 (M). On older versions the permissions are granted
        // at install, so location starts at once.
        int currentapiVersion = Build.VERSION.SDK_INT;
        // This request code must equal the one checked in onRequestPermissionsResult.
        int myRequestCode = 11;
        if (currentapiVersion >= Build.VERSION_CODES.M) {
            // If either location permission is missing, both are requested together.
            if (ActivityCompat.checkSelfPermission(this,
                    "android.permission.ACCESS_FINE_LOCATION")
                    != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this,
                            "android.permission.ACCESS_COARSE_LOCATION")
                            != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, myRequestCode);
            } else {
                initLocation();
            }
        } else {
            initLocation();
        }
    }

    /**
     * Returns true only when there is at least one result and every one is granted. An empty
     * array, which the platform sends when the request is cancelled, counts as denied.
     */
    public static boolean verifyPermissions(int[] grantResults) {

        if (grantResults.length >= 1) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        int myRequestCode = 11;
        // On a denial, location simply stays off, and the chat location provider sends nothing
        // unless an earlier run saved coordinates.
        if (requestCode == myRequestCode) {
            if (MainActivity.verifyPermissions(grantResults)) {
                initLocation();
            }

        } else {
            // Other request codes go to the superclass, so fragments' own permission requests
            // still get their results.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
