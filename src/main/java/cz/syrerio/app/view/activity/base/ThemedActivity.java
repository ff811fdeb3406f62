/*
 * Applies a Theme to an activity's status bar, toolbar and content background; subclasses supply
 * the toolbar and content views. onCreate prepares the window to draw its own status bar colour.
 * setActivityTheme is the entry point: it colours the views through setTheme, picks a light or
 * dark toolbar style and installs the toolbar as the action bar with an up button. The toolbar
 * must contain views with the ids toolbar_title, toolbar_sub_title and toolbar_logo.
 */
package cz.syrerio.app.view.activity.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.MenuType;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.custom.rodinnepasy.RodinnePasyData;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasData;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.DimensionsUtils;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.IThemedView;

import java.io.File;

public abstract class ThemedActivity extends BaseActivity implements IThemedView {
    public static final String EXTRA_THEME = "theme";

    protected Theme mTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Content is laid out behind the status bar. The window must draw system bar backgrounds
        // and not be translucent for setStatusBarColor to take effect.
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));
    }

    @Override
    public void setTheme(Theme theme) {
        // The status bar is recoloured only for DRAWER menus or FULLSCREEN menus with zero
        // columns; other menu types keep the default from onCreate.
        if (theme.getMenuType() == MenuType.DRAWER) {
            setStatusBarColor(ColorUtils.parseColor(theme.getHeaderColor()));
        } else if (theme.getMenuType() == MenuType.FULLSCREEN && theme.getMenuColumns() == 0) {
            setStatusBarColor(ColorUtils.parseColor(theme.getHeaderColor()));
        }

        setToolbarColor(ColorUtils.parseColor(theme.getHeaderColor()));
        setToolbarTitleColor(ColorUtils.parseColor(theme.getHeaderTextColor()));
        setToolbarSubTitleColor(ColorUtils.parseColor(theme.getMenuColor()));

        // The logo is set in both branches; the title text is filled and made visible only when
        // the theme is not logo-only.
        if (theme.getOnlyLogo()) {
            setToolbarImage(theme.getLogo());
        } else {
            setToolbarImage(theme.getLogo());
            setToolbarTitle(theme.getName());
        }
        setContentColor(ColorUtils.parseColor(theme.getContentColor()));
    }

    @Override
    public void setStatusBarColor(int color) {
        int statusBarColorDef = ContextCompat.getColor(this, R.color.status_bar);
        color = ColorUtils.mergeColors(color, statusBarColorDef);
        getWindow().setStatusBarColor(color);
    }

    @Override
    public void setToolbarColor(int color) {
        getToolbar().setBackgroundColor(color);
    }

    @Override
    public void setToolbarTitle(String title) {
        TextView view = getToolbar().findViewById(R.id.toolbar_title);
        view.setVisibility(View.VISIBLE);
        view.setText(title);
    }

    @Override
    public void setToolbarTitleColor(int color) {
        TextView view = getToolbar().findViewById(R.id.toolbar_title);
        view.setTextColor(color);
    }

    @Override
    public void setToolbarSubTitleColor(int color) {
        TextView view = getToolbar().findViewById(R.id.toolbar_sub_title);
        view.setTextColor(color);
    }

    @Override
    public void setToolbarImage(String image) {
        ImageView view = getToolbar().findViewById(R.id.toolbar_logo);
        TextView subTitle = getToolbar().findViewById(R.id.toolbar_sub_title);
        if (image != null) {
            Drawable resDrawable = Drawable.createFromPath(new File(getFilesDir(), image).getPath());
            view.setVisibility(View.VISIBLE);
            view.setImageDrawable(resDrawable);

            SharedPreferencesManager preferencesManager = SharedPreferencesManager.getInstance(this);

            SeniorPasData seniorPasData = preferencesManager.getSeniorPasData();
            if (seniorPasData != null) {
                subTitle.setVisibility(View.VISIBLE);
                subTitle.setText(seniorPasData.getRegionName());
            }

            RodinnePasyData rodinnePasyData = preferencesManager.getRodinnePasyData();
            if (rodinnePasyData != null) {
                view.setPadding(0, DimensionsUtils.pxFromDp(this, 3), 0, DimensionsUtils.pxFromDp(this, 3));
                subTitle.setPadding(0, 0, 0, DimensionsUtils.pxFromDp(this, 3));
                subTitle.setVisibility(View.VISIBLE);
                subTitle.setTextSize(14);
                subTitle.setText(rodinnePasyData.getRegionName());
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void setContentColor(int color) {
        getContent().setBackgroundColor(color);
    }

    public abstract Toolbar getToolbar();

    public abstract View getContent();

    /**
     * A null theme is ignored. The toolbar is made the action bar only after it has been coloured.
     */
    public void setActivityTheme(Theme theme) {
        if (theme != null) {
            setTheme(theme);
            setToolbarTheme(ColorUtils.parseColor(theme.getHeaderColor()));
            setSupportActionBar(getToolbar());
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
    }

    /**
     * A dark header colour gets the dark action bar style on the toolbar's context, and any other
     * colour gets the light one.
     */
    public void setToolbarTheme(int color) {
        if (ColorUtils.isColorDark(color)) {
            getToolbar().getContext().setTheme(R.style.ActionBarDark);
        } else {
            getToolbar().getContext().setTheme(R.style.ActionBarLight);
        }
    }
}
