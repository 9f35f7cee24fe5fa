/*
 * Checks that application start-up starts RemoteService. It then checks that a second onCreate
 * starts nothing once the activity manager lists that service as running.
 */
package com.ixdetro.wpplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;

import com.ixdetro.wpplugin.service.RemoteService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startsRemoteServiceUnlessItRuns() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        ComponentName remote = new ComponentName(app, RemoteService.class);
        // The runner has already run App.onCreate before the test body, so the first queued
        // service start must be RemoteService.
        assertEquals(remote, shadowOf(app).getNextStartedService().getComponent());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = remote;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // With the faked running-service list, onCreate takes the skip branch, and the null result
        // shows no further start was queued.
        app.onCreate();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
