/*
 * Search box for picking an author from suggestions shown in the dropdown of SearchView's text
 * field. init sets up the adapter, the close button and the edit-frame margins once, at
 * construction. setAuthors refills the suggestion list, and a tapped suggestion is submitted as
 * the query and reported through OnSearchListener. The close button clears and collapses the view
 * and then notifies OnCloseListener.
 */
package cz.syrerio.app.view.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;

import cz.syrerio.app.R;
import cz.syrerio.app.utils.DimensionsUtils;
import cz.syrerio.app.view.adapter.SearchSuggestionAdapter;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class AuthorSearchView extends SearchView implements AdapterView.OnItemClickListener {

    /**
     * The same list instance is handed to the adapter in init; setAuthors changes its contents and
     * never replaces the instance.
     */
    private List<String> mAuthors;
    private OnSearchListener mOnSearchListener;
    private OnCloseListener mOnCloseListener;

    public AuthorSearchView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setQueryHint(getContext().getString(R.string.search_hint));
        mAuthors = new ArrayList<>();
        SearchSuggestionAdapter<String> searchSuggestionAdapter = new SearchSuggestionAdapter<>(getContext(), mAuthors);

        // The ids come from appcompat's SearchView layout; if a lookup fails, that part of the
        // setup is logged and skipped.
        SearchAutoComplete searchSourceView = findViewById(androidx.appcompat.R.id.search_src_text);
        if (searchSourceView != null) {
            searchSourceView.setThreshold(0);
            searchSourceView.setTextSize(15);
            searchSourceView.setMovementMethod(null);
            searchSourceView.setAdapter(searchSuggestionAdapter);
            searchSourceView.setOnItemClickListener(this);
        } else {
            Timber.e("Search Source text was not found");
        }

        ImageView closeView = findViewById(androidx.appcompat.R.id.search_close_btn);
        if (closeView != null) {
            // Replaces SearchView's own close handling: the text is cleared without submitting,
            // the view collapses, and only then is the close listener called.
            closeView.setOnClickListener(view -> {
                setQuery("", false);
                onActionViewCollapsed();
                if (mOnCloseListener != null) {
                    mOnCloseListener.onClose();
                }
            });
        } else {
            Timber.e("Search close button was not found");
        }

        LinearLayout frame = findViewById(R.id.search_edit_frame);
        // Removes the left margin and sets the right margin to 32 converted by pxFromDp; the cast
        // needs the frame's parent to be a LinearLayout.
        if (frame != null) {
            ((LinearLayout.LayoutParams) frame.getLayoutParams()).leftMargin = 0;
            ((LinearLayout.LayoutParams) frame.getLayoutParams()).rightMargin = DimensionsUtils.pxFromDp(getContext(), 32);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only String items are handled. The author is submitted as the query first, then passed
        // to onSearch.
        Object item = ((SearchSuggestionAdapter<?>)parent.getAdapter()).getItem(position);

        if (item instanceof String) {
            String author = (String) item;
            setQuery(author, true);

            if (mOnSearchListener != null) {
                mOnSearchListener.onSearch(author);
            }

        }
    }

    public void setAuthors(List<String> authors) {
        mAuthors.clear();
        mAuthors.addAll(authors);
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        mOnSearchListener = onSearchListener;
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        mOnCloseListener = onCloseListener;
    }

    public interface OnSearchListener {
        void onSearch(String author);
    }

    public interface OnCloseListener {
        void onClose();
    }

}
