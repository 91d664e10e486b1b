/*
 * Robolectric test of the background eraser reached from the face screen's menu. Setup opens
 * ErasImageActivity from MainActivity's result request and finds where the mask's centre sits on
 * screen. The tests then send synthetic strokes to EraserView and read mask alpha back through the
 * inverse of imageMatrix. The first test follows the result on to EditingActivity and
 * ShareActivity; each pan is reversed after its check so that midX and midY stay valid.
 */
package com.torlarex.Man.Hair.Mustache.Style.activityes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.torlarex.Man.Hair.Mustache.Style.R;
import com.torlarex.Man.Hair.Mustache.Style.imaging.ImageStore;
import com.torlarex.Man.Hair.Mustache.Style.model.PathStroke;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private MainActivity main;
    private ErasImageActivity eraser;
    private ErasImageActivity.EraserView view;
    /**
     * Screen position of the mask's centre, taken once after the eraser is laid out.
     */
    private float midX;
    private float midY;

    /** Opens the eraser from the face screen's "Background" item, on a face of one opaque colour. */
    @Before
    public void openEraser() {
        // Started work waits for Ui.finishTasks, so the test can still act while a save is
        // running.
        Ui.holdTasks();
        // One opaque colour, so every mask pixel starts at alpha 255.
        Bitmap face = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        face.eraseColor(0xFF3060C0);
        MainActivity.setFaceBitmap(face);
        main = Robolectric.setupActivity(MainActivity.class);
        Ui.tapRow(main, R.id.recycler_main_menu, 7);
        Ui.finishTasks();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        // 211 is the request code the eraser answers.
        assertEquals(211, open.requestCode);
        eraser = Robolectric.buildActivity(ErasImageActivity.class, open.intent).setup().get();
        Ui.idle(0);
        view = eraser.eraserView;
        float[] middle = {view.maskBitmap.getWidth() / 2f, view.maskBitmap.getHeight() / 2f};
        view.imageMatrix.mapPoints(middle);
        midX = middle[0];
        midY = middle[1];
        ((SeekBar) eraser.findViewById(R.id.seek1)).setProgress(60);   // brush 60 px wide
        ((SeekBar) eraser.findViewById(R.id.seek2)).setProgress(20);   // drawn 40 px above the finger
    }

    /** A stroke across the middle of the face, 40 px above the finger, drawn as the screen redraws. */
    private void stroke(float dy) {
        // The brush draws 40 px above the finger, so the touch goes 40 px lower and the mark lands
        // at midY + dy; it runs from midX - 60 to midX + 120, which covers midX.
        float y = midY + 40 + dy;
        view.dispatchTouchEvent(Ui.touch(MotionEvent.ACTION_DOWN, midX - 60, y));
        view.dispatchTouchEvent(Ui.touch(MotionEvent.ACTION_MOVE, midX + 60, y));
        Ui.draw(view);
        view.dispatchTouchEvent(Ui.touch(MotionEvent.ACTION_MOVE, midX + 120, y));
        Ui.draw(view);
        view.dispatchTouchEvent(Ui.touch(MotionEvent.ACTION_UP, midX + 120, y));
    }

    private int maskAlpha(float dy) {
        Matrix inverse = new Matrix();
        view.imageMatrix.invert(inverse);
        float[] point = {midX, midY + dy};
        // Maps the screen point back to mask pixels, truncated to whole indices.
        inverse.mapPoints(point);
        return Color.alpha(view.maskBitmap.getPixel((int) point[0], (int) point[1]));
    }

    @Test
    public void eraseRepairUndoRedoPanThenNewBackgroundAndShare() {
        eraser.findViewById(R.id.imgErase).performClick();
        stroke(0);
        // A 60 px brush reaches 30 px to each side of the line, so a point 45 px away keeps alpha
        // 255.
        assertEquals(0, maskAlpha(0));
        assertEquals(255, maskAlpha(45));   // outside the 60 px brush
        eraser.findViewById(R.id.undo).performClick();
        assertEquals(255, maskAlpha(0));
        eraser.findViewById(R.id.redo).performClick();
        assertEquals(0, maskAlpha(0));
        // Repair puts alpha back to 255, and undoing the repair erases the point again.
        eraser.findViewById(R.id.imgRepair).performClick();
        stroke(0);
        assertEquals(255, maskAlpha(0));
        eraser.findViewById(R.id.undo).performClick();
        assertEquals(0, maskAlpha(0));

        // The zoom tool pans the picture and leaves the mask alone.
        eraser.findViewById(R.id.imgZoom).performClick();
        float[] values = new float[9];
        view.imageMatrix.getValues(values);
        float x = values[Matrix.MTRANS_X];
        Ui.drag(view, 100, 100, 130, 100);
        view.imageMatrix.getValues(values);
        // A 30 px drag moves the translation by 30; the reverse drag then restores it for the
        // later pixel checks.
        assertEquals(x + 30, values[Matrix.MTRANS_X], 0.01);
        Ui.drag(view, 130, 100, 100, 100);

        eraser.findViewById(R.id.tv_applay).performClick();
        Ui.drag(view, 100, 100, 100, 145);   // a pan while the save runs is not saved
        Ui.finishTasks();
        Ui.idle(1000);
        ShadowActivity.IntentForResult edit = shadowOf(eraser).getNextStartedActivityForResult();
        assertEquals(EditingActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(212, edit.requestCode);
        Bitmap cutOut = BitmapFactory.decodeFile(ImageStore.savedPath);
        // The saved cut-out keeps the hole transparent at the mask's centre and the point 45 px
        // below it opaque.
        assertEquals(0, Color.alpha(cutOut.getPixel((int) midX, (int) midY)));
        assertEquals(255, Color.alpha(cutOut.getPixel((int) midX, (int) midY + 45)));

        EditingActivity editor = Robolectric.buildActivity(EditingActivity.class, edit.intent).setup().get();
        ImageView photo = editor.findViewById(R.id.iv_police_img);
        assertTrue(Ui.same(cutOut, ((BitmapDrawable) photo.getDrawable()).getBitmap()));
        Ui.drag(photo, 10, 10, 30, 10);
        // A 20 px drag moves the photo by 20.
        assertEquals(20, photo.getTranslationX(), 0.01);
        Ui.drag(photo, 30, 10, 10, 10);

        // Row 3 of the editor's bottom menu sets bg_4 as the background.
        Ui.tapRow(editor, R.id.recycler_bottom_menu, 3);
        ImageView background = editor.findViewById(R.id.iv_background);
        assertEquals(editor.getDrawable(R.drawable.bg_4).getConstantState(), background.getDrawable().getConstantState());
        Bitmap bg = BitmapFactory.decodeResource(editor.getResources(), R.drawable.bg_4);

        editor.findViewById(R.id.tv_applay).performClick();
        Ui.drag(photo, 10, 10, 10, 55);   // nor is a move of the photo
        Ui.finishTasks();
        android.content.Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap composed = BitmapFactory.decodeFile(share.getStringExtra("prth"));
        float[] hole = {midX, midY};
        photo.getImageMatrix().mapPoints(hole);
        // The composed file shows bg_4's top-left pixel through the erased hole.
        assertEquals(bg.getPixel(0, 0), composed.getPixel((int) hole[0], (int) hole[1]));
    }

    @Test
    public void redoReturnsTheLastUndoneStrokeFirstAndANewStrokeClearsRedo() {
        eraser.findViewById(R.id.imgErase).performClick();
        stroke(0);
        stroke(60);
        PathStroke first = eraser.undoHistory.get(0);
        PathStroke second = eraser.undoHistory.get(1);
        eraser.findViewById(R.id.undo).performClick();
        eraser.findViewById(R.id.undo).performClick();
        assertTrue(eraser.undoHistory.isEmpty());
        eraser.findViewById(R.id.redo).performClick();
        assertSame(first, eraser.undoHistory.get(0));
        assertSame(second, eraser.redoHistory.get(0));
        assertEquals(0, maskAlpha(0));
        assertEquals(255, maskAlpha(60));

        stroke(120);
        assertTrue(eraser.redoHistory.isEmpty());
        assertEquals(2, eraser.undoHistory.size());
    }
}
