/*
 * Hosts the bottom navigation and switches three fragments in one container by showing and hiding
 * them rather than replacing them, so each keeps its state. A fragment is added the first time its
 * tab is selected and is only shown after that. The static flags record which fragments have been
 * added, and active tracks the fragment on screen, which every switch hides. onResume also
 * forwards a launch that carries a "url" extra to DramaDetailsActivity and closes this screen.
 */
package com.syvitix.dramastream;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainActivity extends AppCompatActivity {
    BottomNavigationView bottomBar;
    Menu menu;
    public static FragmentManager fm;
    public static Fragment mainFragment;
    public static Fragment releasesFragment;
    public static Fragment recentFragment;
    public static Fragment active;
    public static boolean homeClicked;
    public static boolean releaseClicked;
    public static boolean recentClicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // New fragments and flags are set on every onCreate. homeClicked starts true because the
        // home fragment is added below as the first screen.
        mainFragment=new HomeFragment();
        releasesFragment=new RecentReleaseFragment();
        recentFragment=new RecentWatchedFragment();
        active=mainFragment;
        homeClicked=true;
        releaseClicked=false;
        recentClicked=false;
        fm=getSupportFragmentManager();

        // The saved state is not passed on, so the fragment manager restores no earlier fragments
        // and the container holds only what this method adds.
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        bottomBar = findViewById(R.id.bottomNavigationView);
        fm.beginTransaction().add(R.id.container, active).commit();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black_background));
        }

        bottomBar.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        // The item's string form is compared with these three labels. Any other
                        // value leaves the fragments as they are but still returns true, so the
                        // item is shown as selected.
                        switch (String.valueOf(item)) {
                            case "Releases":
                                if (!releaseClicked) {
                                    // On the first visit the fragment is added and shown while the
                                    // current one is hidden, all in one transaction. Later visits
                                    // only show and hide.
                                    fm.beginTransaction().add(R.id.container, releasesFragment).show(releasesFragment).hide(active).commit();
                                    releaseClicked = true;
                                }
                                else
                                    fm.beginTransaction().show(releasesFragment).hide(active).commit();
                                // active is updated after the commit call so that the next
                                // selection hides this fragment.
                                active = releasesFragment;
                                break;

                            case "Home":
                                if (!homeClicked) {
                                    fm.beginTransaction().add(R.id.container, mainFragment).show(mainFragment).hide(active).commit();
                                    homeClicked = true;
                                }
                                else
                                    fm.beginTransaction().show(mainFragment).hide(active).commit();
                                active = mainFragment;
                                break;


                            case "Watchlist":
                                if (!recentClicked) {
                                    fm.beginTransaction().add(R.id.container, recentFragment).show(recentFragment).hide(active).commit();
                                    recentClicked = true;
                                }
                                else
                                    fm.beginTransaction().show(recentFragment).hide(active).commit();
                                active = recentFragment;
                                break;


                        }
                        return true;
                    }
                });
        // With this listener set, reselecting the current tab does not reach the selection
        // listener above, so no transaction runs for it.
        bottomBar.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(MenuItem item) {
                // Reselecting the current tab does nothing.
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // As in ListViewActivity, an empty domain is set to DOMAIN_ONE_URL, here each time this
        // screen resumes.
        if (Constant.DOMAIN_MAIN.equals("")) {
            Constant.DOMAIN_MAIN = Constant.DOMAIN_ONE_URL;
        }
        Intent receivedIntent=getIntent();
        // A launching intent with a "url" extra is passed on to the details screen with goback set
        // to "yes". finish then closes this screen so that it is not left beneath the details
        // screen.
        if(receivedIntent!=null && receivedIntent.getStringExtra("url")!=null) {
            String dramalink = getIntent().getStringExtra("url");
            Intent intent = new Intent(MainActivity.this, DramaDetailsActivity.class);
            intent.putExtra("url", dramalink);
            intent.putExtra("goback","yes");
            startActivity(intent);
             finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen directly instead of running the default handling.
        finish();
    }
}
