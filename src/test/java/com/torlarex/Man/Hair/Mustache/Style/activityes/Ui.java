package com.torlarex.Man.Hair.Mustache.Style.activityes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Test helpers: touches, AsyncTasks, taps on list rows, drawing views to pixels. */
final class Ui {
    private static PausedExecutorService tasks;

    /** AsyncTasks started after this wait until {@link #finishTasks()}. */
    static void holdTasks() {
        tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    /** Runs the held background work, then what it posts to the main thread. */
    static void finishTasks() {
        tasks.runAll();
        idle(0);
    }

    /**
     * One external storage folder for every test that shares files: FileProvider keeps the root it
     * first saw, while Robolectric makes a new folder per test.
     */
    static void sharedStorage() {
        File folder = new File("target", "external").getAbsoluteFile();
        folder.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(folder.toPath());
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis + 50));
    }

    /** A touch event with one pointer per x,y pair; POINTER_DOWN and POINTER_UP act on the last one. */
    static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            action |= (n - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, n, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** Sends a gesture to the view as the window would: down, moves through each point, up. */
    static void drag(View view, float... path) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, path[0], path[1]));
        for (int i = 2; i < path.length; i += 2) {
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, path[i], path[i + 1]));
        }
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, path[path.length - 2], path[path.length - 1]));
    }

    /** Two fingers: the first stays at (x, y) while the second moves from one point to another. */
    static void pinch(View view, float x, float y, float fromX, float fromY, float toX, float toY) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, x, y, fromX, fromY));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y, toX, toY));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, x, y, toX, toY));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
    }

    /** Scrolls the list to the row and taps it. */
    static void tapRow(Activity activity, int recyclerId, int position) {
        RecyclerView list = activity.findViewById(recyclerId);
        list.scrollToPosition(position);
        idle(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Same size and pixels (Bitmap.sameAs answers true for different pixels under Robolectric). */
    static boolean same(Bitmap a, Bitmap b) {
        if (a.getWidth() != b.getWidth() || a.getHeight() != b.getHeight()) {
            return false;
        }
        int[] pixelsA = new int[a.getWidth() * a.getHeight()];
        int[] pixelsB = new int[pixelsA.length];
        a.getPixels(pixelsA, 0, a.getWidth(), 0, 0, a.getWidth(), a.getHeight());
        b.getPixels(pixelsB, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return java.util.Arrays.equals(pixelsA, pixelsB);
    }

    /** Bounds of the pixels of exactly this colour. */
    static Rect colourBounds(Bitmap bitmap, int colour) {
        Rect bounds = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1);
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == colour) {
                    bounds.set(Math.min(bounds.left, x), Math.min(bounds.top, y), Math.max(bounds.right, x), Math.max(bounds.bottom, y));
                }
            }
        }
        return bounds;
    }

    /** A face stand-in: vertical stripes, so any warp shows in its pixels. */
    static Bitmap stripes(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, (x / 3) % 2 == 0 ? 0xFF3060C0 : 0xFFF0E0A0);
            }
        }
        return bitmap;
    }

    static File writeJpeg(File file, Bitmap bitmap) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    private Ui() {
    }
}
