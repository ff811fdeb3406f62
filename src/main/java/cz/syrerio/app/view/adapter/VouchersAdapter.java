/*
 * Renders vouchers as cards in a list view, filling each recycled item with the voucher's image,
 * name, validity date and description. Colors start from the global theme's header colors and are
 * overridden by the per-type VouchersSettings when it sets a background or text color. Those
 * settings also decide whether the date and description appear. Taps on a card are reported
 * through an optional OnVoucherClickListener that can be set at any time after construction.
 */
package cz.syrerio.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.vouchers.Voucher;
import cz.syrerio.app.service.model.vouchers.VouchersSettings;
import cz.syrerio.app.service.repository.remote.ApiClient;
import cz.syrerio.app.utils.ColorUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class VouchersAdapter extends ArrayAdapter<Voucher> {

    private final VouchersSettings mVouchersSettings;
    private final Theme mTheme;
    /**
     * Read when a card is tapped, not when it is bound, so a listener set after the cards are
     * drawn still receives clicks.
     */
    private OnVoucherClickListener mOnVoucherClickListener;

    public VouchersAdapter(Context context, VouchersSettings vouchersSettings, ArrayList<Voucher> vouchers, Theme theme) {
        super(context, 0, vouchers);
        mVouchersSettings = vouchersSettings;
        mTheme = theme;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Voucher item = getItem(position);

        View v = convertView;
        // Check if an existing view is being reused, otherwise inflate the view
        if (null == v) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_voucher, parent, false);
        }

        ImageView imageView = v.findViewById(R.id.item_voucher_image);

        TextView nameTextView = v.findViewById(R.id.item_voucher_name);
        TextView validToTextView = v.findViewById(R.id.item_voucher_valid_to);
        TextView descriptionTextView = v.findViewById(R.id.item_voucher_description);

        // With a null item the recycled view is returned unchanged, keeping whatever the previous
        // binding left in it.
        if (item != null) {

            // nastavení barev z globálního settingu
            int cardViewHeaderColor = ColorUtils.parseColor(mTheme.getHeaderColor());
            int headerTextColor = ColorUtils.parseColor(mTheme.getHeaderTextColor());

            // nastavení barev z lokální konfigurace tohoto typu voucheru, pokud jsou nastaveny
            String bgColor = (mVouchersSettings != null) && (mVouchersSettings.getBgColor() != null) ? mVouchersSettings.getBgColor() : null;
            if (bgColor != null) {
                cardViewHeaderColor = ColorUtils.parseColor(bgColor);
            }

            String textColor = (mVouchersSettings != null) && (mVouchersSettings.getTextColor() != null) ? mVouchersSettings.getTextColor() : null;

            // The root of the item layout must be a CardView for this cast to succeed.
            CardView cardView = (CardView) v;

            cardView.setCardBackgroundColor(cardViewHeaderColor);

            // ApiClient turns the voucher's image field into a full URL before Picasso loads it
            // into the card.
            Picasso.get().load(ApiClient.getImageUrl(item.getImage())).into(imageView);

            if (item.getName() != null && !item.getName().equals("")) {
                nameTextView.setVisibility(View.VISIBLE);
                nameTextView.setText(item.getName());
                // Once textColor is set, the name, validity date and description all use it;
                // otherwise they share the theme's header text color.
                if (textColor != null) {
                    headerTextColor = ColorUtils.parseColor(textColor);
                }
                nameTextView.setTextColor(headerTextColor);
            } else {
                nameTextView.setVisibility(View.GONE);
            }

            // Without settings the date is shown whenever the voucher has one, whereas the
            // description below needs settings with its flag on.
            if ((mVouchersSettings == null || mVouchersSettings.getShowValidTo()) && item.getValidTo() != null) {

                // Formats the date as a two-digit day, two-digit month and four-digit year
                // separated by dots, then inserts the result into the voucher_valid_to string.
                SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                String validTo = formatter.format(item.getValidTo());

                validToTextView.setVisibility(View.VISIBLE);
                validToTextView.setText(getContext().getString(R.string.voucher_valid_to, validTo));

                if (textColor != null) {
                    headerTextColor = ColorUtils.parseColor(textColor);
                }

                validToTextView.setTextColor(headerTextColor);
            } else {
                validToTextView.setVisibility(View.GONE);
            }

            if (mVouchersSettings != null && mVouchersSettings.getShowDescription()) {
                descriptionTextView.setVisibility(View.VISIBLE);
                descriptionTextView.setText(item.getDescription());

                if (textColor != null) {
                    headerTextColor = ColorUtils.parseColor(textColor);
                }

                descriptionTextView.setTextColor(headerTextColor);
            } else {
                descriptionTextView.setVisibility(View.GONE);
            }

            // Replaced on every bind, so a recycled view always reports the voucher it currently
            // shows.
            v.setOnClickListener((clickedView) -> {

                if (mOnVoucherClickListener != null) {
                    mOnVoucherClickListener.onClick(item);
                }

            });

        }

        return v;
    }

    public void setOnVoucherClickListener(OnVoucherClickListener onVoucherClickListener) {
        mOnVoucherClickListener = onVoucherClickListener;
    }

    public interface OnVoucherClickListener {
        void onClick(Voucher voucher);
    }

}
