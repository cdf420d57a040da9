/*
 * Stand-in for Fabric's entry point. Fabric's services can't be had here (no registry serves the
 * SDK and its servers are out of reach): it keeps the kits it is given and logs, nothing more.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the kits started with with(), one per class, for the process.
 */
public class Fabric {

    private static final String TAG = "Fabric";

    private static Fabric singleton;

    private final Map<Class<? extends Kit>, Kit> kits = new LinkedHashMap<Class<? extends Kit>, Kit>();

    private Fabric() {
    }

    /**
     * Keeps the given kits for getKit. Later calls add or replace kits.
     */
    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        for (Kit kit : kits) {
            singleton.kits.put(kit.getClass(), kit);
            Log.i(TAG, "Started kit " + kit.getClass().getSimpleName() + " in " + context.getPackageName());
        }
        return singleton;
    }

    /**
     * The kit of that class started with with(), or null.
     */
    public static <T extends Kit> T getKit(Class<T> kitClass) {
        return singleton == null ? null : kitClass.cast(singleton.kits.get(kitClass));
    }
}
