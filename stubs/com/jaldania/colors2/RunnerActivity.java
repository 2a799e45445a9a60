package com.jaldania.colors2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.yoyogames.runner.RunnerJNILib;

/**
 * Stand-in for the GameMaker runner's activity: it only publishes itself, a handler on the main
 * looper and the runner's context, which the extension classes read.
 */
public class RunnerActivity extends Activity {
    public static Activity CurrentActivity;
    public static Handler ViewHandler;
    public static boolean FocusOverride;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CurrentActivity = this;
        ViewHandler = new Handler(Looper.getMainLooper());
        RunnerJNILib.ms_context = this;
    }
}
