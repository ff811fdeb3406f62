/*
 * Non-input form element that shows a heading with a colored divider beneath it. It is always
 * constructed as not required. It adds no text to the form output, isEmpty always returns false,
 * and reset has nothing to clear. The heading text set through setTitle also serves as the
 * element's name.
 */
package cz.syrerio.app.view.form;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.syrerio.app.R;

public class FormTitleView extends BaseFormLinearLayoutView {

    // Properties

    private TextView mTitle;
    private View mDivider;

    /**
     * Null until setTitle runs; getName returns whatever text setTitle last stored here.
     */
    private String mName;

    // Constructors

    public FormTitleView(Context context) {
        super(context, false);
        init(context);
    }

    // UI

    private void init(Context context) {
        inflate(context, R.layout.form_title, this);
        setOrientation(LinearLayout.VERTICAL);
        // Uses padding dimensions specific to titles, separate from the form_padding values used
        // by the text-input fields.
        setPadding(
            (int) getResources().getDimension(R.dimen.form_title_padding_start),
            (int) getResources().getDimension(R.dimen.form_title_padding_top),
            (int) getResources().getDimension(R.dimen.form_title_padding_end),
            (int) getResources().getDimension(R.dimen.form_title_padding_bottom)
        );
        mTitle = findViewById(R.id.form_title);
        mDivider = findViewById(R.id.form_title_divider);
    }

    // Overrides

    @Override
    public String getFormText() {
        return "";
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void reset() {
    }

    // Methods

    public void setTitle(String title) {
        this.mName = title;
        mTitle.setText(title);
    }

    public void setTitleColor(int color) {
        mTitle.setTextColor(color);
    }

    public void setDividerColor(int color) {
        mDivider.setBackgroundColor(color);
    }
}
