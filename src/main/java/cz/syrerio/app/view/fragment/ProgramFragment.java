/*
 * Shows the first program of a section in a ProgramView and lets the user filter it by author from
 * a toolbar search item. onCreateView picks the program and builds the view; onCreateOptionsMenu,
 * enabled here, then gathers the distinct authors for the AuthorSearchView. Searching shows one
 * author's entries, and closing or collapsing the item restores the full program. A tooltip
 * pointing at the search item appears while a counter in shared preferences is below two.
 */
package cz.syrerio.app.view.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.ArrowPositionRules;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;
import com.skydoves.balloon.BalloonSizeSpec;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Program;
import cz.syrerio.app.service.model.appdata.ProgramDetail;
import cz.syrerio.app.service.model.appdata.ProgramFirstItem;
import cz.syrerio.app.service.model.appdata.ProgramSecondItem;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.ArticlePageActivity;
import cz.syrerio.app.view.fragment.base.BaseFragment;
import cz.syrerio.app.view.view.AuthorSearchView;
import cz.syrerio.app.view.view.ProgramView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import timber.log.Timber;

public class ProgramFragment extends BaseFragment
        implements AuthorSearchView.OnSearchListener, AuthorSearchView.OnCloseListener {

    private MenuItem mSearchViewItem;
    private AuthorSearchView mSearchView;

    /**
     * mProgram is null when the section has no programs; ProgramView receives it as it is, and the
     * author list is then left unset.
     */
    private ProgramView mProgramView;
    private Program mProgram;

    public static ProgramFragment newInstance(Section section, Theme theme) {
        return (ProgramFragment) initFragment(new ProgramFragment(), section, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup fragment, it will inflate menu in it's onCreateOptionsMenu
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_program, container, false);

        setHeader(view);

        // Only the first program of the section is used.
        if (getSection().getPrograms().size() != 0) {
            mProgram = getSection().getPrograms().get(0);
        } else {
            mProgram = null;
        }

        mProgramView = new ProgramView(getContext(), getTheme(), getSection(), mProgram);
        ((ViewGroup) view.findViewById(getContentResId())).addView(mProgramView);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate floating list menu with authors
        inflater.inflate(R.menu.menu_program, menu);

        mSearchViewItem = menu.findItem(R.id.menu_author_search);
        // mSearchViewItem and mSearchView are set only here, so onClose relies on the menu having
        // been created.
        mSearchView = (AuthorSearchView) mSearchViewItem.getActionView();

        if (mProgram != null) {
            // Walks the program, sub-item and detail levels and keeps each author once, in
            // first-seen order; details with [A, B] and [B, C] give [A, B, C].
            ArrayList<String> authors = new ArrayList<>();
            for (ProgramFirstItem program : mProgram.getProgram()) {
                for (ProgramSecondItem secondProgram : program.getContent()) {
                    for (ProgramDetail detail : secondProgram.getContent()) {
                        for (String author : detail.getAuthors()) {
                            if (!authors.contains(author)) {
                                authors.add(author);
                            }
                        }
                    }
                }
            }

            mSearchView.setAuthors(authors);
        }

        mSearchView.setOnSearchListener(this);
        mSearchView.setOnCloseListener(this);

        // Collapsing the item brings back the full program; returning true lets both expansion and
        // collapse proceed.
        mSearchViewItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                mProgramView.showProgram();
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);

        // Called after the menu is inflated, so the search item already exists to anchor the
        // tooltip.
        showAuthorsTooltip();
    }

    @Override
    protected int getContentResId() {
        return R.id.program_content;
    }

    @Override
    public void onSearch(String author) {
        // Filters the program view down to the entries of the chosen author.
        mProgramView.showAuthorProgram(author);
    }

    @Override
    public void onClose() {
        // Hide search text in header
        mSearchViewItem.collapseActionView();
        // Make program visible again
        mProgramView.showProgram();
    }

    private void showAuthorsTooltip() {
        if (getActivity() == null) {
            return;
        }
        SharedPreferencesManager preferencesManager =
                SharedPreferencesManager.getInstance(getActivity());

        // The tooltip is shown at most twice
        if (preferencesManager.getAuthorTooltipShown() >= 2) {
            return;
        }

        final Balloon tooltip = new Balloon.Builder(getActivity())
                .setArrowSize(10)
                .setArrowOrientation(ArrowOrientation.TOP)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setArrowPosition(0.5f)
                .setWidth(BalloonSizeSpec.WRAP)
                .setHeight(BalloonSizeSpec.WRAP)
                .setMarginRight(6)
                .setPaddingHorizontal(12)
                .setPaddingVertical(6)
                .setTextSize(16f)
                .setCornerRadius(4f)
                .setAlpha(0.9f)
                .setText(getString(R.string.program_author_tooltip))
                .setTextColor(Color.WHITE)
                .setTextIsHtml(true)
                .setBackgroundColor(ColorUtils.parseColor(getTheme().getMenuTextColor()))
                .setBalloonAnimation(BalloonAnimation.FADE)
                .build();

        // The balloon is anchored after 250 ms; if the item view can't be found by then, the
        // tooltip is skipped.
        new Handler().postDelayed(() -> {
                    final View authorSearch = getAuthorSearchItemView();
                    if (authorSearch != null) {
                        tooltip.showAlignBottom(authorSearch);
                    }
                }, 250);

        // The counter grows when the tooltip is scheduled, whether or not it is later shown.
        preferencesManager.addAuthorTooltipShown();
    }

    /**
     * Reads the toolbar's private mMenuView by reflection and returns its first child as the
     * anchor. It needs the host to be an ArticlePageActivity; any failure, such as a missing
     * field, a wrong host or a null view, is logged and yields null.
     */
    private View getAuthorSearchItemView() {
        try {
            Field menuViewField = Toolbar.class.getDeclaredField("mMenuView");
            menuViewField.setAccessible(true);
            ViewGroup actionMenuView = (ViewGroup) menuViewField.get(((ArticlePageActivity) getActivity()).getToolbar());
            return actionMenuView.getChildAt(0);
        } catch (Exception ex) {
            Timber.e(ex);
            return null;
        }
    }
}
