/*
 * Loads an animation resource, attaches the listener and starts the animation on the view in one
 * call.
 */
package com.km.doublemyphoto.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class ViewAnimUtils {

    public static void startAnimation(Context context, View view, int animRes, Animation.AnimationListener listener) {
        Animation animation = AnimationUtils.loadAnimation(context, animRes);
        // The listener is set before the animation starts, so its start callback is not missed.
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }
}
