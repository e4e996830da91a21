package app.telralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The host's part that a device plays and Robolectric leaves out: a surface for the game views, and
 * starting the activity that an activity started (destroying the one that finished).
 */
final class Host {
    /** The surface of the game view on screen now. */
    static SurfaceHolder screen;

    /**
     * A holder whose lockCanvas waits frameMs for the next frame, counts it in frames and gives a
     * Canvas on a Bitmap.
     */
    static SurfaceHolder surface(int width, int height, long frameMs, AtomicInteger frames) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "lockCanvas":
                            Thread.sleep(frameMs);
                            frames.incrementAndGet();
                            return new Canvas(bitmap);
                        case "isCreating":
                            return false;
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        default:
                            return null;
                    }
                });
    }

    /**
     * The frames that view's drawing thread makes in a second on a surface that never makes it
     * wait; at 20 ms a frame, give or take the clock's millisecond, no more than 55.
     */
    static int framesInASecond(SurfaceHolder.Callback view, int width, int height) throws InterruptedException {
        AtomicInteger frames = new AtomicInteger();
        SurfaceHolder surface = surface(width, height, 0, frames);
        view.surfaceCreated(surface);
        Thread.sleep(200);
        int first = frames.get();
        Thread.sleep(1000);
        int drawn = frames.get() - first;
        view.surfaceDestroyed(surface);
        return drawn;
    }

    /** Opens an activity as the device would, with a surface for its game view. */
    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        T activity = controller.get();
        if (activity instanceof TelralioActivity) {
            GameView view = ((TelralioActivity) activity).m_xGameView;
            screen = surface(view._DisplayWidth, view._DisplayHeight, 16, new AtomicInteger());
            view.surfaceCreated(screen);
        } else if (activity instanceof OnLineTelralioActivity) {
            OnLineGameView view = ((OnLineTelralioActivity) activity).m_xOnLineGameView;
            screen = surface(view._DisplayWidth, view._DisplayHeight, 16, new AtomicInteger());
            view.surfaceCreated(screen);
        }
        return controller;
    }

    /** Waits for the activity that from starts, checks its class and opens it. */
    static <T extends Activity> ActivityController<T> next(ActivityController<?> from, Class<T> type, long timeoutMs) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from.get()).getNextStartedActivity()) != null, timeoutMs);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        if (from.get() instanceof TelralioActivity) {
            // the game's loop finishes its activity just after starting the summary
            try {
                ((TelralioActivity) from.get())._mainLoopThread.join(5000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (from.get().isFinishing()) {
            if (from.get() instanceof TelralioActivity)
                ((TelralioActivity) from.get()).m_xGameView.surfaceDestroyed(screen);
            from.pause().stop().destroy();
        }
        return open(type, started[0]);
    }

    /** The live threads whose classes are declared inside owner, such as the ones its code starts. */
    static Set<Thread> threadsOf(Class<?> owner) {
        Set<Thread> threads = new HashSet<Thread>();
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getClass().getEnclosingClass() == owner)
                threads.add(thread);
        return threads;
    }

    /** Runs the main looper until the condition holds, failing after timeoutMs. */
    static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Touches the hand's card at index near its left edge (the next card overlaps its right part),
     * while the drawing thread is not rebuilding their rects, and releases it above the hand.
     */
    static void playCard(View view, List<Rect> cards, int index, int displayWidth, int displayHeight) {
        // the rectangles are those of the last frame drawn, which may not show the hand yet
        waitFor(() -> {
            synchronized (screen) {
                return cards.size() > index;
            }
        }, 5000);
        synchronized (screen) {
            Rect rect = cards.get(index);
            touch(view, MotionEvent.ACTION_DOWN, rect.left + 2, rect.centerY());
        }
        touch(view, MotionEvent.ACTION_UP, displayWidth / 2, displayHeight / 2);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
