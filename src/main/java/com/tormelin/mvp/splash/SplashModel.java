package com.tormelin.mvp.splash;

/**
 * The splash presenter's model: which splash it serves (0, the start-up splash).
 */
public class SplashModel implements Splash.Model {
    public final int type;

    public SplashModel(int type) {
        this.type = type;
    }
}
