package com.hh85.shoujiweixiu;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.hh85.shoujiweixiu.activity.RegActivity;
import com.hh85.shoujiweixiu.activity.ShowLocationActivity;
import com.hh85.shoujiweixiu.fragment.ForumFragment;
import com.hh85.shoujiweixiu.fragment.HomeFragment;
import com.hh85.shoujiweixiu.fragment.MessageFragment;
import com.hh85.shoujiweixiu.tools.AppTools;
import com.sun.net.httpserver.HttpServer;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.start("stubs/appserver/data.properties");
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** The device's geocoder: one address for any position. */
    @Implements(Geocoder.class)
    public static class GeocoderShadow {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("广州市");
            address.setSubLocality("天河区");
            address.setAddressLine(0, "天河路1号");
            return Collections.singletonList(address);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppTools tools = new AppTools(app);

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    private static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    private Fragment shown(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    @Test
    public void startShowsFourTabsAndHome() {
        MainActivity activity = start();
        assertTrue(activity.getApplication() instanceof App);
        ViewGroup tabs = activity.findViewById(R.id.bottom_navigation_bar_item_container);
        assertEquals(4, tabs.getChildCount());
        assertTrue(shown(activity) instanceof HomeFragment);
    }

    @Test
    public void tabsSwapFragmentsAndMessagesNeedLogin() {
        MainActivity activity = start();
        BottomNavigationBar bar = activity.findViewById(R.id.bottom_navigation_bar);
        Fragment home = shown(activity);
        bar.selectTab(1);
        assertTrue(shown(activity) instanceof ForumFragment);
        assertFalse(home.isAdded());
        bar.selectTab(2);
        assertEquals(RegActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tools.setSharedVal("imToken", "token-1001");
        bar.selectTab(0);
        bar.selectTab(2);
        assertTrue(shown(activity) instanceof MessageFragment);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @Config(shadows = GeocoderShadow.class)
    public void grantedStartTakesOneFix() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        start();
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).simulateLocation(fix(23.13, 113.26));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("23.13", tools.getSharedVal("lat"));
        assertEquals("113.26", tools.getSharedVal("lng"));
        assertEquals("广州市", tools.getSharedVal("city"));
        assertEquals("天河区", tools.getSharedVal("district"));
        assertEquals("天河路1号", tools.getSharedVal("address"));
        assertEquals("定位成功 当前位置天河路1号", ShadowToast.getTextOfLatestToast());
        shadowOf(manager).simulateLocation(fix(30.0, 120.0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("23.13", tools.getSharedVal("lat"));
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void fixWaitsForAllPermissions() {
        MainActivity activity = start();
        String[] asked = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};
        assertEquals(11, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(asked, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        activity.onRequestPermissionsResult(11, asked, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        activity.onRequestPermissionsResult(11, new String[0], new int[0]);
        assertNull(activity.mLocationClient);
        shadowOf(app).grantPermissions(asked);
        activity.onRequestPermissionsResult(11, asked, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertNotNull(activity.mLocationClient);
    }

    @Test
    public void unreadPrivateMessagesShowOnBadge() {
        Message text = new Message(ConversationType.PRIVATE, "RC:TxtMsg", "你好");
        start();
        assertFalse(RongIM.getInstance().receive(text));
        tools.setSharedVal("imToken", "token-1001");
        MainActivity activity = start();
        TextView badge = ((ViewGroup) activity.findViewById(R.id.bottom_navigation_bar_item_container))
                .getChildAt(2).findViewById(R.id.fixed_bottom_navigation_badge);
        assertTrue(RongIM.getInstance().receive(text));
        assertTrue(RongIM.getInstance().receive(text));
        RongIM.getInstance().receive(new Message(ConversationType.GROUP, "RC:TxtMsg", "大家好"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        RongIM.getInstance().clearUnread(ConversationType.PRIVATE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void askedUserIsFetchedIntoCache() throws Exception {
        start();
        RongIM im = RongIM.getInstance();
        assertTrue(waitFor(() -> im.getUserInfo("1001") != null, 5000));
        UserInfo user = im.getUserInfo("1001");
        assertEquals("张师傅", user.getName());
        assertEquals("http://img.phone-repair.example/1001.png", user.getPortraitUri().toString());
    }

    @Test
    public void unknownOrBrokenUserLeavesCacheEmpty() throws Exception {
        start();
        RongIM im = RongIM.getInstance();
        assertFalse(waitFor(() -> im.getUserInfo("9999") != null || im.getUserInfo("1002") != null, 1500));
    }

    @Test
    public void locationButtonSendsSavedPosition() {
        MainActivity activity = start();
        RongIM.getInstance().pressLocationButton(activity, ConversationType.PRIVATE);
        assertTrue(RongIM.getInstance().getMessages().isEmpty());
        tools.setSharedVal("lat", "23.13");
        tools.setSharedVal("lng", "113.26");
        tools.setSharedVal("address", "天河路1号");
        RongIM.getInstance().pressLocationButton(activity, ConversationType.PRIVATE);
        Message sent = RongIM.getInstance().getMessages().get(0);
        LocationMessage location = (LocationMessage) sent.getContent();
        assertEquals("RC:LBSMsg", sent.getObjectName());
        assertEquals(23.13, location.getLat(), 0);
        assertEquals(113.26, location.getLng(), 0);
        assertEquals("天河路1号", location.getPoi());
        assertEquals("http://api.map.baidu.com/staticimage?center=113.26,23.13&width=400&height=300&zoom=11"
                + "&markers=113.26,23.13&markerStyles=m,A", location.getImgUri().toString());
    }

    @Test
    public void tappedLocationMessageOpensItsPlace() {
        MainActivity activity = start();
        RongIM im = RongIM.getInstance();
        im.clickMessage(activity, null, new Message(ConversationType.PRIVATE, "RC:TxtMsg", "你好"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        im.clickMessage(activity, null, new Message(ConversationType.PRIVATE, "RC:LBSMsg",
                LocationMessage.obtain(23.13, 113.26, "天河路1号", null)));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ShowLocationActivity shown = Robolectric.buildActivity(ShowLocationActivity.class, intent).setup().get();
        String text = ((TextView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        assertTrue(text, text.contains("23.13") && text.contains("113.26") && text.contains("天河路1号"));
    }

    @Test
    public void updateCheckShowsDialogForNewerVersion() throws Exception {
        start();
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
    }

    @Test
    public void sameVersionShowsNothingAndFailureShowsCode() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(2);
        start();
        assertFalse(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null || ShadowToast.shownToastCount() > 0, 1500));
        System.setProperty("iflytek.update.url", "http://localhost:1/api/update");
        try {
            start();
            assertTrue(waitFor(() -> "请求更新失败！ 错误码：1".equals(ShadowToast.getTextOfLatestToast()), 5000));
        } finally {
            System.clearProperty("iflytek.update.url");
        }
    }
}
