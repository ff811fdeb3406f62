/*
 * Builds a program screen from a Program tree of days (first-level items), rooms (second-level
 * items) and detail rows, using two tab bars and a RecyclerView. Selecting a day tab fills the
 * room tabs, and selecting a room tab loads that room's details into the shared mProgramDetails
 * list that the adapter displays. When a favorites set is supplied, the view switches to favorites
 * mode: the room bar is hidden, a day's rows from all rooms are filtered to favorite ids and
 * sorted by start time, and unliking a row removes it. In both modes, the row running now on
 * today's tab is flagged and scrolled to.
 */
package cz.syrerio.app.view.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import cz.syrerio.app.R;
import cz.syrerio.app.parser.ContentParser;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Program;
import cz.syrerio.app.service.model.appdata.ProgramDetail;
import cz.syrerio.app.service.model.appdata.ProgramFirstItem;
import cz.syrerio.app.service.model.appdata.ProgramSecondItem;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.view.adapter.ProgramAdapter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Objects;
import java.util.Set;

import org.threeten.bp.LocalTime;
import org.threeten.bp.format.DateTimeParseException;

import timber.log.Timber;

/**
 * The mode is fixed at construction: a non-null mFavorites means favorites mode, and many branches
 * below test it. mProgramDetails is the adapter's backing list and is only ever cleared and
 * refilled in place, so the adapter keeps seeing the same instance.
 */
public class ProgramView extends LinearLayout {
    private TabLayout mTabLayoutFirst;
    private TabLayout mTabLayoutSecond;
    private TextView mProgramInfo;
    private WebView mProgramText;
    private RecyclerView mProgramList;
    private ProgramAdapter mProgramAdapter;
    private ArrayList<ProgramDetail> mProgramDetails;
    private final Theme mTheme;
    private final Section mSection;
    private final Program mProgram;
    /**
     * These flags let each tab bar's onTabReselected act once, for the explicit select() made in
     * setProgram on a tab that is already selected; later user reselections are ignored.
     */
    private boolean mFirstSelect = true;
    private boolean mSecondSelect = true;
    /**
     * Name of the room tab last chosen, kept so that changing the day can reselect the room with
     * the same name.
     */
    private CharSequence mLastSecondSelectedTabName = "";
    private Set<String> mFavorites;

    public ProgramView(Context context,
                       Theme theme,
                       Section section,
                       Program program) {
        super(context);
        mTheme = theme;
        mSection = section;
        mProgram = program;
        init(context);
    }

    /**
     * mFavorites is assigned before init runs, because init and setProgram decide the mode from
     * it.
     */
    public ProgramView(Context context,
                       Theme theme,
                       Section section,
                       Program program,
                       Set<String> favorites) {
        super(context);
        mTheme = theme;
        mSection = section;
        mProgram = program;
        mFavorites = favorites;
        init(context);
    }

    /**
     * Order matters: views must be found before the adapter and listeners are set up, and
     * setProgram must add tabs before autoSetProgramDay can look through them for today's date.
     */
    private void init(Context context) {
        inflate(context, R.layout.program, this);
        this.setOrientation(LinearLayout.VERTICAL);

        mTabLayoutFirst = findViewById(R.id.tab_layout_first);
        mTabLayoutSecond = findViewById(R.id.tab_layout_second);
        setTabLayoutTheme(mTabLayoutFirst);
        setTabLayoutTheme(mTabLayoutSecond);

        mProgramInfo = findViewById(R.id.program_info);
        mProgramText = findViewById(R.id.program_text);
        mProgramList = findViewById(R.id.program_list);

        // Position indexes mProgramDetails, which holds the same rows the adapter shows; rows with
        // null or empty content open no dialog.
        ProgramAdapter.RecyclerViewClickListener listener = (itemView, position) -> {
            ProgramDetail programDetail = mProgramDetails.get(position);
            if (programDetail != null) {
                String content = programDetail.getContent();
                if (content != null && !content.equals("")) {
                    showProgramDetailContent(content);
                }
            }
        };
        mProgramDetails = new ArrayList<>();
        mProgramAdapter = new ProgramAdapter(context, mProgramDetails, mTheme, listener);
        mProgramList.setHasFixedSize(true);
        mProgramList.setAdapter(mProgramAdapter);

        if (mFavorites != null) {
            // Only an unlike acts: the id leaves mFavorites, the row leaves the list, and the
            // range change rebinds rows after it because their positions shifted down by one.
            mProgramAdapter.setOnItemLikeListener((id, position, isDetailLiked) -> {
                if (!isDetailLiked) {
                    mFavorites.remove(String.valueOf(id));
                    mProgramDetails.remove(position);
                    mProgramAdapter.notifyItemRemoved(position);
                    mProgramAdapter.notifyItemRangeChanged(position, mProgramAdapter.getItemCount() - position);
                    if (mProgramDetails.size() == 0) {
                        // The fallback text is shown only after the last row's view detaches, so
                        // the removal animation finishes first. The listener then removes itself,
                        // so later detaches leave the text alone.
                        RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
                            @Override
                            public void onChildViewAttachedToWindow(@NonNull View view) {
                            }

                            @Override
                            public void onChildViewDetachedFromWindow(@NonNull View view) {
                                mProgramList.removeOnChildAttachStateChangeListener(this);
                                showProgramText();
                            }
                        };
                        mProgramList.addOnChildAttachStateChangeListener(attachListener);
                    }
                }
            });
        }

        // setProgram may select tabs and load content; autoSetProgramDay then selects today's tab
        // if one exists, which fires the day listener again.
        setProgram();
        autoSetProgramDay();
    }

    /**
     * Searches every day and room for rows whose author list contains the given author, ignoring
     * the tabs, which are hidden. Each match is stamped with its day and room names so the flat
     * list can still say where it belongs.
     */
    public void showAuthorProgram(String author) {
        mTabLayoutFirst.setVisibility(GONE);
        mTabLayoutSecond.setVisibility(GONE);

        ArrayList<ProgramDetail> programDetails = new ArrayList<>();
        for (ProgramFirstItem programFirstItem : mProgram.getProgram()) {
            for (ProgramSecondItem programSecondItem : programFirstItem.getContent()) {
                for (ProgramDetail programDetail : programSecondItem.getContent()) {
                    if (programDetail.getAuthors().contains(author)) {
                        programDetail.setDay(programFirstItem.getName());
                        programDetail.setRoom(programSecondItem.getName());
                        programDetails.add(programDetail);
                    }
                }
            }
        }
        mProgramDetails.clear();
        mProgramDetails.addAll(programDetails);
        mProgramAdapter.notifyDataSetChanged();
    }

    /**
     * Returns from the author view to the tabbed view, reloading content for whatever day and room
     * tabs are still selected.
     */
    public void showProgram() {
        mTabLayoutFirst.setVisibility(VISIBLE);
        mTabLayoutSecond.setVisibility(VISIBLE);
        setProgramContent();
    }

    private void showProgramText() {
        // With no section texts, nothing is shown, and the empty list stays as it is.
        if (mSection.getTexts().size() == 0) {
            return;
        }

        // Only the first text of the section is shown.
        String html = new ContentParser(mTheme, mSection.getTexts().get(0).getContent()).parse();
        String baseURL = "file://" + getContext().getFilesDir().getAbsolutePath() + "/";
        mProgramText.setVisibility(VISIBLE);
        mProgramText.loadDataWithBaseURL(baseURL, html, "text/html", "utf-8", "");
    }

    /**
     * Parses the row's content into HTML and shows it in a WebView inside an AlertDialog; if the
     * inflater service is unavailable, nothing happens.
     */
    private void showProgramDetailContent(String content) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View programDetailContent = inflater.inflate(R.layout.program_detail_content, null);
            AlertDialog programDetailContentDialog = new AlertDialog.Builder(getContext(), R.style.ProgramDetailContentDialog).create();
            String html = new ContentParser(mTheme, content).parse();
            WebView contentWebView = programDetailContent.findViewById(R.id.content_webview);
            String baseURL = "file://" + getContext().getFilesDir().getAbsolutePath() + "/";
            contentWebView.loadDataWithBaseURL(baseURL, html, "text/html", "utf-8", "");
            programDetailContentDialog.setView(programDetailContent);
            programDetailContentDialog.show();
        }
    }

    // Private methods for displaying data.

    private void setProgram() {
        // With no program at all, only the info view is made visible and no tabs or listeners are
        // created.
        if (mProgram == null) {
            mProgramInfo.setVisibility(VISIBLE);
            return;
        }

        // Set tabs to first tab layout and also internal data structures for a second tab layout.
        ArrayList<ProgramFirstItem> programFirstItems = mProgram.getProgram();
        // Day tabs are added in ascending order value, and each tab carries its date as a tag for
        // the today checks.
        programFirstItems.sort(Comparator.comparingInt(ProgramFirstItem::getOrder));
        for (ProgramFirstItem programFirstItem : programFirstItems) {
            mTabLayoutFirst.addTab(mTabLayoutFirst
                    .newTab()
                    .setText(programFirstItem.getName())
                    .setTag(programFirstItem.getDate())
            );
        }

        allotEachTabWithEqualWidth(mTabLayoutFirst);
        // The listener is attached after the tabs exist, so adding tabs fires no callbacks here.
        mTabLayoutFirst.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(@NonNull TabLayout.Tab tab) {
                // In favorites mode there are no room tabs, so the day change loads content
                // directly.
                if (mFavorites != null) {
                    setProgramContent();
                    return;
                }

                fillSecondTabLayout(getProgramSecondItems(programFirstItems, tab.getText()));
            }

            @Override
            public void onTabReselected(@NonNull TabLayout.Tab tab) {
                if (mFirstSelect) {
                    if (mFavorites != null) {
                        setProgramContent();
                    } else {
                        fillSecondTabLayout(getProgramSecondItems(programFirstItems, tab.getText()));
                    }
                    mFirstSelect = false;
                }
            }

            @Override
            public void onTabUnselected(@NonNull TabLayout.Tab tab) {
                // No action
            }
        });
        // The first added tab is already selected by TabLayout, so this select() reaches
        // onTabReselected, which, guarded by mFirstSelect, performs the initial load.
        TabLayout.Tab firstTab = mTabLayoutFirst.getTabAt(0);
        if (firstTab != null) {
            firstTab.select();
        }

        // Set event listeners for a second tab layout.
        if (mFavorites != null) {
            // Hidden and left without tabs, its selected position stays -1, which
            // findProgramByOrders reads as all rooms of the day.
            mTabLayoutSecond.setVisibility(GONE);
        } else {
            mTabLayoutSecond.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(@NonNull TabLayout.Tab tab) {
                    // The name is recorded before loading so that a later day change can restore
                    // this room.
                    mLastSecondSelectedTabName = tab.getText();
                    setProgramContent();
                }

                @Override
                public void onTabReselected(@NonNull TabLayout.Tab tab) {
                    if (mSecondSelect) {
                        mLastSecondSelectedTabName = tab.getText();
                        setProgramContent();
                        mSecondSelect = false;
                    }
                }

                @Override
                public void onTabUnselected(@NonNull TabLayout.Tab tab) {
                    // No action
                }
            });
            // As with the day bar, reselecting the already selected first room tab triggers the
            // one-time initial load.
            TabLayout.Tab secondTab = mTabLayoutSecond.getTabAt(0);
            if (secondTab != null) {
                secondTab.select();
            }
        }
    }

    /**
     * Both selected positions are used as order values: dayOrder must match a day's order and
     * roomOrder a room's order, with -1 meaning no room tab. The result is filtered to favorites
     * in that mode. A null result (no matching day or room) leaves the list unchanged.
     */
    private void setProgramContent() {
        int dayOrder = mTabLayoutFirst.getSelectedTabPosition();
        int roomOrder = mTabLayoutSecond.getSelectedTabPosition();
        ArrayList<ProgramDetail> programDetails = findProgramByOrders(dayOrder, roomOrder);

        programDetails = getFavoriteProgramDetails(programDetails);
        if (programDetails != null) {
            // An empty result shows the section text in favorites mode, or the info view in normal
            // mode; a non-empty result hides whichever of the two that mode uses.
            if (programDetails.size() == 0) {
                if (mFavorites != null) {
                    showProgramText();
                } else {
                    mProgramInfo.setVisibility(VISIBLE);
                }
            } else {
                if (mFavorites != null) {
                    mProgramText.setVisibility(GONE);
                } else {
                    mProgramInfo.setVisibility(GONE);
                }
            }
            // The adapter is told the current day name, and, outside favorites mode, the room name
            // when a room tab is selected.
            mProgramAdapter.setDay(Objects.requireNonNull(mTabLayoutFirst.getTabAt(dayOrder)).getText());
            if (mFavorites == null && roomOrder != -1) {
                mProgramAdapter.setRoom(Objects.requireNonNull(mTabLayoutSecond.getTabAt(roomOrder)).getText());
            }
            // Rows are first sorted by order; in favorites mode they are then sorted again by
            // start time. The second sort is stable, so rows with equal or unparseable times keep
            // their order from the first sort.
            programDetails.sort(Comparator.comparingInt(ProgramDetail::getOrder));
            if (mFavorites != null) {
                programDetails.sort((programDetail1, programDetail2) -> {
                    int result = 0;
                    if (programDetail1.getTime() != null && programDetail2.getTime() != null) {
                        // The start time is the text before " - ". For "9:00 - 10:30", '-' is at
                        // index 5 and substring(0, 4) gives "9:00", padded to "09:00". Without a
                        // '-', the index becomes length + 1, so the whole string is used.
                        int from1Index = programDetail1.getTime().indexOf('-');
                        from1Index = from1Index == -1 ? programDetail1.getTime().length() + 1 : from1Index;
                        String from1 = programDetail1.getTime().substring(0, from1Index - 1);
                        if (from1.indexOf(':') == 1) {
                            from1 = "0" + from1;
                        }
                        int from2Index = programDetail2.getTime().indexOf('-');
                        from2Index = from2Index == -1 ? programDetail2.getTime().length() + 1 : from2Index;
                        String from2 = programDetail2.getTime().substring(0, from2Index - 1);
                        if (from2.indexOf(':') == 1) {
                            from2 = "0" + from2;
                        }
                        // LocalTime.parse needs two-digit hours, which is why the padding above is
                        // done; a time that still fails to parse compares as equal.
                        try {
                            result = LocalTime.parse(from1).compareTo(LocalTime.parse(from2));
                        } catch (DateTimeParseException ignored) {
                            // Result is 0
                        }
                    }
                    return result;
                });
            }
            mProgramDetails.clear();
            mProgramDetails.addAll(programDetails);
            mProgramAdapter.notifyDataSetChanged();
        }
        autoScrollToProgramDetail();
    }

    /**
     * Returns the live content list of one room, or, when roomOrder is -1, a new list merging
     * every room of the day with each row stamped with its room name. It returns null when no day
     * or room has the requested order.
     */
    private ArrayList<ProgramDetail> findProgramByOrders(int dayOrder, int roomOrder) {
        for (ProgramFirstItem programFirstItem : mProgram.getProgram()) {
            if (programFirstItem.getOrder() == dayOrder) {
                if (roomOrder == -1) {
                    ArrayList<ProgramDetail> programDetails = new ArrayList<>();
                    for (ProgramSecondItem programSecondItem : programFirstItem.getContent()) {
                        for (ProgramDetail programDetail : programSecondItem.getContent()) {
                            programDetail.setRoom(programSecondItem.getName());
                        }
                        programDetails.addAll(programSecondItem.getContent());
                    }
                    return programDetails;
                } else {
                    for (ProgramSecondItem programSecondItem : programFirstItem.getContent()) {
                        if (programSecondItem.getOrder() == roomOrder) {
                            return programSecondItem.getContent();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * In normal mode the list passes through unchanged, null included. In favorites mode it always
     * returns a non-null list of rows whose id, as a string, is in mFavorites, so a missing day
     * yields an empty list.
     */
    private ArrayList<ProgramDetail> getFavoriteProgramDetails(ArrayList<ProgramDetail> programDetails) {
        if (mFavorites != null) {
            ArrayList<ProgramDetail> favoriteProgramDetails = new ArrayList<>();
            if (programDetails != null) {
                for (ProgramDetail programDetail : programDetails) {
                    if (mFavorites.contains(String.valueOf(programDetail.getId()))) {
                        favoriteProgramDetails.add(programDetail);
                    }
                }
            }
            return favoriteProgramDetails;
        }
        return programDetails;
    }

    /**
     * Rebuilds the room tabs for a day. With no rooms, the bar is hidden, the info view is shown
     * and the list is emptied.
     */
    private void fillSecondTabLayout(ArrayList<ProgramSecondItem> programSecondItems) {
        mTabLayoutSecond.removeAllTabs();

        if (programSecondItems.size() == 0) {
            mTabLayoutSecond.setVisibility(GONE);
            mProgramInfo.setVisibility(VISIBLE);
            mProgramDetails.clear();
            mProgramAdapter.notifyDataSetChanged();
        } else {
            mTabLayoutSecond.setVisibility(VISIBLE);
            mProgramInfo.setVisibility(GONE);

            // The field is copied first because adding the first tab to the emptied bar selects
            // it, and the room listener then overwrites mLastSecondSelectedTabName with that tab's
            // name.
            String lastSecondSelectedTabName = mLastSecondSelectedTabName.toString();
            for (ProgramSecondItem programSecondItem : programSecondItems) {
                TabLayout.Tab tab = mTabLayoutSecond.newTab().setText(programSecondItem.getName());
                mTabLayoutSecond.addTab(tab);

                // Reselects the room with the same name as before and scrolls the bar to it, using
                // the room's order as its tab position, which holds because the rooms are sorted
                // by order.
                if (programSecondItem.getName().equals(lastSecondSelectedTabName)) {
                    tab.select();
                    mTabLayoutSecond.setScrollPosition(programSecondItem.getOrder(), 0, true);
                }
            }

            allotEachTabWithEqualWidth(mTabLayoutSecond);
        }
    }

    /**
     * Matches the day by name, not by position, and sorts its rooms by order in place. An unknown
     * or null name yields an empty list, which hides the room bar.
     */
    private ArrayList<ProgramSecondItem> getProgramSecondItems(ArrayList<ProgramFirstItem> programFirstItems, CharSequence firstTabName) {
        for (ProgramFirstItem programFirstItem : programFirstItems) {
            if (firstTabName != null && programFirstItem.getName().contentEquals(firstTabName)) {
                ArrayList<ProgramSecondItem> programSecondItems = programFirstItem.getContent();
                programSecondItems.sort(Comparator.comparingInt(ProgramSecondItem::getOrder));
                return programSecondItems;
            }
        }
        return new ArrayList<>();
    }

    // UI

    private void setTabLayoutTheme(TabLayout tabLayout) {
        // Unselected tab text uses the content text color and selected text uses the header text
        // color. The indicator is the header color merged with the overlay color, and the ripple
        // is that indicator color at 10% alpha.
        @ColorInt int tabLayoutBackgroundColor = ColorUtils.parseColor(mTheme.getContentColor());
        @ColorInt int tabLayoutTextColor = ColorUtils.parseColor(mTheme.getContentTextColor());
        @ColorInt int tabLayoutIndicatorColor = ColorUtils.parseColor(mTheme.getHeaderTextColor());
        @ColorInt int tabLayoutSelectedIndicatorColor = ColorUtils.parseColor(mTheme.getHeaderColor());

        @ColorInt int selectedTabLayoutIndicatorColor = ColorUtils.mergeColors(tabLayoutSelectedIndicatorColor, ContextCompat.getColor(getContext(), R.color.program_tab_overlay));

        tabLayout.setBackgroundColor(tabLayoutBackgroundColor);
        tabLayout.setTabTextColors(tabLayoutTextColor, tabLayoutIndicatorColor);
        tabLayout.setSelectedTabIndicatorColor(selectedTabLayoutIndicatorColor);
        ColorStateList slColorStateList = ColorStateList.valueOf(ColorUtils.getColorWithAlpha(selectedTabLayoutIndicatorColor, .10f));
        tabLayout.setTabRippleColor(slColorStateList);
    }

    /**
     * The TabLayout's first child is the strip that holds one view per tab; giving each a layout
     * weight of 1 shares the width equally among the tabs.
     */
    private void allotEachTabWithEqualWidth(TabLayout tabLayout) {
        ViewGroup slidingTabStrip = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tab = slidingTabStrip.getChildAt(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tab.getLayoutParams();
            layoutParams.weight = 1;
            tab.setLayoutParams(layoutParams);
        }
    }

    // Auto

    private void autoSetProgramDay() {
        // Every tab whose date tag is today gets selected, so if several match, the last one ends
        // up selected.
        for (int i = 0; i < mTabLayoutFirst.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayoutFirst.getTabAt(i);
            if (tab != null && tab.getTag() != null) {
                if (DateUtils.isToday(((Date) tab.getTag()).getTime())) {
                    tab.select();
                }
            }
        }
    }

    /**
     * All current flags are cleared first, so no row stays marked after a day change. Rows are
     * checked only when the selected day is today, and they are parsed as "start - end".
     */
    private void autoScrollToProgramDetail() {
        for (ProgramDetail programDetail : mProgramDetails) {
            programDetail.setCurrent(false);
        }
        int dayOrder = mTabLayoutFirst.getSelectedTabPosition();
        TabLayout.Tab tab = mTabLayoutFirst.getTabAt(dayOrder);
        if (tab != null && tab.getTag() != null) {
            if (DateUtils.isToday(((Date) tab.getTag()).getTime())) {
                for (ProgramDetail programDetail : mProgramDetails) {
                    if (programDetail.getTime() != null) {
                        try {
                            int fromIndex = programDetail.getTime().indexOf('-');
                            fromIndex = fromIndex == -1 ? programDetail.getTime().length() + 1 : fromIndex;
                            String from = programDetail.getTime().substring(0, fromIndex - 1);
                            if (from.indexOf(':') == 1) {
                                from = "0" + from;
                            }
                            LocalTime time = LocalTime.now();
                            // The end time starts two characters after '-'. For "9:00 - 10:30",
                            // that is index 7, giving "10:30". A time with no '-' makes this
                            // substring throw, and the exception is logged below.
                            String until = programDetail.getTime().substring(fromIndex + 2);
                            if (until.indexOf(':') == 1) {
                                until = "0" + until;
                            }
                            // Filling with zero necessary for correct time comparison.
                            // "10:20" < "9:10" = true
                            // "10:20" < "09:10" = false
                            if (time.isAfter(LocalTime.parse(from)) && time.isBefore(LocalTime.parse(until))) {
                                programDetail.setCurrent(true);
                                LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) mProgramList.getLayoutManager());
                                if (linearLayoutManager != null) {
                                    // Scrolls to the item's index in the list. Later matches
                                    // override earlier ones, so the last current item wins.
                                    linearLayoutManager.scrollToPositionWithOffset(mProgramDetails.indexOf(programDetail), 0);
                                }
                            }
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                    }
                }
            }
        }
    }
}
