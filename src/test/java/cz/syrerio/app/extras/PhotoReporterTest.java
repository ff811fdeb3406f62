/*
 * Robolectric tests of the photo report flow: introduction, picture, address, description, sender
 * and sending dialogs, with each dialog answered through confirm. Custom shadows stand in for the
 * camera (returning real JPEG bytes, optionally enforcing one open camera), the geocoder
 * (returning null) and the canvas (recording drawn text). Two tests use StandIn and check the
 * report directory its server writes. Others check camera reopening across a permission grant and
 * backgrounding, a gallery pick, and the report text against the photo stamp. The static lists
 * OPEN and TEXTS persist between uses, so the tests that read them clear them first.
 */
package cz.syrerio.app.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import cz.syrerio.app.AppRunner;
import cz.syrerio.app.R;
import cz.syrerio.app.StandIn;
import cz.syrerio.app.photoreporter.activity.PhotoReporterActivity;
import cz.syrerio.app.photoreporter.model.Report;
import cz.syrerio.app.photoreporter.utils.BitmapProcessing;
import cz.syrerio.app.view.activity.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoReporterTest {

    /** A camera whose shutter gives a JPEG, as a device's does (Robolectric's gives no bytes). */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        @RealObject
        private Camera mCamera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the JPEG callback is invoked, synchronously, with the real Camera; the shutter
            // and raw callbacks are never called.
            jpeg.onPictureTaken(photo(), mCamera);
        }
    }

    /** A device's camera as well: one can be open at a time, and a released one takes no picture. */
    @Implements(Camera.class)
    public static class DeviceCamera extends PhotoCamera {
        static final List<Camera> OPEN = new ArrayList<>();

        @Implementation
        protected static Camera open() {
            // Released cameras are dropped first, so opening again after release succeeds, while a
            // second open without release throws.
            OPEN.removeIf(camera -> shadowOf(camera).isReleased());
            if (!OPEN.isEmpty()) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            // ShadowCamera.open(0) builds the camera directly; calling Camera.open() here would
            // re-enter this shadow.
            OPEN.add(ShadowCamera.open(0));
            return OPEN.get(0);
        }

        @Override
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // A picture taken on a released camera throws, so the background test fails if the
            // screen keeps using a camera it released.
            if (isReleased()) {
                throw new RuntimeException("Camera is being used after Camera.release() was called");
            }
            super.takePicture(shutter, raw, jpeg);
        }
    }

    /** A geocoder without its backend service, which answers null. */
    @Implements(Geocoder.class)
    public static class NoServiceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // With a null answer the report flow must still offer an address field, left empty for
            // typing.
            return null;
        }
    }

    /** Records the text drawn on canvases. */
    @Implements(Canvas.class)
    public static class TextCanvas extends ShadowLegacyCanvas {
        static final List<String> TEXTS = new ArrayList<>();

        @Implementation
        protected void drawText(String text, float x, float y, Paint paint) {
            TEXTS.add(text);
            // super still records the drawing in the legacy canvas history, so only the text list
            // is added on top.
            super.drawText(text, x, y, paint);
        }
    }

    @Test
    @Config(shadows = PhotoCamera.class)
    public void reportWithPhotoLocationAndDescriptionReachesTheServer() throws Exception {
        StandIn standIn = StandIn.start();
        // StandIn is stopped in finally, so a failed assertion does not leave it running.
        try {
            MainActivity main = AppRunner.startApp(MainActivity.class);
            // Permissions, location fix and Pictures folder are set before the reporter opens,
            // since it checks them when it starts.
            giveDeviceCameraLocationAndPictures();

            main.openActionFromLink("photo_reporter");
            PhotoReporterActivity reporter = AppRunner.follow(main, PhotoReporterActivity.class);
            // The link action must pass the recipient address from the app data into the
            // reporter's intent.
            assertEquals("reports@example.com", reporter.getIntent().getStringExtra(PhotoReporterActivity.EXTRA_EMAIL_RECIPIENT));
            confirm(null); // introduction

            reporter.findViewById(R.id.buttonTakePicture).performClick();
            // The next three confirms answer the address, description and sender dialogs, in that
            // order.
            confirm("Main Street 1"); // the geocoder knows no address here: typed
            confirm("Broken bench");
            confirm("anna@example.com");
            // Sending shows a ProgressDialog; the wait ends once a different dialog, the sent
            // notice, has replaced it.
            assertTrue(AppRunner.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
            confirm(null); // sent
            assertTrue(reporter.isFinishing());

            Path sent;
            // The server keeps each report in its own directory under reports; only one was sent,
            // so the first is taken.
            try (Stream<Path> reports = Files.list(standIn.server.stateDir().resolve("reports"))) {
                sent = reports.findFirst().get();
            }
            String text = new String(Files.readAllBytes(sent.resolve("report.txt")), "UTF-8");
            // The fix 49.1951234, 16.6068371 with accuracy 8 must be written as 49.19512, 16.60684
            // (8m): five decimals and whole metres.
            assertTrue(text, text.contains("Subject: Photo report\n\nDate: ") && text.contains("\nLocation: 49.19512, "
                    + "16.60684 (8m)\nAddress: Main Street 1\nDescription: Broken bench\nSender: anna@example.com"));
            try (Stream<Path> files = Files.list(sent)) {
                assertTrue(files.anyMatch(file -> file.toString().endsWith(".jpg") && file.toFile().length() > 0));
            }
        } finally {
            standIn.stop();
        }
    }

    @Test
    @Config(shadows = PhotoCamera.class)
    public void reportWhosePhotoCannotBeSavedReachesTheServerWithoutIt() throws Exception {
        StandIn standIn = StandIn.start();
        try {
            giveDeviceCameraLocationAndPictures();
            // The folder the helper just created is removed so saving the photo fails.
            new File(Environment.getExternalStorageDirectory(), "Pictures").delete(); // no folder to save in
            // The reporter is built directly with app code 1001 instead of being reached from
            // MainActivity.
            PhotoReporterActivity reporter = Robolectric.buildActivity(PhotoReporterActivity.class,
                    new Intent().putExtra(PhotoReporterActivity.EXTRA_APP_CODE, 1001)).setup().get();
            confirm(null); // introduction

            reporter.findViewById(R.id.buttonTakePicture).performClick();
            confirm("Main Street 1");
            confirm("Broken bench");
            // The failed save is reported by a toast after the description dialog, and the flow
            // continues to the sender dialog.
            assertEquals("Photos cannot be saved on this device.", ShadowToast.getTextOfLatestToast());
            confirm("anna@example.com");
            assertTrue(AppRunner.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
            confirm(null); // sent

            try (Stream<Path> reports = Files.list(standIn.server.stateDir().resolve("reports"))) {
                assertTrue(Files.readString(reports.findFirst().get().resolve("report.txt")).contains("Description: Broken bench"));
            }
        } finally {
            standIn.stop();
        }
    }

    @Test
    @Config(shadows = DeviceCamera.class)
    public void cameraOpensAfterTheFirstRunGrantAndAfterTheBackground() throws Exception {
        // Cameras left in OPEN from an earlier use would otherwise make open() throw.
        DeviceCamera.OPEN.clear();
        giveDeviceCameraLocationAndPictures();
        // Camera permission is denied so the first screen has to request it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        PhotoReporterActivity first = Robolectric.buildActivity(PhotoReporterActivity.class).setup().get();
        // the user grants the camera; the screen starts again with it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The permission result is delivered by hand; the screen responds by starting itself
        // again.
        first.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        // The restarted screen is built from the intent the first one started, as the system would
        // do.
        ActivityController<PhotoReporterActivity> again =
                Robolectric.buildActivity(PhotoReporterActivity.class, shadowOf(first).getNextStartedActivity()).setup();
        // The restarted screen must stay open now that the camera permission is granted.
        assertFalse(again.get().isFinishing());

        // to the background and back, the preview's surface going and coming as on a device
        SurfaceView surface = again.get().findViewById(R.id.surfaceView);
        SurfaceHolder holder = surface.getHolder();
        again.pause();
        // The callbacks are copied before iterating, so a callback that removes or adds listeners
        // does not break the loop.
        new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks()).forEach(preview -> preview.surfaceDestroyed(holder));
        // When the screen returns and the surface is recreated, it must open a fresh camera.
        // DeviceCamera throws if the screen opens a second camera or uses the released one.
        again.stop().restart().resume();
        new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks()).forEach(preview -> preview.surfaceCreated(holder));
        again.get().findViewById(R.id.buttonTakePicture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The address dialog appearing proves the picture was taken with the reopened camera.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_address));
    }

    @Test
    @Config(shadows = {PhotoCamera.class, NoServiceGeocoder.class})
    public void geocoderWithoutServiceLeavesTheAddressToType() throws Exception {
        giveDeviceCameraLocationAndPictures();
        PhotoReporterActivity reporter = Robolectric.buildActivity(PhotoReporterActivity.class).setup().get();
        confirm(null); // introduction

        reporter.findViewById(R.id.buttonTakePicture).performClick();
        // Idling runs the work posted after the shutter, so the address dialog is showing before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        EditText address = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_address);
        assertEquals("", address.getText().toString());
    }

    @Test
    public void galleryPickStartsTheReportDialogs() throws Exception {
        giveDeviceCameraLocationAndPictures();
        // the gallery's picture, served as content as a gallery app does
        Uri picked = Uri.parse("content://gallery.example/images/7");
        // Registering the stream makes the content resolver return the JPEG bytes for this Uri, as
        // a gallery provider would.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picked, new ByteArrayInputStream(photo()));
        PhotoReporterActivity reporter = Robolectric.buildActivity(PhotoReporterActivity.class).setup().get();
        confirm(null); // introduction

        reporter.findViewById(R.id.buttonOpenGallery).performClick();
        // The gallery intent the screen started is answered with RESULT_OK and the picked Uri as
        // data.
        shadowOf(reporter).receiveResult(shadowOf(reporter).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.et_address));
    }

    @Test
    @Config(shadows = TextCanvas.class)
    public void reportTextAndPhotoStampTellTheSame() {
        Context context = RuntimeEnvironment.getApplication();
        Report report = new Report();
        // Month 2 is March for GregorianCalendar, giving "05.03.2026 14:07" below.
        report.setDate(new GregorianCalendar(2026, 2, 5, 14, 7).getTime());
        report.setDescription("Broken bench");
        // With no location the row shows "---", the address row is empty, and a null sender leaves
        // out the Sender row.
        assertEquals("Date: 05.03.2026 14:07\nLocation: ---\nAddress: \nDescription: Broken bench",
                report.getReport(context, null));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.1234567);
        fix.setLongitude(14.4);
        fix.setAccuracy(12.7f);
        report.setLocation(fix);
        report.setAddress("Main Street 1");
        String text = report.getReport(context, "anna@example.com");
        // 50.1234567 becomes 50.12346 (rounded to five decimals), 14.4 stays 14.4, and accuracy
        // 12.7 shows as 12m, cut rather than rounded.
        assertEquals("Date: 05.03.2026 14:07\nLocation: 50.12346, 14.4 (12m)\nAddress: Main Street 1\n"
                + "Description: Broken bench\nSender: anna@example.com", text);

        // the photo is stamped with the same rows, the sender left out; a large one is scaled down
        report.setBitmap(Bitmap.createBitmap(2400, 1800, Bitmap.Config.ARGB_8888));
        TextCanvas.TEXTS.clear();
        Bitmap stamped = BitmapProcessing.process(context, report);
        // The drawn rows must equal the report text without its last line, which is the Sender
        // row.
        assertEquals(text.substring(0, text.lastIndexOf('\n')), String.join("\n", TextCanvas.TEXTS));
        // A 2400x1800 photo is scaled by 0.8 to 1920x1440, keeping the 4:3 ratio.
        assertEquals(1920, stamped.getWidth());
        assertEquals(1440, stamped.getHeight());
    }

    private static byte[] photo() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 640x480 bitmap compressed as JPEG is enough to be decoded as a real photo.
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    /** The device: camera and location allowed, a fresh GPS fix, a Pictures folder. */
    private static void giveDeviceCameraLocationAndPictures() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((Application) app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(49.1951234);
        fix.setLongitude(16.6068371);
        fix.setAccuracy(8);
        // The fix is stamped with the current time so it counts as fresh.
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        new File(Environment.getExternalStorageDirectory(), "Pictures").mkdirs();
    }

    /** Types the text into the showing dialog's field (if given) and presses its OK button. */
    private static void confirm(String text) throws InterruptedException {
        // The wait covers dialogs that appear after background or posted work.
        assertTrue(AppRunner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The text goes into whichever of the three report fields this dialog has; with null text,
        // OK is pressed without typing.
        for (int id : new int[] {R.id.et_address, R.id.et_report_description, R.id.et_report_email_from}) {
            EditText field = dialog.findViewById(id);
            if (field != null && text != null) {
                field.setText(text);
            }
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the OK handler's posted work run, so the next dialog is
        // ready for the following confirm.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
