/*
 * Stand-in for a decoded SVGA animation of the SVGA player (com.opensource.svgaplayer), which
 * no registry serves: only the movie's size, frame rate and frame count, which is all the
 * stand-in player (it draws nothing) needs to keep time.
 */
package com.opensource.svgaplayer;

public class SVGAVideoEntity {

    private final float width;
    private final float height;
    private final int fps;
    private final int frames;

    SVGAVideoEntity(float width, float height, int fps, int frames) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.frames = frames;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public int getFPS() {
        return fps;
    }

    public int getFrames() {
        return frames;
    }
}
