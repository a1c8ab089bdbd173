// Stand-in for Huawei's HMS push agent (not served by any registry): the push service is an outside server, so this
// only records the connection, token requests and tags (public fields a test reads); requests are answered only when
// a test calls answerToken or answerTags, the simulated server's answers.
package com.huawei.android.hms.agent;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class HMSAgent {
    public static Activity connectedActivity;
    public static int tokenRequests;
    public static final Set<String> tags = new LinkedHashSet<>();
    private static final List<ResultHandler> pendingToken = new ArrayList<>();
    private static final List<ResultHandler> pendingTags = new ArrayList<>();

    public interface ResultHandler {
        /** rtnCode 0: done; value is the token for a token request. */
        void onResult(int rtnCode, String value);
    }

    /**
     * In this stub, connect only records the activity; the real HMSAgent.connect opens a
     * connection to Huawei Mobile Services.
     */
    public static void connect(Activity activity) {
        connectedActivity = activity;
    }

    public static void getToken(ResultHandler handler) {
        tokenRequests++;
        pendingToken.add(handler);
    }

    public static void setTags(Set<String> newTags, ResultHandler handler) {
        tags.clear();
        tags.addAll(newTags);
        pendingTags.add(handler);
    }

    /** Simulated server: hands this token to every pending token request. */
    public static void answerToken(String token) {
        answer(pendingToken, 0, token);
    }

    /** Simulated server: answers every pending tag request with this code. */
    public static void answerTags(int rtnCode) {
        answer(pendingTags, rtnCode, null);
    }

    private static void answer(List<ResultHandler> pending, int rtnCode, String value) {
        List<ResultHandler> answer = new ArrayList<>(pending);
        pending.clear();
        for (ResultHandler h : answer) {
            h.onResult(rtnCode, value);
        }
    }
}
