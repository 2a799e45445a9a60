/*
 * Forwards analytics events to the Yandex Metrica SDK, logging each one first; reportEvent_ext
 * passes params unchanged as the SDK's second argument, and reportEvent sends only the name.
 */
package com.jaldania.colors2;

import android.util.Log;

import com.yandex.metrica.YandexMetrica;

public class gm_yandex_metrica extends RunnerSocial
{
    private final static int EVENT_OTHER_SOCIAL = 70;

    public void reportEvent_ext(String eventName, String params) {
        Log.i("yoyo", "metrica report event ext "+eventName+":"+params);

        YandexMetrica.reportEvent(eventName, params);
    }

    public void reportEvent(String eventName) {
        Log.i("yoyo", "metrica report event "+eventName);

        YandexMetrica.reportEvent(eventName);
    }
}
