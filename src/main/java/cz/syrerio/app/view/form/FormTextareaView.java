/*
 * Form field backed by the form_textarea layout, whose edit text the base text-input view reads
 * and writes.
 */
package cz.syrerio.app.view.form;

import android.content.Context;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputEditText;

import cz.syrerio.app.R;

public class FormTextareaView extends BaseTextInputLayoutView {

    // Properties

    private TextInputEditText mTextarea;

    // Constructors

    public FormTextareaView(Context context) {
        super(context, false);
    }

    public FormTextareaView(Context context, boolean required) {
        super(context, required);
    }

    // Overrides

    @Override
    protected int getLayoutResId() {
        return R.layout.form_textarea;
    }

    @Override
    protected EditText getEditTextView() {
        return mTextarea;
    }

    @Override
    protected void setView() {
        // Runs inside the base constructor, before this class's field initializers, so mTextarea
        // must keep having no initializer or this assignment would be overwritten.
        mTextarea = findViewById(R.id.form_textarea);
    }
}
