/* Stand-in for the IM kit and its server (no registry serves them): one client session in memory.
   receive, getUserInfo, pressLocationButton and clickMessage play what the IM's server and screens do. */
package io.rong.imkit;

import android.content.Context;
import android.view.View;

import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongIM {
    private static RongIM instance = new RongIM();
    private String token;
    private final Map<ConversationType, Integer> unread = new EnumMap<>(ConversationType.class);
    private OnReceiveUnreadCountChangedListener unreadListener;
    private ConversationType[] unreadTypes;
    private UserInfoProvider userInfoProvider;
    private boolean cacheUserInfo;
    private final Map<String, UserInfo> userCache = new HashMap<>();
    private LocationProvider locationProvider;
    private ConversationBehaviorListener behaviorListener;
    private final List<Message> messages = new ArrayList<>();

    public static void init(Context context) {
        instance = new RongIM();
    }

    public static RongIM getInstance() {
        return instance;
    }

    public static void connect(String token, ConnectCallback callback) {
        if (token == null || token.isEmpty()) {
            callback.onError("empty token");
        } else {
            instance.token = token;
            callback.onSuccess();
        }
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        instance.userInfoProvider = provider;
        instance.cacheUserInfo = isCacheUserInfo;
    }

    public static void setLocationProvider(LocationProvider provider) {
        instance.locationProvider = provider;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        instance.behaviorListener = listener;
    }

    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener, ConversationType... types) {
        unreadListener = listener;
        unreadTypes = types;
        notifyUnread();
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        userCache.put(userInfo.getUserId(), userInfo);
    }

    /** The server pushes a message to this client; only a connected client gets it. */
    public boolean receive(Message message) {
        if (token == null) {
            return false;
        }
        messages.add(message);
        unread.merge(message.getConversationType(), 1, Integer::sum);
        notifyUnread();
        return true;
    }

    /** The user reads the conversations of this type. */
    public void clearUnread(ConversationType type) {
        unread.remove(type);
        notifyUnread();
    }

    /** The IM shows a user: from its cache, else from the app's provider. */
    public UserInfo getUserInfo(String userId) {
        UserInfo userInfo = userCache.get(userId);
        if (userInfo == null && userInfoProvider != null) {
            userInfo = userInfoProvider.getUserInfo(userId);
            if (userInfo != null && cacheUserInfo) {
                refreshUserInfoCache(userInfo);
            }
        }
        return userInfo;
    }

    /** The user presses the location button in a conversation of this type. */
    public void pressLocationButton(Context context, final ConversationType type) {
        locationProvider.onStartLocation(context, message -> messages.add(new Message(type, "RC:LBSMsg", message)));
    }

    /** The user taps a message in a conversation. */
    public boolean clickMessage(Context context, View view, Message message) {
        return behaviorListener.onMessageClick(context, view, message);
    }

    public List<Message> getMessages() {
        return messages;
    }

    private void notifyUnread() {
        if (unreadListener == null) {
            return;
        }
        int count = 0;
        for (ConversationType type : unreadTypes) {
            count += unread.getOrDefault(type, 0);
        }
        unreadListener.onMessageIncreased(count);
    }

    public interface ConnectCallback {
        void onSuccess();

        void onError(String error);
    }

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface LocationProvider {
        void onStartLocation(Context context, LocationCallback callback);

        interface LocationCallback {
            void onSuccess(LocationMessage message);
        }
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, ConversationType type, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, ConversationType type, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }
}
