package com.jaldania.colors2;

/**
 * Stand-in for the GameMaker runner's base class of extensions: the runner calls these hooks on
 * every extension it created.
 */
public class RunnerSocial {
    public void Init() {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
