/*
 * Maps drawer menu selections to dictionary modes and closes the drawer from the start edge after
 * each one.
 */
package app.dictionary;

import android.view.MenuItem;

import androidx.core.view.GravityCompat;

import com.google.android.material.navigation.NavigationView;

import ir.qualevel.atlasprime2.MainActivity;
import ir.qualevel.atlasprime2.R;

public class NavigationItemListener implements NavigationView.OnNavigationItemSelectedListener {

    public final MainActivity activity;

    public NavigationItemListener(MainActivity activity) {
        this.activity = activity;
    }

    // Opens the recent searches (mode 1000) or my words (mode 1001), then closes the drawer.
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Any item other than nav_history falls through to mode 1001.
        MainActivity.loadDictionary(activity, item.getItemId() == R.id.nav_history ? 1000 : 1001);
        activity.drawerLayout.closeDrawer(GravityCompat.START);
        // Returning true tells NavigationView to show the item as selected.
        return true;
    }
}
