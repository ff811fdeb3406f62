/*
 * Shows a dialog fragment with a custom layout holding a text and separate login and register
 * buttons. newInstance stores an optional Theme and an optional text as arguments, and
 * onViewCreated reads them back to tint the two buttons and to replace the layout's text. Clicks
 * on either button are forwarded to the listener set through setOnButtonClickListener.
 */
package cz.syrerio.app.view.dialog.custom;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.utils.ColorUtils;

public class LoginRegisterDialogFragment extends DialogFragment {

    private static final String ARG_THEME = "theme";
    private static final String ARG_TEXT = "text";

    private TextView mText;
    private Button mLoginButton;
    private Button mRegisterButton;

    private OnButtonClickListener mButtonClickListener;

    public static LoginRegisterDialogFragment newInstance(Theme theme, String text) {
        LoginRegisterDialogFragment f = new LoginRegisterDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_THEME, theme);
        bundle.putString(ARG_TEXT, text);
        f.setArguments(bundle);

        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The two-argument inflate attaches the layout to container whenever container is not
        // null.
        return inflater.inflate(R.layout.dialog_login_register, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The Theme is stored as a Serializable and cast back here. When it is absent, the buttons
        // keep the colors from the layout.
        Theme theme = getArguments() != null ? (Theme) getArguments().getSerializable(ARG_THEME) : null;
        String text = getArguments() != null ? getArguments().getString(ARG_TEXT) : null;

        mText = view.findViewById(R.id.login_text);
        mLoginButton = view.findViewById(R.id.login_btn);
        mRegisterButton = view.findViewById(R.id.login_register);

        if (theme != null) {
            // Tint colors
            mLoginButton.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.parseColor(theme.getLoginColor())));
            mRegisterButton.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.parseColor(theme.getRegisterColor())));
        }

        // A null text leaves the layout's own text in place.
        if (text != null) {
            mText.setText(text);
        }

        // The listener is looked up at click time, so one set after the view is created still
        // receives clicks.
        mLoginButton.setOnClickListener(v -> {
            if (mButtonClickListener != null) {
                mButtonClickListener.onLoginButtonClick();
            }
        });
        mRegisterButton.setOnClickListener(v -> {
            if (mButtonClickListener != null) {
                mButtonClickListener.onRegisterButtonClick();
            }
        });
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mButtonClickListener = listener;
    }

    /**
     * Callbacks for the two buttons, each called only while a listener is set.
     */
    public interface OnButtonClickListener {
        void onLoginButtonClick();

        void onRegisterButtonClick();
    }
}
