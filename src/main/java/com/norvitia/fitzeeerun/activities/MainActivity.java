package com.norvitia.fitzeeerun.activities;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norvitia.fitness.models.DatabaseHelper;
import com.norvitia.fitness.models.FitnessActivityService;
import com.norvitia.fitzeeerun.NorvitiaRunApplication;
import com.norvitia.fitzeeerun.R;
import com.norvitia.fitzeeerun.dialogs.AppExitConfirmationDialog;
import com.norvitia.fitzeeerun.dialogs.NothingToSaveDialog;
import com.norvitia.fitzeeerun.dialogs.RecoverTrackDialog;
import com.norvitia.fitzeeerun.fragments.FitnessActivityFragment;
import com.norvitia.fitzeeerun.fragments.HistoryFragment;
import com.norvitia.fitzeeerun.fragments.LocationPermissionFragment;
import com.norvitia.fitzeeerun.fragments.MainFitnessFragment;
import com.norvitia.fitzeeerun.fragments.SettingsFragment;
import com.norvitia.fitzeeerun.fragments.StatisticsFragment;
import com.norvitia.fitzeeerun.utils.AppRater;
import com.norvitia.fitzeeerun.utils.SettingsUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/*
This is the activity that holds the bulk of the application. Creating the main fragment, and is the controller for the
different fragments that are responsible for displaying data and interacting with the user.
 */

public class MainActivity extends AppCompatActivity implements AppExitConfirmationDialog.OnExitDialogListener,
        RecoverTrackDialog.RecoverDialogListener, NothingToSaveDialog.OnNothingToSaveDialogListener,
        LocationPermissionFragment.OnNextButtonClicked {

  // Constants
  private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 100;
  /**
   * Each request code routes its result to onRequestPermissionsResult. Only the location code is
   * handled there, so the activity recognition result is received but causes no action, whether
   * granted or denied.
   */
  private static final int PERMISSIONS_REQUEST_ACTIVITY_RECOGNITION = 101;

  // Fragment tags
  public static final String FRAGMENT_TAG = "visible_fragment";
  public static final String LOCATION_PERMISSION_FRAGMENT_TAG = "location_permission";

  private Toolbar toolbar;
  private BottomNavigationView bottomNavigationView;
  public Intent gpsServiceIntent;
  /**
   * Set only in onServiceConnected and cleared on every unbind or disconnect. Every unbindService
   * call checks it first, because unbinding a connection that is not bound throws
   * IllegalArgumentException.
   */
  public boolean mBound = false;
  public FitnessActivityService fitnessActivityService;
  private Fragment currentFragment;

  private InterstitialAd mInterstitialAd;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    // The screen stays on for as long as this activity's window is shown.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // Setup the toolbar
    toolbar = findViewById(R.id.activity_main_toolbar);
    setSupportActionBar(toolbar);

    checkPermission();

    initBottomMenu();

    // If we are already recording or recording should be recovered show the option otherwise show the map fragment
    if (isMyServiceRunning(FitnessActivityService.class)) {
      gpsServiceIntent = new Intent(this, FitnessActivityService.class);
      bindService(gpsServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
      updateToolbarAndBottomNavVisibility(false);
    } else {
      // The recover flag is only acted on when no service is running. The dialog answers through
      // onRecoverDialogContinueClick or onRecoverDialogDiscardClick.
      if (SettingsUtils.getPrefsRecoverRecording(this)) {
        DialogFragment recoverTripDialog = new RecoverTrackDialog();
        recoverTripDialog.show(getSupportFragmentManager(), "recover");
      }
      updateToolbarAndBottomNavVisibility(true);
    }

    AdRequest adRequest = new AdRequest.Builder().build();

    // The ad loads asynchronously. mInterstitialAd stays null until it loads, and is reset to null
    // on failure. Callers must null-check it.
    InterstitialAd.load(this, getString(R.string.main_activity_not_now_interstitial_add_unit_id), adRequest,
            new InterstitialAdLoadCallback() {
              @Override
              public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
              }

              @Override
              public void onAdFailedToLoad(LoadAdError loadAdError) {
                mInterstitialAd = null;
              }
            });
  }

  /**
   * Selecting nav_home at the end fires the listener, which loads the first fragment and sets the
   * toolbar title.
   */
  private void initBottomMenu() {
    bottomNavigationView =  findViewById(R.id.bottom_navigation);
    // Item labels stay fixed instead of shifting when the selection changes.
    bottomNavigationView.setItemHorizontalTranslationEnabled(false);
    bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
      public boolean onNavigationItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        String title = getString(R.string.fitness_fragment_title);

        // initialize a new instance of the fragment that corresponds to the chosen nav item
        if (id == (R.id.nav_home)) {
          currentFragment = new MainFitnessFragment();
          title = getString(R.string.fitness_fragment_title);
        } else if (id == R.id.nav_my_trips) {
          currentFragment = new HistoryFragment();
          title = getString(R.string.history_fragment_label);
        } else if(id == R.id.statistics_activity){
          currentFragment = new StatisticsFragment();
          title = getString(R.string.Statistics);
        }else if (id == R.id.nav_settings) {
          currentFragment = new SettingsFragment();
          title = getString(R.string.settings_fragment_label);
        } else if (id == R.id.rate_us){
          // No fragment is created for this item, so the transaction below reuses the previous
          // currentFragment, and the title stays. That value is never null, because initBottomMenu
          // selects nav_home first.
          AppRater.gotoMarket(MainActivity.this);
          title = toolbar.getTitle().toString();
        } else{
          currentFragment = new FitnessActivityFragment();
          title = getString(R.string.fitness_fragment_title);
        }

        toolbar.setTitle(title);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.replace(R.id.content_frame, currentFragment, FRAGMENT_TAG);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Allowing state loss avoids an IllegalStateException when an item is selected after
        // onSaveInstanceState. In that case the fragment change may not be restored.
        ft.commitAllowingStateLoss();
        return true;
      }
    });
    // set the initial selected item to the map
    bottomNavigationView.setSelectedItemId(R.id.nav_home);
  }

  public void updateToolbarAndBottomNavVisibility(boolean showUI) {
    if (!showUI) {
      bottomNavigationView.setVisibility(View.GONE);
      toolbar.setVisibility(View.GONE);
    } else {
      bottomNavigationView.setVisibility(View.VISIBLE);
      toolbar.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Checks if the required permissions have been granted and shows a permission request.
   */
  public void checkPermission() {
    // This only shows the explanation fragment. The runtime request itself is made in
    // nextButtonClicked.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Only ask for these permissions on runtime when running
      // Android 6.0 or higher
      // Check if the location permission has been granted
      if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
        // Launch the location permission request fragment
        FragmentManager manager = getSupportFragmentManager();
        // The fragment is added over android.R.id.content and onto the back stack. onBackPressed
        // ignores back presses while it is visible.
        Fragment frag = new LocationPermissionFragment();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN); // define a transition when the fragment
        // appears
        transaction.add(android.R.id.content, frag, LOCATION_PERMISSION_FRAGMENT_TAG).addToBackStack(null).commit();
      }
    }
  }


  /**
   * This method processes the data from the permission request and performs appropriate action.
   * If the location permission was not granted launch the permission denied activity, otherwise request the activity
   * recognition permission on Android 10 and higher.
   *
   * @param requestCode Integer constant representing the type of permission - In this case location permission
   * @param permissions Unused
   * @param grantResults The granted or denied response of the user to the permission request.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Hands the results of fragments' own requests (HistoryFragment's storage requests) on to them.
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      // SDK_INT > P means API 29 and higher, where activity recognition is a runtime permission.
      case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
        // If request is cancelled, the result arrays are empty. Otherwise the arrays will contain the results of the
        // permissions, which will be either PERMISSION_GRANTED or PERMISSION_DENIED.  In this case the array will
        // always contain a single element, either PERMISSION_GRANTED or PERMISSION_DENIED. If the permission is not
        // granted then launch the denied activity
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // permission granted therefore check if it is android 10 and then check for activity recognition
          if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACTIVITY_RECOGNITION"}, PERMISSIONS_REQUEST_ACTIVITY_RECOGNITION);

        } else {
          // Permission denied therefore launch permission denied activity.
          Intent permissionDeniedIntent = new Intent(this, PermissionDeniedActivity.class);
          // Finishing means the user cannot return to this activity without the location
          // permission.
          startActivity(permissionDeniedIntent);
          finish();
        }
      }
    }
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
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onStop() {
    super.onStop();
    // Unbind from the service
    if (mBound) {
      // Unbinding here does not stop recording, because the service was started and not just
      // bound. onCreate rebinds when it finds the service running.
      unbindService(mConnection);
      mBound = false;
    }
  }

  @Override
  public void onBackPressed() {

    Fragment permissionFrag = getSupportFragmentManager().findFragmentByTag(LOCATION_PERMISSION_FRAGMENT_TAG);

    NorvitiaRunApplication app = (NorvitiaRunApplication) getApplication();
    // While recording, back opens the exit dialog instead of closing the activity, even if the
    // permission fragment is showing.
    if (app.isRecording) {
      // When we are recording show a dialog with exit options.
      DialogFragment exitDialog = new AppExitConfirmationDialog();
      // The target fragment receives the dialog's results.
      exitDialog.setTargetFragment(currentFragment, 0); // Set the target fragment to receive the results.
      exitDialog.show(getSupportFragmentManager(), getString(R.string.exit_app));
    } else if (permissionFrag != null && permissionFrag.isVisible()) {
      // Do nothing when the permissions fragment is shown
    } else {
      // Close the app.
      super.onBackPressed();
    }
  }

  /**
   * Updates shared preferences to the correct night mode, and restarts the activity to apply the changes.
   *
   * @param isOn Boolean representing the nightMode state. True = night mode on, False = night mode off.
   */
  public void setNightMode(boolean isOn) {

    // Set the preferences and initialise global night mode setting.
    if (isOn) {
      // The stored value is the AppCompat night mode that updateGlobalPreferences applies.
      SettingsUtils.setNightModePrefs(this, AppCompatDelegate.MODE_NIGHT_YES);
    } else {
      SettingsUtils.setNightModePrefs(this, AppCompatDelegate.MODE_NIGHT_NO);
    }

    // Initialise global preferences
    NorvitiaRunApplication app = (NorvitiaRunApplication) getApplication();
    app.updateGlobalPreferences();

    // Finishing and relaunching with the same intent recreates the activity, so the updated night
    // mode setting is applied.
    Intent intent = getIntent();
    finish();
    startActivity(intent);

  }

  private boolean isMyServiceRunning(Class<?> serviceClass) {
    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    // From API 26 this lists only the caller's own services, which is enough to find
    // FitnessActivityService.
    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
      if (serviceClass.getName().equals(service.service.getClassName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * This one connection is shared by every bindService and unbindService call in this class.
   */
  public ServiceConnection mConnection = new ServiceConnection() {

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {

      // We've bound to a service, and we know that it's our FitnessActivityService,
      // because that's the only service we ever bind to, so we're safe to cast
      // the IBinder to a FitnessActivityService.LocalBinder:
      FitnessActivityService.LocalBinder binder = (FitnessActivityService.LocalBinder) service;

      // Get a reference to the FitnessActivityService from the LocalBinder
      fitnessActivityService = binder.getService();

      // We know now that the connection is established, so we set a flag
      mBound = true;

    }

    // This will only be called if the service crashes, it won't be called
    //  when we disconnect
    @Override
    public void onServiceDisconnected(ComponentName className) {
      // Only the flag is cleared. fitnessActivityService keeps its last reference.
      mBound = false;
    }
  };

  /**
   * Performs specific processing of the dialog depending on the option selected in the dialog.
   *
   * @param dialog RecoverTrackDialog fragment
   */
  @Override
  public void onRecoverDialogContinueClick(DialogFragment dialog) {
    startRecording();
  }

  @Override
  public void onRecoverDialogDiscardClick(DialogFragment dialog) {
    // Update preferences
    SettingsUtils.setPrefsRecoverRecording(this, false);

    // Clear the tracks points that would be saved from the database
    long trackID = SettingsUtils.getPrefsRecoverTrackData(this).trackId;
    // The track ID is read from preferences before it is reset to -1 below.
    DatabaseHelper myDB = DatabaseHelper.getInstance(this);
    myDB.clearUnfinishedTrackFromDatabase(trackID);

    // Reset the track Id to ensure good measure
    SettingsUtils.setPrefsRecoverTrackID(getApplicationContext(), -1L);
  }

  /**
   * Discard the recorded track, stop the service and close the activity.
   *
   * @param dialog - AppExitConfirmationDialog
   */
  @Override
  public void onExitDiscardDialogClick(DialogFragment dialog) {
    // The user does not want the activity - discard the track.

    try {
      // Stop recording
      fitnessActivityService.stopRecording();
      // notify fitness service that user no longer wants to log fitness
      fitnessActivityService.discardTrack();
      // Unbind from service
      if (mBound) {
        // If fitnessActivityService is null, the NullPointerException is caught. The finally block
        // still stops the service and finishes the activity.
        unbindService(mConnection);
        mBound = false;
      }
    } catch (NullPointerException e) {
      // The service is not connected; it is stopped below.
    } finally {
      // Stop the service
      gpsServiceIntent = new Intent(this, FitnessActivityService.class);
      bindService(gpsServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
      stopService(gpsServiceIntent);
      // close the activity
      finish();

    }
  }

  @Override
  public void onExitSaveDialogClick(DialogFragment dialog) {
    // The user wants to save the track recently recorded and then exit the activity.
    // and bind
    gpsServiceIntent = new Intent(this, FitnessActivityService.class);
    // bindService is asynchronous, so the calls below run before onServiceConnected for this bind.
    // They use the fitnessActivityService reference left by an earlier connection.
    bindService(gpsServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
    // Stop recording
    fitnessActivityService.stopRecording();
    // notify fitness service that user is done logging fitness
    fitnessActivityService.saveTrackToDatabase();
    // stop the service

    stopService(gpsServiceIntent);
    // unbind
    if (mBound) {
      unbindService(mConnection);
      mBound = false;
    }
    // Finish operation
    finish();
  }

  @Override
  public void onDiscardTrackDialogClick(DialogFragment dialog) {
    // User does not want to save the track anyway.
    fitnessActivityService.discardTrack();
    // Discarding skips the results prompt, because there is no saved track to show.
    finalizeRecording();
  }

  @Override
  public void onSaveTrackAnywayDialogClick(DialogFragment dialog) {
    saveTrack();
  }

  /**
   * Prompt the user to view the results of their activity.
   * Save the track ID before stopping the service to be able to access it and show the activity results.
   */
  private void promptShowActivityResults(final long trackIDToShow) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setCancelable(false);
    builder.setMessage(R.string.see_results_on_stop);

    builder.setPositiveButton(R.string.view_results, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        onPromptShowActivityResultsClose(true, trackIDToShow, null);

      }
    });
    // user doesn't want to see the results
    builder.setNegativeButton(R.string.rate_dialog_negative, new DialogInterface.OnClickListener() {
      public void onClick(final DialogInterface dialog, int id) {
        // The track ID is unused when the user declines, so 0 is passed. The dialog is passed so
        // it can be cancelled after any ad.
        onPromptShowActivityResultsClose(false, 0, dialog);
      }
    });

    builder.show();
  }

  public void onPromptShowActivityResultsClose(boolean positive, long trackIDToShow, DialogInterface dialog) {
    // The callback is attached after show() and clears the reference once the ad is shown, so each
    // loaded ad is shown at most once. The results screen or the dialog cancel waits until the ad
    // is dismissed.
    if (mInterstitialAd != null) {
      mInterstitialAd.show(MainActivity.this);
      mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
          // Goes on as if the ad had been seen, so the results or the cancel still follow.
          mInterstitialAd = null;
          onAdDismissedFullScreenContent();
        }

        @Override
        public void onAdShowedFullScreenContent() {
          mInterstitialAd = null;
        }

        @Override
        public void onAdDismissedFullScreenContent() {
          if (positive) {
            showTrackResults(trackIDToShow);
          } else {
            // dialog is only null on the positive path, so it is non-null here.
            dialog.cancel();
          }
        }
      });
    } else {
      if (positive) {
        showTrackResults(trackIDToShow);
      } else {
        dialog.cancel();
      }
    }
  }

  /**
   * Intent to start the activity to view the trip results, passing the trip id first.
   *
   * @param trackIDToShow The track id that has been extracted by the calling method as it is not guarenteed to be
   *                      present in the internal variables of this class at this point.
   */
  public void showTrackResults(long trackIDToShow) {
    Intent intent = new Intent(this, ActivityResultsActivity.class);
    // The extra is named "tripID", and the receiving activity must read the same key.
    intent.putExtra("tripID", trackIDToShow);
    startActivity(intent);
  }
  /*-----------------------------------------Start recording a new track----------------------------------------------*/

  /**
   * Start recording a new track - update the UI and call service apis to perform functions.
   */
  public void startRecording() {
    // The toolbar and bottom navigation stay hidden while recording. stopRecording shows them
    // again.
    updateToolbarAndBottomNavVisibility(false);
    gpsServiceIntent = new Intent(this, FitnessActivityService.class);
    startFitnessService(gpsServiceIntent);
    // The service is started before it is bound. A started service keeps running after
    // unbindService in onStop, while a merely bound one would be destroyed once its last client
    // unbinds.
    bindService(gpsServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
  }

  private void startFitnessService(Intent serviceIntent) {
    // From API 26, a background start needs startForegroundService. The service must then call
    // startForeground shortly after it starts.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      startForegroundService(serviceIntent);
    } else {
      startService(serviceIntent);
    }
  }

  /**
   * Stop recording and update the UI. If the length of the recorded track is less that minimum display a notification,
   * else save the track.
   */
  public void stopRecording() {
    fitnessActivityService.stopRecording();

    DatabaseHelper myDb = DatabaseHelper.getInstance(this);
    // Check if anything was recorded before saving.
    if (myDb.getTrackLocations(myDb.tripID).size() > 10) {
      saveTrack();
    } else {
      DialogFragment dialog = new NothingToSaveDialog();
      dialog.show(getSupportFragmentManager(), "NothingToSave");
    }
    updateToolbarAndBottomNavVisibility(true);
  }

  /**
   * Call the necessary services API to save the track that is being recorded.
   */
  public void saveTrack() {
    // The trip ID is read before the service saves and is stopped, so the results prompt still has
    // the right ID after finalizeRecording.
    long trackIDToShow = DatabaseHelper.getInstance(this).tripID;
    fitnessActivityService.saveTrackToDatabase(); // track saved
    finalizeRecording();
    promptShowActivityResults(trackIDToShow);
  }

  /**
   * Stop the service and kill the connection to it.
   */
  private void finalizeRecording() {
    // gpsServiceIntent must already be set, either by startRecording or by the rebind in onCreate.
    stopService(gpsServiceIntent);
    if (mBound) {
      unbindService(mConnection);
      mBound = false;
    }
  }

  public void pauseRecording() {
    fitnessActivityService.pauseRecording();
  }

  public void resumeRecording() {
    fitnessActivityService.unPauseRecording();
  }

  public void onControlStart() {
    Log.e("CONTROLS", "start control");
    startRecording();
  }

  public void onControlStop() {
    Log.e("CONTROLS", "stop control");
    stopRecording();
  }

  public void onControlPause() {
    Log.e("CONTROLS", "pause controls");
    pauseRecording();

  }

  public void onControlResume() {
    Log.e("CONTROLS", "resume controls");
    resumeRecording();
  }

  /**
   * Request permission when the permissions fragment reports that the next button has been pressed.
   */
  @Override
  public void nextButtonClicked() {
    // The answer arrives in onRequestPermissionsResult with this request code.
    ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"},
            MainActivity.PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
  }
}
