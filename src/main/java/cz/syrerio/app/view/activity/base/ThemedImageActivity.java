/*
 * Base for image detail screens. Its toolbar has a share item, and the up arrow acts as back. In
 * landscape the toolbar is hidden and the window goes fullscreen. getToolbar returns null until
 * the subclass calls initToolbar. The share item calls the subclass's shareImageImpl, which is
 * expected to pass an image reference to shareImage.
 */
package cz.syrerio.app.view.activity.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import cz.syrerio.app.SyrerioApp;
import cz.syrerio.app.R;

import java.io.File;
import java.util.regex.Matcher;

import timber.log.Timber;

public abstract class ThemedImageActivity extends ThemedActivity {
    private Toolbar mToolbar;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_share_image) {
            shareImageImpl();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Toolbar getToolbar() {
        return mToolbar;
    }

    public abstract void shareImageImpl();

    /**
     * Must run after the layout containing R.id.toolbar is set. In landscape the toolbar is hidden
     * and the window set fullscreen; otherwise both are reversed, so rerunning after rotation
     * restores the toolbar.
     */
    protected void initToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("");

        int shrinkPadding = (int) getResources().getDimension(R.dimen.toolbar_container_shrink_padding_end);
        mToolbar.findViewById(R.id.toolbar_container).setPadding(0, 0, shrinkPadding, 0);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getToolbar().setVisibility(View.GONE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getToolbar().setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Failures, such as a file outside the FileProvider paths, are only logged with Timber, and
     * the user sees nothing.
     */
    protected void shareImage(String url) {
        try {
            share(url);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private void share(String url) {
        // A web URL containing a slash is shared as plain text. An "internal:" prefix is cut off
        // (9 characters, so "internal:/a/b.jpg" becomes "/a/b.jpg"), and the file is shared as a
        // JPEG through FileProvider. Any other value is appended to a content URI built from the
        // application id.
        Matcher m = Patterns.WEB_URL.matcher(url);
        if (m.matches() && url.contains("/")) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, url);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
        } else if (url.startsWith("internal:")) {
            String path = url.substring(9);
            File imagePath = new File(path);
            Uri contentUri = FileProvider.getUriForFile(
                    this,
                    SyrerioApp.getInstance().getFileProviderAuthority(),
                    imagePath);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
        } else {
            Uri contentUri = Uri.parse("content://" + SyrerioApp.getInstance().getApplicationId() + "/" + url);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
        }
    }

}
