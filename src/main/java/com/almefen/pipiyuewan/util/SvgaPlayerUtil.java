/*
 * Plays SVGA animations (gift effects, mount entrances, mic expressions) one after another on one
 * SVGAImageView: animations added while one plays wait in a queue. The callback hears each start
 * (with the extra given when it was added), its frame steps, a pause and its end (with the
 * player's effect type).
 */
package com.almefen.pipiyuewan.util;

import android.content.Context;
import android.util.Log;

import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.net.URL;
import java.util.ArrayDeque;

public class SvgaPlayerUtil {
    private static final String TAG = "SvgaPlayerUtil";

    public interface SvgaPlayerCallback {
        void onPlayerStart(Object video);

        void onPlayerFinish(Object video, int extEffectType);

        void onPlayerPause();

        void onStepToFrame(int frameIndex, double percentage, Object ext);
    }

    /**
     * One queued request: the url to decode, the caller's extra handed back in the start, step and
     * finish callbacks, and the loop count given to setLoops.
     */
    private static class Item {
        final String url;
        final Object ext;
        final int loops;

        Item(String url, Object ext, int loops) {
            this.url = url;
            this.ext = ext;
            this.loops = loops;
        }
    }

    private final SVGAImageView view;
    private final SVGAParser parser;
    private final int effectType;
    private final ArrayDeque<Item> queue = new ArrayDeque<>();
    private SvgaPlayerCallback callback;
    /**
     * The item being decoded or played; null means the player is idle, which is the only case
     * where a newly added item starts at once.
     */
    private Item current;

    public SvgaPlayerUtil(SVGAImageView view, Context context, int effectType) {
        this.view = view;
        this.parser = new SVGAParser(context);
        this.effectType = effectType;
        // With no view, no callback is installed, and addSvgaAnimationByUrl returns early, so
        // nothing ever plays.
        if (view != null) {
            view.setCallback(new SVGACallback() {
                @Override
                public void onPause() {
                    if (callback != null) {
                        callback.onPlayerPause();
                    }
                }

                @Override
                public void onFinished() {
                    // Keeps the finished item before clearing current, because playNext replaces
                    // current and the finish callback must still receive the extra of the
                    // animation that ended.
                    Item done = current;
                    current = null;
                    if (callback != null && done != null) {
                        callback.onPlayerFinish(done.ext, SvgaPlayerUtil.this.effectType);
                    }
                    // Chains playback: each finish pulls the next waiting item, so added
                    // animations play strictly in order.
                    playNext();
                }

                @Override
                public void onRepeat() {
                }

                @Override
                public void onStep(int frame, double percentage) {
                    if (callback != null && current != null) {
                        callback.onStepToFrame(frame, percentage, current.ext);
                    }
                }
            });
        }
    }

    public void setCallback(SvgaPlayerCallback callback) {
        this.callback = callback;
    }

    /** Plays the animation at url loops times, after those already waiting. */
    public void addSvgaAnimationByUrl(String url, Object ext, int loops) {
        if (view == null || FP.empty(url)) {
            return;
        }
        queue.add(new Item(url, ext, loops));
        // While something plays, the item only waits in the queue until onFinished or an error
        // moves on to it.
        if (current == null) {
            playNext();
        }
    }

    /** Stops the playing animation and drops the waiting ones. */
    public void stopSvga() {
        // Clearing current makes a decode still in flight see current != item and drop its result;
        // if the view then reports a finish, done is null, so no finish callback is sent and the
        // empty queue starts nothing.
        queue.clear();
        current = null;
        if (view != null) {
            view.stopAnimation();
        }
    }

    private void playNext() {
        final Item item = queue.poll();
        if (item == null) {
            return;
        }
        current = item;
        try {
            // Decoding finishes asynchronously, so its callbacks can arrive after stopSvga or
            // after later items were added.
            parser.decodeFromURL(new URL(item.url), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    // Ignores a stale result whose item is no longer current, for example after
                    // stopSvga.
                    if (current != item) {
                        return;
                    }
                    view.setVideoItem(videoItem);
                    view.setLoops(item.loops);
                    if (callback != null) {
                        callback.onPlayerStart(item.ext);
                    }
                    view.startAnimation();
                }

                @Override
                public void onError() {
                    Log.w(TAG, "can't play " + item.url);
                    // Skips a url that fails to decode so it does not stall the queue, but only if
                    // the item is still current.
                    if (current == item) {
                        current = null;
                        playNext();
                    }
                }
            });
        } catch (java.net.MalformedURLException e) {
            Log.w(TAG, "bad url " + item.url);
            // A malformed url is skipped at once by recursing into playNext, once for each bad url
            // in a row.
            current = null;
            playNext();
        }
    }
}
