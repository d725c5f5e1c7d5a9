/*
 * Shows the live state of a recording: elapsed time, recording or paused status, GPS fix icons and
 * an ad banner, plus a night-mode switch and a two-page pager. Local broadcasts drive all of it,
 * and gpsUpdateReceiver handles them only between onResume and onPause. Each broadcast carries a
 * service_update_mode string that picks new-data, start or stop handling. A start runs
 * onStartRecording: it may show a battery-saver prompt and then a GPS prompt, and the GPS check is
 * reached from either button of the first or from onActivityResult. isRecording, set by the
 * receiver, is the only thing that decides whether the ad is visible.
 */
package com.norvitia.fitzeeerun.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.norvitia.fitness.models.FitnessActivityParcelable;
import com.norvitia.fitness.ui.ControlsFragment;
import com.norvitia.fitzeeerun.NorvitiaRunApplication;
import com.norvitia.fitzeeerun.R;
import com.norvitia.fitzeeerun.activities.MainActivity;
import com.norvitia.fitzeeerun.utils.SettingsUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

/**
 * Handles the view part of fitness activity during live recording.
 * Contains the elapsed time and recording status.
 * Hosts the control buttons (ControlsFragment) and shows the gps status.
 * Contains a switch for night mode, an ad banner and a pager with the activity and live stats pages.
 */
public class MainFitnessFragment extends Fragment {

    /**
     * Request code for the battery saver settings screen; onActivityResult matches it to go on to
     * the GPS check once the user returns.
     */
    private static final int REQUEST_CODE_ACTION_BATTERY_SAVING = 101;

    /**
     * Set by gpsUpdateReceiver on every broadcast: true after new data or a start, false
     * otherwise, including modes the receiver does not handle. Read only by
     * updateAdViewVisibility.
     */
    private boolean isRecording;

    private TextView elapsedTextView;
    private TextView statusTextView;
    private AdView mAdView;
    private ImageButton gpsOnImageButton;
    private ImageButton gpsOffImageButton;

    /**
     * Guards startBlinkOnPause and stopBlink so repeated paused updates do not restart the
     * animation from the beginning on every broadcast.
     */
    private boolean blinking = false;
    private Animation blinkAnim;

    private ViewPager viewPager;


    public MainFitnessFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments are an empty Bundle; this fragment reads no arguments of its own.
     */
    public static MainFitnessFragment newInstance() {
        MainFitnessFragment fragment = new MainFitnessFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_main_fitness, container, false);


        // Added through the activity's fragment manager, not getChildFragmentManager, so its
        // lifetime follows the activity. Every call to onCreateView replaces the ControlsFragment
        // of the holder, so an earlier one, left from another view or restored, does not stay too.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                .beginTransaction();

        ControlsFragment controlsFragment = new ControlsFragment();
        fragmentTransaction.replace(R.id.fragment_fitness_activity_controls_holder, controlsFragment);
        fragmentTransaction.commit();

        elapsedTextView = v.findViewById(R.id.fragment_fitness_activity_time_text);
        statusTextView = v.findViewById(R.id.fragment_fitness_activity_status_text);

        // Both GPS icons open the system location settings. The receiver keeps at most one of them
        // visible, depending on whether a fix is held.
        gpsOnImageButton = v.findViewById(R.id.fragment_fitness_activity_gps_on);
        gpsOnImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGPSLocationEnable();
            }
        });
        gpsOffImageButton = v.findViewById(R.id.fragment_fitness_activity_gps_off);
        gpsOffImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGPSLocationEnable();
            }
        });

        // --------------------- NIGHT MODE
        Switch nightModeSwitch = v.findViewById(R.id.fragment_fitness_activity_night_mode_switch);
        // The switch is set from the saved global preference before its listener is attached, so
        // this initial setChecked does not call setNightMode.
        int nightMode = ((NorvitiaRunApplication)getActivity()
                .getApplication()).globalPreferences.nightMode;
        if (nightMode == AppCompatDelegate.MODE_NIGHT_YES)
            nightModeSwitch.setChecked(true);
        else
            nightModeSwitch.setChecked(false);
        nightModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                ((MainActivity) getActivity()).setNightMode(isChecked);
            }
        });

        // Starts from a blank state: 00:00:00, no status text and both GPS icons hidden until the
        // first new-data broadcast arrives.
        resetValues();

        // Load an ad into the AdMob banner view.
        mAdView = v.findViewById(R.id.fragment_main_fitness_ad_view);
        mAdView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        // The ad is requested now but kept hidden; updateAdViewVisibility shows it only while
        // isRecording is true.
        mAdView.setVisibility(View.GONE);

        // Fades the elapsed time from invisible to fully visible in 300 ms and back again,
        // forever, so one full blink takes 600 ms. It marks a paused or auto-paused recording.
        blinkAnim = new AlphaAnimation(0.0f, 1.0f);
        blinkAnim.setDuration(300);
        blinkAnim.setStartOffset(20);
        blinkAnim.setRepeatMode(Animation.REVERSE);
        blinkAnim.setRepeatCount(Animation.INFINITE);


        viewPager = v.findViewById(R.id.viewPager);
        viewPager.setAdapter(new CustomAdapter(getChildFragmentManager()));
        // The selected page is saved on each change and restored below, so the pager reopens on
        // the page last shown.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}

            @Override
            public void onPageSelected(int position) {
                SettingsUtils.setViewPagerFragmentPosition(getActivity(), position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        });
        viewPager.setCurrentItem(SettingsUtils.getViewPagerFragmentPosition(getActivity()));
        // With only two pages, a limit of 2 keeps both page fragments alive whichever page is
        // shown.
        viewPager.setOffscreenPageLimit(2);

        TabLayout tabDots = v.findViewById(R.id.fragment_main_fitness_tab_dots);
        tabDots.setupWithViewPager(viewPager, true);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // LocalBroadcastManager does not queue broadcasts for a receiver that is not registered,
        // so updates sent while this fragment is paused are lost. The display catches up on the
        // next new-data update.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(gpsUpdateReceiver,
                new IntentFilter("com.norvitia.fitzeeewalk.gpsreceived"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(gpsUpdateReceiver);
    }

    private void showGPSLocationEnable() {
        Intent locSettingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(locSettingsIntent);
    }

    private BroadcastReceiver gpsUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing mode extra or parcel, or a view not yet created, throws
            // NullPointerException inside this block. The broadcast is then logged, and its
            // remaining steps, ad visibility included, are skipped.
            try {
                // Cleared first so that any mode not matched below, such as
                // service_update_mode_pause_track, leaves isRecording false and the ad hidden.
                isRecording = false;

                if (intent.getStringExtra("service_update_mode")
                        .matches("service_update_mode_new_data")) {


                    isRecording = true;

                    FitnessActivityParcelable fitnessActivityData = intent.getParcelableExtra("fitness_activity_data");
                    Boolean isPaused = fitnessActivityData.isPaused;
                    String elapsedTime = fitnessActivityData.elapsedTime;
                    elapsedTextView.setText(elapsedTime);
                    // gps_fixed defaults to false, so an update without that extra shows the off
                    // icon.
                    if (intent.getBooleanExtra("gps_fixed", false)) {
                        gpsOnImageButton.setVisibility(View.VISIBLE);
                        gpsOffImageButton.setVisibility(View.INVISIBLE);
                    } else {
                        gpsOnImageButton.setVisibility(View.INVISIBLE);
                        gpsOffImageButton.setVisibility(View.VISIBLE);
                    }
                    boolean isAutoPaused = fitnessActivityData.isAutoPaused;
                    // A manual pause takes precedence over auto-pause when both flags are set.
                    // Both make the time blink; only the status text differs.
                    if (isPaused) {
                        startBlinkOnPause();
                        statusTextView.setText(R.string.paused_toolbar);
                    } else if (isAutoPaused) {
                        startBlinkOnPause();
                        statusTextView.setText(R.string.autopaused_toolbar);
                    } else {
                        stopBlink();
                        statusTextView.setText(R.string.recording_toolbar);
                    }
                } else if (intent.getStringExtra("service_update_mode")
                        .matches("service_update_mode_stop_track")
                        ) {

                    isRecording = false;
                    stopBlink();
                    // Resets the time and status as resetValues does, but leaves whichever GPS
                    // icon was last shown.
                    elapsedTextView.setText("00:00:00");
                    statusTextView.setText("");

                } else if (intent.getStringExtra("service_update_mode")
                        .matches("service_update_mode_start_track")
                        ) {

                    // isRecording is set after the prompts and the hint, and
                    // updateAdViewVisibility runs right after, so the ad appears at the start of
                    // the track.
                    onStartRecording();
                    isRecording = true;
                }
                updateAdViewVisibility();
            } catch (NullPointerException e) {
                Log.d("EXCEPTION", "null pointer exception");
            }
        }
    };

    /**
     * Switches the pager to the given page.
     */
    public void setFragmentOnArrowClicked(int page) {
        // Page 0 is FitnessActivityFragment and page 1 is LiveStatsFragment. ViewPager clamps a
        // value outside 0..1 to the nearest page.
        viewPager.setCurrentItem(page);
    }

    private void resetValues() {
        elapsedTextView.clearAnimation();
        elapsedTextView.setText("00:00:00");
        statusTextView.setText("");
        gpsOffImageButton.setVisibility(View.INVISIBLE);
        gpsOnImageButton.setVisibility(View.INVISIBLE);
    }

    private void startBlinkOnPause() {
        if (!blinking) {
            blinking = true;
            elapsedTextView.startAnimation(blinkAnim);
        }
    }

    private void stopBlink() {
        if (blinking) {
            blinking = false;
            elapsedTextView.clearAnimation();
        }
    }

    private void updateAdViewVisibility() {
        if (isRecording) {
            mAdView.setVisibility(View.VISIBLE);
        } else {
            mAdView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on each start_track broadcast. On API 21 and up with battery saver on, a dialog comes
     * first, and checkGPSEnabled runs only after the user picks a button; otherwise the GPS check
     * runs at once. The hint toast and the start text below do not wait for either dialog.
     */
    public void onStartRecording() {
        // isPowerSaveMode exists only from API 21, so older devices go straight to the GPS check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PowerManager powerManager =
                    (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            if (powerManager.isPowerSaveMode()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.battery_saving_warning_text);
                builder.setPositiveButton(R.string.settings_fragment_label,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS);
                                startActivityForResult(i, REQUEST_CODE_ACTION_BATTERY_SAVING);
                            }
                        });
                builder.setNegativeButton(R.string.prompt_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        powerSavingAlertCanceled();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                checkGPSEnabled();
            }
        } else {
            checkGPSEnabled();
        }

        // The hint appears on each start while the setting still reports it unseen. It is placed
        // 600 pixels down from the top edge.
        if (!SettingsUtils.getLiveStatsHintShown(getActivity())) {
            if (getActivity() != null) {
                Toast t = Toast.makeText(getActivity(), R.string.live_stats_hint, Toast.LENGTH_LONG);
                t.setGravity(Gravity.TOP, 0, 600);
                t.show();
            }
        }
        elapsedTextView.setText(R.string.start);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the battery saver screen goes on to the GPS check, whatever the result
        // code.
        if (requestCode == REQUEST_CODE_ACTION_BATTERY_SAVING) {
            checkGPSEnabled();
        }
    }

    private void powerSavingAlertCanceled() {
        checkGPSEnabled();
    }

    /**
     * Only the GPS provider is checked, so with GPS off the prompt appears even if other location
     * sources are on. With GPS on, nothing is shown.
     */
    private void checkGPSEnabled() {
        final LocationManager manager = (LocationManager)
                getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.prompt_location_services_msg);
            builder.setPositiveButton(R.string.prompt_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton(R.string.prompt_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {}
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Supplies the two pages. pageTitles only sets the page count, and its empty titles leave the
     * dot tabs without text.
     */
    private class CustomAdapter extends FragmentPagerAdapter {

        private String[] pageTitles = {"",""};

        CustomAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: return new FitnessActivityFragment();
                case 1: return new LiveStatsFragment();
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        /**
         * Returning null gives the pager no adapter state to save or restore.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }
}
