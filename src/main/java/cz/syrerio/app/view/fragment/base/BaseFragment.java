/*
 * Base fragment that reads its section and theme from arguments, finds shared page views once the
 * view exists, and chooses how an ad is shown. If the theme has visible banners, it rotates them.
 * Otherwise, if AdMob is enabled and a banner could be added, it shows that. Otherwise it shows
 * one advertisement from the section or the theme. Shown ads pad the content view so they don't
 * cover it, and closing one animates the padding back to the saved values and records the closure
 * in the AdChecker singleton, which also keeps the rotation index across fragments. onCreate must
 * run before onViewCreated, because the ad and header code read the theme it stores. Helpers cover
 * headers, links (internal ones routed to MainActivity), single dialogs and hiding the keyboard.
 */
package cz.syrerio.app.view.fragment.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Advertisement;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.CustomTabs;
import cz.syrerio.app.utils.ExtendedDataHolder;
import cz.syrerio.app.utils.ObjectHelper;
import cz.syrerio.app.utils.URLUtils;
import cz.syrerio.app.utils.ad.AdChecker;
import cz.syrerio.app.utils.page.PageHelper;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.dialog.SyrerioDialogFragment;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import timber.log.Timber;

public abstract class BaseFragment extends Fragment
{
    /**
     * Bundle keys. ARG_SECTION also prefixes the section id to form the ExtendedDataHolder key, so
     * section 12 is stored as "section12".
     */
    private static final String ARG_SECTION = "section";
    private static final String ARG_SECTION_ID = "section_id";
    private static final String ARG_THEME = "theme";
    /**
     * At most one SyrerioDialogFragment with this tag is shown in the child fragment manager; both
     * showAlertDialog overloads skip showing while one exists.
     */
    private static final String FRAGMENT_DIALOG_TAG = "fragment_dialog";

    public static final String ARG_CODE = "code";

    /**
     * Set in onCreate and null when there are no arguments; setHeader(view, title) then shows the
     * header, and getAdvertisement falls back to the theme.
     */
    private Section mSection;
    /**
     * The header, link and ad code call this theme's getters directly, so a fragment whose layout
     * has the content view needs a theme in its arguments.
     */
    private Theme mTheme;

    /**
     * These views are assigned only when the content view is found in onViewCreated; otherwise
     * they stay null and no header or ad setup runs.
     */
    private View mContent;
    private AppBarLayout mHeaderAppBarLayout;
    private ViewGroup mHeader;
    private FrameLayout mAdContainer;
    private FrameLayout mAdGoogleContainer;
    private FloatingActionButton mAdClose;
    private LinearLayout mAdImageBox;
    private ImageView mAdImage;

    /**
     * Visible banners rotated by mBannersRunnable; hideAd checks whether it is empty to tell a
     * banner closure from a single-ad closure.
     */
    private ArrayList<Advertisement> mBanners = new ArrayList<>();
    /**
     * Created in onCreate on the calling thread's looper; the banner loop posts to it, and
     * onDestroyView removes its pending callbacks.
     */
    private Handler mBannerHandler;
    /**
     * Set only when an AdMob banner is created, so onDestroyView knows there is one to destroy.
     */
    private AdView mAdView;
    /**
     * Content padding as laid out, saved before any ad changes it; banner rotations and hideAd
     * return to these values rather than to the current padding.
     */
    private int mOriginalContentPaddingTop;
    private int mOriginalContentPaddingBottom;

    /**
     * Attaches section and theme arguments to the given fragment and returns that same instance,
     * for use by subclass factory methods.
     */
    protected static Fragment initFragment(Fragment fragment, Section section, Theme theme)
    {
        fragment.setArguments(getArguments(section, theme));
        return fragment;
    }

    /**
     * A section bigger than 500000 by ObjectHelper's measure goes through the process-wide
     * ExtendedDataHolder instead of the Bundle, which keeps the argument Bundle small. The holder
     * keeps it under its section id, which the Bundle carries, so onCreate finds the fragment's own
     * section whatever other fragments were set up since.
     */
    protected static Bundle getArguments(Section section, Theme theme)
    {
        Bundle extras = new Bundle();
        ExtendedDataHolder extendedDataHolder = ExtendedDataHolder.getInstance();
        // The holder keeps one entry per section id, so the most recent copy of each large section
        // survives.
        if (ObjectHelper.getObjectSize(section) > 500000)
        {
            extendedDataHolder.putExtra(ARG_SECTION + section.getId(), section);
            extras.putInt(ARG_SECTION_ID, section.getId());
        }
        else
        {
            extras.putSerializable(ARG_SECTION, section);
        }
        // The theme always goes into the Bundle, whatever its size.
        extras.putSerializable(ARG_THEME, theme);
        return extras;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without arguments, both the section and the theme stay null.
        if (getArguments() != null)
        {
            ExtendedDataHolder extendedDataHolder = ExtendedDataHolder.getInstance();
            // A large section is read from the holder under the id the Bundle carries. It is read
            // but not removed, so the fragment finds it again when it is recreated.
            if (getArguments().containsKey(ARG_SECTION_ID))
            {
                mSection = (Section) extendedDataHolder.getExtra(ARG_SECTION + getArguments().getInt(ARG_SECTION_ID));
            }
            else
            {
                mSection = (Section) getArguments().getSerializable(ARG_SECTION);
            }
            mTheme = (Theme) getArguments().getSerializable(ARG_THEME);
        }
        // The banner loop posts to this handler, so it must exist before onViewCreated can start a
        // rotation.
        mBannerHandler = new Handler();
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses name the content view id; if their layout lacks it, header behaviour and all
        // ad setup are skipped.
        mContent = view.findViewById(getContentResId());
        if (mContent != null)
        {
            // Animates alpha to 1 over 300 ms; this is visible only if the layout starts the
            // content below full opacity.
            mContent.animate().setDuration(300).alpha(1);
            mOriginalContentPaddingTop = mContent.getPaddingTop();
            mOriginalContentPaddingBottom = mContent.getPaddingBottom();
            // The code below uses the header and the app bar without null checks, so a layout with
            // the content id needs both of these ids too.
            mHeaderAppBarLayout = view.findViewById(R.id.page_header_appbar);
            mHeader = view.findViewById(R.id.page_header);
            mAdGoogleContainer = view.findViewById(R.id.ad_google_container);
            mAdContainer = view.findViewById(R.id.ad_container);
            mAdImageBox = view.findViewById(R.id.ad_image_box);
            mAdImage = view.findViewById(R.id.ad_image);
            mAdClose = view.findViewById(R.id.ad_close);

            // Applies the theme's header scroll flags and blocks dragging the app bar before any
            // top ad clears those flags.
            setAppBarLayoutScrollFlags();
            setAppBarLayoutBehavior();

            // Ad choice runs in this order: banners if any are visible, then AdMob, then a single
            // ad. For example, two visible banners skip AdMob even when it is enabled.
            ArrayList<Advertisement> banners = getVisibleBanners(mTheme.getBanners());
            if (!banners.isEmpty())
            {
                setBanner(banners);
            }
            else
            {
                // loadGoogleAd is tried only when AdMob is enabled. It returns false outside
                // MainActivity, with an empty unit id or with no container, and then the single ad
                // is used.
                if (!mTheme.getAdMobEnabled() || !loadGoogleAd())
                {
                    setAdToView(getAdvertisement());
                }
                else
                {
                    if (mAdClose != null)
                    {
                        // The close button serves the app's own ads, so it is hidden under an
                        // AdMob banner.
                        mAdClose.hide();
                    }
                }
            }
        }
    }

    /**
     * Layout id of the view that holds the page content; ad padding is applied to it.
     */
    protected abstract int getContentResId();

    public Section getSection()
    {
        return mSection;
    }

    public Theme getTheme()
    {
        return mTheme;
    }

    public View getContent()
    {
        return mContent;
    }

    /**
     * Uses the section name as the title, so this overload needs a non-null section.
     */
    protected void setHeader(View view)
    {
        setHeader(view, getSection().getName());
    }

    /**
     * Looks up the header and title inside the given view, not the stored mHeader. A section with
     * showHeader false hides the header; with no section, the header is shown in the theme's
     * colours.
     */
    protected void setHeader(View view, String title)
    {
        ViewGroup header = view.findViewById(R.id.page_header);
        TextView pageTitle = view.findViewById(R.id.page_title);

        if (getSection() != null && !getSection().getShowHeader())
        {
            header.setVisibility(View.GONE);
        }
        else
        {
            header.setVisibility(View.VISIBLE);
            header.setBackgroundColor(ColorUtils.parseColor(getTheme().getHeaderColor()));
            pageTitle.setTextColor(ColorUtils.parseColor(getTheme().getHeaderTextColor()));
            pageTitle.setText(title);
        }
    }

    /**
     * A null or empty URL does nothing. If getValidUrl returns null, an error toast is shown. A
     * link PageHelper treats as internal opens a section in the app, and any other URL opens in a
     * Custom Tab tinted with the header colour.
     */
    protected void openLink(String url)
    {
        if (url != null && !url.equals(""))
        {
            String cleanUrl = URLUtils.getValidUrl(url);
            if (cleanUrl != null)
            {
                String internalLink = PageHelper.getInternalLink(cleanUrl);
                if (internalLink != null)
                {
                    Pair<Integer, Integer> redirect = PageHelper.getRedirectFromInternalLink(internalLink);
                    // An internal link whose redirect has no section does nothing.
                    if (redirect.first != null)
                    {
                        // Inside MainActivity the page switches in place through onSearch; from
                        // any other activity, MainActivity is started with the redirect in its
                        // extras.
                        if (getActivity() instanceof MainActivity)
                        {
                            MainActivity mainActivity = ((MainActivity) getActivity());
                            if (mainActivity != null)
                            {
                                if (redirect.second != null)
                                {
                                    mainActivity.onSearch(redirect.first, redirect.second, null, false);
                                }
                                else
                                {
                                    // Passes -1 as the article when the redirect carries no
                                    // article.
                                    mainActivity.onSearch(redirect.first, -1, null, false);
                                }
                            }
                        }
                        else
                        {
                            openMainActivity(redirect);
                        }
                    }
                }
                else
                {
                    if (getContext() != null)
                        CustomTabs.openUrl(getContext(), cleanUrl, ColorUtils.parseColor(mTheme.getHeaderColor()));
                    else
                    {
                        // Without a context, the URL goes to a plain ACTION_VIEW intent instead of
                        // a Custom Tab.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(cleanUrl));
                        startActivity(intent);
                    }
                }
            }
            else
            {
                // The error toast appears only while the fragment has a context.
                if (getContext() != null)
                    Toasty.info(getContext(), getString(R.string.open_url_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A resource id of 0 gives an empty string, so title 0 means no title. Exceptions are logged,
     * not thrown.
     */
    protected void showAlertDialog(int title, int message)
    {
        try
        {
            FragmentManager fm = getChildFragmentManager();
            // The dialog is built before the tag check, so it is created even when another dialog
            // blocks it.
            SyrerioDialogFragment alertDialogFragment =
                    SyrerioDialogFragment.newInstance(title != 0 ? getString(title) : "", message != 0 ? getString(message) : "");
            Fragment prevFragment = fm.findFragmentByTag(FRAGMENT_DIALOG_TAG);

            if (prevFragment == null)
                alertDialogFragment.show(fm, FRAGMENT_DIALOG_TAG);
        }
        catch (Exception ex)
        {
            Timber.e(ex);
        }
    }

    /**
     * Same as the resource variant, with an empty title and the caller's message text.
     */
    protected void showAlertDialog(String message)
    {
        try
        {
            FragmentManager fm = getChildFragmentManager();
            SyrerioDialogFragment alertDialogFragment =
                    SyrerioDialogFragment.newInstance("", message);
            Fragment prevFragment = fm.findFragmentByTag(FRAGMENT_DIALOG_TAG);

            if (prevFragment == null)
                alertDialogFragment.show(fm, FRAGMENT_DIALOG_TAG);
        }
        catch (Exception ex)
        {
            Timber.e(ex);
        }
    }

    protected void hideKeyboard(Activity activity)
    {
        // A null activity does nothing.
        if (activity != null)
        {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            View view = activity.getCurrentFocus();
            //If no view currently has focus, create a new one, just so we can grab a window token from it
            if (view == null)
            {
                view = new View(activity);
            }
            if (imm != null)
            {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Starts MainActivity with the redirect section and article as extras (the article may be
     * null), then finishes this activity and those below it that share its affinity.
     */
    private void openMainActivity(Pair<Integer, Integer> redirect)
    {
        Intent intent = new Intent(getContext(), MainActivity.class);
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing MainActivity in the task to the front
        // instead of starting a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("redirect_section", redirect.first);
        intent.putExtra("redirect_article", redirect.second);
        startActivity(intent);

        if (getActivity() != null)
        {
            getActivity().finishAffinity();
        }
    }

    /**
     * Returns true as soon as the ad request is started, not when an ad arrives, so a failed load
     * still leaves no fallback ad.
     */
    private boolean loadGoogleAd()
    {
        if (getActivity() instanceof MainActivity)
        {
            String adUnitId = mTheme.getAndroidAdUnitId();
            if (adUnitId != null && !adUnitId.equals("") && mAdGoogleContainer != null)
            {
                AdView adView = new AdView(requireContext());
                // Kept so onDestroyView can destroy the banner.
                mAdView = adView;
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(adUnitId);
                mAdGoogleContainer.addView(adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);

                // Once an ad has loaded, the next pre-draw pads the content's bottom by the
                // banner's measured height. For example, a 50 px banner gives a bottom padding of
                // 50.
                adView.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdLoaded()
                    {
                        ViewTreeObserver viewTreeObserver = adView.getViewTreeObserver();
                        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
                        {
                            @Override
                            public boolean onPreDraw()
                            {
                                // The listener removes itself on its first call, so the padding is
                                // set once per loaded ad.
                                adView.getViewTreeObserver().removeOnPreDrawListener(this);
                                mContent.setPadding(mContent.getPaddingLeft(), mContent.getPaddingTop(),
                                        mContent.getPaddingRight(), adView.getMeasuredHeight());
                                return true;
                            }
                        });
                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * AdChecker remembers a closed banner across fragments; in that case the rotation never starts
     * and only the close button is hidden.
     */
    private void setBanner(ArrayList<Advertisement> banners)
    {
        mBanners = banners;
        if (!AdChecker.getInstance().bannerWasClosed())
        {
            mBannersRunnable.run();
        }
        else
        {
            if (mAdClose != null)
            {
                mAdClose.hide();
            }
        }
    }

    /**
     * Shows one banner and reschedules itself. The index lives in AdChecker, so rotation continues
     * across fragments: with 3 banners and a stored index of 7, 7 % 3 = 1 shows the second banner
     * and stores 2.
     */
    Runnable mBannersRunnable = new Runnable()
    {
        public void run()
        {
            int bannerIndex = AdChecker.getInstance().getCurrentBannerIndex() % mBanners.size();
            Advertisement banner;
            if (bannerIndex >= mBanners.size())
            {
                banner = mBanners.get(0);
            }
            else
            {
                banner = mBanners.get(bannerIndex);
            }
            // Five seconds is the default. A banner duration of 10 schedules the next run after 10
            // * 1000 = 10000 ms.
            int bannerDuration = 5;
            try
            {
                setAdToView(banner);
                AdChecker.getInstance().setCurrentBannerIndex(bannerIndex + 1);
            }
            finally
            {
                if (banner.getDuration() != null)
                    bannerDuration = banner.getDuration();
                mBannerHandler.postDelayed(mBannersRunnable, bannerDuration * 1000L);
            }
        }
    };

    private void removeBannersRunnable()
    {
        // Called by hideAd when an ad is closed and by onDestroyView.
        mBannerHandler.removeCallbacks(mBannersRunnable);
    }

    /**
     * Stops the banner loop and destroys the AdMob banner with the view, so neither keeps running
     * after the view is gone; onViewCreated starts them again for a new view.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        removeBannersRunnable();
        if (mAdView != null)
        {
            mAdView.destroy();
        }
    }

    /**
     * Lays out a single ad at the top or bottom, pads the content so it is not covered, and wires
     * the click and close actions. A position other than top or bottom hides the container until a
     * later top or bottom ad, but the image, listeners and padding are still applied.
     */
    private void setAdToView(Advertisement advertisement)
    {
        if (advertisement != null)
        {
            // Skips ads that AdChecker records as closed, and needs the image view and a context
            // before it changes any layout.
            if (!AdChecker.getInstance().adWasClosed(advertisement) && mAdImage != null && getContext() != null)
            {
                // Gravity is changed on these params objects and set back on the views after the
                // position branch.
                FrameLayout.LayoutParams adContainerLayoutParams = (FrameLayout.LayoutParams) mAdContainer.getLayoutParams();
                FrameLayout.LayoutParams adCloseLayoutParams = (FrameLayout.LayoutParams) mAdClose.getLayoutParams();
                // This method only ever hides the close button; it never shows it again.
                if (!getTheme().getShowAdClose())
                    mAdClose.hide();
                mAdContainer.setVisibility(View.VISIBLE);
                if (advertisement.getPosition().equals("bottom"))
                {
                    // A bottom ad sits at the bottom with the close button at its top end, and the
                    // padding goes on the container's top edge.
                    adContainerLayoutParams.gravity = Gravity.BOTTOM;
                    adCloseLayoutParams.gravity = Gravity.END | Gravity.TOP;
                    mAdContainer.setPadding(0, getResources().getDimensionPixelSize(R.dimen.ad_container_padding_top_bottom), 0, 0);
                }
                else if (advertisement.getPosition().equals("top"))
                {
                    adContainerLayoutParams.gravity = Gravity.TOP;
                    adCloseLayoutParams.gravity = Gravity.END | Gravity.BOTTOM;
                    mAdContainer.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.ad_container_padding_top_bottom));

                    // A top ad pins the header by clearing its scroll flags; hideAd restores the
                    // theme's flags when the ad is closed.
                    AppBarLayout.LayoutParams headerLP = (AppBarLayout.LayoutParams) mHeader.getLayoutParams();
                    headerLP.setScrollFlags(0);
                    mHeader.setLayoutParams(headerLP);

                    // After layout, the container's top padding becomes the header's measured
                    // height, so the image starts below the header.
                    ViewTreeObserver vto = mHeader.getViewTreeObserver();
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
                    {
                        @Override
                        public boolean onPreDraw()
                        {
                            mHeader.getViewTreeObserver().removeOnPreDrawListener(this);
                            mAdContainer.setPadding(mAdContainer.getPaddingLeft(), mHeader.getMeasuredHeight(),
                                    mAdContainer.getPaddingRight(), mAdContainer.getPaddingBottom());
                            return true;
                        }
                    });
                }
                else
                {
                    mAdContainer.setVisibility(View.GONE);
                }
                mAdContainer.setLayoutParams(adContainerLayoutParams);
                mAdClose.setLayoutParams(adCloseLayoutParams);
                // The image file is named by the ad and read from the app's files directory.
                Drawable adImage = Drawable.createFromPath(getContext().getFilesDir() + "/" + advertisement.getImage());
                mAdImage.setImageDrawable(adImage);

                //When size available let's increase content view padding
                ViewTreeObserver vto = mAdImage.getViewTreeObserver();
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
                {
                    @Override
                    public boolean onPreDraw()
                    {
                        mAdImage.getViewTreeObserver().removeOnPreDrawListener(this);

                        // The ad's padding replaces the content's own, saved in onViewCreated, so
                        // hideAd can animate back to it after any number of banner rotations.
                        int topPadding = mOriginalContentPaddingTop;
                        int bottomPadding = mOriginalContentPaddingBottom;

                        // For example, a bottom ad whose image measures 150 px sets the bottom
                        // padding to 150 and the top padding to the saved original.
                        if (advertisement.getPosition().equals("bottom"))
                        {
                            bottomPadding = mAdImage.getMeasuredHeight();
                        }
                        else if (advertisement.getPosition().equals("top"))
                        {
                            topPadding = mAdImage.getMeasuredHeight();
                        }

                        mContent.setPadding(mContent.getPaddingLeft(), topPadding,
                                mContent.getPaddingRight(), bottomPadding);
                        return true;
                    }
                });

                String url = advertisement.getUrl();
                if (url != null && !url.equals(""))
                {
                    // The ripple foreground is added only for ads with a link, but the click
                    // listener is set either way, and openLink ignores an empty URL.
                    TypedValue outValue = new TypedValue();
                    getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    mAdImageBox.setForeground(AppCompatResources.getDrawable(getContext(), outValue.resourceId));
                }
                mAdImageBox.setOnClickListener(v -> openLink(url));
                // Closing goes through hideAd, which also stops the banner rotation.
                mAdClose.setOnClickListener(v -> hideAd(advertisement));
            }
            else
            {
                // Reached for a closed ad, or when the image view or context is missing.
                mAdClose.hide();
            }
        }
        else
        {
            if (mAdClose != null)
            {
                mAdClose.hide();
            }
        }
    }

    private Advertisement getAdvertisement()
    {
        // Starts the lookup with the section's ad.
        return getAdvertisement(true);
    }

    /**
     * A missing ad, an empty image or an invisible ad falls back to the theme's ad, which gets the
     * same check and yields null if it fails. Without a section, the theme's ad is checked first,
     * and on failure it is checked once more before null is returned.
     */
    private Advertisement getAdvertisement(boolean checkSection)
    {
        Advertisement advertisement;
        if (checkSection && getSection() != null)
        {
            advertisement = getSection().getAdvertisement();
        }
        else
        {
            advertisement = getTheme().getAdvertisement();
        }
        if (advertisement != null)
        {
            if (advertisement.getImage() == null || advertisement.getImage().equals("") || !advertisement.getVisibility())
            {
                if (checkSection)
                {
                    return getAdvertisement(false);
                }
                return null;
            }
        }
        else
        {
            if (checkSection)
            {
                return getAdvertisement(false);
            }
            return null;
        }
        return advertisement;
    }

    /**
     * Stops the rotation and animates the content padding on the ad's side back to the saved
     * original. It then slides the container out, hides it when the slide ends, and records the
     * closure.
     */
    private void hideAd(Advertisement advertisement)
    {
        removeBannersRunnable();
        ValueAnimator animator = null;
        int containerAnimId;
        if (advertisement.getPosition().equals("bottom"))
        {
            containerAnimId = R.anim.slide_down;
            animator = ValueAnimator.ofInt(mContent.getPaddingBottom(), mOriginalContentPaddingBottom);
            animator.addUpdateListener(valueAnimator -> mContent.setPaddingRelative(mContent.getPaddingStart(), mContent.getPaddingTop(),
                    mContent.getPaddingEnd(), (Integer) valueAnimator.getAnimatedValue()));
        }
        else if (advertisement.getPosition().equals("top"))
        {
            containerAnimId = R.anim.slide_up;
            animator = ValueAnimator.ofInt(mContent.getPaddingTop(), mOriginalContentPaddingTop);
            animator.addUpdateListener(valueAnimator -> mContent.setPaddingRelative(mContent.getPaddingStart(), (Integer) valueAnimator.getAnimatedValue(),
                    mContent.getPaddingEnd(), mContent.getPaddingBottom()));
            // Restores the theme's header scroll flags, which a top ad clears.
            setAppBarLayoutScrollFlags();
        }
        else
        {
            // For any other position there is no padding animation and no slide, but the closure
            // is still recorded.
            containerAnimId = 0;
        }

        if (animator != null)
        {
            animator.setDuration(getResources().getInteger(R.integer.ad_anim_duration));
            animator.start();
            animator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);
                }
            });
        }

        // When the content's NestedScrollView cannot scroll in either direction, the app bar is
        // expanded, since no content scroll is there to bring the header back.
        ViewParent parent = mContent.getParent();
        if (parent instanceof NestedScrollView)
        {
            NestedScrollView sv = (NestedScrollView) parent;
            if (!sv.canScrollVertically(1) && !sv.canScrollVertically(-1))
            {
                mHeaderAppBarLayout.setExpanded(true);
            }
        }

        if (containerAnimId != 0)
        {
            Animation adAnim = AnimationUtils.loadAnimation(getContext(), containerAnimId);
            mAdContainer.startAnimation(adAnim);
            adAnim.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    mAdContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }
            });
        }
        // Each closed ad is recorded, so setAdToView skips it later. If banners exist, the whole
        // rotation is also marked closed, so setBanner won't restart it.
        AdChecker.getInstance().addClosedAd(advertisement);
        if (mBanners != null && !mBanners.isEmpty())
        {
            AdChecker.getInstance().setClosedBanner();
        }
    }

    /**
     * Keeps visible banners with a non-empty image, in their original order; a null list gives an
     * empty list.
     */
    private ArrayList<Advertisement> getVisibleBanners(ArrayList<Advertisement> banners)
    {
        ArrayList<Advertisement> visibleBanners = new ArrayList<>();
        if (banners != null)
        {
            for (Advertisement banner : banners)
            {
                if (banner.getVisibility() && banner.getImage() != null && !banner.getImage().equals(""))
                {
                    visibleBanners.add(banner);
                }
            }
        }
        return visibleBanners;
    }

    /**
     * With a collapsing header, it scrolls away and re-enters on any downward scroll. Otherwise it
     * only scrolls back when the content reaches its top.
     */
    @SuppressLint("RestrictedApi")
    private void setAppBarLayoutScrollFlags()
    {
        AppBarLayout.LayoutParams headerLP = (AppBarLayout.LayoutParams) mHeader.getLayoutParams();
        if (getTheme().getCollapsingHeader())
        {
            headerLP.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        }
        else
        {
            headerLP.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        }
        mHeader.setLayoutParams(headerLP);
    }

    /**
     * Only when the app bar is a direct child of a CoordinatorLayout, installs a behaviour that
     * refuses drags, so the app bar moves only with the content scroll.
     */
    @SuppressLint("RestrictedApi")
    private void setAppBarLayoutBehavior()
    {
        final ViewGroup.LayoutParams layoutParams = mHeaderAppBarLayout.getLayoutParams();
        if (layoutParams instanceof CoordinatorLayout.LayoutParams)
        {
            AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback()
            {
                @Override
                public boolean canDrag(@NonNull AppBarLayout appBarLayout)
                {
                    return false;
                }
            });
            ((CoordinatorLayout.LayoutParams) layoutParams).setBehavior(behavior);
        }
    }
}
