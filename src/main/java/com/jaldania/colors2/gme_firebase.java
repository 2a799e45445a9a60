/*
 * Bridges game calls to Firebase Analytics, Crashlytics and Remote Config, and reports back to the
 * game by posting async events that carry a DS map. Init creates the analytics instance used by
 * both AnalyticsEvent overloads and AnalyticsSetUserProperty. initRemoteConfig creates the config
 * instance that the getRemote getters and setConfigDefauls read, so each group needs its own setup
 * call first. Comma-separated key,value strings become event parameters or config defaults. Each
 * posted map has an "id" entry, "afterResume" or "remote_config", that tells the game which event
 * arrived.
 */
package com.jaldania.colors2;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.yoyogames.runner.RunnerJNILib;

import java.util.HashMap;
import java.util.Map;

public class gme_firebase extends RunnerSocial {
    /**
     * Event type given to every async map this class posts, for both resume and fetch results.
     */
    private static final int EVENT_OTHER_SOCIAL = 70;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void Init(){
        AnalyticsInit();
    }

    @Override
    public void onPause(){}
    
    @Override
    public void onResume(){
        // The resume event is posted only when an activity is current; otherwise resuming sends
        // nothing.
        if(RunnerActivity.CurrentActivity != null) {
            int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
            RunnerJNILib.DsMapAddString(dsMap, "id", "afterResume");
            RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
        }
    }

    public void AnalyticsInit() {

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(RunnerActivity.CurrentActivity);
        Log.i("yoyo", "Init FireBase Analytics");
    }

    public void AnalyticsEvent(String name, String param) {
        // Parts alternate key and value: "a,1,b,2" gives a=1 and b=2, all as strings. The bound
        // (length/2)*2 drops an unpaired last key, so "a,1,b" sends only a=1, and an empty param
        // sends no pairs.
        String[] keys = param.split(",");
        Bundle bundle = new Bundle();
        for (int i=0;i<(keys.length/2)*2;i+=2) {
            bundle.putString(keys[i],keys[i+1]);
            Log.i("yoyo", "Key:"+keys[i]);
            Log.i("yoyo", "Value:"+keys[i+1]);
        }

        mFirebaseAnalytics.logEvent(name, bundle);

        Log.i("yoyo", "Analytics EVENT. NAME:"+name + " KEY/VALS:"+ param);
    }

    public void AnalyticsEvent(String param) {
        Bundle bundle = new Bundle();
        // Spaces become underscores, so "level up" is logged as "level_up" with no parameters.
        String event = param.replace(' ', '_');
        mFirebaseAnalytics.logEvent(event, bundle);

        Log.i("yoyo", "Analytics EVENT. NAME:"+ event);
    }

    public void AnalyticsSetUserProperty(String param, String val) {

        mFirebaseAnalytics.setUserProperty(param, val);
    }

    public void CrashReport_showError(double mode) {
        // Anything above 0.5 counts as true, so 1 passes true and 0 passes false.
        GMLException.showErrorText(mode > 0.5);
    }

    public void CrashReport_putMessage(String message) {
        FirebaseCrashlytics.getInstance().log("GML: " + message);
    }

    public void initRemoteConfig(String defaults, double dev_mode){

        // Normal fetches accept results up to 21600 seconds (6 hours) old; any non-zero dev_mode
        // sets this to 0 and turns on developer mode.
        long cacheExpiration = 3600 * 6;
        boolean dev = false;

        if (dev_mode != 0) {
            cacheExpiration = 0;
            dev = true;
        }

        Log.i("yoyo", "RC Init...");

        if (dev_mode != 0) {
            Log.i("yoyo", "RC developer mode.");
        }

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        String[] keys = defaults.split(",");
        Map<String, Object> defaultsMap = new HashMap<String, Object>();
        // Same pairing as AnalyticsEvent; on a repeated key the later value wins, so "a,1,a,2"
        // sets a to "2".
        for (int i=0;i<(keys.length/2)*2;i+=2) {
            defaultsMap.put(keys[i],keys[i+1]);
        }
        mFirebaseRemoteConfig.setDefaults(defaultsMap);

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(dev)
                .build();

        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        // The fetch runs asynchronously; the listener later posts a remote_config map whose fetch
        // field is 1 on success and 0 on failure.
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        int dsMap = RunnerJNILib.jCreateDsMap(null, null, null);
                        RunnerJNILib.DsMapAddString(dsMap, "id", "remote_config");

                        if (task.isSuccessful()) {
                            Log.d("yoyo", "RC Fetch Succeeded");

                            RunnerJNILib.DsMapAddDouble(dsMap, "fetch", 1);

                            // Activation makes the fetched values visible to the getters; after a
                            // failed fetch they keep returning what they returned before.
                            mFirebaseRemoteConfig.activateFetched();

                        } else {
                            Log.d("yoyo", "RC Fetch failed");

                            RunnerJNILib.DsMapAddDouble(dsMap, "fetch", 0);
                        }

                        RunnerJNILib.CreateAsynEventWithDSMap(dsMap, EVENT_OTHER_SOCIAL);
                    }
                });
    }

    public String getRemoteString(String name){
        return mFirebaseRemoteConfig.getString(name);
    }

    public double getRemoteBool(String name){
        boolean val = mFirebaseRemoteConfig.getBoolean(name);

        // The game side receives numbers, so the boolean goes back as 1.0 or 0.0.
        if (val) return 1.0;
        return 0.0;
    }

    public double getRemoteDouble(String name){
        return mFirebaseRemoteConfig.getDouble(name);
    }    

    /**
     * Replaces the defaults later, using the same pairing as initRemoteConfig, which must have run
     * first; the result is always 0.0.
     */
    public double setConfigDefauls(String defaults){
        Log.i("yoyo", defaults);
        String[] keys = defaults.split(",");
        Map<String, Object> defaultsMap = new HashMap<String, Object>();
        for (int i=0;i<(keys.length/2)*2;i+=2) {
            defaultsMap.put(keys[i],keys[i+1]);
        }
        mFirebaseRemoteConfig.setDefaults(defaultsMap);
        return 0.0;
    }
}
