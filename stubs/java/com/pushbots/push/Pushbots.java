package com.pushbots.push;

import android.content.Context;

/**
 * Plain stand-in for the Pushbots push service, a host that is not rebuilt here. It registers
 * nothing and has no registration id; pushes reach the app as broadcasts to the custom handler
 * that the manifest declares.
 */
public class Pushbots {

    private static final Pushbots INSTANCE = new Pushbots();

    public static Pushbots sharedInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public void setCustomHandler(Class<?> handler) {
    }

    public String regID() {
        return "";
    }
}
