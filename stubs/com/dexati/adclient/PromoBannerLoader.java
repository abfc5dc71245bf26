// Stand-in for the ad client library's promo banner, which is not served by any package
// registry. It loads no promotion and leaves the given layout as it is.
package com.dexati.adclient;

import android.app.Application;
import android.widget.LinearLayout;

public class PromoBannerLoader {

    public static void load(Application application, LinearLayout layout, int selfIndex, String[] keys, String[] titles, String[] packages, Integer[] icons) {
    }
}
