/*
 * Form field backed by the form_text layout, whose edit text the base text-input view reads and
 * writes.
 */
package cz.syrerio.app.view.form;

import android.content.Context;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputEditText;

import cz.syrerio.app.R;

public class FormTextView extends BaseTextInputLayoutView {

    // Properties

    private TextInputEditText mText;

    // Constructors

    public FormTextView(Context context) {
        super(context, false);
    }

    public FormTextView(Context context, boolean required) {
        super(context, required);
    }

    // Overrides

    @Override
    protected int getLayoutResId() {
        return R.layout.form_text;
    }

    @Override
    protected EditText getEditTextView() {
        return mText;
    }

    @Override
    protected void setView() {
        // Called during the base constructor, so mText must stay without an initializer or this
        // assignment would be lost.
        mText = findViewById(R.id.form_text);
    }
}
