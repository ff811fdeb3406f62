/*
 * Loads the app's vouchers from the remote app manager and shows those not yet used, with optional
 * HTML content in a web view. onCreateView sets the header and calls getVouchers, which asks for
 * the vouchers of the stored app code on an io thread. On the main thread setVouchersList renders
 * the settings HTML and filters the list through getFilteredVouchers. It then binds an adapter
 * whose clicks open VoucherActivity. The subscription is kept in mDisposable and disposed in
 * onDestroyView.
 */
package cz.syrerio.app.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.vouchers.Voucher;
import cz.syrerio.app.service.model.vouchers.Vouchers;
import cz.syrerio.app.service.model.vouchers.VouchersSettings;
import cz.syrerio.app.service.repository.remote.appmanager.AppManagerRemoteRepo;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.VoucherActivity;
import cz.syrerio.app.view.adapter.VouchersAdapter;
import cz.syrerio.app.view.fragment.base.BaseFragment;
import cz.syrerio.app.view.view.NonScrollListView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Set;

import timber.log.Timber;

public class VouchersFragment extends BaseFragment {
    private NonScrollListView mVouchersList;
    private TextView mVouchersInfoText;
    private WebView mVouchersWebview;
    private ProgressBar mProgress;
    private Disposable mDisposable;

    /**
     * The section may be null; onCreateView then uses the fixed vouchers title for the header.
     */
    public static VouchersFragment newInstance(@Nullable Section section, Theme theme) {
        return (VouchersFragment) initFragment(new VouchersFragment(), section, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vouchers, container, false);

        if (getSection() != null) {
            setHeader(view);
        } else {
            setHeader(view, getString(R.string.vouchers));
        }

        mVouchersList = view.findViewById(R.id.vouchers_list);
        mVouchersInfoText = view.findViewById(R.id.vouchers_info_text);
        mVouchersWebview = view.findViewById(R.id.vouchers_webview);
        mProgress = view.findViewById(R.id.vouchers_progress);

        // Runs on every view creation, so each new view sends a fresh request.
        getVouchers();

        return view;
    }

    @Override
    protected int getContentResId() {
        return R.id.vouchers_content;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The request belongs to the view; a view made again asks for the vouchers again.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    private void getVouchers() {
        // The app code stored in shared preferences chooses which app's vouchers the server
        // returns.
        int appCode = SharedPreferencesManager.getInstance(getContext()).getAppCode();

        AppManagerRemoteRepo appManagerRemoteRepo = new AppManagerRemoteRepo();
        Observable<ApiResponse<Vouchers>> observable = appManagerRemoteRepo.getVouchers(appCode);

        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ApiResponse<Vouchers>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(ApiResponse<Vouchers> vouchersApiResponse) {
                        mProgress.setVisibility(View.GONE);
                        // The response is passed on without a check, so setVouchersList receives
                        // whatever data holds.
                        setVouchersList(vouchersApiResponse.data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e);
                        mProgress.setVisibility(View.GONE);
                        // On failure only the dialog is shown; the info text and list stay as the
                        // layout left them.
                        showAlertDialog(R.string.vouchers_error, 0);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void setVouchersList(Vouchers vouchers) {
        // The web view is filled only when both the settings and their HTML content exist;
        // otherwise it keeps whatever it showed before.
        if (vouchers.getVouchersSettings() != null && vouchers.getVouchersSettings().getContent() != null) {
            String baseUrl = null;
            if (getContext() != null) {
                // A base URL in the app's files directory lets relative references in the HTML
                // resolve to local files; with no context the base stays null, which WebView
                // treats as about:blank.
                baseUrl = "file://" + getContext().getFilesDir().getAbsolutePath() + "/";
            }
            mVouchersWebview.loadDataWithBaseURL(baseUrl, vouchers.getVouchersSettings().getContent(), "text/html", "utf-8", "");
        }

        // When the fragment is detached, the whole list step is skipped, as the filter and the
        // adapter both need a context.
        if (getContext() != null) {
            ArrayList<Voucher> vouchersFiltered = getFilteredVouchers(vouchers);

            // Empty after filtering means the info text is shown and no adapter is set; for
            // example three vouchers whose ids are all in the used set show only the info text.
            if (vouchersFiltered.size() == 0) {
                mVouchersInfoText.setVisibility(View.VISIBLE);
            } else {
                mVouchersInfoText.setVisibility(View.GONE);

                VouchersAdapter vouchersAdapter = new VouchersAdapter(getContext(), vouchers.getVouchersSettings(), vouchersFiltered, getTheme());
                mVouchersList.setAdapter(vouchersAdapter);

                // The click listener captures the vouchers settings, so each opened voucher
                // carries the settings of the same response.
                vouchersAdapter.setOnVoucherClickListener(voucher -> {
                    if (voucher != null) {
                        showVoucher(voucher, vouchers.getVouchersSettings());
                    }
                });
            }
        }
    }

    // Leaves out vouchers whose ids are stored as already used
    private ArrayList<Voucher> getFilteredVouchers(Vouchers vouchers) {
        // Voucher ids are compared as strings, so an id of 42 is left out when the stored set
        // holds "42"; with a null voucher list the result is empty.
        Set<String> usedVouchers = SharedPreferencesManager.getInstance(getContext()).getUsedVoucherIds();
        ArrayList<Voucher> vouchersFiltered = new ArrayList<>();

        if (vouchers.getVouchers() != null) {
            for (Voucher voucher : vouchers.getVouchers()) {
                if (!usedVouchers.contains(String.valueOf(voucher.getId()))) {
                    vouchersFiltered.add(voucher);
                }
            }
        }

        return vouchersFiltered;
    }

    /**
     * Sends the voucher and the settings as intent extras under "voucher" and "vouchers_settings".
     */
    private void showVoucher(Voucher voucher, VouchersSettings vouchersSettings) {
        Intent intent = new Intent(getContext(), VoucherActivity.class);
        intent.putExtra("voucher", voucher);
        intent.putExtra("vouchers_settings", vouchersSettings);
        startActivity(intent);
    }
}
