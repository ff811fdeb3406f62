/*
 * Form field showing a titled group of checkboxes built from FieldItem entries. init inflates the
 * layout and finds the title and the container. setItems then adds one CheckBox per item, tinted
 * with the given color. getFormText, isEmpty and reset each walk the container's children and act
 * only on CheckBox instances. The title set through setTitle is both the field name and the label
 * of the HTML fragment.
 */
package cz.syrerio.app.view.form;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.appdata.FieldItem;

import java.util.ArrayList;

public class FormCheckboxView extends BaseFormLinearLayoutView {

    // Properties

    private TextView mCheckboxTitle;
    private LinearLayout mCheckboxContainer;

    /**
     * Null until setTitle is called; getName returns it as is.
     */
    private String mName;

    // Constructors

    public FormCheckboxView(Context context) {
        super(context, false);
        init(context);
    }

    public FormCheckboxView(Context context, boolean required) {
        super(context, required);
        init(context);
    }

    // UI

    private void init(Context context) {
        inflate(context, R.layout.form_checkbox, this);
        setOrientation(LinearLayout.VERTICAL);
        mCheckboxTitle = findViewById(R.id.form_checkbox_title);
        mCheckboxContainer = findViewById(R.id.form_checkbox_container);
    }

    // Overrides

    @Override
    public String getFormText() {
        // Collects the HTML-escaped labels of the checked boxes, in container order.
        ArrayList<String> checkedBoxes = new ArrayList<>();
        for (int i = 0; i < mCheckboxContainer.getChildCount(); i++) {
            View childView = mCheckboxContainer.getChildAt(i);
            if (childView instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) childView;
                if (checkBox.isChecked()) {
                    checkedBoxes.add(TextUtils.htmlEncode(checkBox.getText().toString()));
                }
            }
        }
        StringBuilder commaSeparatedCheckedBoxes = new StringBuilder();
        // Joins the labels with ", " and leaves no trailing separator. If A and C are checked,
        // this gives "A, C". If none are checked, the list is empty, so the fragment holds the
        // label followed by an empty value.
        for (int i = 0; i < checkedBoxes.size(); i++) {
            if (i != checkedBoxes.size() - 1) {
                commaSeparatedCheckedBoxes.append(checkedBoxes.get(i)).append(", ");
            } else {
                commaSeparatedCheckedBoxes.append(checkedBoxes.get(i));
            }
        }
        return "<p><strong>" + TextUtils.htmlEncode(mCheckboxTitle.getText().toString()) + ":</strong> " + commaSeparatedCheckedBoxes + "</p>";
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public boolean isEmpty() {
        // Returns false as soon as any box is checked; a container with no checkboxes counts as
        // empty.
        for (int i = 0; i < mCheckboxContainer.getChildCount(); i++) {
            View childView = mCheckboxContainer.getChildAt(i);
            if (childView instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) childView;
                if (checkBox.isChecked()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void reset() {
        // Only unchecks the boxes; the boxes themselves stay in the container.
        for (int i = 0; i < mCheckboxContainer.getChildCount(); i++) {
            View childView = mCheckboxContainer.getChildAt(i);
            if (childView instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) childView;
                checkBox.setChecked(false);
            }
        }
    }

    // Methods

    public void setTitle(String title) {
        this.mName = title;
        mCheckboxTitle.setText(title);
    }

    public void setTitleColor(int color) {
        mCheckboxTitle.setTextColor(color);
    }

    public void setItems(ArrayList<FieldItem> items, int color) {
        // Each call appends to the boxes already present, so items from earlier calls remain.
        for (FieldItem item : items) {
            CheckBox checkBox = new CheckBox(getContext());
            checkBox.setText(item.getName());
            ColorStateList colorStateList = ColorStateList.valueOf(color);
            checkBox.setTextColor(color);
            checkBox.setButtonTintList(colorStateList);
            mCheckboxContainer.addView(checkBox);
        }
    }
}
