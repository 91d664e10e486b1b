/*
 * Checks separate app rules under Robolectric, one per test. The rules cover decode sample sizes
 * and scaled bounds, and EXIF rotation for tagged, content and null paths. They also cover the
 * style menu order and sticker list sizes, menu selection saved to preferences, and pinch scale
 * limits. The rest check a share screen given a bad path, the back arrow on each screen, and the
 * ButifyActivity layout. Tests share the application context and ImageStore's style list, which
 * comes back as the same object on every call.
 */
package com.torlarex.Man.Hair.Mustache.Style.activityes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torlarex.Man.Hair.Mustache.Style.R;
import com.torlarex.Man.Hair.Mustache.Style.adapters.MenuAdapter;
import com.torlarex.Man.Hair.Mustache.Style.imaging.BitmapSampler;
import com.torlarex.Man.Hair.Mustache.Style.imaging.ExifHelper;
import com.torlarex.Man.Hair.Mustache.Style.imaging.GestureTransformer;
import com.torlarex.Man.Hair.Mustache.Style.imaging.ImageStore;
import com.torlarex.Man.Hair.Mustache.Style.model.MenuModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void samplerKeepsTheLongerSideWithinTheBound() {
        assertEquals(3, BitmapSampler.computeSampleSize(4000, 3000, 1024));
        // A picture already within the bound gets a sample size of 1.
        assertEquals(1, BitmapSampler.computeSampleSize(500, 400, 1024));
        // 3000 x 2000 into 1024: the long side becomes 1024 and 2000 × 1024 / 3000 = 682.7 becomes
        // 683; the portrait case swaps the two.
        assertEquals(683, BitmapSampler.computeScaledOptions(3000, 2000, 1024).outHeight);
        assertEquals(1024, BitmapSampler.computeScaledOptions(3000, 2000, 1024).outWidth);
        assertEquals(683, BitmapSampler.computeScaledOptions(2000, 3000, 1024).outWidth);
        assertEquals(1024, BitmapSampler.computeScaledOptions(2000, 3000, 1024).outHeight);
        // A 500 x 500 picture is scaled up to the bound, not left at its size.
        assertEquals(1024, BitmapSampler.computeScaledOptions(500, 500, 1024).outHeight);
    }

    @Test
    public void exifAnglesAndUnreadablePaths() throws Exception {
        // A JPEG written with no orientation tag reads as 0.
        File photo = Ui.writeJpeg(new File(Environment.getExternalStorageDirectory(), "turned.jpg"), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertEquals(0, ExifHelper.getExifRotation(photo.getPath()));
        int[][] cases = {{ExifInterface.ORIENTATION_ROTATE_180, 180}, {ExifInterface.ORIENTATION_ROTATE_270, 270}};
        // Each pass rewrites the tag in the same file, then reads the angle back.
        for (int[] c : cases) {
            ExifInterface exif = new ExifInterface(photo.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(c[0]));
            exif.saveAttributes();
            assertEquals(c[1], ExifHelper.getExifRotation(photo.getPath()));
        }
        // A content URI gives 0 rather than the tagged 270, and null gives 0 rather than an error.
        assertEquals(0, ExifHelper.getExifRotation("content://" + app.getPackageName() + ".provider/external_files/turned.jpg"));
        assertEquals(0, ExifHelper.getExifRotation(null));
    }

    /** MainActivity's menu positions 0 to 7 rest on this order. */
    @Test
    public void styleMenuOrderAndCategoryLists() {
        ArrayList<MenuModel> menu = ImageStore.getStyleItems();
        String[] names = {"Shape", "Hairs", "Beards", "Mustache", "Tattoo", "Sunglass", "Caps", "Background"};
        assertEquals(names.length, menu.size());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], menu.get(i).getMenuName());
            assertFalse(menu.get(i).isSelected());
        }
        // Row 1 carries the hair icon in its selected-icon field.
        assertEquals(R.drawable.icm_hair_sel, menu.get(1).menuIconSelected);
        // The same list object comes back, still with eight rows.
        assertSame(menu, ImageStore.getStyleItems());
        assertEquals(8, ImageStore.getStyleItems().size());

        // Sizes in order: hair, beard, moustache, tattoo, glass, cap, background.
        int[] sizes = {ImageStore.getHairIds().size(), ImageStore.getBeardIds().size(), ImageStore.getMoustacheIds().size(),
                ImageStore.getTattooIds().size(), ImageStore.getGlassIds().size(), ImageStore.getCapIds().size(), ImageStore.getBackgroundIds().size()};
        assertEquals("[20, 20, 10, 20, 15, 20, 15]", java.util.Arrays.toString(sizes));
        // Index 9 is the last of the ten moustache pictures.
        assertEquals(R.drawable.moch_10, (int) ImageStore.getMoustacheIds().get(9));
    }

    @Test
    public void menuSelectionMovesAndShowsTheSelectedIcon() {
        MenuAdapter adapter = new MenuAdapter(app);
        ArrayList<MenuModel> items = ImageStore.getStyleItems();
        adapter.setItems(items);
        // Selecting 5 after 3 clears row 3 and stores 5 under "position" in the "person"
        // preferences; -1 would mean nothing was stored.
        adapter.selectItem(3);
        adapter.selectItem(5);
        // Read through the public field to show it is the same list the adapter changed.
        MenuModel third = ImageStore.styleItems.get(3);
        assertFalse(third.isSelected());
        assertTrue(items.get(5).isSelected());
        assertEquals(5, app.getSharedPreferences("person", Context.MODE_PRIVATE).getInt("position", -1));

        ViewGroup parent = new FrameLayout(app);
        // View type 0 is inflated directly; row 5 is "Sunglass", so the selected icon shows and
        // the plain one is INVISIBLE.
        MenuAdapter.MenuViewHolder holder = adapter.inflateViewHolder(parent, 0);
        adapter.bindMenuItem(holder, 5);
        ImageView selected = holder.itemView.findViewById(R.id.iv_menuIcon2);
        assertEquals(View.VISIBLE, selected.getVisibility());
        assertEquals(View.INVISIBLE, holder.itemView.findViewById(R.id.iv_menuIcon).getVisibility());
        // Drawables are compared by constant state because each lookup makes a new object.
        assertEquals(app.getDrawable(R.drawable.icm_sunglasses_sel).getConstantState(), selected.getDrawable().getConstantState());
    }

    @Test
    public void stickerGridWithoutACategoryIsEmpty() {
        // With no StickerType extra the grid is empty; type 3 gives 10 rows, the moustache list
        // size.
        StickerSelectActivity grid = Robolectric.setupActivity(StickerSelectActivity.class);
        assertEquals(0, ((RecyclerView) grid.findViewById(R.id.recycler_select_bg)).getAdapter().getItemCount());
        Intent moustache = new Intent(app, StickerSelectActivity.class).putExtra("StickerType", 3);
        grid = Robolectric.buildActivity(StickerSelectActivity.class, moustache).setup().get();
        assertEquals(10, ((RecyclerView) grid.findViewById(R.id.recycler_select_bg)).getAdapter().getItemCount());
    }

    @Test
    public void pinchScaleStaysBetweenFifthAndTenfold() {
        View view = new View(app);
        view.layout(0, 0, 100, 100);
        view.setOnTouchListener(new GestureTransformer(app));
        // The second finger moves from 10 to 300 away, a 30-fold spread, but scale stops at 10.
        // The pinch back from 300 to 2 would give about 0.067, but scale stops at 0.2 on both
        // axes.
        Ui.pinch(view, 0, 0, 10, 0, 300, 0);
        assertEquals(10, view.getScaleX(), 0.001);
        Ui.pinch(view, 0, 0, 300, 0, 2, 0);
        assertEquals(0.2f, view.getScaleX(), 0.001);
        assertEquals(0.2f, view.getScaleY(), 0.001);
    }

    @Test
    public void shareScreenWithAnUnreadablePathStaysOpenAndEmpty() {
        // Set before the share screen is built so the file provider sees the shared folder.
        Ui.sharedStorage();
        Intent missing = new Intent(app, ShareActivity.class).putExtra("prth", "/no/such/picture.png");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, missing).setup().get();
        // The image view holds a drawable, but its bitmap is null.
        assertNull(((BitmapDrawable) ((ImageView) share.findViewById(R.id.iv_share_image)).getDrawable()).getBitmap());
        // Sharing with no picture loaded leaves the screen open.
        share.findViewById(R.id.tv_share).performClick();
        assertFalse(share.isFinishing());
    }

    @Test
    public void backArrowClosesEveryScreen() {
        // Set first because MainActivity and ReshapeActivity are among the screens built below
        // with no intent.
        OptionActivity.contentWidth = 300;
        MainActivity.setFaceBitmap(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        Class<?>[] screens = {MainActivity.class, StickerSelectActivity.class, ReshapeActivity.class,
                ErasImageActivity.class, EditingActivity.class, ShareActivity.class};
        for (Class<?> screen : screens) {
            Activity activity = Robolectric.setupActivity(screen.asSubclass(Activity.class));
            activity.findViewById(R.id.iv_back).performClick();
            // The screen's simple name is the failure message.
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }

    @Test
    public void butifyScreenShowsItsLayout() {
        ButifyActivity butify = Robolectric.setupActivity(ButifyActivity.class);
        ViewGroup content = butify.findViewById(android.R.id.content);
        // The content frame must hold exactly one child, and that child must be shown.
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0).isShown());
    }
}
