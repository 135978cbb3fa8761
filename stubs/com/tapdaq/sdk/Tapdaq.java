// Stand-in for the Tapdaq ad SDK (com.tapdaq.sdk.Tapdaq); no network, no UI: every init and load succeeds on the main
// thread, a loaded ad is ready for its placement until shown, and the listeners hear what happened.
package com.tapdaq.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tapdaq.sdk.listeners.TMAdListener;
import com.tapdaq.sdk.listeners.TMInitListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Two sets, one per ad kind, track ready placements. Showing one removes it and calls only
 * didDisplay, at once rather than posted; didClose and didClick are never called. Showing an
 * unready placement does nothing.
 */
public class Tapdaq {

    private static Tapdaq instance;

    private final Set<String> readyInterstitials = new HashSet<>();
    private final Set<String> readyVideos = new HashSet<>();

    private Tapdaq() {
    }

    public static synchronized Tapdaq getInstance() {
        if (instance == null) {
            instance = new Tapdaq();
        }
        return instance;
    }

    public void initialize(Activity activity, String appId, String clientKey, TapdaqConfig config,
                           final TMInitListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.didInitialise();
            }
        });
    }

    public void loadInterstitial(Activity activity, String placement, TMAdListener listener) {
        load(readyInterstitials, placement, listener);
    }

    public boolean isInterstitialReady(Activity activity, String placement) {
        return readyInterstitials.contains(placement);
    }

    public void showInterstitial(Activity activity, String placement, TMAdListener listener) {
        show(readyInterstitials, placement, listener);
    }

    public void loadVideo(Activity activity, String placement, TMAdListener listener) {
        load(readyVideos, placement, listener);
    }

    public boolean isVideoReady(Activity activity, String placement) {
        return readyVideos.contains(placement);
    }

    public void showVideo(Activity activity, String placement, TMAdListener listener) {
        show(readyVideos, placement, listener);
    }

    private void show(Set<String> ready, String placement, TMAdListener listener) {
        if (ready.remove(placement)) {
            listener.didDisplay();
        }
    }

    private void load(Set<String> ready, String placement, final TMAdListener listener) {
        ready.add(placement);
        post(new Runnable() {
            @Override
            public void run() {
                listener.didLoad();
            }
        });
    }

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
