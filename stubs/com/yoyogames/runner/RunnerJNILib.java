package com.yoyogames.runner;

import android.content.Context;

import com.jaldania.colors2.RunnerActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the GameMaker runner's native bridge. It keeps the ds_maps by index, and every
 * async event (with its type) and reward it is handed, so a caller can read them back.
 */
public class RunnerJNILib {
    public static Context ms_context;
    public static final List<Map<String, Object>> dsMaps = new CopyOnWriteArrayList<>();
    public static final List<Map<String, Object>> asyncEvents = new CopyOnWriteArrayList<>();
    public static final List<Integer> asyncEventTypes = new CopyOnWriteArrayList<>();
    /** Each reward as (id, status, text, the thread that called). */
    public static final List<List<Object>> rewards = new CopyOnWriteArrayList<>();

    public static synchronized int jCreateDsMap(String[] keys, String[] values, double[] dvalues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; keys != null && i < keys.length; i++) {
            map.put(keys[i], values != null && values[i] != null ? values[i] : dvalues[i]);
        }
        dsMaps.add(map);
        return dsMaps.size() - 1;
    }

    public static void DsMapAddString(int map, String key, String value) {
        dsMaps.get(map).put(key, value);
    }

    public static void DsMapAddDouble(int map, String key, double value) {
        dsMaps.get(map).put(key, value);
    }

    public static void CreateAsynEventWithDSMap(int map, int type) {
        asyncEvents.add(dsMaps.get(map));
        asyncEventTypes.add(type);
    }

    public static void callreward(int id, int status, String text) {
        rewards.add(Arrays.asList(id, status, text, Thread.currentThread()));
    }

    public static void ExitApplication() {
        RunnerActivity.CurrentActivity.finish();
    }
}
