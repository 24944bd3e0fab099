// Stand-in for the support library's android.support.v7.app.ActionBarDrawerToggle, which is not
// served here: only the drawer callbacks that apps override and the aspects' pointcuts name.
package android.support.v7.app;

import android.view.View;

public class ActionBarDrawerToggle {
    /**
     * Both callbacks are empty here, unlike the library's, which update the drawer indicator.
     */
    public void onDrawerOpened(View drawerView) {
    }

    public void onDrawerClosed(View drawerView) {
    }
}
