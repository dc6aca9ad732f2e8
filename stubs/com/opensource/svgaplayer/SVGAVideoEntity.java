package com.opensource.svgaplayer;

/**
 * Stand-in for com.opensource.svgaplayer.SVGAVideoEntity (SVGAPlayer, not served): a parsed
 * animation's movie parameters, its frame rate and frame count. Its view box, images and sprites
 * are not kept, as nothing here draws them.
 */
public class SVGAVideoEntity {
    private final int fps;
    private final int frames;

    SVGAVideoEntity(int fps, int frames) {
        this.fps = fps;
        this.frames = frames;
    }

    public int getFPS() {
        return fps;
    }

    public int getFrames() {
        return frames;
    }
}
