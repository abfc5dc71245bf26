/*
 * Callback with one method, which DuplicateMirrorView calls on each touch down before it changes
 * the selection.
 */
package com.km.doublemyphoto.listener;

/**
 * Told when the user touches the mirror view.
 */
public interface MirrorTouchListener {

    void onMirrorTouch();
}
