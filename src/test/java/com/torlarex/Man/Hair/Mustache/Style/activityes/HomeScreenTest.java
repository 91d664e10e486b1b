/*
 * Robolectric tests of the home screen: launching the manifest's launcher, click listeners wired
 * only after both permissions are granted, the gallery and camera paths into MainActivity, and the
 * store, share and more-apps links. Ui.sharedStorage runs before each test. grantedHome grants
 * both permissions before OptionActivity is built, so its buttons are live from the start.
 */
package com.torlarex.Man.Hair.Mustache.Style.activityes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import com.torlarex.Man.Hair.Mustache.Style.R;
import com.torlarex.Man.Hair.Mustache.Style.imaging.AdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Storage first, then camera; the grant arrays passed to onRequestPermissionsResult follow
     * this order.
     */
    private static final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};
    /**
     * Every button that must have a listener once both permissions are granted.
     */
    private static final int[] BUTTONS = {R.id.iv_gallery, R.id.iv_camrea, R.id.iv_share, R.id.iv_rate, R.id.iv_store,
            R.id.iv_app1, R.id.iv_app2, R.id.iv_app3, R.id.iv_app4};

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void storage() {
        Ui.sharedStorage();
    }

    /** Starts the manifest's launcher as a user would, permissions granted, and writes its screen to target/home-screen.png. */
    @Test
    public void startApp() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // The activity class comes from the manifest's launch intent, so the test starts whatever
        // activity the manifest marks as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity home = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        for (int id : BUTTONS) {
            assertTrue(home.findViewById(id).hasOnClickListeners());
        }
        // After launch the interstitial exists, and its unit id matches the string resource.
        assertNotNull(AdManager.getInstance().getInterstitial());
        assertEquals(app.getString(R.string.interstitial_adid), AdManager.adUnitId);
        // FileOutputStream needs the target directory to exist already.
        try (FileOutputStream out = new FileOutputStream(new File("target", "home-screen.png"))) {
            Ui.draw(home.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void buttonsAreWiredOnlyOnceStorageAndCameraAreGranted() {
        OptionActivity home = Robolectric.setupActivity(OptionActivity.class);
        // Without grants no listener is set, and both permissions are requested together.
        assertFalse(home.findViewById(R.id.iv_gallery).hasOnClickListeners());
        assertEquals(2, shadowOf(home).getLastRequestedPermission().requestedPermissions.length);

        // -1 is PERMISSION_DENIED and 0 is PERMISSION_GRANTED. With both denied the gallery stays
        // unwired, and with storage alone the camera stays unwired.
        home.onRequestPermissionsResult(1, PERMISSIONS, new int[]{-1, -1});
        assertFalse(home.findViewById(R.id.iv_gallery).hasOnClickListeners());
        home.onRequestPermissionsResult(1, PERMISSIONS, new int[]{0, -1});
        assertFalse(home.findViewById(R.id.iv_camrea).hasOnClickListeners());
        home.onRequestPermissionsResult(1, PERMISSIONS, new int[]{0, 0});
        for (int id : BUTTONS) {
            assertTrue(home.findViewById(id).hasOnClickListeners());
        }
    }

    private OptionActivity grantedHome() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        return Robolectric.setupActivity(OptionActivity.class);
    }

    @Test
    public void galleryPhotoOpensTheFaceEditorTurnedByItsExif() throws Exception {
        OptionActivity home = grantedHome();
        // The gallery opens a chooser for result 9072 around an ACTION_OPEN_DOCUMENT request for
        // images.
        home.findViewById(R.id.iv_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(9072, pick.requestCode);
        Intent chooser = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, chooser.getAction());
        assertEquals("image/*", chooser.getType());

        File photo = Ui.writeJpeg(new File(Environment.getExternalStorageDirectory(), "face.jpg"), Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        ExifInterface exif = new ExifInterface(photo.getPath());
        // A 300 by 200 JPEG tagged with a 90 degree EXIF turn must come out 200 wide and 300 high,
        // which shows the rotation was applied.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(200, MainActivity.faceBitmap.getWidth());
        assertEquals(300, MainActivity.faceBitmap.getHeight());
    }

    @Test
    public void galleryAnswerWithoutDataKeepsTheUserHome() {
        OptionActivity home = grantedHome();
        home.findViewById(R.id.iv_gallery).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        // An OK result with no data starts nothing and leaves the home screen open.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, null);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }

    @Test
    public void cameraPhotoComesBackThroughTheFileProvider() throws Exception {
        OptionActivity home = grantedHome();
        home.findViewById(R.id.iv_camrea).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(9062, capture.requestCode);
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.intent.getAction());
        // The output URI uses the app's FileProvider authority, the same one ShareActivity shares
        // from.
        Uri output = capture.intent.getParcelableExtra("output");
        assertEquals(app.getPackageName() + ".provider", output.getAuthority());

        // The camera app writes the picture where the intent asked.
        Bitmap shot = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.RED);
        try (FileOutputStream out = (FileOutputStream) app.getContentResolver().openOutputStream(output)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The result carries no data, so the app has to read the picture from the URI it chose.
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, null);

        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(300, MainActivity.faceBitmap.getWidth());
        int pixel = MainActivity.faceBitmap.getPixel(150, 100);
        // With no EXIF turn the width stays 300; the loose thresholds allow for JPEG loss on the
        // red centre pixel.
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50);
    }

    /**
     * Asserts a view intent and returns its URI.
     */
    private Uri nextViewed(Activity home) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    @Test
    public void rateShareMoreAppsAndStoreOpenTheStoreOrTheWeb() {
        OptionActivity home = grantedHome();
        String store = "market://details?id=";
        home.findViewById(R.id.iv_rate).performClick();
        // Rate opens the market: details page for this package.
        assertEquals(store + app.getPackageName(), nextViewed(home).toString());
        int[] tiles = {R.id.iv_app1, R.id.iv_app2, R.id.iv_app3, R.id.iv_app4};
        String[] apps = {"one", "two", "three", "four"};
        for (int i = 0; i < 4; i++) {
            home.findViewById(tiles[i]).performClick();
            assertEquals(store + "com.example.moreapps." + apps[i], nextViewed(home).toString());
        }
        home.findViewById(R.id.iv_store).performClick();
        assertEquals("market", nextViewed(home).getScheme());

        home.findViewById(R.id.iv_share).performClick();
        // Share goes through a chooser whose inner intent is text/plain and names the app.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.app_name)));

        // With no store app, the web listing opens instead.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        home.findViewById(R.id.iv_rate).performClick();
        assertEquals(web.getData(), nextViewed(home));
    }
}
