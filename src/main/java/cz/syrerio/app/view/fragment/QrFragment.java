/*
 * Scans QR codes with a camera barcode view and shows the section's text above it in a WebView.
 * onCreateView loads the text, hides the scanner laser, resumes the camera, and either starts
 * continuous decoding or asks for the camera permission, whose result starts decoding. Each
 * decoded string that starts with a known action prefix shows a progress indicator for one second
 * and then runs the action; the only action opens an image from the app assets in
 * ImageDetailActivity. mLastDecodedText, shared by the callback and its delayed task, keeps a code
 * that stays in view from firing again.
 */
package cz.syrerio.app.view.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.ViewfinderView;

import cz.syrerio.app.R;
import cz.syrerio.app.parser.ContentParser;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.appdata.Text;
import cz.syrerio.app.view.activity.ImageDetailActivity;
import cz.syrerio.app.view.fragment.base.BaseFragment;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class QrFragment extends BaseFragment {

    /**
     * Prefix of a code that opens an image; the rest of the code is the asset file name, so
     * openImage:map.png opens map.png.
     */
    private static final String QR_ACTION_OPEN_IMAGE = "openImage:";

    // Permission request codes
    private static final int REQUEST_CAMERA = 0;

    /**
     * Prefixes accepted by hasValidAction; a code must start with one of them.
     */
    private final ArrayList<String> mQrActions = new ArrayList<String>() {{
        add(QR_ACTION_OPEN_IMAGE);
    }};

    private DecoratedBarcodeView mBarcodeView;
    private ProgressBar mBarcodeProgress;

    /**
     * Last code acted on or rejected; the camera delivers the same code repeatedly while it stays
     * in view.
     */
    private String mLastDecodedText;

    private final BarcodeCallback mBarcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // Null text and a repeat of the previous code are ignored.
            if (result.getText() == null || result.getText().equals(mLastDecodedText)) {
                return;
            }
            mLastDecodedText = result.getText();
            if (hasValidAction(mLastDecodedText)) {
                // Each delayed action keeps its own code, so a second code read within the second
                // does not replace the first.
                final String qrCode = mLastDecodedText;
                // The indicator is shown through alpha rather than visibility for the one-second
                // delay.
                mBarcodeProgress.setAlpha(1);
                new Handler().postDelayed(() -> {
                    mBarcodeProgress.setAlpha(0);
                    // Clearing it lets the same code trigger again after the action.
                    mLastDecodedText = null;
                    if (qrCode.startsWith(QR_ACTION_OPEN_IMAGE)) {
                        startImageDetailActivity(qrCode.substring(QR_ACTION_OPEN_IMAGE.length()));
                    }
                }, 1000);
            } else {
                // A rejected code stays in mLastDecodedText, so the same bad code is logged once
                // until a different code is read.
                Timber.d("Bad QR Code: %s", mLastDecodedText);
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    public static QrFragment newInstance(Section section, Theme theme) {
        return (QrFragment) initFragment(new QrFragment(), section, theme);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_qr, container, false);

        setHeader(view);

        WebView webText = view.findViewById(R.id.qr_text);
        mBarcodeView = view.findViewById(R.id.qr_barcode_view);
        mBarcodeProgress = view.findViewById(R.id.qr_barcode_progress);

        webText.getSettings().setAllowFileAccess(true);
        webText.getSettings().setJavaScriptEnabled(true);

        setText(webText);

        // The laser is hidden and the status text emptied before the view starts.
        disableLaser(mBarcodeView);
        mBarcodeView.setStatusText("");
        mBarcodeView.resume();

        // Without camera permission, decoding waits for onRequestPermissionsResult; when no
        // context is attached, the check is skipped and decoding is attempted.
        if (getContext() != null && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Camera permission is not granted
            requestPermissions(
                    new String[] {Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else {
            startDecodeQrCode();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera preview is resumed and paused along with the fragment lifecycle.
        mBarcodeView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mBarcodeView.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Decode QR codes
                    startDecodeQrCode();
                } else {
                    // A denial leaves the camera preview running without decoding and tells the
                    // user with a short toast.
                    if (getContext() != null) {
                        Toasty.info(getContext(), getString(R.string.qr_camera_permission_denied), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
        }
    }

    @Override
    protected int getContentResId() {
        return R.id.qr_content;
    }

    private void setText(WebView text) {
        // use the section's own text (article id 0)
        String htmlText = null;
        int sectionId = getSection().getId();
        Text sectionText = null;
        // There is no break, so when several texts match, the last one in the list is used.
        for (Text item : getSection().getTexts()) {
            if (item != null && item.getArticleId() == 0 && item.getSectionId() == sectionId) {
                sectionText = item;
            }
        }
        // With no matching text or with null content, the WebView is removed from the layout.
        if (sectionText != null && sectionText.getContent() != null) {
            htmlText = new ContentParser(getTheme(), sectionText.getContent()).parse();
            String baseUrl = getContext() != null ? ("file://" + getContext().getFilesDir().getAbsolutePath() + "/") : null;
            text.loadDataWithBaseURL(baseUrl, htmlText, "text/html", "utf-8", "");
        } else {
            text.setVisibility(View.GONE);
        }
    }

    /**
     * Guards both call paths: decoding starts only when permission is granted or when no context
     * is attached to check it.
     */
    private void startDecodeQrCode() {
        if (getContext() != null && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mBarcodeView.decodeContinuous(mBarcodeCallback);
    }

    /**
     * Tries to replace ViewfinderView's private SCANNER_ALPHA values, which drive the laser's
     * alpha, with a single zero; NoSuchFieldException or IllegalAccessException is only printed,
     * and scanning goes on.
     */
    private void disableLaser(DecoratedBarcodeView barcodeView) {
        try {
            Field scannerAlpha = ViewfinderView.class.getDeclaredField("SCANNER_ALPHA");
            scannerAlpha.setAccessible(true);
            scannerAlpha.set(barcodeView.getViewFinder(), new int[1]);

        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opening the asset stream only checks that the file exists; the stream is closed right away,
     * and the detail activity gets the bare name. A missing asset shows a toast instead.
     */
    private void startImageDetailActivity(String filename) {
        if (getContext() == null) {
            return;
        }
        AssetManager assets = getResources().getAssets();
        try (InputStream ignored = assets.open(filename)) {
            Intent intent = new Intent(getContext(), ImageDetailActivity.class);
            intent.putExtra("theme", getTheme());
            intent.putExtra("image", filename);
            startActivity(intent);
            if (getActivity() != null) {
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toasty.info(getContext(), getString(R.string.qr_image_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Prefix match against mQrActions; openImage:a.png passes, while imageOpen:a.png does not.
     */
    private boolean hasValidAction(String qr) {
        boolean action = false;
        for (String qrAction : mQrActions) {
            if (qr.startsWith(qrAction)) {
                action = true;
                break;
            }
        }
        return action;
    }
}
