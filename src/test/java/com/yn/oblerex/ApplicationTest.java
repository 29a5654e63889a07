/*
 * Checks under Robolectric that the app runs at SDK level 35 with the manifest's
 * OblerexApplication and package name, and that the R classes of the other packages carry the same
 * resource ids as the app's own R.
 */
package com.yn.oblerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import com.yn.oblerex.app.OblerexApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void startsTheManifestsApplicationOnSdk35() {
        assertEquals(35, Build.VERSION.SDK_INT);
        Application app = RuntimeEnvironment.getApplication();
        // The class name is the failure message, so a failed run shows which Application class was
        // made instead.
        assertTrue(app.getClass().getName(), app instanceof OblerexApplication);
        assertEquals("com.yn.oblerex", app.getPackageName());
    }

    @Test
    public void everyRCopySharesTheAppsIds() {
        // Each pair must be equal because code or layouts that use either R copy have to reach the
        // same resource.
        assertEquals(R.string.app_name, mobi.oblerex.android.R.string.app_name);
        assertEquals(R.attr.colorPrimary, android.support.v7.appcompat.R.attr.colorPrimary);
        assertEquals(R.attr.layout_behavior, android.support.design.R.attr.layout_behavior);
    }
}
