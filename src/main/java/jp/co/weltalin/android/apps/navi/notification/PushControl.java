package jp.co.weltalin.android.apps.navi.notification;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.navi.history.NaviController;
import navi.model.SetOptimizer;

import jp.co.weltalin.android.apps.navi.utility.DebugLog;
import jp.co.weltalin.pushpf.PushManager;
import jp.co.weltalin.pushpf.util.PushException;

/**
 * Keeps server push topics in line with the push topic set kept by NaviController. PushManager calls
 * are asynchronous, and every callback does nothing on error, leaving stored ids untouched.
 */
public class PushControl {
    public static void initPushTopics(final Context context) {
        PushManager.getInstance().getTopics((map, error) -> showTopicResult(context, map, error));
    }

    /**
     * True only for "other" with enabled set, or "roadway" with share set. A null or any other
     * type gives false.
     */
    static boolean isNotifiable(String type, boolean enabled, boolean share) {
        if (type != null) {
            if ("other".equals(type) && enabled) {
                return true;
            }
            if ("roadway".equals(type) && share) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists current topic ids in a long Toast, or logs and shows the error.
     */
    private static void showTopicResult(Context context, Map map, PushException error) {
        if (error == null) {
            Toast.makeText(context, "topic_id\n" + map.keySet().toString(), Toast.LENGTH_LONG).show();
        } else {
            DebugLog.writeInfo("PushControl", error.getMessage());
            Toast.makeText(context, "PushControl Error: " + error.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Replaces the stored topic set with the server's topic ids before optimizing against them. An
     * empty data-key result takes the subscribe path with request keys only.
     */
    private static void onTopicsFetched(NaviController naviController, SetOptimizer optimizer, Map map, PushException error) {
        if (error == null) {
            naviController.markGetUserTopics();
            Set keySet = map.keySet();
            naviController.setPushTopicSet(keySet);
            SetOptimizer optimize = optimizer.optimize(keySet);
            if (optimize.getDataKeys().isEmpty()) {
                subscribeTopics(naviController, optimize.getRequestKeys());
            } else {
                updateTopics(naviController, optimize.getDataKeys(), optimize.getRequestKeys());
            }
        }
    }

    private static void onTopicsSubscribed(NaviController naviController, Set topicIds, PushException error) {
        if (error == null) {
            naviController.removeSubscription(topicIds);
        }
    }

    private static void onTopicsCleared(Context context, PushException error) {
        if (error == null) {
            new NaviController(context).setPushTopicSet(new HashSet());
        }
    }

    /**
     * Copies the fetched keys and deletes them all. On success the stored topic set becomes an
     * empty set.
     */
    private static void onTopicsFetchedForClear(Context context, Map map, PushException error) {
        if (error == null) {
            Set uuids = new HashSet();
            uuids.addAll(map.keySet());
            PushManager.getInstance().deleteTopics(uuids, deleteError -> onTopicsCleared(context, deleteError));
        }
    }

    private static void onTopicsUpdated(NaviController naviController, Set set, Set set2, PushException error) {
        if (error == null) {
            naviController.addSubscription(set);
            naviController.removeSubscription(set2);
        }
    }

    /**
     * Unless force is set, nothing is sent when needsPushUpdate(dataKeys, requestKeys) is
     * false.
     */
    public static void syncPushTopics(Context context, SetOptimizer setOptimizer, boolean force) {
        final NaviController naviController = new NaviController(context);
        Set<String> dataKeys = setOptimizer.getDataKeys();
        Set<String> requestKeys = setOptimizer.getRequestKeys();
        if (!force && !naviController.needsPushUpdate(dataKeys, requestKeys)) {
            return;
        }
        PushManager instance = PushManager.getInstance();
        naviController.clearGetUserTopics();
        instance.getTopics((map, error) -> onTopicsFetched(naviController, setOptimizer, map, error));
    }

    /**
     * An empty request set makes no server call and leaves the stored topic set unchanged.
     */
    private static void subscribeTopics(final NaviController naviController, final Set<String> requestKeys) {
        if (requestKeys.size() != 0) {
            PushManager pushManager = PushManager.getInstance();
            naviController.clearSubscribed();
            pushManager.deleteTopics(requestKeys, error -> onTopicsSubscribed(naviController, requestKeys, error));
        }
    }

    public static void refreshPushTopics(final Context context) {
        PushManager.getInstance().getTopics((map, error) -> onTopicsFetchedForClear(context, map, error));
    }

    private static void updateTopics(final NaviController naviController, final Set<String> dataKeys, final Set<String> requestKeys) {
        naviController.clearUnsubscribed();
        naviController.clearSubscribed();
        PushManager instance = PushManager.getInstance();
        // Keys go out comma-joined in Set iteration order, e.g. {a, b} becomes "a,b"; an empty set
        // becomes "".
        String requestSerialized = TextUtils.join(",", requestKeys);
        String dataSerialized = TextUtils.join(",", dataKeys);
        // Fall back to the data keys when there are no request keys
        String primaryId = requestSerialized.isEmpty() ? dataSerialized : requestSerialized;
        instance.updateTopicId(Boolean.TRUE, null, primaryId, dataSerialized,
                error -> onTopicsUpdated(naviController, dataKeys, requestKeys, error));
    }
}
