/*
 * Settings row that shows the flag of the stored app language next to a fixed "language" label. On
 * each bind it reads the language from SharedPreferencesManager, with "CS" as the default, and
 * maps it to a round flag drawable through getLanguageImageRes. Any widget view missing from the
 * row layout is skipped.
 */
package cz.syrerio.app.view.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Language;
import cz.syrerio.app.utils.SharedPreferencesManager;

public class CurrentLanguagePreference extends Preference {

    public CurrentLanguagePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CurrentLanguagePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CurrentLanguagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CurrentLanguagePreference(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // Called first so the base Preference binds its standard views before this row fills its
        // own widget views.
        super.onBindViewHolder(holder);

        // initialize widget views
        // "CS" is passed to getAppLanguage as the default language; the result may be null, in
        // which case no flag is set.
        Language lang = SharedPreferencesManager.getInstance(getContext()).getAppLanguage("CS");
        // Both views are looked up in the bound item view and are null if the row layout lacks
        // these ids; a null view is left untouched.
        ImageView langView = holder.itemView.findViewById(R.id.widget_current_language_image);
        TextView title = holder.itemView.findViewById(R.id.widget_current_language_text);

        if (lang != null && langView != null) {
            langView.setImageResource(getLanguageImageRes(lang));
        }

        if (title != null) {
            title.setText(R.string.language);
        }
    }

    /**
     * Maps each of the eight listed constants to its flag, so SK yields flag_round_sk; any other
     * constant returns 0. The argument must be non-null, because a switch on null throws.
     */
    private int getLanguageImageRes(Language lang) {
        switch (lang) {
            case CS:
                return R.drawable.flag_round_cz;
            case DE:
                return R.drawable.flag_round_de;
            case EN:
                return R.drawable.flag_round_en;
            case ES:
                return R.drawable.flag_round_es;
            case PL:
                return R.drawable.flag_round_pl;
            case RU:
                return R.drawable.flag_round_ru;
            case SK:
                return R.drawable.flag_round_sk;
            case VI:
                return R.drawable.flag_round_vi;
        }
        return 0;
    }

}
