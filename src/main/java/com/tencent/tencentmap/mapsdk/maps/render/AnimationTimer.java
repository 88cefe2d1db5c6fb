/*
 * Keeps the set of running GL animations and steps each one on a single daemon thread, ticking
 * every frameDelay milliseconds. add registers an animation and schedules a tick only when none is
 * pending. Each tick reschedules itself while any animation is left, so the thread idles once all
 * have finished or been removed. The ticking flag is read and written only under the class lock,
 * which keeps at most one tick pending.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Steps the running GL animations once a frame, on one daemon thread that ticks only while some run.
 */
public class AnimationTimer {
    private static volatile long frameDelay = 16L;
    private static final CopyOnWriteArrayList<GlAnimation> running = new CopyOnWriteArrayList<>();
    private static ScheduledExecutorService timer;
    private static boolean ticking;

    private static final Runnable TICK = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    public static void setFrameDelay(long delay) {
        frameDelay = delay;
    }

    static synchronized void add(GlAnimation animation) {
        running.addIfAbsent(animation);
        if (timer == null) {
            timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "AnimationTimer");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        if (!ticking) {
            ticking = true;
            timer.schedule(TICK, frameDelay, TimeUnit.MILLISECONDS);
        }
    }

    static void remove(GlAnimation animation) {
        running.remove(animation);
    }

    private static void tick() {
        long now = SystemClock.uptimeMillis();
        for (GlAnimation animation : running) {
            if (!animation.step(now)) {
                // An animation is dropped once step reports it has reached its end. The
                // copy-on-write list allows this removal while the loop is iterating over it.
                running.remove(animation);
            }
        }
        synchronized (AnimationTimer.class) {
            ticking = !running.isEmpty();
            if (ticking) {
                timer.schedule(TICK, frameDelay, TimeUnit.MILLISECONDS);
            }
        }
    }
}
