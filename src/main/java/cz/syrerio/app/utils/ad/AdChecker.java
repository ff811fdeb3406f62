/*
 * Keeps one process-wide record of which advertisements the user has closed, by id, along with
 * whether the banner was closed and which banner index is current. Callers reach the single
 * instance through getInstance; clearClosedAds resets the closed ids and the banner flag but
 * leaves the banner index unchanged.
 */
package cz.syrerio.app.utils.ad;

import cz.syrerio.app.service.model.appdata.Advertisement;

import java.util.HashSet;
import java.util.Set;

public class AdChecker {
    private static AdChecker sInstance;
    private final Set<Integer> mClosedAds;
    private int mCurrentBannerIndex;
    private boolean mClosedBanner;

    private AdChecker() {
        mClosedAds = new HashSet<>();
        mClosedBanner = false;
        mCurrentBannerIndex = 0;
    }

    /**
     * Synchronized so that two threads calling it at the same moment cannot each create a separate
     * instance.
     */
    public static synchronized AdChecker getInstance() {
        if (sInstance == null) {
            sInstance = new AdChecker();
        }
        return sInstance;
    }

    public void addClosedAd(Advertisement advertisement) {
        mClosedAds.add(advertisement.getId());
    }

    public boolean adWasClosed(Advertisement advertisement) {
        return mClosedAds.contains(advertisement.getId());
    }

    public void clearClosedAds() {
        mClosedAds.clear();
        mClosedBanner = false;
    }

    public void setCurrentBannerIndex(int position) {
        mCurrentBannerIndex = position;
    }

    public int getCurrentBannerIndex() {
        return mCurrentBannerIndex;
    }

    public void setClosedBanner() {
        mClosedBanner = true;
    }

    public boolean bannerWasClosed() {
        return mClosedBanner;
    }
}
