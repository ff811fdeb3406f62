/*
 * Lists the app languages as round flag images, tints the flag of the selected language, and
 * passes taps to an optional listener. getView binds each row and uses getLanguageFlag to map a
 * Language to its drawable.
 */
package cz.syrerio.app.view.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.AppLanguage;
import cz.syrerio.app.service.model.Language;

import java.util.ArrayList;

public class LanguageAdapter extends ArrayAdapter<AppLanguage> {

    private OnLanguageClickListener mOnLanguageClickListener;
    /**
     * Fixed at construction, so a new selection needs a new adapter.
     */
    private final Language mSelectedLanguage;

    public LanguageAdapter(Context context, ArrayList<AppLanguage> languages, Language selectedLanguage) {
        super(context, 0, languages);

        this.mSelectedLanguage = selectedLanguage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AppLanguage language = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_language, parent, false);
        }
        final ImageView flagImageView = convertView.findViewById(R.id.item_language_image);
        if (language != null) {
            // Enum values are compared by identity; the tint is set or cleared on every bind
            // because a recycled row may still carry the other state.
            if (language.getLanguage() == mSelectedLanguage) {
                flagImageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.language_selected_overlay), PorterDuff.Mode.SRC_ATOP);
            } else {
                flagImageView.clearColorFilter();
            }
            flagImageView.setImageResource(getLanguageFlag(language.getLanguage()));
            // The listener field is read when the click happens, so a listener set after binding
            // still receives taps; until one is set, taps do nothing.
            flagImageView.setOnClickListener(view -> {
                if (mOnLanguageClickListener != null) {
                    mOnLanguageClickListener.onClick(language);
                }
            });
        }
        return convertView;
    }

    /**
     * A Language value without a case here returns 0, so adding a language needs a new case for
     * its flag to show.
     */
    private int getLanguageFlag(Language language) {
        switch (language) {
            case CS:
                return R.drawable.flag_round_cz;
            case SK:
                return R.drawable.flag_round_sk;
            case EN:
                return R.drawable.flag_round_en;
            case RU:
                return R.drawable.flag_round_ru;
            case VI:
                return R.drawable.flag_round_vi;
            case PL:
                return R.drawable.flag_round_pl;
            case ES:
                return R.drawable.flag_round_es;
            case DE:
                return R.drawable.flag_round_de;
        }
        return 0;
    }

    public void setOnLanguageClickListener(OnLanguageClickListener onLanguageClickListener) {
        this.mOnLanguageClickListener = onLanguageClickListener;
    }

    public interface OnLanguageClickListener {
        void onClick(AppLanguage language);
    }

}
