/*
 * Shows the results of one recorded track. The track ID arrives in the tripID extra, the track is
 * loaded through the DatabaseHelper singleton, and its start time becomes the toolbar title. A
 * ViewPager holds a single map page, and a banner ad is loaded at start. Back and the toolbar's up
 * arrow both go through onBackPressed, which first gives the map page a chance to restore its
 * bottom sheet.
 */
package com.norvitia.fitzeeerun.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norvitia.fitness.models.DatabaseHelper;
import com.norvitia.fitness.models.FitnessActivityData;
import com.norvitia.fitzeeerun.R;
import com.norvitia.fitzeeerun.fragments.FragmentActivityResultsAndMap;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ActivityResultsActivity extends AppCompatActivity {

    public static final String tripIDExtra = "tripID";

    private ViewPager viewPager2;

    long trackID;
    DatabaseHelper db;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_results);

        Toolbar toolbar = findViewById(R.id.activity_track_results_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Load an ad into the AdMob banner view
        AdView adView = findViewById(R.id.activity_track_results_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        Intent i = getIntent();
        // With no extra the ID defaults to 0.
        trackID = i.getLongExtra(tripIDExtra, 0);
        db = DatabaseHelper.getInstance(this);
        FitnessActivityData track =  db.getTrack(trackID);
        getSupportActionBar().setTitle(track.startTime + "");

        viewPager2 = findViewById(R.id.viewPager2);
        CustomAdapter pagerAdapter = new CustomAdapter(getSupportFragmentManager(), getApplicationContext());
        viewPager2.setAdapter(pagerAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.my_empty_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Sends the up arrow through the same path as the back key, including the bottom sheet
            // check.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


        private class CustomAdapter extends FragmentPagerAdapter {

        /**
         * The array length is the page count, so a new page needs both a title here and a case in
         * getItem.
         */
        private String[] pageTitles = {getString(R.string.Map)};

         CustomAdapter(FragmentManager supportFragmentManager, Context applicationContext) {
             super(supportFragmentManager);
         }

         @Override
         public Fragment getItem(int position) {
             switch (position) {
                 case 0:
                     return new FragmentActivityResultsAndMap();
                 default:
                     // Not reached while the count is 1.
                     return null;
             }
         }

         @Override
         public int getCount() {
             return pageTitles.length;
         }

         @Override
         public CharSequence getPageTitle(int position) {
             return pageTitles[position];
         }
     }

    @Override
    public void onBackPressed() {
        // FragmentPagerAdapter tags each fragment it adds as android:switcher:<pager
        // id>:<position>, so this finds the page currently shown. The cast below holds because the
        // only page is FragmentActivityResultsAndMap.
        Fragment frag = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager2 + ":" + viewPager2.getCurrentItem());
        // If the sheet is hidden, the first back press only changes its state and the activity
        // stays open; otherwise back closes the activity.
        if(((FragmentActivityResultsAndMap)frag).bottomSheetIsHidden()) {
            ((FragmentActivityResultsAndMap)frag).setBottomSheetState();
        } else {
            super.onBackPressed();
        }
    }

}
