package com.opensource.svgaplayer;

/**
 * Stand-in for com.opensource.svgaplayer.SVGAVideoEntity (SVGAPlayer, not served): a parsed
 * animation's movie parameters, its frame rate, frame count and view box. Its images and sprites
 * are not kept, as nothing here draws them.
 */
public class SVGAVideoEntity {
    private final int fps;
    private final int frames;
    private final double videoWidth;
    private final double videoHeight;

    SVGAVideoEntity(int fps, int frames, double videoWidth, double videoHeight) {
        this.fps = fps;
        this.frames = frames;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public int getFPS() {
        return fps;
    }

    public int getFrames() {
        return frames;
    }

    public double getVideoWidth() {
        return videoWidth;
    }

    public double getVideoHeight() {
        return videoHeight;
    }
}
