package cz.syrerio.app.view;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import cz.syrerio.app.service.model.Theme;

import java.util.List;

/**
 * View of the main screen, filled by {@link cz.syrerio.app.presenter.MainPresenter}.
 */
public interface IMainView {
    void setTheme(Theme theme);

    /**
     * Background colour of the drawer menu.
     */
    void setMenuColor(int color);

    void setMenuItems(List<IDrawerItem<?>> menuItems);
}
