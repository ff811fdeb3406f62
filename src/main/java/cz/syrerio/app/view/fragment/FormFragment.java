/*
 * Builds a form from the section's fields, sorted by order, adding one view per field type to
 * mForm, and submits it with the send button. Every input view implements IFormView, so
 * validation, reset and submission all walk mForm's children in order through that interface. The
 * submitted text joins each view's getFormText in child order, which is the field order. Sending
 * posts the text through AppManagerRemoteRepo and reports the outcome in alert dialogs; the form
 * is reset only on success.
 */
package cz.syrerio.app.view.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Field;
import cz.syrerio.app.service.model.appdata.FieldItem;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.info.Info;
import cz.syrerio.app.service.repository.remote.appmanager.AppManagerRemoteRepo;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.view.form.FormCheckboxView;
import cz.syrerio.app.view.form.FormNumberView;
import cz.syrerio.app.view.form.FormSelectView;
import cz.syrerio.app.view.form.FormTextView;
import cz.syrerio.app.view.form.FormTextareaView;
import cz.syrerio.app.view.form.FormTitleView;
import cz.syrerio.app.view.form.FormWebView;
import cz.syrerio.app.view.form.IFormView;
import cz.syrerio.app.view.fragment.base.BaseFragment;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Comparator;

import timber.log.Timber;

public class FormFragment extends BaseFragment {

    /**
     * Holds the field views in field order; setButton, resetForm and getFormText all iterate its
     * children.
     */
    private LinearLayout mForm;
    private TextView mGdprText;
    private Button mSendButton;

    /**
     * Use this factory method to create a new instance of
     * this fragment
     *
     * @return A new instance of fragment FormFragment.
     */
    public static FormFragment newInstance(Section section, Theme theme) {
        return (FormFragment) initFragment(new FormFragment(), section, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_form, container, false);

        setHeader(rootView);

        mForm = rootView.findViewById(R.id.form_container);
        mGdprText = rootView.findViewById(R.id.form_gdpr);
        mSendButton = rootView.findViewById(R.id.form_send);

        setForm();
        setGdprText();
        setButton();

        return rootView;
    }

    @Override
    protected int getContentResId() {
        return R.id.form_content;
    }

    private void setForm() {
        ArrayList<Field> fields = getFormFields(getSection());
        // Labels, dividers and checkbox accents use the content text color. Typed text is white on
        // a dark content background and black otherwise.
        int color = ColorUtils.parseColor(getTheme().getContentTextColor());
        int textColor;
        if (ColorUtils.isColorDark(ColorUtils.parseColor(getTheme().getContentColor()))) {
            textColor = Color.WHITE;
        } else {
            textColor = Color.BLACK;
        }

        for (Field field : fields) {
            switch (field.getType()) {
                // "title" and "content" views take no input but still join the child list, so the
                // child loops treat them like any other IFormView.
                case "title":
                    FormTitleView title = new FormTitleView(getContext());
                    title.setTitle(field.getName());
                    title.setTitleColor(color);
                    title.setDividerColor(color);
                    mForm.addView(title);
                    break;
                case "number":
                    FormNumberView number = new FormNumberView(getContext(), field.getRequired());
                    number.setTextHint(field.getName());
                    number.setColor(color);
                    number.setTextColor(textColor);
                    mForm.addView(number);
                    break;
                case "text":
                    FormTextView text = new FormTextView(getContext(), field.getRequired());
                    text.setTextHint(field.getName());
                    text.setColor(color);
                    text.setTextColor(textColor);
                    mForm.addView(text);
                    break;
                case "textarea":
                    FormTextareaView textarea = new FormTextareaView(getContext(), field.getRequired());
                    textarea.setTextHint(field.getName());
                    textarea.setColor(color);
                    textarea.setTextColor(textColor);
                    mForm.addView(textarea);
                    break;
                case "select":
                    FormSelectView select = new FormSelectView(getContext(), field.getRequired());
                    select.setTextHint(field.getName());
                    select.setColor(color);
                    select.setTextColor(textColor);
                    // Select and checkbox fields get only the items whose field id matches, sorted
                    // by their own order.
                    select.setItems(getFormFieldItems(getSection(), field.getId()));
                    mForm.addView(select);
                    break;
                case "checkbox":
                    FormCheckboxView checkbox = new FormCheckboxView(getContext(), field.getRequired());
                    checkbox.setTitle(field.getName());
                    checkbox.setTitleColor(color);
                    checkbox.setItems(getFormFieldItems(getSection(), field.getId()), color);
                    mForm.addView(checkbox);
                    break;
                // For a "content" field, the name holds the markup shown in a FormWebView.
                case "content":
                    FormWebView webView = new FormWebView(getContext(), getTheme());
                    webView.setContent(field.getName());
                    mForm.addView(webView);
                    break;
                default:
                    // Unknown field types are logged and get no view, so they are neither
                    // validated nor submitted.
                    Timber.e("Unknown Field type: %s", field.getType());
                    break;
            }
        }
    }

    private void setGdprText() {
        String gdprText = getSection().getGdprText();
        // Null or empty text hides the view entirely.
        if (gdprText == null || gdprText.equals("")) {
            mGdprText.setVisibility(View.GONE);
            return;
        }

        int color = ColorUtils.parseColor(getTheme().getContentTextColor());
        // LinkMovementMethod makes links in the HTML clickable; without it, links render but don't
        // respond to taps.
        mGdprText.setMovementMethod(LinkMovementMethod.getInstance());
        mGdprText.setTextColor(color);
        mGdprText.setLinkTextColor(color);
        mGdprText.setText(Html.fromHtml(gdprText, Html.FROM_HTML_MODE_COMPACT));
    }

    private void setButton() {
        int color = ColorUtils.parseColor(getTheme().getHeaderColor());
        int textColor = ColorUtils.parseColor(getTheme().getHeaderTextColor());

        ColorStateList tint = ColorStateList.valueOf(color);
        mSendButton.setBackgroundTintList(tint);
        mSendButton.setText(getSection().getConfirm());
        mSendButton.setTextColor(textColor);
        mSendButton.setOnClickListener(view -> {
            boolean allOk = true;
            String errorMessage = getString(R.string.form_error_required_general);
            // Validation stops at the first required view that is empty, and the dialog names that
            // field.
            for (int i = 0; i < mForm.getChildCount(); i++) {
                View child = mForm.getChildAt(i);
                if (child instanceof IFormView) {
                    IFormView formView = (IFormView) child;
                    if (formView.isRequired() && formView.isEmpty()) {
                        allOk = false;
                        errorMessage = getString(R.string.form_error_required, formView.getName());
                        break;
                    }
                } else {
                    Timber.e("Unknown Form item: %s", child.toString());
                }
            }

            if (allOk) {
                // The button is disabled before the request to block repeat submissions; the
                // observer turns it back on in onError or onComplete.
                mSendButton.setEnabled(false);
                sendAppForm();
            } else {
                showAlertDialog(errorMessage);
            }
        });
    }

    private void sendAppForm() {
        AppManagerRemoteRepo appManagerRemoteRepo = new AppManagerRemoteRepo();
        // The request runs on the io scheduler and results are delivered on the main thread, so
        // the callbacks can touch views and show dialogs.
        appManagerRemoteRepo.sendAppForm(getSection().getId(), getFormText())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ApiResponse<Info>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ApiResponse<Info> sendAppFormResponse) {
                        // The response's success flag, not just the lack of an error, decides
                        // between the success and error dialogs.
                        if (sendAppFormResponse.success) {
                            showAlertDialog(R.string.form_success,0);
                            resetForm();
                        } else {
                            showAlertDialog(R.string.form_error, 0);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mSendButton.setEnabled(true);
                        Timber.e(e);
                        showAlertDialog(R.string.form_error, 0);
                    }

                    @Override
                    public void onComplete() {
                        mSendButton.setEnabled(true);
                    }
                });
    }

    /**
     * Clears every input and hides the soft keyboard after a successful send.
     */
    private void resetForm() {
        for (int i = 0; i < mForm.getChildCount(); i++) {
            View child = mForm.getChildAt(i);
            if (child instanceof IFormView) {
                ((IFormView) child).reset();
            } else {
                Timber.e("Unknown Form item: %s", child.toString());
            }
        }
        hideKeyboard(getActivity());
    }

    private String getFormText() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < mForm.getChildCount(); i++) {
            View child = mForm.getChildAt(i);
            if (child instanceof IFormView) {
                // Pieces are appended with no separator here, so any delimiting must come from
                // each view's getFormText.
                text.append(((IFormView) child).getFormText());
            } else {
                Timber.e("Unknown Form item: %s", child.toString());
            }
        }
        return text.toString();
    }

    private ArrayList<Field> getFormFields(Section section) {
        // Sorts the section's own field list in place and returns that same list.
        ArrayList<Field> fields = section.getFields();
        fields.sort(Comparator.comparingInt(Field::getOrder));
        return fields;
    }

    private ArrayList<FieldItem> getFormFieldItems(Section section, int fieldId) {
        // Items for field 5 with orders 2 and 1 come back as [order 1, order 2]; items for other
        // fields are dropped.
        ArrayList<FieldItem> allItems = section.getFieldItems();
        ArrayList<FieldItem> fieldItems = new ArrayList<>();
        for (FieldItem item : allItems) {
            if (item.getFieldId() == fieldId) {
                fieldItems.add(item);
            }
        }
        fieldItems.sort(Comparator.comparingInt(FieldItem::getOrder));
        return fieldItems;
    }
}
