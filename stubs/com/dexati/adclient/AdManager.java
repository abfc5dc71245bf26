// Stand-in for the ad client library, which is not served by any package registry. It shows no
// ads: no ad or interstitial is ever available or loaded, and showing one does nothing.
package com.dexati.adclient;

import android.app.Activity;
import android.app.Application;

public class AdManager {

    public static void init(Application application) {
    }

    public static boolean isAdAvailable(Application application) {
        return false;
    }

    public static void showAd() {
    }

    public static boolean isInterstitialLoaded(Application application) {
        return false;
    }

    public static void showInterstitial(Activity activity) {
    }
}
