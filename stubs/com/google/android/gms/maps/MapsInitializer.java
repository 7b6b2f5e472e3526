// Stand-in for the Google Maps SDK's MapsInitializer: starts the SDK with the renderer asked for.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public enum Renderer { LEGACY, LATEST }

    private static Renderer renderer;

    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        if (renderer == null) {
            renderer = Renderer.LATEST;
        }
        return 0;
    }

    /**
     * Returns 0 and grants the first renderer asked for; the real SDK may fall back to LEGACY.
     */
    public static synchronized int initialize(Context context, Renderer preferred, OnMapsSdkInitializedCallback callback) {
        if (renderer == null) {
            renderer = preferred == null ? Renderer.LATEST : preferred;
        }
        if (callback != null) {
            callback.onMapsSdkInitialized(renderer);
        }
        return 0;
    }
}
