/*
 * Base for form fields that wrap a single EditText in a Material TextInputLayout. The constructor
 * inflates the subclass layout into this view, applies form padding, removes the box background,
 * then calls setView so the subclass can find its EditText; these abstract hooks run before any
 * subclass field initializers. The hint set through setTextHint is both the field name and the
 * label in the HTML fragment from getFormText. isEmpty, reset and the color setters all act on the
 * EditText the subclass returns.
 */
package cz.syrerio.app.view.form;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import cz.syrerio.app.R;

public abstract class BaseTextInputLayoutView extends TextInputLayout implements IFormView {

    // Properties

    private final boolean mRequired;

    private String mName;

    // Constructor

    public BaseTextInputLayoutView(Context context, boolean required) {
        super(context);
        this.mRequired = required;
        init(context);
    }

    // UI

    private void init(Context context) {
        // Inflation must precede setView, or the subclass's findViewById would return null.
        inflate(context, getLayoutResId(), this);
        setPadding(
            (int) getResources().getDimension(R.dimen.form_padding_start),
            (int) getResources().getDimension(R.dimen.form_padding_top),
            (int) getResources().getDimension(R.dimen.form_padding_end),
            (int) getResources().getDimension(R.dimen.form_padding_bottom)
        );
        setBoxBackgroundMode(BOX_BACKGROUND_NONE);
        setView();
    }

    // Overrides

    @Override
    public String getFormText() {
        Editable editableField = getEditTextView().getText();
        // A field with no hint yields an empty string and adds nothing. Hint and text are
        // HTML-escaped, so hint "Age" with text "<5" gives <p><strong>Age:</strong> &lt;5</p>.
        if (getHint() != null) {
            String hint = TextUtils.htmlEncode(getHint().toString());
            if (editableField != null) {
                return "<p><strong>" + hint + ":</strong> " + TextUtils.htmlEncode(editableField.toString()) + "</p>";
            } else {
                return "<p><strong>" + hint + ":</strong></p>";
            }
        } else {
            return "";
        }
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public boolean isEmpty() {
        return getEditTextView().getText().toString().equals("");
    }

    @Override
    public void reset() {
        getEditTextView().setText(null);
    }

    @Override
    public boolean isRequired() {
        return mRequired;
    }

    // Methods

    protected abstract int getLayoutResId();

    protected abstract EditText getEditTextView();

    protected abstract void setView();

    public void setTextHint(String textHint) {
        this.mName = textHint;
        setHint(textHint);
    }

    public void setColor(int color) {
        ColorStateList colorStateList = ColorStateList.valueOf(color);
        setDefaultHintTextColor(colorStateList);
        getEditTextView().setBackgroundTintList(colorStateList);
    }

    public void setTextColor(int color) {
        getEditTextView().setTextColor(color);
    }
}
