package cz.syrerio.app.view.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.view.activity.base.ThemedImageActivity;

import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

/**
 * Activity for realization of detail view of image
 */
public class ImageDetailActivity extends ThemedImageActivity {

    public static final String EXTRA_IMAGE = "image";

    /**
     * Prefix put before a local file path in the content description, so a local file can be told
     * apart from URLs and asset names.
     */
    public static final String IMAGE_INTERNAL_TYPE = "internal:";

    /**
     * Image to show
     */
    private PhotoView mImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);

        // Init toolbar
        initToolbar();

        mImage = findViewById(R.id.image_detail_image);

        // Receive extras
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mTheme = (Theme) bundle.getSerializable("theme");
            // Set theme
            setActivityTheme(mTheme);

            String image = bundle.getString(EXTRA_IMAGE);

            // A missing image leaves the view empty and registers no long-press handler.
            if (image != null) {
                setImage(image);

                mImage.setOnLongClickListener(v -> {
                    shareImage(v.getContentDescription().toString());
                    // Returning false leaves the long click unconsumed, so other long-click
                    // handling still runs.
                    return false;
                });
            }
        } else {
            Timber.e("Null data in Intent");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called right after super finishes the activity, so the fade replaces the default exit
        // animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public View getContent() {
        return findViewById(R.id.image_detail_image);
    }

    @Override
    public void shareImageImpl() {
        shareImage(mImage.getContentDescription().toString());
    }

    /**
     * Set image to PhotoView
     *
     * @param image image name or url
     */
    private void setImage(String image) {
        // The slash check keeps a bare name from being loaded as a URL, even if the URL pattern
        // matches it.
        if (Patterns.WEB_URL.matcher(image).matches() && image.contains("/")) {
            mImage.setContentDescription(image);
            Picasso.get().load(image).into(mImage);
        } else {
            if (image.startsWith("file://")) {
                image = image.substring(7);
                Drawable drawable = Drawable.createFromPath(image);
                // The description becomes e.g. "internal:/data/x.png" and holds the bare path.
                mImage.setContentDescription(IMAGE_INTERNAL_TYPE + image);
                mImage.setImageDrawable(drawable);
            } else {
                // Any other string is opened as an asset path, and try-with-resources closes the
                // stream once it is decoded.
                try (InputStream stream = getAssets().open(image)) {
                    Drawable drawable = Drawable.createFromStream(stream, null);
                    mImage.setContentDescription(image);
                    mImage.setImageDrawable(drawable);
                } catch (IOException e) {
                    // When the asset cannot be opened, the layout's content description stays, so a
                    // later share names no image that exists.
                    Timber.e(e);
                }
            }
        }
    }
}
