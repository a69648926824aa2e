package com.britevan.tiatele;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.britevan.tiatele.activities.SplashActivity;
import com.britevan.tiatele.app.TiaPerpheralApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts under Robolectric with the built resources: its Application and the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationIsCreatedAndSplashInflates() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TiaPerpheralApp);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewGroup content = splash.findViewById(android.R.id.content);
        assertNotNull(content.getChildAt(0));
    }
}
