/*
 * Stand-in for the playback callback of the SVGA animation player (com.opensource.svgaplayer),
 * which no registry serves: told each frame step, each loop restart, a pause and the end.
 */
package com.opensource.svgaplayer;

public interface SVGACallback {

    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
