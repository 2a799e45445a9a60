package com.jaldania.colors2;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game's ads extension: keeps every mediation event it is handed, as
 * (event, name, value).
 */
public class GooglePlayAdsExtension {
    public static final List<List<Object>> events = new CopyOnWriteArrayList<>();

    public static void mediation_event(String event, String name, int value) {
        events.add(Arrays.asList(event, name, value));
    }
}
