/*
 * Base for LinearLayout-based form fields: the required flag is set once in the constructor and
 * returned by isRequired, and subclasses implement the remaining form methods.
 */
package cz.syrerio.app.view.form;

import android.content.Context;
import android.widget.LinearLayout;

public abstract class BaseFormLinearLayoutView extends LinearLayout implements IFormView {

    // Properties

    private final boolean mRequired;

    // Constructor

    public BaseFormLinearLayoutView(Context context, boolean required) {
        super(context);
        this.mRequired = required;
    }

    // Overrides

    @Override
    public boolean isRequired() {
        return mRequired;
    }
}
