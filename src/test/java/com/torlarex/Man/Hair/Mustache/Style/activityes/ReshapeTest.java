/*
 * Drives the reshape flow end to end under Robolectric and then checks the warp view alone. The
 * first test saves a face from the main menu's first row, opens the reshape screen for a result,
 * and checks tool highlighting, warping, restore, press-to-compare and apply. It ends by handing
 * the saved picture back to the main screen. The second test builds a WarpView directly and reads
 * its private mesh arrays by reflection to see how each mode moves one inner vertex while the
 * border stays fixed. Both tests set OptionActivity.contentWidth before any view is built, and
 * both compare pictures pixel by pixel with Ui.same.
 */
package com.torlarex.Man.Hair.Mustache.Style.activityes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torlarex.Man.Hair.Mustache.Style.R;
import com.torlarex.Man.Hair.Mustache.Style.imaging.ImageStore;
import com.torlarex.Man.Hair.Mustache.Style.view.WarpView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ReshapeTest {

    /**
     * Holds one finger still: a down, then `times` moves at the same point, then an up, so each
     * tool works on one spot. The idle afterwards runs the main looper 600 ms plus the 50 ms that
     * Ui.idle always adds.
     */
    private static void press(View view, int times, float x, float y) {
        view.dispatchTouchEvent(Ui.touch(MotionEvent.ACTION_DOWN, x, y));
        for (int i = 0; i < times; i++) {
            view.dispatchTouchEvent(Ui.touch(MotionEvent.ACTION_MOVE, x, y));
        }
        view.dispatchTouchEvent(Ui.touch(MotionEvent.ACTION_UP, x, y));
        Ui.idle(600);   // the touch circle's animation ends
    }

    @Test
    public void shapeToolsWarpTheFaceAndApplyShowsItOnTheFaceScreen() {
        // Must come before the menu tap so that the save started by that tap waits until
        // finishTasks instead of running at once.
        Ui.holdTasks();
        // Static value set before any screen is built; each test in this file gives it its own
        // value first.
        OptionActivity.contentWidth = 300;
        // Three-pixel columns alternate between two colours, so any sideways shift of pixels
        // changes the drawing.
        Bitmap face = Ui.stripes(200, 150);
        // Set before setupActivity so the main screen has a face when the menu row is tapped.
        MainActivity.setFaceBitmap(face);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Row 0 is "Shape" in the menu order fixed by RulesTest.
        Ui.tapRow(main, R.id.recycler_main_menu, 0);
        // Runs the held save and then what it posts to the main thread; only after that is the
        // reshape screen started for a result.
        Ui.finishTasks();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        // The result is later fed back to main with this same request.
        assertEquals(201, open.requestCode);
        assertTrue(Ui.same(BitmapFactory.decodeFile(ImageStore.savedPath), face));

        // Launched with the intent main started, so it gets the same extras.
        ReshapeActivity reshape = Robolectric.buildActivity(ReshapeActivity.class, open.intent).setup().get();
        // Even idle(0) advances the looper 50 ms, letting posted work run before the view is read.
        Ui.idle(0);
        assertEquals(View.GONE, reshape.findViewById(R.id.adView).getVisibility());
        WarpView warp = reshape.findViewById(R.id.signature_canvas);
        // Baseline drawing before any tool touches the mesh.
        Bitmap unwarped = Ui.draw(warp);

        // Each pair is a tool's clickable layout and the label whose colour shows the selection.
        int[][] tools = {{R.id.lay_pull, R.id.tv_inside}, {R.id.lay_push, R.id.tv_outside},
                {R.id.lay_erase, R.id.tv_erase}, {R.id.lay_move, R.id.tv_move}};
        int selected = ContextCompat.getColor(reshape, R.color.menu_selected_color);
        // After each click only that tool's label may have the selected colour; `other == tool`
        // compares the row arrays by identity.
        for (int[] tool : tools) {
            reshape.findViewById(tool[0]).performClick();
            for (int[] other : tools) {
                assertEquals(other == tool, ((TextView) reshape.findViewById(other[1])).getCurrentTextColor() == selected);
            }
        }

        // Pull is clicked again because the loop above ends with move selected.
        reshape.findViewById(R.id.lay_pull).performClick();
        press(warp, 30, 103, 75);
        assertFalse(Ui.same(Ui.draw(warp), unwarped));
        // Restore must bring the drawing back to the baseline pixel for pixel.
        reshape.findViewById(R.id.btn_restore).performClick();
        assertTrue(Ui.same(Ui.draw(warp), unwarped));
        // This second warp is the picture apply is expected to save.
        press(warp, 30, 103, 75);
        Bitmap warped = Ui.draw(warp);

        // Press and hold shows the original face.
        View compare = reshape.findViewById(R.id.compare);
        compare.dispatchTouchEvent(Ui.touch(MotionEvent.ACTION_DOWN, 1, 1));
        assertEquals(View.VISIBLE, reshape.findViewById(R.id.image1).getVisibility());
        assertEquals(View.GONE, warp.getVisibility());
        compare.dispatchTouchEvent(Ui.touch(MotionEvent.ACTION_UP, 1, 1));
        assertEquals(View.VISIBLE, warp.getVisibility());

        // The save runs as a held AsyncTask, so the screen stays open until finishTasks.
        reshape.findViewById(R.id.tv_applay).performClick();
        press(warp, 30, 60, 75);   // a warp made while the save runs is not saved
        // The canvas has changed, yet the file checked below must still equal `warped`.
        assertFalse(Ui.same(Ui.draw(warp), warped));
        Ui.finishTasks();
        assertTrue(reshape.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reshape).getResultCode());
        assertTrue(Ui.same(BitmapFactory.decodeFile(ImageStore.savedPath), warped));

        // Delivers RESULT_OK with no data to main, which must then show the saved warp in
        // faceImage.
        shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK, null);
        assertTrue(Ui.same(((BitmapDrawable) main.faceImage.getDrawable()).getBitmap(), warped));
    }

    /**
     * Copies a private float array of the view by name, so later touches cannot change the copy;
     * vertex v has x at 2v and y at 2v + 1.
     */
    private static float[] mesh(WarpView view, String name) throws Exception {
        Field field = WarpView.class.getDeclaredField(name);
        field.setAccessible(true);
        return ((float[]) field.get(view)).clone();
    }

    /** A 10 x 10 mesh over a 20 x 20 picture, touched near its top left corner. */
    @Test
    public void warpToolsMoveInnerVerticesAndLeaveTheBorderInPlace() throws Exception {
        OptionActivity.contentWidth = 60;
        WarpView warp = new WarpView(RuntimeEnvironment.getApplication());
        warp.setWarpBitmap(Ui.stripes(20, 20));
        // A layout with no parent gives the view its 20 x 20 size; the draw that follows comes
        // before the mesh is read.
        warp.layout(0, 0, 20, 20);
        Ui.draw(warp);
        float[] original = mesh(warp, "originalPoints");
        // Row 1 × 11 vertices per row + column 1 = vertex 12, and 2 × 12 = 24 is its x entry.
        int inner = 2 * (11 + 1);   // vertex (1, 1), at (2, 2)

        // Modes 0 to 3 are checked as pull, push, drag and restore.
        for (int mode = 0; mode <= 3; mode++) {
            warp.setMode(mode);
            // A touch at (3, 3), one pixel from the vertex at (2, 2), then two moves right to x 4.
            warp.dispatchTouchEvent(Ui.touch(MotionEvent.ACTION_DOWN, 3, 3));
            warp.dispatchTouchEvent(Ui.touch(MotionEvent.ACTION_MOVE, 3.5f, 3));
            warp.dispatchTouchEvent(Ui.touch(MotionEvent.ACTION_MOVE, 4, 3));
            float[] points = mesh(warp, "meshPoints");
            for (int v = 0; v < 121; v++) {
                // Border vertices sit in row 0 or 10 or in column 0 or 10; they must match
                // exactly.
                if (v / 11 == 0 || v / 11 == 10 || v % 11 == 0 || v % 11 == 10) {
                    assertEquals(original[2 * v], points[2 * v], 0);
                    assertEquals(original[2 * v + 1], points[2 * v + 1], 0);
                }
            }
            float before = original[inner];
            if (mode == 0) {
                assertTrue(points[inner] > before);     // pulled toward the touch at x 4
            } else if (mode == 1) {
                assertTrue(points[inner] < before);     // pushed away from it
            } else if (mode == 2) {
                assertTrue(points[inner] > before);     // dragged along the finger's motion
            } else {
                assertEquals(before, points[inner], 0.5);   // restored toward its place
            }
            // Called before the next mode, which is judged against the same `original` copy.
            warp.refresh();
        }
        // After the last refresh, drawing with true must leave the warp bitmap equal to fresh
        // stripes.
        warp.drawWarp(new Canvas(), true);
        assertTrue(Ui.same(warp.getWarpBitmap(), Ui.stripes(20, 20)));
    }
}
