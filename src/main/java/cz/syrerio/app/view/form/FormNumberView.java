/*
 * Form field backed by the form_number layout; the base text-input view inflates it and works on
 * the edit text found here.
 */
package cz.syrerio.app.view.form;

import android.content.Context;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputEditText;

import cz.syrerio.app.R;

public class FormNumberView extends BaseTextInputLayoutView {

    // Properties

    private TextInputEditText mNumber;

    // Constructors

    public FormNumberView(Context context) {
        super(context, false);
    }

    public FormNumberView(Context context, boolean required) {
        super(context, required);
    }

    // Overrides

    @Override
    protected int getLayoutResId() {
        return R.layout.form_number;
    }

    @Override
    protected EditText getEditTextView() {
        return mNumber;
    }

    @Override
    protected void setView() {
        // Runs inside the base constructor, before this class's field initializers, so mNumber
        // must keep having no initializer or this assignment would be overwritten.
        mNumber = findViewById(R.id.form_number);
    }
}
