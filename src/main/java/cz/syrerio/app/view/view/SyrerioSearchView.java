/*
 * Search box whose dropdown shows either article suggestions or keywords, whichever setter ran
 * last. Each setter copies its input into its own field list, hands that list to the single
 * adapter and switches the query hint. A tapped entry is submitted as the query. Depending on its
 * type, it is then reported through OnSearchListener as an article search or a keyword search.
 */
package cz.syrerio.app.view.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.SearchKeywordItem;
import cz.syrerio.app.service.model.SearchSuggestionItem;
import cz.syrerio.app.utils.DimensionsUtils;
import cz.syrerio.app.view.adapter.SearchSuggestionAdapter;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SyrerioSearchView extends SearchView implements AdapterView.OnItemClickListener {

    private List<SearchSuggestionItem> mSearchSuggestionItems;
    private List<SearchKeywordItem> mSearchKeywordItems;

    /**
     * One adapter serves both modes; setSearchSuggestionItems and setSearchKeywordItems replace
     * its items.
     */
    private SearchSuggestionAdapter<?> mSearchSuggestionAdapter;
    private OnSearchListener mOnSearchListener;

    public SyrerioSearchView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setQueryHint(getContext().getString(R.string.search_hint));
        mSearchSuggestionItems = new ArrayList<>();
        mSearchKeywordItems = new ArrayList<>();
        // Starts with an empty list of items, which the setters fill later.
        mSearchSuggestionAdapter = new SearchSuggestionAdapter<>(getContext(), new ArrayList<>());

        // The ids come from appcompat's SearchView layout; a failed lookup is logged and that step
        // is skipped.
        SearchAutoComplete searchSourceView = findViewById(androidx.appcompat.R.id.search_src_text);
        if (searchSourceView != null) {
            searchSourceView.setThreshold(0);
            searchSourceView.setTextSize(15);
            searchSourceView.setMovementMethod(null);
            searchSourceView.setAdapter(mSearchSuggestionAdapter);
            searchSourceView.setOnItemClickListener(this);
        } else {
            Timber.e("Search Source text was not found");
        }
        LinearLayout frame = findViewById(R.id.search_edit_frame);
        if (frame != null) {
            ((LinearLayout.LayoutParams) frame.getLayoutParams()).leftMargin = 0;
            ((LinearLayout.LayoutParams) frame.getLayoutParams()).rightMargin = DimensionsUtils.pxFromDp(getContext(), 32);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = ((SearchSuggestionAdapter<?>)parent.getAdapter()).getItem(position);

        // A plain String is only submitted as the query and calls no listener. Both listener calls
        // below pass false for acceptedByUser.
        if (item instanceof String) {

            setQuery((String) item, true);

        } else if (item instanceof SearchSuggestionItem) {

            SearchSuggestionItem suggestion = (SearchSuggestionItem) item;
            setQuery(suggestion.getText(), true);

            if (mOnSearchListener != null) {
                mOnSearchListener.onSearch(suggestion.getSectionId(), suggestion.getArticleId(), suggestion.getText(), false);
            }

        } else if (item instanceof SearchKeywordItem) {

            SearchKeywordItem keyword = (SearchKeywordItem) item;
            setQuery(keyword.getKeyword(), true);

            if (mOnSearchListener != null) {
                mOnSearchListener.onKeywordSearch(keyword, false);
            }

        }
    }

    /**
     * Restores the normal hint, because keyword mode sets a different one; clearing first means an
     * empty input leaves the suggestion list empty.
     */
    public void setSearchSuggestionItems(List<SearchSuggestionItem> items) {
        setQueryHint(getContext().getString(R.string.search_hint));
        mSearchSuggestionItems.clear();
        mSearchSuggestionItems.addAll(items);
        mSearchSuggestionAdapter.setItems(mSearchSuggestionItems);
    }

    /**
     * Keyword mode: switches the hint and points the adapter at the keyword list instead of the
     * suggestion list.
     */
    public void setSearchKeywordItems(List<SearchKeywordItem> keywordItems) {
        setQueryHint(getContext().getString(R.string.search_keywords_hint));
        mSearchKeywordItems.clear();
        mSearchKeywordItems.addAll(keywordItems);
        mSearchSuggestionAdapter.setItems(mSearchKeywordItems);
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        mOnSearchListener = onSearchListener;
    }

    public interface OnSearchListener {
        void onSearch(int sectionId, int articleId, String suggestionText, boolean acceptedByUser);
        void onKeywordSearch(SearchKeywordItem keywordItem, boolean acceptedByUser);
    }
}
