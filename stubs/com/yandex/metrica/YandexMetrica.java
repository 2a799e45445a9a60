package com.yandex.metrica;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Yandex AppMetrica: keeps every event it is handed, as (name) or (name, params).
 */
public final class YandexMetrica {
    public static final List<List<String>> events = new CopyOnWriteArrayList<>();

    public static void reportEvent(String eventName) {
        events.add(Arrays.asList(eventName));
    }

    public static void reportEvent(String eventName, String params) {
        events.add(Arrays.asList(eventName, params));
    }
}
