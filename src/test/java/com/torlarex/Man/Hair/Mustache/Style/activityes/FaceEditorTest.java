/*
 * Robolectric tests of MainActivity's face editor over a plain grey 200 by 150 face. They cover
 * the face's drag, pinch and turn behind the zoom toggle, and adding stickers through
 * StickerSelectActivity or straight through onActivityResult. They also cover touches among
 * stacked StickerViews in contentRoot, the tattoo opacity bar, and saving the canvas on to
 * ShareActivity's share intent. Tasks are held in setup, so saves finish only at Ui.finishTasks.
 */
package com.torlarex.Man.Hair.Mustache.Style.activityes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torlarex.Man.Hair.Mustache.Style.R;
import com.torlarex.Man.Hair.Mustache.Style.imaging.ImageStore;
import com.torlarex.Man.Hair.Mustache.Style.view.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaceEditorTest {
    private MainActivity main;

    @Before
    public void openFaceEditor() {
        Ui.holdTasks();
        Ui.sharedStorage();
        Bitmap face = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.GRAY);
        MainActivity.setFaceBitmap(face);
        main = Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * Compares constant states, so two drawables loaded from the same resource match even though
     * they are different objects.
     */
    private boolean shows(ImageView view, int drawable) {
        return view.getDrawable().getConstantState().equals(main.getDrawable(drawable).getConstantState());
    }

    @Test
    public void zoomIconTogglesDragPinchAndTurnOfTheFace() {
        ImageView face = main.faceImage;
        ImageView zoom = main.findViewById(R.id.overlay_image);
        assertTrue(shows(zoom, R.drawable.ic_zoomm_sel));

        // Dragging from (50, 50) to (80, 90) shifts the face by (30, 40).
        Ui.drag(face, 50, 50, 80, 90);
        assertEquals(30, face.getTranslationX(), 0.01);
        assertEquals(40, face.getTranslationY(), 0.01);

        // One finger stays at (100, 100) while the other goes from (200, 100) to (100, 300). The
        // span vector changes from (100, 0) to (0, 200): its length doubles for scale 2, and it
        // turns 90 degrees clockwise.
        Ui.pinch(face, 100, 100, 200, 100, 100, 300);
        assertEquals(2, face.getScaleX(), 0.01);
        assertEquals(2, face.getScaleY(), 0.01);
        assertEquals(90, face.getRotation(), 0.01);

        zoom.performClick();
        assertTrue(shows(zoom, R.drawable.ic_zoomm));
        float x = face.getTranslationX();
        Ui.drag(face, 50, 50, 150, 50);
        assertEquals(x, face.getTranslationX(), 0.01);
    }

    /**
     * The sticker art's centre pixel, used to recognise that sticker on a rendered canvas.
     */
    private int colourOf(int drawable) {
        Bitmap sticker = BitmapFactory.decodeResource(main.getResources(), drawable);
        return sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2);
    }

    /**
     * New stickers are centred, so the canvas centre shows the topmost one.
     */
    private int centreOfCanvas() {
        Bitmap canvas = Ui.draw(main.contentRoot);
        return canvas.getPixel(canvas.getWidth() / 2, canvas.getHeight() / 2);
    }

    @Test
    public void eachStickerCategoryPicksFromItsGridOntoTheFace() {
        // Indexed by category 1 to 6, which is also the menu row; index 0 is unused.
        String[] titles = {"", "Hairs", "Beards", "Mustache", "Tattoo", "Sunglass", "Caps"};
        List<List<Integer>> lists = Arrays.asList(null, ImageStore.getHairIds(), ImageStore.getBeardIds(), ImageStore.getMoustacheIds(),
                ImageStore.getTattooIds(), ImageStore.getGlassIds(), ImageStore.getCapIds());
        for (int category = 1; category <= 6; category++) {
            Ui.tapRow(main, R.id.recycler_main_menu, category);
            ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
            // Every category asks the grid with request code 120 and passes its own number.
            assertEquals(120, pick.requestCode);
            assertEquals(category, pick.intent.getIntExtra("StickerType", 0));

            StickerSelectActivity grid = Robolectric.buildActivity(StickerSelectActivity.class, pick.intent).setup().get();
            assertEquals(titles[category], ((TextView) grid.findViewById(R.id.tv_tital)).getText().toString());
            assertEquals(View.GONE, grid.findViewById(R.id.adView).getVisibility());
            // Picking row 1 finishes the grid, and its result is handed back to the face screen by
            // hand.
            Ui.tapRow(grid, R.id.recycler_select_bg, 1);
            assertTrue(grid.isFinishing());
            shadowOf(main).receiveResult(pick.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
            Ui.idle(0);

            // Stickers from earlier rounds stay, so after the k-th round the root holds one other
            // child plus k stickers.
            assertEquals(category, main.contentRoot.getChildCount() - 1);
            assertEquals(colourOf(lists.get(category).get(1)), centreOfCanvas());
            // The opacity bar shows only for category 4, Tattoo.
            assertEquals(category == 4 ? View.VISIBLE : View.GONE, main.seekLayout.getVisibility());
        }
    }

    /**
     * Skips the grid by setting the category and calling onActivityResult directly, then returns
     * the last child, which is the newest sticker.
     */
    private StickerView addSticker(int category, int position) {
        main.menuPosition = category;
        main.onActivityResult(120, Activity.RESULT_OK, new Intent().putExtra("position", position));
        Ui.idle(0);
        return (StickerView) main.contentRoot.getChildAt(main.contentRoot.getChildCount() - 1);
    }

    @Test
    public void stickersMoveSelectTurnScaleAndDelete() {
        StickerView hair = addSticker(1, 0);
        StickerView beard = addSticker(2, 0);
        int hairColour = colourOf(ImageStore.getHairIds().get(0));
        int beardColour = colourOf(ImageStore.getBeardIds().get(0));
        View root = main.contentRoot;
        // Both stickers start centred on this point, with the beard on top.
        float cx = root.getWidth() / 2f;
        float cy = root.getHeight() / 2f;

        // The top sticker takes the drag.
        Rect before = Ui.colourBounds(Ui.draw(beard), beardColour);
        Ui.drag(root, cx, cy, cx + 100, cy);
        Rect moved = Ui.colourBounds(Ui.draw(beard), beardColour);
        assertEquals(before.left + 100, moved.left);
        assertEquals(before.top, moved.top);

        // A touch beside the moved beard falls through to the hair, which comes to the top.
        assertEquals(beardColour, Ui.draw(root).getPixel((int) cx + 50, (int) cy));
        Ui.drag(root, cx - 60, cy);
        assertSame(hair, main.contentRoot.getChildAt(main.contentRoot.getChildCount() - 1));
        assertEquals(hairColour, Ui.draw(root).getPixel((int) cx + 50, (int) cy));

        // Back to the beard, then its delete corner (top left of the sticker).
        Ui.drag(root, cx + 150, cy);
        assertSame(beard, main.contentRoot.getChildAt(main.contentRoot.getChildCount() - 1));
        Bitmap beardArt = BitmapFactory.decodeResource(main.getResources(), ImageStore.getBeardIds().get(0));
        // The beard was centred and then moved 100 px right, so its top-left delete corner sits
        // half its size up and left of (cx + 100, cy).
        Ui.drag(root, cx + 100 - beardArt.getWidth() / 2f, cy - beardArt.getHeight() / 2f);
        assertEquals(-1, main.contentRoot.indexOfChild(beard));

        // The hair's scale-and-rotate corner: turned a quarter and 1.5 times larger.
        Ui.drag(root, cx - 10, cy - 10);
        Rect upright = Ui.colourBounds(Ui.draw(hair), hairColour);
        Bitmap hairArt = BitmapFactory.decodeResource(main.getResources(), ImageStore.getHairIds().get(0));
        float halfW = hairArt.getWidth() / 2f;
        float halfH = hairArt.getHeight() / 2f;
        // Relative to the centre, the bottom-right corner goes from (halfW, halfH) to (-1.5 halfH,
        // 1.5 halfW). That is a quarter turn clockwise at 1.5 times the distance, so width and
        // height swap and grow by 1.5.
        Ui.drag(root, cx + halfW, cy + halfH, cx - halfH * 1.5f, cy + halfW * 1.5f);
        Rect turned = Ui.colourBounds(Ui.draw(hair), hairColour);
        assertEquals(upright.height() * 1.5f, turned.width(), 3);
        assertEquals(upright.width() * 1.5f, turned.height(), 3);

        // Two fingers spread to twice their distance double the size.
        Ui.pinch(root, cx, cy, cx, cy + 20, cx, cy + 40);
        assertEquals(turned.width() * 2f, Ui.colourBounds(Ui.draw(hair), hairColour).width(), 4);
    }

    @Test
    public void tattooOpacityBarFadesTheSelectedSticker() {
        StickerView tattoo = addSticker(4, 0);
        int tattooColour = colourOf(ImageStore.getTattooIds().get(0));
        assertEquals(View.VISIBLE, main.seekLayout.getVisibility());
        ((SeekBar) main.findViewById(R.id.seekBar1)).setProgress(128);
        assertEquals(128 / 255f, tattoo.getAlpha(), 0.001);
        int shown = centreOfCanvas();
        assertNotEquals(tattooColour, shown);
        // Alpha 128/255 over grey gives a red channel about midway between the tattoo's and
        // grey's, within 3.
        assertEquals((Color.red(tattooColour) + Color.red(Color.GRAY)) / 2f, Color.red(shown), 3);
    }

    @Test
    public void downloadSavesTheCanvasAndTheShareScreenSendsIt() throws Exception {
        addSticker(3, 2);
        int expected = centreOfCanvas();
        main.findViewById(R.id.tv_applay).performClick();
        // A sticker moved while the save runs is saved where it stood at the tap.
        View root = main.contentRoot;
        Ui.drag(root, root.getWidth() / 2f, root.getHeight() / 2f, root.getWidth() / 2f + 100, root.getHeight() / 2f);
        // The drag changes the live canvas before the held save runs.
        assertNotEquals(expected, centreOfCanvas());
        Ui.finishTasks();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        File saved = new File(next.getStringExtra("prth"));
        Bitmap file = BitmapFactory.decodeFile(saved.getPath());
        // The file still has the centre pixel from the moment of the tap.
        assertEquals(expected, file.getPixel(file.getWidth() / 2, file.getHeight() / 2));
        // Counts the process's open file descriptors in /proc/self/fd; if forty loads add fewer
        // than ten, the descriptors are not kept open.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 40; i++) {
            new ImageStore(main).loadBitmapFromPath(saved.getPath());
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 10);   // each load closes its file

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.iv_share_image)).getDrawable()).getBitmap();
        assertTrue(Ui.same(shown, file));
        share.findViewById(R.id.tv_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(share.getPackageName() + ".provider", stream.getAuthority());
        try (InputStream sent = share.getContentResolver().openInputStream(stream)) {
            assertTrue(Ui.same(BitmapFactory.decodeStream(sent), file));
        }
        assertFalse(share.isFinishing());
    }
}
