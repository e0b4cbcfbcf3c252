/*
 * Builds the activity under Robolectric and checks that the web view loaded the launch page and
 * that the plug-in manager holds a FilePlugin.
 */
package com.melvotix.enterprisesrentacar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zenmetor.fileplugin.FilePlugin;

import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsOnTheConfiguredPageWithFilePlugin() {
        // 100 is the id that CordovaActivity gives its web view, which is how the test reaches it.
        SystemWebView webView = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(100);
        assertEquals("https://localhost/index.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getCordovaWebView().getPluginManager().getPlugin("FilePlugin") instanceof FilePlugin);
    }
}
