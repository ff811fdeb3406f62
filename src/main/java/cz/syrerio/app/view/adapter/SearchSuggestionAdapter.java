/*
 * Supplies autocomplete suggestions for a search field from an in-memory list that may hold plain
 * strings, SearchSuggestionItem or SearchKeywordItem objects. The full list lives in mItems. The
 * rows shown come only from mFilteredItems, which the inner filter replaces on each query. The
 * empty ArrayList passed to the superclass is not what getItem and getCount read. Until the first
 * filtering pass publishes a result, getCount reports zero and nothing is shown.
 */
package cz.syrerio.app.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.SearchKeywordItem;
import cz.syrerio.app.service.model.SearchSuggestionItem;
import cz.syrerio.app.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchSuggestionAdapter<T> extends ArrayAdapter<T> {


    /**
     * Source list for filtering; setItems replaces it by reference.
     */
    private List<T> mItems;
    /**
     * Null until the filter first publishes results.
     */
    private List<T> mFilteredItems;
    private ArrayFilter mFilter;

    public SearchSuggestionAdapter(Context context, List<T> objects) {
        super(context, 0, new ArrayList<>());
        mItems = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        View v = convertView;
        if (null == v) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.li_suggestion_item, parent, false);
        }

        TextView textView = v.findViewById(R.id.suggestion_item_text);

        if (item instanceof String) {
          textView.setText((String) item);
        } else if (item instanceof SearchSuggestionItem) {
            SearchSuggestionItem suggestionItem = (SearchSuggestionItem) item;
            String text = suggestionItem.getText();
            // Characters from this index to the end form the secondary part of the text, drawn at
            // 85% size in gray. For a text of length 20 with an article name length of 12,
            // characters 12 to 19 are styled.
            int subTextStart = suggestionItem.getArticleNameLength();


            SpannableString spannableText = new SpannableString(text);
            spannableText.setSpan(new RelativeSizeSpan(0.85f), subTextStart, text.length(), 0); // set size
            spannableText.setSpan(new ForegroundColorSpan(Color.GRAY), subTextStart, text.length(), 0);// set color

            textView.setText(spannableText);
        } else if (item instanceof SearchKeywordItem) {
            textView.setText(((SearchKeywordItem)item).getKeyword());
        }


        return v;
    }

    @Override
    public T getItem(int position) {
        return mFilteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only within one filtered result.
        return position;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    @Override
    public int getCount() {
        if (mFilteredItems != null) {
            return mFilteredItems.size();
        } else {
            return 0;
        }

    }


    /**
     * Takes effect on the next filtering pass; rows already shown stay until a new query is
     * filtered. The unchecked cast relies on the list holding elements of type T.
     */
    public void setItems(List<?> items) {
        mItems = (List<T>) items;
    }


    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            List<T> matchValues = new ArrayList<>();

            // Each supported type is matched on its display text. Both sides are lowercased with
            // the default locale and passed through StringHelper.normalize, and an item is kept
            // when its text contains the typed string anywhere, not only at the start. Elements of
            // any other type never match.
            for (T value : mItems) {
                if (value instanceof String) {
                    String valueText = ((String) value).toLowerCase(Locale.getDefault());

                    String lowerCasedPrefix = prefix.toString().toLowerCase(Locale.getDefault());
                    if (StringHelper.normalize(valueText).contains(StringHelper.normalize(lowerCasedPrefix))) {
                        matchValues.add(value);
                    }
                } else if (value instanceof SearchSuggestionItem) {
                    String valueText = ((SearchSuggestionItem) value).getText().toLowerCase(Locale.getDefault());

                    String lowerCasedPrefix = prefix.toString().toLowerCase(Locale.getDefault());
                    if (StringHelper.normalize(valueText).contains(StringHelper.normalize(lowerCasedPrefix))) {
                        matchValues.add(value);
                    }
                } else if (value instanceof SearchKeywordItem) {
                    String valueText = ((SearchKeywordItem) value).getKeyword().toLowerCase(Locale.getDefault());

                    String lowerCasedPrefix = prefix.toString().toLowerCase(Locale.getDefault());
                    if (StringHelper.normalize(valueText).contains(StringHelper.normalize(lowerCasedPrefix))) {
                        matchValues.add(value);
                    }
                }


            }

            // Set and return
            results.values = matchValues;
            results.count = matchValues.size();


            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after performFiltering has finished on a worker thread. With
            // no matches the data set is invalidated rather than changed, so the list shows as
            // empty.
            mFilteredItems = (List<T>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

}
