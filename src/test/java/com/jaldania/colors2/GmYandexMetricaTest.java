/*
 * Checks that gm_yandex_metrica passes a plain event, and an event with its JSON text, to
 * YandexMetrica in call order.
 */
package com.jaldania.colors2;

import static org.junit.Assert.assertEquals;

import com.yandex.metrica.YandexMetrica;

import org.junit.Test;

import java.util.Arrays;

public class GmYandexMetricaTest extends RunnerHost {
    @Test
    public void eventsReachAppMetrica() {
        gm_yandex_metrica ext = new gm_yandex_metrica();
        ext.reportEvent("start");
        ext.reportEvent_ext("buy", "{\"item\":\"sword\"}");
        // YandexMetrica.events is static and is not cleared, so only its last two entries are
        // compared.
        assertEquals(Arrays.asList(Arrays.asList("start"), Arrays.asList("buy", "{\"item\":\"sword\"}")),
                YandexMetrica.events.subList(YandexMetrica.events.size() - 2, YandexMetrica.events.size()));
    }
}
