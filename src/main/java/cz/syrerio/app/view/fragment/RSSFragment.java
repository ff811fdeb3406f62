/*
 * Shows the RSS feed of one section in a themed list and opens a tapped item's link in
 * WebViewActivity. onCreateView builds the list and its adapter over mRSSItems, then calls
 * downloadRSSFeed. That method splits the section's feed URL into a base and a last segment and
 * fetches the feed on an io thread. On the main thread it appends up to the section's item limit
 * to mRSSItems and refreshes the adapter. The subscription is kept in mDisposable so onDestroyView
 * can stop it, and a thrown or reported error hides the progress bar and shows an alert.
 */
package cz.syrerio.app.view.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.rss.RSSFeed;
import cz.syrerio.app.service.model.rss.RSSItem;
import cz.syrerio.app.service.repository.remote.rss.RSSRemoteRepo;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.view.activity.WebViewActivity;
import cz.syrerio.app.view.adapter.RSSAdapter;
import cz.syrerio.app.view.fragment.base.BaseFragment;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class RSSFragment extends BaseFragment {

    private RecyclerView mList;
    private RSSAdapter mRSSAdapter;
    /**
     * Backing list handed by reference to the adapter; the click listener also reads it by adapter
     * position, so items must be added to this same list and followed by a notify call.
     */
    private final ArrayList<RSSItem> mRSSItems = new ArrayList<>();
    private ProgressBar mProgress;
    private Disposable mDisposable;

    /**
     * Passes the new fragment, section and theme to initFragment and casts its result back;
     * getSection and getTheme are read later in this class.
     */
    public static RSSFragment newInstance(Section section, Theme theme) {
        return (RSSFragment) initFragment(new RSSFragment(), section, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rss, container, false);

        setHeader(view);
        view.setBackgroundColor(ColorUtils.parseColor(getTheme().getContentColor()));

        mProgress = view.findViewById(R.id.rss_progress);
        mList = view.findViewById(R.id.rss_list);

        // Shown until the feed arrives or fails; onNext and both error paths hide it again.
        mProgress.setVisibility(View.VISIBLE);
        mProgress.setIndeterminateTintList(ColorStateList.valueOf(ColorUtils.parseColor(getTheme().getContentTextColor())));

        // The position comes from the adapter and indexes mRSSItems directly; a null item at that
        // position is ignored.
        RSSAdapter.RecyclerViewClickListener listener = (itemView, position) -> {
            RSSItem rssItem = mRSSItems.get(position);
            if (rssItem != null) {
                openRSSLink(rssItem);
            }
        };
        // The list outlives the view: a view made again (back from the back stack) starts it empty,
        // as the feed is downloaded again.
        mRSSItems.clear();
        mRSSAdapter = new RSSAdapter(mRSSItems, getTheme(), listener);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(mList.getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(new ColorDrawable(ColorUtils.parseColor(getTheme().getContentTextColor())));

        mList.addItemDecoration(itemDecoration);
        // Tells RecyclerView that changes to the items do not change the size of the list view
        // itself.
        mList.setHasFixedSize(true);
        mList.setAdapter(mRSSAdapter);

        // Catches exceptions thrown while building the request, before any stream callback exists;
        // for example an empty feed link makes charAt(-1) throw, and the user gets the same alert
        // as onError shows.
        try {
            downloadRSSFeed();
        } catch (Exception e) {
            Timber.e(e);
            mProgress.setVisibility(View.GONE);
            showAlertDialog(R.string.rss_error, 0);
        }

        return view;
    }

    @Override
    protected int getContentResId() {
        return R.id.rss_content;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The download belongs to the view; a view made again downloads the feed again.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    /**
     * With a null link no request is made and neither callback runs, so the progress bar stays
     * shown.
     */
    private void downloadRSSFeed() {
        String rssUrl = getSection().getRssLink();

        if (rssUrl != null) {
            // Only one trailing slash is dropped, so that the last path segment is not empty;
            // "host/news/feed/" becomes "host/news/feed".
            if (rssUrl.charAt(rssUrl.length() - 1) == '/') {
                rssUrl = rssUrl.substring(0, rssUrl.length() - 1);
            }
            // Split the feed URL into the base URL and the last path segment
            int ix = rssUrl.lastIndexOf('/') + 1;
            // With "host/news/feed", lastIndexOf gives 9 and ix 10, so baseUrl is "host/news/" and
            // subUrl is "feed"; a URL with no slash gives ix 0, an empty baseUrl and the whole
            // string as subUrl.
            String baseUrl = rssUrl.substring(0, ix);
            String subUrl = rssUrl.substring(ix);

            RSSRemoteRepo rssRemoteRepo = new RSSRemoteRepo();
            // subscribeOn runs the request on an io thread whatever its place in the chain, while
            // observeOn delivers onNext and onError on the main thread, where the views can be
            // touched.
            rssRemoteRepo.getRSSFeed(baseUrl, subUrl)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<RSSFeed>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Kept so onDestroyView can dispose it; each download overwrites it.
                            mDisposable = d;
                        }

                        @Override
                        public void onNext(RSSFeed rssFeed) {
                            mProgress.setVisibility(View.GONE);
                            mList.setVisibility(View.VISIBLE);

                            List<RSSItem> rssItems;
                            // With no limit set, the whole channel list is shown. A feed with no
                            // items leaves the channel list null, and nothing is shown.
                            if (rssFeed.channel.rssItems == null) {
                                rssItems = new ArrayList<>();
                            } else if (getSection().getRssMaxItems() == null) {
                                rssItems = rssFeed.channel.rssItems;
                            } else {
                                // Limit example: with 25 items and a limit of 10, size becomes 10
                                // and the first 10 are taken; with 5 items and a limit of 10, size
                                // stays 5; a limit of 0 gives an empty list.
                                int size = rssFeed.channel.rssItems.size();
                                if (rssFeed.channel.rssItems.size() > getSection().getRssMaxItems())
                                    size = getSection().getRssMaxItems();
                                rssItems = rssFeed.channel.rssItems.subList(0, size);
                            }

                            // Appends, and does not replace; onCreateView cleared the list, so one
                            // emission fills it once.
                            mRSSItems.addAll(rssItems);
                            mRSSAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Timber.e(e);
                            mProgress.setVisibility(View.GONE);
                            showAlertDialog(R.string.rss_error, 0);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Items without a link do nothing when tapped. The header color is passed as the status bar
     * color, and the fade transition is applied only while the fragment is still attached to an
     * activity.
     */
    private void openRSSLink(RSSItem rssItem) {
        if (rssItem.link != null) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("status_bar_color", ColorUtils.parseColor(getTheme().getHeaderColor()));
            intent.putExtra("url", rssItem.link);
            startActivity(intent);
            if (getActivity() != null)
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
