/*
 * Shows the section's first program as a ProgramView inside the fragment's content container, and
 * marks the program ids stored as favorites. newInstance passes the section and theme through
 * initFragment. onCreateView inflates the layout, sets the header and builds the view from the
 * section, the theme and the favorite ids.
 */
package cz.syrerio.app.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Program;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.fragment.base.BaseFragment;
import cz.syrerio.app.view.view.ProgramView;

import java.util.Set;

public class MyProgramFragment extends BaseFragment {

    public static MyProgramFragment newInstance(final Section section, final Theme theme) {
        return (MyProgramFragment) initFragment(new MyProgramFragment(), section, theme);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_my_program, container, false);
        setHeader(rootView);

        // When the section has no programs, ProgramView receives a null program.
        final Program program = getSection().getPrograms().size() != 0 ? getSection().getPrograms().get(0) : null;
        // Favorite ids are read once when the view is created, so later changes show only after
        // the view is recreated.
        final Set<String> ids = SharedPreferencesManager.getInstance(getContext()).getFavoriteProgramIds();
        final ProgramView programView = new ProgramView(getContext(), getTheme(), getSection(), program, ids);
        ((ViewGroup) rootView.findViewById(getContentResId())).addView(programView);
        return rootView;
    }

    @Override
    protected int getContentResId() {
        return R.id.my_program_content;
    }
}
