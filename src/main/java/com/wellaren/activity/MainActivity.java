/*
 * Builds the drawer screen from the modules DataManager read at start. refreshNavigation fills the
 * drawer list with one title per module, in list order, and showModule swaps the content area to a
 * forum or web fragment for the chosen module. The home button opens the drawer. A successful
 * forum sign-in or sign-up result reloads the shown fragment and rebuilds the drawer titles so the
 * new user name appears. The shared ApplicationContext must be set before any of these run, which
 * onCreate does first.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.formation.access.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.web.WebFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the modules in a navigation drawer and shows the chosen one; the first at start.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The shared app state, cast from getApplicationContext(); it holds the modules, settings and
     * forum repository used below.
     */
    private ApplicationContext appContext;
    private DrawerLayout drawer;
    private ListView navigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.appContext = (ApplicationContext) getApplicationContext();
        setContentView(R.layout.activity_main);
        this.drawer = (DrawerLayout) findViewById(R.id.drawer);
        this.navigation = (ListView) findViewById(R.id.navigation);
        this.navigation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes the module list directly, which holds because
                // refreshNavigation adds one title per module in the same order.
                showModule(appContext.dataManager.modules.get(position));
                drawer.closeDrawers();
            }
        });
        // The color comes from the theme in app.json; Color.parseColor throws on a malformed
        // value, which would stop this screen from opening.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(this.appContext.settings.theme.ActionBarBgColor)));
        // Shows the home arrow, which onOptionsItemSelected turns into the drawer opener.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        refreshNavigation();
        // Only on a fresh start: after a recreation the fragment manager restores the shown
        // fragment itself, and adding one here would replace it. This needs at least one module,
        // or get(0) throws.
        if (savedInstanceState == null) {
            showModule(this.appContext.dataManager.modules.get(0));
        }
    }

    /** Lists the modules again; a forum module names the user signed in to it. */
    public void refreshNavigation() {
        List<String> titles = new ArrayList<String>();
        for (Module module : this.appContext.dataManager.modules) {
            String title = module.getTitle();
            if (module.getType().equals("Forum")) {
                // getAccount creates and caches an account on first use, so this never gives null.
                ForumAccount account = this.appContext.forumRepository.getAccount(module.getId());
                if (account.isSignedIn()) {
                    title += " (" + account.user.userName + ")";
                }
            }
            titles.add(title);
        }
        // A new adapter replaces the old rows each time; a forum titled "Talk" with user "ann"
        // reads "Talk (ann)".
        this.navigation.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    }

    private void showModule(Module module) {
        Bundle args = new Bundle();
        Fragment fragment;
        if (module.getType().equals("Forum")) {
            fragment = new ForumAccountFragment();
            // The two fragments read the module id under different argument keys, ARG_MODULE_ID
            // here and ModuleId below; each key must match what its fragment reads.
            args.putLong("ARG_MODULE_ID", module.getId());
        } else {
            fragment = new WebFragment();
            args.putLong("ModuleId", module.getId());
        }
        fragment.setArguments(args);
        getSupportActionBar().setTitle(module.getTitle());
        // replace drops the previous module's fragment, so one module is shown at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.drawer.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3 is a forum sign-in, 7 a sign-up: the shown module reloads on request code 111.
        if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK) {
            // This is the fragment showModule put in R.id.content; it is null until the first
            // transaction has run.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            if (fragment != null) {
                fragment.onActivityResult(111, resultCode, data);
            }
            // Rebuilds the drawer so the signed-in name appears beside the forum's title.
            refreshNavigation();
        }
    }
}
