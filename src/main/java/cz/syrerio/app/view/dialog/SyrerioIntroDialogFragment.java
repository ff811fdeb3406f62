/*
 * Shows a dialog that renders HTML text in a WebView and has a single positive button, whose label
 * falls back to the default string when none is given. The dialog cannot be dismissed by the back
 * button or by touching outside it, so the button is the way to close it, and the button notifies
 * the registered listener. If the dialog is cancelled anyway, onCancel finishes the host activity.
 */
package cz.syrerio.app.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cz.syrerio.app.R;

public class SyrerioIntroDialogFragment extends DialogFragment {

    private static final String ARG_TEXT = "text";
    private static final String ARG_BUTTON_TEXT = "button_text";

    private OnButtonClickListener mButtonClickListener;

    public static SyrerioIntroDialogFragment newInstance(String text, String buttonText) {
        SyrerioIntroDialogFragment f = new SyrerioIntroDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString(ARG_TEXT, text);
        bundle.putString(ARG_BUTTON_TEXT, buttonText);
        f.setArguments(bundle);

        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final String text = getArguments() != null ? getArguments().getString(ARG_TEXT) : null;
        final String buttonText = getArguments() != null ? getArguments().getString(ARG_BUTTON_TEXT) : null;

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.MaterialBaseTheme_Light_AlertDialog);

        View layout = getLayoutInflater().inflate(R.layout.dialog_intro, (ViewGroup) getView(), false);
        WebView webView = layout.findViewById(R.id.intro_text);
        // The initial scale is given in percent, so 250 draws the content at 2.5 times its size.
        webView.setInitialScale(250);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // With null or empty text the WebView is left unloaded and stays blank.
        if (text != null && !text.equals("")) {

            // A base URL in the app's files directory lets relative references in the HTML load
            // from there; the base stays null when there is no context.
            String baseUrl = getContext() != null ? "file://" + getContext().getFilesDir().getAbsolutePath() + "/" : null;

            // The empty last argument is the history URL.
            webView.loadDataWithBaseURL(baseUrl, text, "text/html", "utf-8", "");
        }

        builder.setView(layout);

        String defaultButtonText = getString(R.string.dialog_positive_button);

        // A null or empty buttonText falls back to the default positive label.
        builder.setPositiveButton((buttonText == null || buttonText.equals("")) ? defaultButtonText : buttonText,
            (dialogInterface, i) -> {
                if (mButtonClickListener != null) {
                    mButtonClickListener.onPositiveButtonClick(null);
                }
            });

        AlertDialog alertDialog = builder.create();
        // Making the fragment non-cancelable blocks the back button, and the next line also blocks
        // outside taps.
        setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);

        // getActivity() can be null once the fragment is detached, so the activity is finished
        // only while one is present.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mButtonClickListener = listener;
    }

    public interface OnButtonClickListener {
        void onPositiveButtonClick(String message);
    }
}
