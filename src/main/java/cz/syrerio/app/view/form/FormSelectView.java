/*
 * Dropdown form field built on the base text-input view. setView finds the AutoCompleteTextView in
 * the form_select layout and makes a click open its list. setItems fills that list with the names
 * of the given FieldItem entries.
 */
package cz.syrerio.app.view.form;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.appdata.FieldItem;

import java.util.ArrayList;

public class FormSelectView extends BaseTextInputLayoutView {

    // Properties

    private AutoCompleteTextView mSelect;

    // Constructors

    public FormSelectView(Context context) {
        super(context, false);
    }

    public FormSelectView(Context context, boolean required) {
        super(context, required);
    }

    // Overrides

    @Override
    protected int getLayoutResId() {
        return R.layout.form_select;
    }

    @Override
    protected EditText getEditTextView() {
        return mSelect;
    }

    @Override
    protected void setView() {
        mSelect = findViewById(R.id.form_select);
        // Opens the full list on a click, without waiting for typed text to reach the completion
        // threshold.
        mSelect.setOnClickListener(view -> mSelect.showDropDown());
    }

    // Methods

    public void setItems(ArrayList<FieldItem> items) {
        ArrayList<String> names = new ArrayList<>();
        for (FieldItem item : items) {
            names.add(item.getName());
        }
        // Each call replaces the adapter, so only the latest items are offered, one name per row.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names);
        mSelect.setAdapter(arrayAdapter);
    }
}
