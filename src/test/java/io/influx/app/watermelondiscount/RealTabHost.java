package io.influx.app.watermelondiscount;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's ShadowTabHost, which adds each tab's indicator to the TabHost itself
 * instead of its TabWidget: with this empty shadow the real TabHost runs, so the tab bar is laid
 * out and drawn as on a device. Its TabSpec's shadow goes too: it keeps the indicator to itself.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
