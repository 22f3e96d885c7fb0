/*
 * Robolectric shadow for Settings.Secure that answers a fixed ANDROID_ID and hands every other
 * name to the standard shadow. A test turns it on through @Config(shadows).
 */
package com.solrilin.ai.writer.ads;

import android.content.ContentResolver;
import android.provider.Settings;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

/** The device's ANDROID_ID, which every device has and Robolectric's settings leave unset. */
@Implements(Settings.Secure.class)
public class DeviceIdSettings extends ShadowSettings.ShadowSecure {
    @Implementation
    protected static String getString(ContentResolver resolver, String name) {
        // Only ANDROID_ID is fixed; every other key keeps the standard shadow's value.
        return Settings.Secure.ANDROID_ID.equals(name) ? "9f8e7d6c5b4a3210" : ShadowSettings.ShadowSecure.getString(resolver, name);
    }
}
