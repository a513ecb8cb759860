/*
 * Debounces user actions through one lazily created shared instance. isPossibleAction accepts a
 * call only when actionIntervalMillis has passed both since the last accepted action on any view
 * and since the last accepted action on the given view, and it then records the current time for
 * both. removeAction clears both records so that the next call passes.
 */
package com.zallaza.oasis.utils;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public class ActionChecker {
    public static ActionChecker actionChecker;
    public long actionIntervalMillis;
    public long lastActionTime;
    /**
     * Weak keys let a view's entry disappear once nothing else references the view.
     */
    public Map viewActionTimes;

    public ActionChecker() {
        this.actionIntervalMillis = 500L;
        this.lastActionTime = 0L;
        this.viewActionTimes = new WeakHashMap();
    }

    public static ActionChecker getInstance() {
        synchronized (ActionChecker.class) {
            if (actionChecker == null) {
                actionChecker = new ActionChecker();
            }
        }
        return actionChecker;
    }

    public boolean isPossibleAction(View view) {
        Long viewLastActionTime = (Long) viewActionTimes.get(view);
        long currentTime = System.currentTimeMillis();
        // With the last accepted action at t=1000, a call at t=1400 is refused because 1500 >
        // 1400, while a call at t=1500 passes.
        if (lastActionTime + actionIntervalMillis > currentTime) {
            return false;
        } else if (viewLastActionTime != null && viewLastActionTime.longValue() + actionIntervalMillis > currentTime) {
            return false;
        } else {
            lastActionTime = currentTime;
            viewActionTimes.put(view, currentTime);
            return true;
        }
    }

    public void removeAction() {
        lastActionTime = 0L;
        viewActionTimes.clear();
    }
}
