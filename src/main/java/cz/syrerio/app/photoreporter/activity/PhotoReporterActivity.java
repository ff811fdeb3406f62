/*
 * Runs a camera screen that takes a photo or accepts one picked from the gallery, pairs it with a
 * location and address from MyLocationListener, then collects an address, a description and a
 * sender e-mail through a chain of dialogs before saving the processed JPEG and posting the report
 * to a remote service. Control runs from the shutter callback or the gallery result into
 * showDialogs, then through the address dialog (watched by the background LocationControl poll),
 * the description dialog that saves the file, and the sender dialog that calls sendEmail. A single
 * Report object is filled step by step and read by every later step, while MyLocationListener
 * callbacks set mHasLocation, which the polling task reads from its worker thread. Permission and
 * location-settings requests come back through onRequestPermissionsResult and onActivityResult,
 * and a successful multi-permission grant restarts the activity so onCreate can open the camera.
 */
package cz.syrerio.app.photoreporter.activity;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaActionSound;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import cz.syrerio.app.SyrerioApp;
import cz.syrerio.app.R;
import cz.syrerio.app.photoreporter.camera.CameraPreview;
import cz.syrerio.app.photoreporter.location.MyLocationListener;
import cz.syrerio.app.photoreporter.model.Report;
import cz.syrerio.app.photoreporter.utils.BitmapProcessing;
import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.info.Info;
import cz.syrerio.app.service.repository.remote.appmanager.AppManagerRemoteRepo;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

public class PhotoReporterActivity extends AppCompatActivity {

    /**
     * Intent extra keys read once in onCreate; when the launching intent carries no extras at all,
     * mAppCode stays 0, mThemeColor 0 and mEmailRecipient an empty string.
     */
    public static final String EXTRA_APP_CODE = "app_code";
    public static final String EXTRA_THEME_COLOR = "theme_color";
    public static final String EXTRA_EMAIL_RECIPIENT = "email_recipient";

    /**
     * SharedPreferences file name holding the single firstrun flag read and cleared by
     * showIntroductionDialog.
     */
    private static final String PREFERENCE_INTRODUCTION = "pref_intro";

    /**
     * The only type getOutputMediaFile handles; any other value makes it return null.
     */
    private static final int MEDIA_TYPE_IMAGE = 1;

    /**
     * Permission codes and activity-result codes arrive on separate callbacks, so the repeated
     * values 1 and 2 across the two sets do not collide: permission answers go to
     * onRequestPermissionsResult, activity results to onActivityResult.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 3;
    private static final int MULTIPLE_PERMISSIONS_REQUEST_CODE = 1;

    /**
     * Activity-result codes for the gallery pick and the e-mail chooser, matched in
     * onActivityResult alongside REQUEST_CHECK_SETTINGS.
     */
    private static final int RESULT_LOAD_IMAGE = 1;
    private static final int RESULT_SEND_EMAIL = 2;
    /**
     * Permission code, matched only in onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 2;

    private static final int REQUEST_CHECK_SETTINGS = 0;

    /**
     * JPEG quality passed to Bitmap.compress, on its 0 to 100 scale.
     */
    private static final int JPEG_COMPRESS = 80;

    // Photos directory
    private static final String PHOTO_PATH = "Pictures/PhotoReporter";

    // Private vars
    private static boolean canSetBitmap;
    /**
     * These static flags outlive a recreation of this activity within the same process: onCreate
     * reads canSetBitmap and canSetSendEmailMessage to decide whether the GPS prompt may appear,
     * then clears them.
     */
    private static boolean canSetSendEmailMessage;
    /**
     * Starts true so the first onCreate may offer the location-settings prompt; getLocation
     * consults it only when GPS is off.
     */
    private static boolean canShowGpsDialog = true;
    /**
     * Picked-image intent decoded by onCreate when canSetBitmap is true.
     */
    private static Intent intentData;

    // Private view
    private View mAddressDialogView, mDescriptionDialogView, mEmailFromDialogView;
    private EditText mEtAddress, mEtReportDescription, mEtReportEmailFrom;
    private ImageView mImgCheck;
    private LinearLayout mLlReportDescriptionTitle, mLinearLayout;
    private ProgressBar mAddressProgressbar;
    private TextView mTvAddressTitle, mTvAddressDescription, mTvReportDescription;
    private ImageButton mBtnTakePicture, mBtnOpenGallery;

    // Private properties
    private volatile boolean mHasLocation = false;
    /**
     * Tint applied to the shutter and gallery buttons while pressed; without the extra it is 0, a
     * fully transparent colour.
     */
    private int mThemeColor;
    /**
     * Sent as a decimal string with every report in sendEmail.
     */
    private int mAppCode = 0;
    /**
     * Copied into the Report only by createIntentForEmail.
     */
    private String mEmailRecipient = "";

    //Private classes
    private LocationControl[] locationControlTask;

    // Camera preview view
    private SurfaceView mSurfaceView;

    // Report
    Report mReport;

    // Module classes
    private MyLocationListener mMyLocationListener;
    /**
     * Used to test whether the GPS and network providers are enabled, and handed to
     * MyLocationListener.
     */
    private LocationManager mLocationManager;
    /**
     * Replaced by a new instance on every setCamera call, built from the current camera and
     * surface view.
     */
    private CameraPreview mCameraPreview;

    // Camera
    private Camera mCamera;

    /**
     * Inflates the three dialog views once so later dialogs reuse them, wires the buttons and the
     * location listener, then either requests location permission or starts the lookup and the
     * first-run introduction.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_reporter);

        // Runs before mSurfaceView is assigned: if camera and storage are already granted it calls
        // setCamera, which sets mSurfaceView; otherwise it requests them and the activity restarts
        // after the grant.
        requestPermissions();

        // Get extra val from bundle
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAppCode = extras.getInt(EXTRA_APP_CODE);
            mThemeColor = extras.getInt(EXTRA_THEME_COLOR);
            mEmailRecipient = extras.getString(EXTRA_EMAIL_RECIPIENT);
        }

        // Set linear layout
        mLinearLayout = findViewById(R.id.linearLayout);

        // Set view
        LayoutInflater layoutInflater = getLayoutInflater();
        // Inflated with a null parent so each dialog can attach them later; the same views and
        // their EditTexts persist across every dialog show.
        mAddressDialogView = layoutInflater.inflate(R.layout.dialog_address, null);
        mDescriptionDialogView = layoutInflater.inflate(R.layout.dialog_description, null);
        mEmailFromDialogView = layoutInflater.inflate(R.layout.dialog_email_from, null);

        mAddressProgressbar = mAddressDialogView.findViewById(R.id.progressBar);
        mImgCheck = mAddressDialogView.findViewById(R.id.imgCheck);
        mEtAddress = mAddressDialogView.findViewById(R.id.et_address);
        mTvAddressTitle = mAddressDialogView.findViewById(R.id.tv_title);
        mTvAddressDescription = mAddressDialogView.findViewById(R.id.tv_description);

        // The address dialog starts in the searching state: spinner visible, status icon hidden
        // until LocationControl finishes.
        mAddressProgressbar.setVisibility(View.VISIBLE);
        mImgCheck.setVisibility(View.INVISIBLE);

        mEtReportDescription = mDescriptionDialogView.findViewById(R.id.et_report_description);
        mTvReportDescription = mDescriptionDialogView.findViewById(R.id.tv_report_description);
        mLlReportDescriptionTitle = mDescriptionDialogView.findViewById(R.id.ll_report_description_title);

        mEtReportEmailFrom = mEmailFromDialogView.findViewById(R.id.et_report_email_from);

        // Initialize class and list
        locationControlTask = new LocationControl[1];

        // Run camera when user click TakePicture button
        mBtnTakePicture = findViewById(R.id.buttonTakePicture);
        // Create new location for image when take photo
        mBtnTakePicture.setOnClickListener(v -> {
            // The tint stays on until onPictureTaken sets it back to the shutter colour.
            mBtnTakePicture.setColorFilter(mThemeColor, PorterDuff.Mode.SRC_ATOP);

            // The outer catch covers a failing takePicture, for instance when mCamera is null
            // because setCamera has not run; the inner catch lets a missing location permission
            // still allow the photo.
            try {
                // Run simple currently location
                try {
                    mMyLocationListener.getLocation();
                } catch (SecurityException e) {
                    Timber.d(e);
                }

                // Only the JPEG callback is supplied; mPicture receives the captured bytes.
                mCamera.takePicture(null, null, mPicture);

                // Play shutter sound
                new MediaActionSound().play(MediaActionSound.SHUTTER_CLICK);
            } catch (Exception e) {
                Timber.d(e);
            }
        });
        // Focusing on press gives the camera time before the click fires on release; returning
        // false leaves the event unconsumed, so the click listener still runs.
        mBtnTakePicture.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mCamera.autoFocus(null);
                mBtnTakePicture.setColorFilter(mThemeColor, PorterDuff.Mode.SRC_ATOP);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                mBtnTakePicture.setColorFilter(ContextCompat.getColor(this, R.color.photo_reporter_camera_shutter), PorterDuff.Mode.SRC_ATOP);
            }

            return false;
        });

        // Open gallery
        mBtnOpenGallery = findViewById(R.id.buttonOpenGallery);
        // The result returns to onActivityResult under RESULT_LOAD_IMAGE; EXTRA_MIME_TYPES narrows
        // the wildcard type to JPEG and PNG.
        mBtnOpenGallery.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
            startActivityForResult(intent, RESULT_LOAD_IMAGE);
        });
        // Same press-tint scheme as the shutter, restored to the gallery colour on release;
        // returning false keeps the click working.
        mBtnOpenGallery.setOnTouchListener((view, event) -> {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                mBtnOpenGallery.setColorFilter(mThemeColor, PorterDuff.Mode.SRC_ATOP);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                mBtnOpenGallery.setColorFilter(ContextCompat.getColor(this, R.color.photo_reporter_gallery), PorterDuff.Mode.SRC_ATOP);
            }

            return false;
        });

        // One Report per activity instance; every later step writes into this object.
        mReport = new Report();

        // Get location manager
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Get my location listener
        mMyLocationListener = new MyLocationListener(this, mLocationManager);
        // Of the three callbacks, only onLocationSet changes state; the other two just log.
        mMyLocationListener.setOnMyLocationListener(new MyLocationListener.OnMyLocationListener() {
            @Override
            public void onLocationStart() {
                Timber.i("Location start");
            }

            @Override
            public void onLocationFind(Location location) {
                Timber.i("Location find");
                Timber.i("Location: " + location.getLatitude() + ", " + location.getLongitude() + ", Accuracy: " + location.getAccuracy());
            }

            @Override
            public void onLocationSet(Location location, String address) {
                Timber.i("Location set");
                Timber.i("Location: " + location.getLatitude() + ", " + location.getLongitude());
                Timber.i("Address: %s", address);

                // The stored address is what showDialogs and LocationControl test for emptiness
                // when choosing between prefilling the field and asking the user to type.
                mReport.setLocation(location);
                mReport.setAddress(address);

                // Read by LocationControl on its worker thread, which is why the field is
                // volatile.
                mHasLocation = true;

                // Stop location updates
                mMyLocationListener.removeUpdates();
            }
        });

        // Set camera preview
        if (mSurfaceView != null) {
            // Non-null here only when requestPermissions already ran setCamera.
            mSurfaceView.setAlpha(1);
        }

        // Allow gps dialog only when not returning from gallery or e-mail
        canShowGpsDialog = !canSetBitmap && !canSetSendEmailMessage;

        // After send email, user not will be asked about activate hardware gps
        canSetSendEmailMessage = false;

        // Request location permission
        if (checkSelfPermission(ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The answer comes back to onRequestPermissionsResult, which then shows the
            // introduction and calls getLocation.
            requestPermissions(new String[]{ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);

        } else {
            // Permission already held: the lookup starts now and the introduction appears on first
            // run only.
            getLocation();
            showIntroductionDialog();
        }

        // Picture from cellphone repertory
        if (canSetBitmap) {
            // Restores a picked image after recreation and hides the preview behind it; any
            // failure, such as a null intentData, is logged and the preview stays visible.
            try {
                setBitmapFromIntentData(intentData);
                mSurfaceView.setAlpha(0);
            } catch (Exception e) {
                Timber.d(e);
            }
        }

        // Set private var "canSetBitmap" to false after set bitmap
        canSetBitmap = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Answer to the resolution dialog started by requestLocationSettings: acceptance
            // restarts the lookup, refusal calls requestLocationSettings again, so the prompt
            // returns after every refusal.
            case REQUEST_CHECK_SETTINGS:
                if (resultCode == Activity.RESULT_OK) {
                    getLocation();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    requestLocationSettings();
                }

                break;
            case RESULT_LOAD_IMAGE:
                // The picked image goes into the report now: no onCreate follows the gallery.
                if (data != null) {
                    setBitmapFromIntentData(data);
                    // Alpha 0 hides the live preview while the dialogs work on the picked image;
                    // cancelling any of the dialogs sets it back to 1.
                    mSurfaceView.setAlpha(0);
                }

                break;
            // Stored statically so a following onCreate does not offer the GPS prompt again; the
            // preview is shown again for the next photo.
            case RESULT_SEND_EMAIL:
                canSetSendEmailMessage = true;
                mSurfaceView.setAlpha(1);

                break;
        }
    }

    /**
     * Offers the settings prompt only when GPS is off and canShowGpsDialog allows it, but starts
     * the listener in every case, whether or not the prompt appears.
     */
    private void getLocation() {
        // Check gps enabled
        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Set and show gps dialog
            if (canShowGpsDialog) {
                // Show gps dialog and set position
                showGpsDialog();
            }
        }

        // Run simple currently location
        mMyLocationListener.getLocation();
    }

    /**
     * Shows the status icon of the address dialog with the given drawable and colour resources;
     * used for the found check and the not-found cross.
     */
    private void setImgCheck(int drawable, int color) {
        mImgCheck.setVisibility(View.VISIBLE);
        mImgCheck.setImageDrawable(ContextCompat.getDrawable(this, drawable));
        mImgCheck.setColorFilter(ContextCompat.getColor(this, color), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Opens or reuses the camera, passes it with the surface view to a new CameraPreview, picks a
     * picture size and focus mode, and starts the preview; with no camera the activity finishes.
     */
    private void setCamera() {
        // Create an instance of Camera
        mCamera = getCameraInstance();

        // Get camera preview content
        mSurfaceView = findViewById(R.id.surfaceView);
        // Built even when mCamera is null, before the null test below.
        mCameraPreview = new CameraPreview(this, mCamera, mSurfaceView);

        if (mCamera != null) {
            try {
                Camera.Parameters params = mCamera.getParameters();
                List<Camera.Size> sizes = params.getSupportedPictureSizes();

                // Pick the largest picture size up to 1920x1080 pixels
                Camera.Size result = null;
                // Keeps the largest area not above BitmapProcessing.MAX_RESOLUTION. With a limit
                // admitting 1920x1080 (2,073,600 pixels) but not 4032x3024 (12,192,768), the list
                // 4032x3024, 1280x720, 1920x1080 skips the first, takes 1280x720 (921,600), then
                // replaces it with 1920x1080.
                for (Camera.Size size : sizes) {
                    if (size.width * size.height <= BitmapProcessing.MAX_RESOLUTION) {
                        if (result == null) {
                            result = size;
                        } else {
                            int area = size.width * size.height;
                            int areaOfLargestResolution = result.width * result.height;

                            if (area > areaOfLargestResolution) {
                                result = size;
                            }
                        }
                    }
                }
                // When no size fits the limit, result is null; the exception thrown here is caught
                // below, so no parameters are applied and the preview is not started.
                params.setPictureSize(result.width, result.height);

                // Continuous picture focus is set only where supported; the shutter's touch-down
                // autoFocus runs either way.
                if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }

                mCamera.setParameters(params);
                mCamera.startPreview();
            } catch (Exception e) {
                Timber.d(e);
            }
        } else {
            // getCameraInstance yields null when Camera.open fails or finds no back-facing camera,
            // and this screen cannot work without one.
            finish();
        }
    }

    /**
     * Decodes the picked image through ImageDecoder on API 28 and later, or through MediaStore
     * below that, then starts the dialog chain. The mutable ARGB_8888 copy gives later steps a
     * bitmap they can change, since ImageDecoder results are immutable by default.
     */
    private void setBitmapFromIntentData(Intent data) {
        Bitmap bitmap;
        // When an Image is picked
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ImageDecoder.Source source = ImageDecoder.createSource(SyrerioApp.getInstance().getContentResolver(), data.getData());
                bitmap = ImageDecoder.decodeBitmap(source);
            } else {
                bitmap = MediaStore.Images.Media.getBitmap(SyrerioApp.getInstance().getContentResolver(), data.getData());
            }

            mReport.setBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true));

            showDialogs();
        } catch (IOException e) {
            // Only an IOException becomes this toast; the dialogs are not shown for that image.
            Toasty.info(this, R.string.unsupported_storage).show();
        }
    }

    /**
     * Picks the first dialog: with no location, with a location but no network, or with an empty
     * address, the address dialog and polling task start; only a stored non-empty address while
     * online goes straight to the description dialog.
     */
    private void showDialogs() {
        if (mReport.getLocation() == null) {
            executeCheckLocationAndWriteAddress();

        } else if (mReport.getLocation() != null && !isOnline()) {
            executeCheckLocationAndWriteAddress();

        } else if (!mReport.getAddress().equals("")) {
            // Stop location updates
            mMyLocationListener.removeUpdates();

            // The title row is shown only on this direct path; executeCheckLocationAndWriteAddress
            // hides it.
            mLlReportDescriptionTitle.setVisibility(View.VISIBLE);

            showWriteReportDescription();
        } else {
            executeCheckLocationAndWriteAddress();
        }
    }

    /**
     * Replaces any running poll so at most one LocationControl updates the address dialog;
     * cancel(true) interrupts its sleep, and a cancelled AsyncTask skips onPostExecute.
     */
    private void executeCheckLocationAndWriteAddress() {
        if (locationControlTask[0] != null && locationControlTask[0].getStatus() == AsyncTask.Status.RUNNING) {
            locationControlTask[0].cancel(true);
        }

        locationControlTask[0] = new LocationControl();
        // The Context argument reaches doInBackground but is not read there.
        locationControlTask[0].execute(this);

        // Start location listener
        mMyLocationListener.getLocation();

        // Set for show title this report
        mLlReportDescriptionTitle.setVisibility(View.GONE);

        // Set dialog
        showWriteAddressDialog();
    }

    /**
     * A network that is still connecting counts as online; with no connectivity service or no
     * active network the result is false.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = null;
        if (cm != null) {
            ni = cm.getActiveNetworkInfo();
        }

        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * Names the output file, attaches it to the report, lets BitmapProcessing build the final
     * bitmap from the report and writes it as JPEG. The finally block recycles that bitmap, so
     * after this call the report's bitmap must not be drawn again; sendEmail uses only the saved
     * file.
     */
    private void processBitmapAndSaveFile() {
        File pictureFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);
        // Null only for a type other than MEDIA_TYPE_IMAGE; the report then gets no file.
        if (pictureFile == null) {
            return;
        }

        // Set private properties for report
        mReport.setFile(pictureFile);

        // Called after setFile, so the report passed in already names its output file.
        Bitmap bitmap = BitmapProcessing.process(this, mReport);
        mReport.setBitmap(bitmap);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mReport.getFile());
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_COMPRESS, fos);
        } catch (FileNotFoundException e) {
            Timber.d(e);
            // The report goes without the photo that could not be saved.
            mReport.setFile(null);
            Toasty.info(this, R.string.unsupported_storage).show();
        } finally {
            bitmap.recycle();

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Timber.d(e);
                }
            }
        }
    }

    /**
     * Builds the path under the external storage root, creating the last directory level if it is
     * absent, and names each file IMG_ followed by an eight-digit date, an underscore, a six-digit
     * time and .jpg.
     */
    private File getOutputMediaFile(int type) {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + PHOTO_PATH);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }

        // File name- Photos.
        if (type == MEDIA_TYPE_IMAGE) {
            return new File(mediaStorageDir.getPath() + "/" + "IMG_" + getTimeStamp() + ".jpg");
        } else {
            return null;
        }
    }

    /**
     * Also stamps the report date as a side effect, so naming the file sets the report's date. The
     * pattern has one-second resolution, so two photos saved within the same second get the same
     * file name.
     */
    private String getTimeStamp() {
        mReport.setDate(new Date());

        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    }

    /**
     * Creates intent to send email send
     */
    private void createIntentForEmail() {
        // Builds one ACTION_SEND intent per app that answers a mailto: ACTION_SENDTO query, so the
        // chooser lists only mail clients while each still receives the image stream that a SENDTO
        // intent does not carry.
        mReport.setEmailRecipient(mEmailRecipient);
        mReport.setEmailSubject(getResources().getString(R.string.email_subject));

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));

        PackageManager pm = getPackageManager();
        List<ResolveInfo> apps = pm.queryIntentActivities(emailIntent, 0);
        // No mail client: a toast only, no chooser.
        if (apps.isEmpty()) {
            Toasty.info(this, R.string.no_app_intent).show();

        } else {
            List<LabeledIntent> extraIntents = new ArrayList<>();
            // Content URI from the app's FileProvider; the report must already hold a file, which
            // processBitmapAndSaveFile sets.
            Uri imageUri = FileProvider.getUriForFile(this, SyrerioApp.getInstance().getFileProviderAuthority(), mReport.getFile());

            for (ResolveInfo app : apps) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage(app.activityInfo.packageName);
                intent.setClassName(app.activityInfo.packageName, app.activityInfo.name);

                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mReport.getEmailRecipient()});
                intent.putExtra(Intent.EXTRA_SUBJECT, mReport.getEmailSubject());
                intent.putExtra(Intent.EXTRA_TEXT, mReport.getReport(this, null));

                // The URI grants travel with each labeled intent, letting the chosen app open the
                // attached image.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);

                extraIntents.add(new LabeledIntent(intent, app.activityInfo.packageName, app.loadLabel(pm), app.icon));
            }

            // The first app's intent becomes the chooser target and the rest become initial
            // intents; with three apps, one is the target and two are extras. apps is non-empty in
            // this branch, so remove(0) always has an element.
            Intent chooser = Intent.createChooser(extraIntents.remove(0), getString(R.string.send_email_title));
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents.toArray(new LabeledIntent[extraIntents.size()]));

            startActivityForResult(chooser, RESULT_SEND_EMAIL);
        }
    }

    /**
     * Re-applies the layout for the current orientation, reopens the camera if permitted, and
     * restarts the location updates that onPause stopped.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setViewOrientation(LinearLayout.HORIZONTAL, LinearLayout.VERTICAL, 0, ViewGroup.LayoutParams.MATCH_PARENT);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setViewOrientation(LinearLayout.VERTICAL, LinearLayout.HORIZONTAL, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }

        // The answer to this request arrives under code 3, which onRequestPermissionsResult passes
        // to its default branch.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
        } else {
            // When onCreate already called setCamera, getCameraInstance returns the held camera
            // instead of opening a second one.
            setCamera();
        }

        try {
            mMyLocationListener.getLocation();
        } catch (SecurityException e) {
            Timber.d(e);
        }
    }

    /**
     * Pairs with onResume: location updates stop whenever the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Remove updates
        mMyLocationListener.removeUpdates();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // CameraPreview releases the camera with its surface, so onResume opens a new one.
        mCamera = null;
    }

    /**
     * Applies the same two layouts as onResume when the orientation changes without recreating the
     * activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setViewOrientation(LinearLayout.HORIZONTAL, LinearLayout.VERTICAL, 0, ViewGroup.LayoutParams.MATCH_PARENT);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setViewOrientation(LinearLayout.VERTICAL, LinearLayout.HORIZONTAL, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
    }

    /**
     * Sets the button row's orientation and gives the preview and mLinearLayout the same width and
     * height: landscape passes width 0 with full height, portrait full width with height 0. While
     * setCamera has not run, mSurfaceView is null, and the resulting exception is logged.
     */
    private void setViewOrientation(int linearOrientation, int linearLayoutOrientation, int width, int height) {
        try {
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            LinearLayout linear = findViewById(R.id.linear);
            linear.setOrientation(linearOrientation);
            linear.setLayoutParams(relativeParams);

            ViewGroup.LayoutParams cameraParams = mSurfaceView.getLayoutParams();
            cameraParams.width = width;
            cameraParams.height = height;
            mSurfaceView.setLayoutParams(cameraParams);

            ViewGroup.LayoutParams linearLayoutParams = mLinearLayout.getLayoutParams();
            linearLayoutParams.width = width;
            linearLayoutParams.height = height;
            mLinearLayout.setOrientation(linearLayoutOrientation);
            mLinearLayout.setLayoutParams(linearLayoutParams);
        } catch (Exception e) {
            Timber.d(e);
        }
    }

    /**
     * A safe way to get an instance of the Camera object.
     *
     * @return Camera object
     */
    public Camera getCameraInstance() {
        // Opens the default camera unless one is held; a failed open leaves mCamera null, which
        // setCamera treats as a reason to finish.
        if (mCamera == null) {
            try {
                mCamera = Camera.open();
            } catch (Exception e) {
                Timber.d(e);
            }
        }

        return mCamera;
    }

    /**
     * Stops the preview, drops the preview callback and frees the hardware, then clears mCamera so
     * getCameraInstance opens a fresh camera.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Show gps dialog
     */
    private void showGpsDialog() {
        // The prompt comes from the Google Play services settings check, not from a dialog built
        // here.
        requestLocationSettings();
    }

    /**
     * Insert introduction dialog. It's shows only first run
     */
    private void showIntroductionDialog() {
        // The flag is cleared before the dialog is shown, so it appears at most once per install
        // even if the activity closes while it is open; apply updates the in-memory preferences at
        // once, so further calls in the same session read false.
        try {
            boolean firstRun = getSharedPreferences(PREFERENCE_INTRODUCTION, MODE_PRIVATE).getBoolean("firstrun", true);
            getSharedPreferences(PREFERENCE_INTRODUCTION, MODE_PRIVATE).edit().putBoolean("firstrun", false).apply();

            if (firstRun) {
                String title = getResources().getString(R.string.photo_reporter);
                String message = getResources().getString(R.string.introduction);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                // Empty handler; since the dialog is not cancelable, this button is the only way
                // to close it.
                builder.setPositiveButton(getString(R.string.understand), (dialogInterface, i) -> { });

                TextView tvTitle = new TextView(PhotoReporterActivity.this);
                tvTitle.setText(title);
                // dpToPx(15) turns 15 dp of top padding into pixels for the screen density.
                tvTitle.setPadding(0, dpToPx(15), 0, 0);
                tvTitle.setGravity(Gravity.CENTER);
                tvTitle.setTextColor(Color.BLACK);
                // The one-argument setTextSize is in sp units.
                tvTitle.setTextSize(18);
                tvTitle.setTypeface(tvTitle.getTypeface(), Typeface.BOLD);

                builder.setCustomTitle(tvTitle);
                builder.setMessage(message);
                builder.create().show();
            }
        } catch (Exception e) {
            Timber.d(e);
        }
    }

    /**
     * Insert address when user want write address to text view
     */
    private void showWriteAddressDialog() {
        // Create alert dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Remove built dialog from exist
        // or when alert dialog want build from object
        // which has built from before and cannot build from old object
        ViewGroup parent = (ViewGroup) this.mAddressDialogView.getParent();
        if (parent != null) {
            parent.removeView(this.mAddressDialogView);
        }

        builder.setView(this.mAddressDialogView);

        // Check permission for access fine location
        boolean hasPermissions = checkSelfPermission(ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        mImgCheck.setVisibility(View.INVISIBLE);
        // With neither provider enabled, or without fine-location permission, no position can
        // arrive, so the dialog asks for a typed address and hides the spinner; otherwise it says
        // the search is still running.
        if ((!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) || !hasPermissions) {
            mTvAddressTitle.setText(R.string.locations_off);
            mAddressProgressbar.setVisibility(View.GONE);
            mImgCheck.setVisibility(View.GONE);
            mTvAddressDescription.setText(R.string.write_address);
        } else {
            mTvAddressTitle.setText(R.string.still_searching);
            mTvAddressDescription.setText(R.string.wait_or_write);
        }

        // Cleared on each show because the EditText is reused from earlier shows.
        mEtAddress.setText("");

        builder.setCancelable(true);
        // The empty listener only creates the button; its real handler is set after show, because
        // the builder's handler always dismisses and getButton returns the button only once the
        // dialog is shown.
        builder.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
        });

        final AlertDialog dialog = builder.create();
        dialog.show();

        // Cancelling returns to the live preview; the captured bitmap and report stay as they
        // were.
        dialog.setOnCancelListener(dialogInterface -> mSurfaceView.setAlpha(1));

        // If address is empty, not close the window
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            if (mEtAddress.getText().toString().trim().isEmpty()) {
                // Do nothing
            } else {
                // A typed or confirmed address overwrites whatever MyLocationListener stored.
                mReport.setAddress(mEtAddress.getText().toString());

                // Stop location updates
                mMyLocationListener.removeUpdates();

                showWriteReportDescription();

                dialog.dismiss();
            }
        });

        // Set only this dialog when OnClickListener method
        // When click on ET, bottom dialog disappear when SoftKeybord re-appear
        mEtAddress.setOnClickListener(view -> {
            // Tapping the field marks the address as user-written, stops updates and sets the
            // writing_address title, which LocationControl's onPostExecute checks so that it does
            // not replace it with the not-found message.
            mReport.setWrittenAddress(true);

            // Stop location updates
            mMyLocationListener.removeUpdates();

            mTvAddressTitle.setText(R.string.writing_address);
            mAddressProgressbar.setVisibility(View.INVISIBLE);
            mImgCheck.setVisibility(View.INVISIBLE);
            mTvAddressDescription.setText(R.string.write_address);
        });
    }

    /**
     * Insert report description when user want write description to text view
     */
    public void showWriteReportDescription() {
        // Create alert dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Remove built dialog from exist
        // or when alert dialog want build from object
        // which has built from before and cannot build from old object
        ViewGroup parent = (ViewGroup) this.mDescriptionDialogView.getParent();
        if (parent != null) {
            parent.removeView(this.mDescriptionDialogView);
        }

        builder.setView(this.mDescriptionDialogView);

        mEtReportDescription.setText("");

        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
        });

        final AlertDialog dialog = builder.create();
        dialog.show();

        dialog.setOnCancelListener(dialogInterface -> mSurfaceView.setAlpha(1));

        // If descripiton is empty, not close the window
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            if (mEtReportDescription.getText().toString().trim().isEmpty()) {
                // Do nothing
            } else {
                mReport.setDescription(mEtReportDescription.getText().toString());

                // The JPEG is written when the description is confirmed, before the sender is
                // asked, so cancelling the sender dialog still leaves the saved file.
                processBitmapAndSaveFile();

                dialog.dismiss();

                showWriteEmailFrom();
            }
        });

        // Show keyboard
        showKeyboard(this, mEtReportDescription);
    }

    /**
     * Insert e-mail from when user want write e-mail address of sender to text view.
     */
    public void showWriteEmailFrom() {
        // Create alert dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Remove built dialog from exist
        // or when alert dialog want build from object
        // which has built from before and cannot build from old object
        ViewGroup parent = (ViewGroup) this.mEmailFromDialogView.getParent();
        if (parent != null) {
            parent.removeView(this.mEmailFromDialogView);
        }

        // Insert view to dialog
        builder.setView(this.mEmailFromDialogView);

        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
        });

        final AlertDialog dialog = builder.create();
        dialog.show();

        dialog.setOnCancelListener(dialogInterface -> mSurfaceView.setAlpha(1));

        // If e-mail is empty, not close the window
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            if (mEtReportEmailFrom.getText().toString().trim().isEmpty()) {
                // Do nothing
            } else {
                dialog.dismiss();

                // Sends the untrimmed text; only the emptiness test trims it.
                sendEmail(mEtReportEmailFrom.getText().toString());
            }
        });

        // Show keyboard
        showKeyboard(this, mEtReportEmailFrom);
    }

    /**
     * Send the report e-mail through the Syrerio backend.
     *
     * @param emailFrom is user email from.
     */
    public void sendEmail(String emailFrom) {
        // Shown before the request and dismissed in onNext or onError; onComplete does not touch
        // it.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.email_sending));
        progressDialog.show();

        // The subject is set here because createIntentForEmail is not on this path.
        mReport.setEmailSubject(getResources().getString(R.string.email_subject));

        AppManagerRemoteRepo appManagerRemoteRepo = new AppManagerRemoteRepo();
        // subscribeOn runs the upload on the io scheduler and observeOn brings the results back to
        // the main thread, where the dialogs and toasts must be built. The report text includes
        // the sender address, and the file saved by processBitmapAndSaveFile goes along with it;
        // it is null when saving failed.
        appManagerRemoteRepo.sendEmail(String.valueOf(mAppCode), emailFrom, mReport.getEmailSubject(), mReport.getReport(this, emailFrom), mReport.getFile())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Observer<ApiResponse<Info>>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(ApiResponse<Info> sendEmailResponse) {
                    // On success a confirmation dialog shows the server's message and its OK
                    // closes the activity; otherwise a toast shows the error text.
                    if (sendEmailResponse.success) {
                        progressDialog.dismiss();

                        String title = getResources().getString(R.string.photo_reporter);

                        AlertDialog.Builder builder = new AlertDialog.Builder(PhotoReporterActivity.this);
                        builder.setCancelable(false);
                        builder.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
                            finish();
                        });

                        TextView tvTitle = new TextView(PhotoReporterActivity.this);
                        tvTitle.setText(title);
                        tvTitle.setPadding(0, dpToPx(15), 0, dpToPx(15));
                        tvTitle.setGravity(Gravity.CENTER);
                        tvTitle.setTextColor(Color.BLACK);
                        tvTitle.setTextSize(18);
                        tvTitle.setTypeface(tvTitle.getTypeface(), Typeface.BOLD);

                        builder.setCustomTitle(tvTitle);
                        builder.setMessage(sendEmailResponse.data.getMessage());
                        builder.create().show();

                    } else {
                        progressDialog.dismiss();

                        Toasty.info(PhotoReporterActivity.this, sendEmailResponse.error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    progressDialog.dismiss();

                    // Network or parsing failures only close the progress dialog and log; the user
                    // gets no message.
                    Timber.e(e);
                }

                @Override
                public void onComplete() {
                }
            });
    }

    /**
     * Posting showSoftInput lets it run after the current frame, once the just-shown dialog's
     * field can take input; a missing InputMethodManager skips it.
     */
    public void showKeyboard(final Context activityContext, final EditText editText) {
        final InputMethodManager imm = (InputMethodManager) activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!editText.hasFocus()) {
            editText.requestFocus();
        }

        editText.post(() -> {
            if (imm != null) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * Collects only the missing permissions: storage below API 33, and the camera on every
     * version. With none missing it opens the camera and shows the introduction; otherwise the
     * answer arrives under MULTIPLE_PERMISSIONS_REQUEST_CODE.
     */
    private void requestPermissions() {
        List<String> permissionsNeeded = new ArrayList<>();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.CAMERA);
        }

        if (permissionsNeeded.size() > 0) {
            requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), MULTIPLE_PERMISSIONS_REQUEST_CODE);
        } else {
            setCamera();

            showIntroductionDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION_REQUEST_CODE:
                // A denied location permission leaves the screen without a location lookup or the
                // introduction; an address can still be typed in the dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showIntroductionDialog();
                    getLocation();
                }

                break;
            case MULTIPLE_PERMISSIONS_REQUEST_CODE:
                // Defaults mark each relevant permission as granted, then the actual results
                // overwrite the requested ones, so a permission held before the request counts as
                // granted. An empty result array, which the system delivers when the request is
                // interrupted, leaves all defaults granted and takes the restart branch.
                Map<String, Integer> permissionResults = new HashMap<>();

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    permissionResults.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                }
                permissionResults.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);

                for (int i = 0; i < permissions.length; i++) {
                    permissionResults.put(permissions[i], grantResults[i]);
                }

                // Below API 33 both storage and camera must be granted; from API 33 only the
                // camera. Example: storage granted earlier and camera denied now gives a denied
                // CAMERA entry, so the toast shows and the activity finishes.
                if (!(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
                      permissionResults.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                      permissionResults.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED ||
                      Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                      permissionResults.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {

                    Toasty.info(this, R.string.no_multiple_permission).show();

                    finish();
                } else {
                    // Restarting with the same intent keeps the extras, and the new onCreate finds
                    // everything granted, so requestPermissions opens the camera.
                    final Intent intent = getIntent();

                    finish();
                    startActivity(intent);
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

                break;
        }
    }

    /**
     * Polls mHasLocation once a second on a worker thread, then updates the address dialog on the
     * main thread: a location with an address fills the field, a location without one asks the
     * user to type, a timeout shows the cross.
     */
    private class LocationControl extends AsyncTask<Context, Void, Boolean> {

        /**
         * Seconds counted so far; reset in both onPreExecute and onPostExecute.
         */
        int second = 0;

        @Override
        protected void onPreExecute() {
            second = 0;

            mAddressProgressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Context... args) {

            // The counter rises before the check, so a limit N allows N minus 1 sleeps: with 10,
            // the tenth pass returns false after about nine seconds. Once mHasLocation is true, a
            // new task returns true without waiting.
            while (!mHasLocation && !isCancelled()) {
                try {
                    second++;

                    if (second >= MyLocationListener.MAX_TIME_TO_FIND_LOCATION) {
                        return false;
                    }

                    // An interrupt from cancel(true) is caught below; the loop then sees
                    // isCancelled and exits.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean locationFind) {
            second = 0;

            if (locationFind) {
                if (!mReport.getAddress().equals("")) {
                    mAddressProgressbar.setVisibility(View.INVISIBLE);
                    mTvAddressTitle.setText(R.string.position_found);
                    mTvAddressDescription.setText(R.string.confirm_address);

                    setImgCheck(R.drawable.baseline_check_white_36, R.color.location_found_check);

                    mEtAddress.setText(mReport.getAddress());
                } else {
                    mAddressProgressbar.setVisibility(View.INVISIBLE);
                    mTvAddressTitle.setText(R.string.position_found);
                    mTvAddressDescription.setText(R.string.write_address);

                    setImgCheck(R.drawable.baseline_check_white_36, R.color.location_found_check);
                }
            } else {
                mAddressProgressbar.setVisibility(View.INVISIBLE);

                // Keeps the user's writing_address title rather than announcing the failure while
                // they type.
                if (!mTvAddressTitle.getText().toString().equals(getString(R.string.writing_address))) {
                    mTvAddressTitle.setText(R.string.gps_position_not_found);

                    setImgCheck(R.drawable.baseline_clear_white_36, R.color.location_not_found_cross);
                }

                mTvAddressDescription.setText(R.string.write_address);
            }
        }
    }

    /**
     * Asks Google Play services whether the current settings satisfy a high-accuracy request with
     * a 30 s interval and a 5 s fastest interval. Only RESOLUTION_REQUIRED starts the system
     * dialog, whose answer returns to onActivityResult as REQUEST_CHECK_SETTINGS; any other status
     * code does nothing.
     */
    public void requestLocationSettings() {
        GoogleApiClient googleApiClient;

        googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

        result.setResultCallback(settingsResult -> {
            // The client exists only for this one check, so it is disconnected as soon as the
            // answer arrives.
            googleApiClient.disconnect();

            com.google.android.gms.common.api.Status status = settingsResult.getStatus();

            final LocationSettingsStates state = settingsResult.getLocationSettingsStates();

            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        status.startResolutionForResult(PhotoReporterActivity.this, REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException e) {
                    }

                    break;
            }
        });
    }

    /**
     * Uses the system display density and truncates the product: 15 dp at density 2.0 gives 30 px,
     * at 2.625 gives 39.375, cast to 39.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Take photo and show dialogs
     */

    private final Camera.PictureCallback mPicture = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // android.hardware.Camera stops the preview after takePicture, so the preview is
            // restarted before the image work.
            mBtnTakePicture.setColorFilter(ContextCompat.getColor(PhotoReporterActivity.this, R.color.photo_reporter_camera_shutter), PorterDuff.Mode.SRC_ATOP);

            // Restart camera preview
            camera.startPreview();

            // Create bitmap
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // A separate stream over the same bytes feeds ExifInterface, because the decoded
            // Bitmap no longer carries the orientation tag.
            ByteArrayInputStream bais = new ByteArrayInputStream(data);

            // Get exif information of picture
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(bais);
            } catch (IOException e) {
                Timber.e(e);
            }

            // Rotate image when is need that
            switch (exif != null ? exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED) : ExifInterface.ORIENTATION_UNDEFINED) {
                // Rotates by the EXIF angle so the image appears upright; normal, mirrored or
                // missing orientation leaves the bitmap as decoded.
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = BitmapProcessing.rotateImage(bitmap, 90);

                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = BitmapProcessing.rotateImage(bitmap, 180);

                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = BitmapProcessing.rotateImage(bitmap, 270);

                    break;
            }

            // Replaces any earlier photo in the same report; showDialogs then decides which dialog
            // comes first.
            mReport.setBitmap(bitmap);

            // Run alert dialog to report
            showDialogs();
        }
    };
}
