/*
 * Shows one Voucher passed in the intent and lets the user redeem it once, with optional
 * VouchersSettings overriding the title, button text and button color. The use button is hidden
 * when the voucher id is already in SharedPreferencesManager's used list; otherwise a click opens
 * either a plain confirmation or a code-entry dialog, and both paths end in useVoucher. useVoucher
 * sends the id and code through AppManagerRemoteRepo on an io thread and handles the answer on the
 * main thread. Only a response whose data reports the voucher as used leads to processUsedVoucher.
 */
package cz.syrerio.app.view.activity;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.vouchers.Voucher;
import cz.syrerio.app.service.model.vouchers.VoucherUse;
import cz.syrerio.app.service.model.vouchers.VouchersSettings;
import cz.syrerio.app.service.repository.remote.ApiClient;
import cz.syrerio.app.service.repository.remote.appmanager.AppManagerRemoteRepo;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.ConnectivityUtils;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.base.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Locale;

import timber.log.Timber;

/**
 * Activity that displays details of a single voucher.
 *
 */
public class VoucherActivity extends BaseActivity {

    /**
     * Intent keys under which the caller passes the serialized voucher and its display settings.
     */
    public static final String EXTRA_VOUCHER = "voucher";
    public static final String EXTRA_VOUCHERS_SETTINGS = "vouchers_settings";

    private Voucher mVoucher;
    private VouchersSettings mVouchersSettings;
    /**
     * Kept as a field because processUsedVoucher hides it after a successful use.
     */
    private Button mVoucherUseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);

        TextView titleView = findViewById(R.id.voucher_title);
        ImageView imageView = findViewById(R.id.voucher_image);
        TextView nameView = findViewById(R.id.voucher_name);
        TextView descriptionView = findViewById(R.id.voucher_description);
        TextView validToView = findViewById(R.id.voucher_valid_to);
        mVoucherUseButton = findViewById(R.id.voucher_use);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            mVoucher = (Voucher) bundle.getSerializable(EXTRA_VOUCHER);
            mVouchersSettings = (VouchersSettings) bundle.getSerializable(EXTRA_VOUCHERS_SETTINGS);

            // Without a voucher the layout keeps its defaults and the button gets no click
            // handler.
            if (mVoucher != null)
            {
                // Formats the expiry as day.month.year with two-digit day and month and a
                // four-digit year; with no expiry date the field is left unchanged.
                SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                if (mVoucher.getValidTo() != null)
                    validToView.setText(getString(R.string.voucher_valid_to, formatter.format(mVoucher.getValidTo())));

                // The voucher's image value is turned into a full URL by ApiClient.getImageUrl
                // before loading.
                Picasso.get().load(ApiClient.getImageUrl(mVoucher.getImage())).into(imageView);
                nameView.setText(mVoucher.getName());
                descriptionView.setText(mVoucher.getDescription());

                // Each setting overrides the layout only when it is non-null, so missing values
                // keep the defaults.
                if (mVouchersSettings != null)
                {
                    if (mVouchersSettings.getVoucherTitle() != null)
                        titleView.setText(mVouchersSettings.getVoucherTitle());

                    if (mVouchersSettings.getButtonText() != null)
                        mVoucherUseButton.setText(mVouchersSettings.getButtonText());

                    if (mVouchersSettings.getButtonColor() != null)
                        mVoucherUseButton.setBackgroundTintList(ColorStateList.valueOf(
                                ColorUtils.parseColor(mVouchersSettings.getButtonColor())));
                }

                // Used ids are stored as strings, so the numeric id is converted before the
                // lookup.
                if(SharedPreferencesManager.getInstance(this).getUsedVoucherIds()
                        .contains(String.valueOf(mVoucher.getId())))
                    mVoucherUseButton.setVisibility(View.GONE);
                else {
                    mVoucherUseButton.setVisibility(View.VISIBLE);
                    mVoucherUseButton.setOnClickListener(v -> showConfirmCodeDialog());
                }
            }
        }
    }

    /**
     * Shows confirmation dialog.
     */
    private void showConfirmCodeDialog() {
        // The plain dialog appears only when the voucher does not require a code and the settings
        // are absent or do not ask for confirmation; e.g. a voucher with getConfirmCodeUse true
        // always gets the code-entry dialog.
        if (!mVoucher.getConfirmCodeUse() && (mVouchersSettings == null ||
                !mVouchersSettings.getConfirm()))
            showAlertDialog(getString(R.string.voucher_confirm_message))
                    .setOnButtonClickListener(message -> useVoucher(null));
        else
            showInputAlertDialog(R.string.voucher_confirm, R.string.voucher_confirm_hint, InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                    .setOnButtonClickListener(this::useVoucher);
    }

    /**
     * Registers using voucher.
     *
     * @param confirmCode confirmation code
     */
    private void useVoucher(String confirmCode)
    {
        // Offline devices get an error dialog and no request is sent.
        if (!ConnectivityUtils.isOnline(this))
        {
            showAlertDialog(R.string.voucher_error_title,
                    R.string.voucher_error_message);
            return;
        }

        AppManagerRemoteRepo dataRepo = new AppManagerRemoteRepo();
        // The plain confirmation passes null, which is sent as an empty code.
        if (confirmCode == null)
            confirmCode = "";
        Observable<ApiResponse<VoucherUse>> voucherUseCall =
                dataRepo.useVoucher(mVoucher.getId(), confirmCode);

        //call network request on io thread
        voucherUseCall
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ApiResponse<VoucherUse>>() {

                    @Override
                    public void onSubscribe(Disposable d) { }

                    @Override
                    public void onNext(ApiResponse<VoucherUse> voucherUseApiResponse) {

                        //got data without error
                        if (voucherUseApiResponse.data != null && voucherUseApiResponse.data.getUsed())
                            processUsedVoucher();

                        //got error from API
                        else
                        {
                            // The API error "[wrong-confirm-code]" gets its own message; any other
                            // outcome, including data whose used flag is false, gets the generic
                            // error.
                            if ("[wrong-confirm-code]".equals(voucherUseApiResponse.error))
                                showAlertDialog(getString(R.string.voucher_error_title),
                                        getString(R.string.voucher_error_wrong_confirm_code));
                            else
                                showAlertDialog(R.string.voucher_error_title,
                                        R.string.voucher_error_message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network failures are logged and shown with the generic voucher error.
                        Timber.e(e);
                        showAlertDialog(R.string.voucher_error_title, R.string.voucher_error_message);
                    }

                    @Override
                    public void onComplete() { }
                });
    }

    /**
     * Saves voucher id after successful use and shows success alert dialog.
     */
    private void processUsedVoucher()
    {
        // The id is saved and the button hidden before the dialog, so the button stays hidden
        // here and on later visits even if the dialog is dismissed.
        SharedPreferencesManager.getInstance(this).addUsedVoucherId(mVoucher.getId());
        mVoucherUseButton.setVisibility(View.GONE);
        showAlertDialog(R.string.voucher_success_title, R.string.voucher_success_message);
    }
}
