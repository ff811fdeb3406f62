/*
 * Builds an AlertDialog from values that newInstance stores in the fragment's argument Bundle: an
 * optional title and message, a choice of positive-button label, an optional cancel button and,
 * when a hint is given, a text input field. onCreateDialog reads those arguments back and keeps
 * the built dialog in the alertDialog field, which is shared with the input's TextWatcher and with
 * onStart. onStart makes the title multiline and sets whether the positive button starts enabled,
 * and the watcher then enables or disables it as the text changes. A click on the positive button
 * reports the entered text, or null when there is no input field, to the listener registered
 * through setOnButtonClickListener.
 */
package cz.syrerio.app.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cz.syrerio.app.R;

public class SyrerioDialogFragment extends DialogFragment {

    /**
     * Bundle keys. newInstance writes each value under one of these keys and onCreateDialog reads
     * it back with the same key, so both sides must use the same constant.
     */
    private static final String ARG_TITLE               = "title";
    private static final String ARG_MESSAGE             = "message";
    private static final String ARG_POSITIVE_YES_BUTTON = "positive_yes_button";
    private static final String ARG_CANCEL_BUTTON       = "cancel_button";
    private static final String ARG_HINT                = "hint";
    private static final String ARG_INPUT_TYPE          = "input_type";

    /**
     * Assigned in onCreateDialog and read later by the TextWatcher and by onStart; it is null
     * until the dialog has been created.
     */
    private AlertDialog alertDialog;

    /**
     * The listener is held only in this field and not in the arguments, so a recreated fragment
     * has no listener until one is set again.
     */
    private OnButtonClickListener mButtonClickListener;

    public static SyrerioDialogFragment newInstance(String title, String message) {
        // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD is used as the default input type here and again
        // when the argument is read back in onCreateDialog; keep both in step.
        return newInstance(title, message, false, false, null, InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }

    /**
     * A non-null, non-empty hint is what switches the dialog into input mode. inputType is used
     * only in that mode, and cancelButton is read only when there is no hint.
     */
    public static SyrerioDialogFragment newInstance(String title, String message, boolean positiveYesButton, boolean cancelButton, String hint, int inputType) {
        SyrerioDialogFragment f = new SyrerioDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString(ARG_TITLE, title);
        bundle.putString(ARG_MESSAGE, message);
        bundle.putBoolean(ARG_POSITIVE_YES_BUTTON, positiveYesButton);
        bundle.putBoolean(ARG_CANCEL_BUTTON, cancelButton);
        bundle.putString(ARG_HINT, hint);
        bundle.putInt(ARG_INPUT_TYPE, inputType);
        f.setArguments(bundle);

        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Missing arguments fall back to null, false and TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
        // giving a plain message dialog with a single button.
        final String title = getArguments() != null ? getArguments().getString(ARG_TITLE) : null;
        final String message = getArguments() != null ? getArguments().getString(ARG_MESSAGE) : null;
        boolean positiveYesButton = getArguments() != null && getArguments().getBoolean(ARG_POSITIVE_YES_BUTTON);
        boolean cancelButton = getArguments() != null && getArguments().getBoolean(ARG_CANCEL_BUTTON);
        final String hint = getArguments() != null ? getArguments().getString(ARG_HINT) : null;
        final int inputType = getArguments() != null ? getArguments().getInt(ARG_INPUT_TYPE, InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) : InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

        // The builder uses the app's Material light alert-dialog style, so every variant shares
        // one look.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.MaterialBaseTheme_Light_AlertDialog);

        // An empty title is treated like a missing one, so no empty title bar is reserved.
        if (title != null && !title.equals("")) {
            builder.setTitle(title);
        }

        if (message != null && !message.equals("")) {
            builder.setMessage(message);
        }

        // Input mode: the dialog shows an input field, and its positive button returns what was
        // typed.
        if (hint != null && !hint.equals("")) {
            // The layout is inflated without being attached; setView below hands it to the dialog.
            View layout = getLayoutInflater().inflate(R.layout.dialog_input, (ViewGroup) getView(), false);
            final EditText text = layout.findViewById(R.id.input);
            text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // alertDialog is null until create() runs below, so text changes before then
                    // are ignored; onStart sets the initial state from the text.
                    if (alertDialog != null) {
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(charSequence.length() > 0);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {}
            });
            text.setHint(hint);
            text.setInputType(inputType);
            // Together with SOFT_INPUT_STATE_VISIBLE set after create(), this focuses the field
            // and shows the keyboard when the dialog opens.
            text.requestFocus();

            builder.setView(layout);

            builder.setPositiveButton(positiveYesButton ? R.string.dialog_positive_yes_button : R.string.dialog_positive_button,
                (dialogInterface, i) -> {
                    if (mButtonClickListener != null) {
                        // The text is read when the button is clicked, so the listener receives
                        // the final contents of the field.
                        mButtonClickListener.onPositiveButtonClick(text.getText().toString());
                    }
                });

            // The result is stored in the field before it is returned so that the watcher and
            // onStart can reach its positive button.
            alertDialog = builder.create();
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            // Taps outside the dialog do not dismiss it, so partly typed input is not lost that
            // way.
            alertDialog.setCanceledOnTouchOutside(false);

            return alertDialog;
        } else {
            builder.setPositiveButton(positiveYesButton ? R.string.dialog_positive_yes_button : R.string.dialog_positive_button,
                (dialogInterface, i) -> {
                    if (mButtonClickListener != null) {
                        // There is no input field in this branch, so the listener receives null.
                        mButtonClickListener.onPositiveButtonClick(null);
                    }
                });

            if (cancelButton) {
                // With a null listener the negative button only dismisses the dialog and calls
                // nothing back.
                builder.setNegativeButton(R.string.dialog_negative_button, null);
            }

            alertDialog = builder.create();
        }

        return alertDialog;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mButtonClickListener = listener;
    }

    @Override
    public void onStart() {
        // onStart runs once the dialog's views and buttons exist, so the lookups below can find
        // them.
        super.onStart();

        if (alertDialog != null) {
            // Fix dialog title to be multiline
            TextView alertTitle = alertDialog.findViewById(R.id.alertTitle);
            // The title view can be missing, for example when no title was set, so it is checked
            // for null.
            if (alertTitle != null) {
                alertTitle.setSingleLine(false);
            }

            // Keep the positive button disabled until some input is entered
            TextView input = alertDialog.findViewById(R.id.input);
            // The input view exists only in input mode. An empty field gives length 0, so the
            // button starts disabled; typing a single character lets the watcher enable it.
            if (input != null) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(input.length() > 0);
            }
        }
    }

    /**
     * Callback for the positive button. Its argument is the input text in input mode and null
     * otherwise.
     */
    public interface OnButtonClickListener {
        void onPositiveButtonClick(String message);
    }
}
