package com.weldanor.screenshotlite;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.google.android.gms.internal.ll;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The request queue that ll builds on Volley. */
@RunWith(RobolectricTestRunner.class)
public class OutsideCodeTest {
    @Test
    public void queueIsStartedWithItsCacheUnderTheAppCacheDir() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RequestQueue queue = ll.a(context, null);
        File cache = new File(context.getCacheDir(), "volley");
        // The cache dispatcher of a started queue creates its cache folder.
        for (int i = 0; i < 50 && !cache.isDirectory(); i++) {
            // Polls for at most 50 × 100 ms = 5 s, since the folder appears only once the cache
            // dispatcher gets to it.
            Thread.sleep(100);
        }
        // Stopped before the assertion, so the queue's threads end even when the check fails.
        queue.stop();
        assertTrue(cache.isDirectory());
    }
}
