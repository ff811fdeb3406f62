/*
 * Gates entry to the app behind a four-character PIN whose hash must equal the PIN hash in
 * AppData. onCreate adds a TextWatcher that enables the button only at exactly four characters,
 * loads AppData from ExtendedDataHolder or the intent bundle, sets the image and button tint, and
 * binds the button to enterApp. enterApp hashes the typed text with SecurityUtils.getPinCodeHash;
 * a match stores the hash and starts the main activity, a mismatch clears the field and shows an
 * error dialog. Without intent extras the activity logs and finishes.
 */
package cz.syrerio.app.view.activity;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.material.textfield.TextInputEditText;
import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.ExtendedDataHolder;
import cz.syrerio.app.utils.SecurityUtils;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.base.BaseActivity;

import java.io.File;
import java.util.Objects;

import timber.log.Timber;

public class PinCodeActivity extends BaseActivity {

    private ImageView mPinCodeImage;
    private TextInputEditText mPinCode;
    private Button mPinCodeButton;

    private AppData mAppData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_code);

        mPinCodeImage = findViewById(R.id.pin_code_image);
        mPinCode = findViewById(R.id.pin_code);
        mPinCodeButton = findViewById(R.id.pin_code_btn);
        // Grey start state; only the TextWatcher below turns the button on.
        mPinCodeButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);

        //allow pin code button when has 4 chars
        mPinCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a length of exactly 4 enables it; e.g. "123" or "12345" keep the button
                // grey and disabled.
                if (s.length() == 4) {
                    mPinCodeButton.setEnabled(true);
                    mPinCodeButton.getBackground().setColorFilter(null);
                } else {
                    mPinCodeButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                    mPinCodeButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            ExtendedDataHolder extendedDataHolder = ExtendedDataHolder.getInstance();
            // The holder's AppData is preferred; the serialized copy in the bundle is the
            // fallback.
            if (extendedDataHolder.hasExtra("app_data"))
                mAppData = (AppData) extendedDataHolder.getExtra("app_data");
            else
                mAppData = (AppData) bundle.getSerializable("app_data");

            //show customized image
            setPinCodeImage(mAppData.getLoadingImage());

            //color pin code button
            setPinCodeColor(mAppData.getLoginColor());

            //enter app when button clicked
            mPinCodeButton.setOnClickListener(v -> enterApp(mAppData.getPinCode()));
        }
        else
        {
            Timber.e("Null data in Intent");
            finish();
        }
    }

    /**
     * Displays customized image.
     *
     * @param pinCodeImage customized image
     */
    private void setPinCodeImage(String pinCodeImage) {

        //create local file for image
        File imageFile = new File(getFilesDir() + "/" + pinCodeImage);

        //image exists in files dir
        if (imageFile.exists()) {
            String path = "file://" + imageFile.getPath();
            Picasso.get().load(path).into(mPinCodeImage);
        }

        //image doesn't exist in files dir, show default one
        else {
            Picasso.get().load(R.drawable.logo).into(mPinCodeImage);
        }
    }

    /**
     * Colors the pin code button.
     *
     * @param pinCodeColor color of pin code button
     */
    private void setPinCodeColor(String pinCodeColor) {
        // The color string comes from AppData's login color and is parsed by
        // ColorUtils.parseColor.
        mPinCodeButton.setBackgroundTintList(ColorStateList.valueOf(
                ColorUtils.parseColor(pinCodeColor)));
    }

    /**
     * Enters the app if pin code is correct.
     *
     * @param pinCodeHash pin code hash
     */
    private void enterApp(String pinCodeHash)
    {
        // requireNonNull throws if the field returns null text instead of an Editable.
        String pinCodeHashConfirmation = SecurityUtils.getPinCodeHash(Objects.requireNonNull(
                mPinCode.getText()).toString());

        //correct pin code
        if (pinCodeHashConfirmation.equals(pinCodeHash))
        {
            //save pin code hash
            SharedPreferencesManager sharedPreferencesManager =
                    SharedPreferencesManager.getInstance(this);
            // The stored value is the expected hash from AppData, which equals the hash of what
            // was typed.
            sharedPreferencesManager.setPinCodeHash(pinCodeHash);

            //enter main activity
            startMainActivity();
        }

        //wrong pin code
        else
        {
            //clear pin code input
            mPinCode.getText().clear();

            //show error
            showAlertDialog(R.string.login_error_title, R.string.pin_code_wrong);
        }
    }
}
