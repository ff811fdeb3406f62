package cz.syrerio.app.view.drawer;

import com.mikepenz.materialdrawer.model.AbstractBadgeableDrawerItem;

/**
 * Plain drawer entry with icon and name; the library's chained with-methods return this type.
 */
public class CustomPrimaryDrawerItem extends AbstractBadgeableDrawerItem<CustomPrimaryDrawerItem> {
}
