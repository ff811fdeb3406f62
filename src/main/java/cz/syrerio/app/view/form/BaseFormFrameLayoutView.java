/*
 * Base for FrameLayout-based form fields: the required flag is fixed once in the constructor and
 * returned by isRequired, and subclasses supply the remaining form methods.
 */
package cz.syrerio.app.view.form;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseFormFrameLayoutView extends FrameLayout implements IFormView {

    // Properties

    private final boolean mRequired;

    // Constructor

    public BaseFormFrameLayoutView(Context context, boolean required) {
        super(context);
        this.mRequired = required;
    }

    // Overrides

    @Override
    public boolean isRequired() {
        return mRequired;
    }
}
