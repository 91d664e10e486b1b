/*
 * Start screen that gets a face photo and hands it to the editor. Gallery and camera picks come
 * back to onActivityResult, which scales them to the static contentWidth and contentHeight, stores
 * them through MainActivity.setFaceBitmap and starts MainActivity. The buttons get their listeners
 * only once storage and camera permissions are both held, either at once in checkPermissions or
 * later in onRequestPermissionsResult. The remaining buttons open store pages, a rating page and a
 * share chooser, and an interstitial ad is loaded and shown in onCreate.
 */
package com.torlarex.Man.Hair.Mustache.Style.activityes;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torlarex.Man.Hair.Mustache.Style.R;
import com.torlarex.Man.Hair.Mustache.Style.imaging.AdManager;
import com.torlarex.Man.Hair.Mustache.Style.imaging.ImageStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OptionActivity
  extends BaseActivity
{
  /**
   * Target size for picked photos, set in onCreate from the screen size and passed to
   * loadScaledBitmap.
   */
  public static int contentHeight;
  public static int contentWidth;
  /**
   * Camera output file; openCamera sets it again to the same path before each capture.
   */
  File tempImageFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
  LinearLayout galleryButton;
  LinearLayout cameraButton;
  LinearLayout shareButton;
  ImageView rateButton;
  RelativeLayout rootLayout;
  FrameLayout app1Button;
  FrameLayout app2Button;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_option);

    DisplayMetrics metrics = new DisplayMetrics();
    this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    // Screen size minus fixed margins; for example, if dpToPx returns 12 for 4 dp, a screen 1080
    // px wide gives a width of 1068.
    contentWidth = metrics.widthPixels - ImageStore.dpToPx(this, 4);
    contentHeight = metrics.heightPixels - ImageStore.dpToPx(this, 109);
    rootLayout = (RelativeLayout)findViewById(R.id.relative_root);
    // Until permissions are held the buttons have no listeners; checkPermissions either wires them
    // now or requests the permissions.
    checkPermissions();
    AdManager.getInstance().loadInterstitial(this.getApplicationContext());
    AdManager.getInstance().showInterstitial(this.getApplicationContext());
  }

  private void initButtons() {
    galleryButton = (LinearLayout)findViewById(R.id.iv_gallery);
    cameraButton = (LinearLayout)findViewById(R.id.iv_camrea);
    shareButton = (LinearLayout)findViewById(R.id.iv_share);
    rateButton = (ImageView)findViewById(R.id.iv_rate);
    app1Button = (FrameLayout)findViewById(R.id.iv_app1);
    app2Button = (FrameLayout)findViewById(R.id.iv_app2);
    // Each button only calls one of the methods below.
    galleryButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        openGallery();
      }
    });
    cameraButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        openCamera();
      }
    });
    rateButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        rateApp();
      }
    });
    shareButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        shareApp();
      }
    });
    // The app tiles open store listings for fixed package names through openStoreListing.
    app1Button.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        openStoreListing("com.example.moreapps.one");
      }
    });
    app2Button.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        openStoreListing("com.example.moreapps.two");
      }
    });

    findViewById(R .id.iv_app3).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        openStoreListing("com.example.moreapps.three");
      }
    });

    findViewById(R .id.iv_app4).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        openStoreListing("com.example.moreapps.four");
      }
    });

    // Opens the developer page with the same app-then-web fallback as openStoreListing.
    findViewById(R .id.iv_store).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        try {
          Intent marketIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://developer?id=SAMPLE+DEVELOPER"));
          startActivity(marketIntent);
        } catch (ActivityNotFoundException anfe) {
          Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/developer?id=SAMPLE+DEVELOPER"));
          startActivity(webIntent);
        }
      }
    });

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK) {
      // 9072 comes from openGallery and 9062 from openCamera.
      if (requestCode == 9072) {
        try {
          // data.getData() is the URI chosen in the picker; any failure, including null data, is
          // printed and the editor is not started.
          MainActivity.setFaceBitmap(ImageStore.loadScaledBitmap(this, data.getData(), contentWidth, contentHeight));
          startActivity(new Intent(this, MainActivity.class));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (requestCode == 9062) {
        try {
          // tempImageFile names the same temp.jpg as openCamera, also when this activity was
          // recreated while the camera was in front.
          MainActivity.setFaceBitmap(ImageStore.loadScaledBitmap(this, FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", tempImageFile), contentWidth, contentHeight));
          // MainActivity is started only after the bitmap is set, so initViews finds it.
          startActivity(new Intent(this, MainActivity.class));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  public void openCamera() {
    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
    tempImageFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
    // The authority, package name plus ".provider", must match the app's FileProvider or
    // getUriForFile throws.
    Uri fileUri = FileProvider.getUriForFile(this.getApplicationContext(), this.getApplicationContext().getPackageName() + ".provider", this.tempImageFile);
    // The camera app writes the full image to this URI, passed under the "output" extra, rather
    // than returning it in the result.
    intent.putExtra("output", fileUri);
    startActivityForResult(intent, 9062);
  }

  public void openGallery() {
    Intent intent;
    // Before KitKat, GET_CONTENT is used. Newer versions use OPEN_DOCUMENT, and OPENABLE
    // limits results to content that can be opened as a stream.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

      intent = new Intent("android.intent.action.GET_CONTENT");
    } else {
      intent = new Intent("android.intent.action.OPEN_DOCUMENT");
      intent.addCategory("android.intent.category.OPENABLE");
    }
    // Only images are offered, through a chooser, and the pick returns with request code 9072.
    intent.setType("image/*");
    this.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 9072);
  }

  /**
   * Tries the store app through a market URI; if no app handles it, the ActivityNotFoundException
   * falls back to the https page for the same package.
   */
  public void openStoreListing(String packname) {
    try {
      Intent marketIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packname));
      startActivity(marketIntent);
    } catch (ActivityNotFoundException anfe) {
      Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packname));
      startActivity(webIntent);
    }
  }

  /**
   * Same app-then-web fallback as openStoreListing, for this app's own package.
   */
  public void rateApp() {
    String packageName = getPackageName();
    try {
      Intent marketIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName));
      startActivity(marketIntent);
    } catch (ActivityNotFoundException anfe) {
      Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
      startActivity(webIntent);
    }
  }

  public void shareApp() {
    String packageName = getPackageName();
    Intent intent = new Intent("android.intent.action.SEND");
    intent.setType("text/plain");
    intent.putExtra("android.intent.extra.SUBJECT", this.getApplicationContext().getResources().getString(R.string.app_name));
    String recommendation = this.getApplicationContext().getResources().getString(R.string.app_name) + "\n\n" + "Let me recommend you this application for " + this.getApplicationContext().getResources().getString(R.string.app_name) + " \n\n";
    // The message is the app name, a recommendation line, then the web store link for this
    // package.
    String shareMessage = recommendation + "https://play.google.com/store/apps/details?id=" + packageName;
    intent.putExtra("android.intent.extra.TEXT", shareMessage);
    startActivity(Intent.createChooser(intent, "Share With Frinds"));
  }

  /**
   * Returns true and wires the buttons when both permissions are granted or the SDK is below M,
   * where runtime permissions are not needed; otherwise it requests them and returns false,
   * leaving the wiring to onRequestPermissionsResult.
   */
  public boolean checkPermissions() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // Both storage and camera are needed.
      if (ActivityCompat.checkSelfPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
        initButtons();
        return true;
      }
      requestStoragePermissions();
      return false;
    }
    initButtons();
    return true;
  }

  private void requestStoragePermissions() {
    List<String> permissionLabels = new ArrayList();
    List<String> permissionsNeeded = new ArrayList();
    // Labels collect only permissions that are missing with no rationale to show; both branches
    // below make the same single request with code 1 for every missing permission, so the labels
    // only pick the branch.
    if (!collectMissingPermission(permissionsNeeded, "android.permission.WRITE_EXTERNAL_STORAGE")) {
      permissionLabels.add("Read Storage");
    }
    if (!collectMissingPermission(permissionsNeeded, "android.permission.CAMERA")) {
      permissionLabels.add("Camera");
    }
    // Nothing is requested when no permission is missing.
    if (permissionsNeeded.size() > 0) {
      if (permissionLabels.size() > 0) {
        // The loop body runs exactly once.
        for (int i = 0; i < 1; i++) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 1);
          }
        }
      } else {
        Log.e("outsiceforloop0", "forloop");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 1);
        }
      }
    }
  }

  /**
   * Adds the permission to the list when it is missing on M or later; returns false only when it
   * is missing and no rationale should be shown, and true otherwise, including below M.
   */
  private boolean collectMissingPermission(List<String> listPermissionsNeeded, String permission) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
      listPermissionsNeeded.add(permission);
      if (!this.shouldShowRequestPermissionRationale(permission)) {
        return false;
      }
    }
    return true;
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    Log.e("requestcode", String.valueOf(grantResults));
    // Every requested permission must be granted, as checkPermissions asks for both. An empty
    // result, as after a cancelled dialog, leaves the buttons unwired.
    boolean granted = permissions.length >= 1;
    // For example, results [GRANTED, DENIED] leave granted false, so the buttons stay unwired.
    for (int result : grantResults) {
      granted &= result == PackageManager.PERMISSION_GRANTED;
    }
    if (granted) {
      initButtons();
    }
  }

}
