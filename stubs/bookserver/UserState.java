package bookserver;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Part of the book server stand-in: one session's user, in memory. {@link #profile} starts as a
 * copy of data/user.json (userId, nickName, money, giftMoney, isVip, ...); handlers keep any
 * other state of their own under a key with {@link #state}. Handlers run one at a time per user.
 */
public final class UserState {
    public final String sessionId;
    public final JSONObject profile;
    private final Map<String, Object> states = new HashMap<>();

    UserState(String sessionId) {
        this.sessionId = sessionId;
        this.profile = (JSONObject) ((JSONObject) BookServer.data("user")).clone();
    }

    /** The state kept under key, created by init on first use. */
    @SuppressWarnings("unchecked")
    public <T> T state(String key, Supplier<T> init) {
        return (T) states.computeIfAbsent(key, k -> init.get());
    }

    /** Takes price coins, gift coins first; false (and nothing taken) when they do not cover it. */
    public boolean spend(int price) {
        int gift = profile.getIntValue("giftMoney");
        int money = profile.getIntValue("money");
        if (gift + money < price) return false;
        int fromGift = Math.min(gift, price);
        profile.put("giftMoney", gift - fromGift);
        profile.put("money", money - (price - fromGift));
        return true;
    }
}
