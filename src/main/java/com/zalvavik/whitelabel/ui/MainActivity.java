/*
 * Starting list screen built from the project_list layout, with a search menu item. Both the menu
 * item and the system search key go through onSearchRequested, which passes the master's scope
 * when the app is a master and no extra data otherwise.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.gtbase.GTListActivity;

/**
 * The launcher: the projects (bundles) of the master, or all of them. Its search goes to
 * ProjectListActivity with the master's scope.
 */
public class MainActivity extends GTListActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_list);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The search entry is added after the base class has built its own menu.
        getMenuInflater().inflate(R.menu.menu_search_projects, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.option_search_projects) {
            // Routes the menu item through onSearchRequested so it behaves exactly like a hardware
            // or system search request.
            onSearchRequested();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSearchRequested() {
        // The master id is passed as a string scope id; without a master, search starts with null
        // app data, which means no scope.
        startSearch(null, false, App.isMaster()
                ? generateParameterBundle(APIConnector.ListScope.MASTER, String.valueOf(App.getMasterId())) : null, false);
        return true;
    }
}
