/*
 * Static catalogs of drawable resource ids for the styling menu and asset pickers, plus bitmap
 * loading and saving on external storage. Each catalog getter clears a shared static list, refills
 * it in a fixed order and returns that same list, so every caller holds one object that is rebuilt
 * on each call. loadScaledBitmap uses BitmapSampler to downsample and then scale an image from a
 * content URI to a size limit, and it applies EXIF rotation. The save methods write PNG files, and
 * saveProfileImage records its file in the static savedPath.
 */
package com.torlarex.Man.Hair.Mustache.Style.imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.torlarex.Man.Hair.Mustache.Style.R;
import com.torlarex.Man.Hair.Mustache.Style.model.MenuModel;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImageStore {
    public static boolean flagOne = true;
    public static boolean flagTwo = true;

    /**
     * Full path of the last file written by saveProfileImage, empty until that method runs.
     */
    public static String savedPath = "";

    /**
     * Backing lists for the getters below, whose contents are filled only once the matching getter
     * has run.
     */
    public static ArrayList<Integer> backgroundIds = new ArrayList();
    public static ArrayList<Integer> beardIds = new ArrayList();
    public static ArrayList<Integer> capIds = new ArrayList();
    public static ArrayList<Integer> glassIds = new ArrayList();
    public static ArrayList<Integer> hairIds = new ArrayList();
    public static ArrayList<Integer> moustacheIds = new ArrayList();
    public static ArrayList<Integer> tattooIds = new ArrayList();
    public static ArrayList<MenuModel> styleItems = new ArrayList();

    public ImageStore(Context context) {
    }

    /**
     * Builds eight menu entries, each pairing a normal drawable and a _sel drawable with a label,
     * added in this fixed order.
     */
    public static ArrayList<MenuModel> getStyleItems() {
        styleItems.clear();
        styleItems.add(new MenuModel(R.drawable.icm_shape, R.drawable.icm_shape_sel, "Shape", false));
        styleItems.add(new MenuModel(R.drawable.icm_hair, R.drawable.icm_hair_sel, "Hairs", false));
        styleItems.add(new MenuModel(R.drawable.icm_beard, R.drawable.icm_beard_sel, "Beards", false));
        styleItems.add(new MenuModel(R.drawable.icm_mustche, R.drawable.icm_mustche_sel, "Mustache", false));
        styleItems.add(new MenuModel(R.drawable.icm_tattoo, R.drawable.icm_tattoo_sel, "Tattoo", false));
        styleItems.add(new MenuModel(R.drawable.icm_sunglasses, R.drawable.icm_sunglasses_sel, "Sunglass", false));
        styleItems.add(new MenuModel(R.drawable.icm_hats, R.drawable.icm_hats_sel, "Caps", false));
        styleItems.add(new MenuModel(R.drawable.icm_background, R.drawable.icm_background_sel, "Background", false));
        return styleItems;
    }

    /**
     * Fifteen backgrounds. Because each getter clears before adding, repeated calls return the
     * same list without it growing.
     */
    public static ArrayList<Integer> getBackgroundIds() {
        backgroundIds.clear();
        backgroundIds.add(R.drawable.bg_1);
        backgroundIds.add(R.drawable.bg_2);
        backgroundIds.add(R.drawable.bg_3);
        backgroundIds.add(R.drawable.bg_4);
        backgroundIds.add(R.drawable.bg_5);
        backgroundIds.add(R.drawable.bg_6);
        backgroundIds.add(R.drawable.bg_7);
        backgroundIds.add(R.drawable.bg_8);
        backgroundIds.add(R.drawable.bg_9);
        backgroundIds.add(R.drawable.bg_10);
        backgroundIds.add(R.drawable.bg_11);
        backgroundIds.add(R.drawable.bg_12);
        backgroundIds.add(R.drawable.bg_13);
        backgroundIds.add(R.drawable.bg_14);
        backgroundIds.add(R.drawable.bg_15);
        return backgroundIds;
    }

    /**
     * Twenty beards.
     */
    public static ArrayList<Integer> getBeardIds() {
        beardIds.clear();
        beardIds.add(R.drawable.beard01);
        beardIds.add(R.drawable.beard02);
        beardIds.add(R.drawable.beard03);
        beardIds.add(R.drawable.beard04);
        beardIds.add(R.drawable.beard05);
        beardIds.add(R.drawable.beard06);
        beardIds.add(R.drawable.beard07);
        beardIds.add(R.drawable.beard08);
        beardIds.add(R.drawable.beard09);
        beardIds.add(R.drawable.beard10);
        beardIds.add(R.drawable.beard11);
        beardIds.add(R.drawable.beard12);
        beardIds.add(R.drawable.beard13);
        beardIds.add(R.drawable.beard14);
        beardIds.add(R.drawable.beard15);
        beardIds.add(R.drawable.beard16);
        beardIds.add(R.drawable.beard17);
        beardIds.add(R.drawable.beard18);
        beardIds.add(R.drawable.beard19);
        beardIds.add(R.drawable.beard20);
        return beardIds;
    }

    /**
     * Ten moustaches.
     */
    public static ArrayList<Integer> getMoustacheIds() {
        moustacheIds.clear();
        moustacheIds.add(R.drawable.moch_1);
        moustacheIds.add(R.drawable.moch_2);
        moustacheIds.add(R.drawable.moch_3);
        moustacheIds.add(R.drawable.moch_4);
        moustacheIds.add(R.drawable.moch_5);
        moustacheIds.add(R.drawable.moch_6);
        moustacheIds.add(R.drawable.moch_7);
        moustacheIds.add(R.drawable.moch_8);
        moustacheIds.add(R.drawable.moch_9);
        moustacheIds.add(R.drawable.moch_10);
        return moustacheIds;
    }

    /**
     * Twenty tattoos.
     */
    public static ArrayList<Integer> getTattooIds() {
        tattooIds.clear();
        tattooIds.add(R.drawable.tattoo01);
        tattooIds.add(R.drawable.tattoo02);
        tattooIds.add(R.drawable.tattoo03);
        tattooIds.add(R.drawable.tattoo04);
        tattooIds.add(R.drawable.tattoo05);
        tattooIds.add(R.drawable.tattoo06);
        tattooIds.add(R.drawable.tattoo07);
        tattooIds.add(R.drawable.tattoo08);
        tattooIds.add(R.drawable.tattoo09);
        tattooIds.add(R.drawable.tattoo10);
        tattooIds.add(R.drawable.tattoo11);
        tattooIds.add(R.drawable.tattoo12);
        tattooIds.add(R.drawable.tattoo13);
        tattooIds.add(R.drawable.tattoo14);
        tattooIds.add(R.drawable.tattoo15);
        tattooIds.add(R.drawable.tattoo16);
        tattooIds.add(R.drawable.tattoo17);
        tattooIds.add(R.drawable.tattoo18);
        tattooIds.add(R.drawable.tattoo19);
        tattooIds.add(R.drawable.tattoo20);
        return tattooIds;
    }

    /**
     * Twenty hair styles.
     */
    public static ArrayList<Integer> getHairIds() {
        hairIds.clear();
        hairIds.add(R.drawable.mhair1);
        hairIds.add(R.drawable.mhair2);
        hairIds.add(R.drawable.mhair3);
        hairIds.add(R.drawable.mhair4);
        hairIds.add(R.drawable.mhair5);
        hairIds.add(R.drawable.mhair6);
        hairIds.add(R.drawable.mhair7);
        hairIds.add(R.drawable.mhair8);
        hairIds.add(R.drawable.mhair9);
        hairIds.add(R.drawable.mhair10);
        hairIds.add(R.drawable.mhair11);
        hairIds.add(R.drawable.mhair12);
        hairIds.add(R.drawable.mhair13);
        hairIds.add(R.drawable.mhair14);
        hairIds.add(R.drawable.mhair15);
        hairIds.add(R.drawable.mhair16);
        hairIds.add(R.drawable.mhair17);
        hairIds.add(R.drawable.mhair18);
        hairIds.add(R.drawable.mhair19);
        hairIds.add(R.drawable.mhair20);
        return hairIds;
    }

    /**
     * Fifteen glasses.
     */
    public static ArrayList<Integer> getGlassIds() {
        glassIds.clear();
        glassIds.add(R.drawable.glass_1);
        glassIds.add(R.drawable.glass_2);
        glassIds.add(R.drawable.glass_3);
        glassIds.add(R.drawable.glass_4);
        glassIds.add(R.drawable.glass_5);
        glassIds.add(R.drawable.glass_6);
        glassIds.add(R.drawable.glass_7);
        glassIds.add(R.drawable.glass_8);
        glassIds.add(R.drawable.glass_9);
        glassIds.add(R.drawable.glass_10);
        glassIds.add(R.drawable.glass_11);
        glassIds.add(R.drawable.glass_12);
        glassIds.add(R.drawable.glass_13);
        glassIds.add(R.drawable.glass_14);
        glassIds.add(R.drawable.glass_15);
        return glassIds;
    }

    /**
     * Twenty caps.
     */
    public static ArrayList<Integer> getCapIds() {
        capIds.clear();
        capIds.add(R.drawable.cap_1);
        capIds.add(R.drawable.cap_2);
        capIds.add(R.drawable.cap_3);
        capIds.add(R.drawable.cap_4);
        capIds.add(R.drawable.cap_5);
        capIds.add(R.drawable.cap_6);
        capIds.add(R.drawable.cap_7);
        capIds.add(R.drawable.cap_8);
        capIds.add(R.drawable.cap_9);
        capIds.add(R.drawable.cap_10);
        capIds.add(R.drawable.cap_11);
        capIds.add(R.drawable.cap_12);
        capIds.add(R.drawable.cap_13);
        capIds.add(R.drawable.cap_14);
        capIds.add(R.drawable.cap_15);
        capIds.add(R.drawable.cap_16);
        capIds.add(R.drawable.cap_17);
        capIds.add(R.drawable.cap_18);
        capIds.add(R.drawable.cap_19);
        capIds.add(R.drawable.cap_20);
        return capIds;
    }

    public static Bitmap loadScaledBitmap(Context context, Uri uri, float maxWidth, float maxHeight) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only decode fills outWidth and outHeight without allocating pixels. The
            // second decode reuses the same descriptor, whose position BitmapFactory leaves
            // unchanged.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            BitmapFactory.Options sampled = new BitmapFactory.Options();
            // The larger of the two limits is used as a square bound for both sides.
            if (maxWidth <= maxHeight) {
                maxWidth = maxHeight;
            }
            // BitmapFactory rounds inSampleSize down to a power of two, so the decoded bitmap may
            // still exceed the limit. Example: 4000x3000 with limit 1024 gives 3, which decodes as
            // 2 and produces 2000x1500.
            sampled.inSampleSize = BitmapSampler.computeSampleSize(options.outWidth, options.outHeight, (int) maxWidth);
            Bitmap sampledBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, sampled);
            Matrix matrix = new Matrix();
            // An oversized decode gets an exact scale, for example 2000x1500 down to 1024x768,
            // which is 0.512 on both axes.
            if (sampledBitmap.getWidth() > ((int) maxWidth) || sampledBitmap.getHeight() > ((int) maxWidth)) {
                BitmapFactory.Options scaled = BitmapSampler.computeScaledOptions(sampledBitmap.getWidth(), sampledBitmap.getHeight(), (int) maxWidth);
                matrix.postScale(((float) scaled.outWidth) / ((float) sampledBitmap.getWidth()), ((float) scaled.outHeight) / ((float) sampledBitmap.getHeight()));
            }
            // The resolved path is read for EXIF orientation. The rotation is posted after the
            // scale, so it turns the already scaled image.
            String path = BitmapSampler.getRealPathFromUri(uri, context);
            // Build.VERSION.SDK holds the API level as a string, so it is parsed before the
            // comparison.
            if (new Integer(Build.VERSION.SDK).intValue() > 4) {
                int angle = ExifHelper.getExifRotation(path);
                if (angle != 0) {
                    matrix.postRotate((float) angle);
                }
            }
            // A single createBitmap call applies scale and rotation together, with filtering on.
            sampledBitmap = Bitmap.createBitmap(sampledBitmap, 0, 0, sampledBitmap.getWidth(), sampledBitmap.getHeight(), matrix, true);
            return sampledBitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } finally {
            if (parcelFileDescriptor != null) {
                parcelFileDescriptor.close();
            }
        }
    }

    /**
     * Always writes the same profile.png under a hidden directory, replacing the previous file.
     * Errors are only printed, and savedPath and the returned directory path are set even if the
     * write failed.
     */
    public String saveProfileImage(Context context, Bitmap bitmap) {
        File directory = new File(Environment.getExternalStorageDirectory().getPath() + "/.GirlPhotoEditor/");
        directory.mkdirs();
        File mypath = new File(directory, "profile.png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.e("TAG", "saveToInternalStorage: " + mypath.getAbsolutePath());
        savedPath = mypath.getAbsolutePath();
        return directory.getAbsolutePath();
    }

    /**
     * Returns null when the file cannot be opened or read. decodeStream can also return null for
     * data that is not an image.
     */
    public Bitmap loadBitmapFromPath(String path) {
        FileInputStream streamIn;
        Bitmap bitmap = null;
        try {
            streamIn = new FileInputStream(new File(path));
            bitmap = BitmapFactory.decodeStream(streamIn);
            streamIn.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    public String saveImage(Context context, Bitmap bitmap) {
        // The folder name comes from the app_name string resource.
        File directory = new File(Environment.getExternalStorageDirectory().getPath() + "/" + context.getResources().getString(R.string.app_name) + "/");
        directory.mkdirs();
        // Uses seconds, not milliseconds: 12345678 ms gives 12345. Two saves in the same second
        // therefore get the same name, and the later one overwrites the earlier.
        String timeStamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
        File mypath = new File(directory, "wow_girl_" + timeStamp + ".png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.e("TAG", "saveToInternalStorage: " + mypath.getAbsolutePath());
        // Returns the target file's path even when writing failed.
        return mypath.getAbsolutePath();
    }

    /**
     * Resources.getSystem is static, so the system display density is used rather than one tied to
     * the context. The product is truncated: 3 dp at density 1.5 is 4.5, which gives 4.
     */
    public static int dpToPx(Context context, int value) {
        return (int) (((float) value) * context.getResources().getSystem().getDisplayMetrics().density);
    }
}
