package app.dictionary;

import com.google.android.material.navigation.NavigationView;

import ir.qualevel.atlasprime2.MainActivity;

/**
 * Holds the activity for navigation-drawer item handling.
 */
public class NavigationItemListener implements NavigationView.OnNavigationItemSelectedListener {

    public final MainActivity activity;

    public NavigationItemListener(MainActivity activity) {
        this.activity = activity;
    }
}
