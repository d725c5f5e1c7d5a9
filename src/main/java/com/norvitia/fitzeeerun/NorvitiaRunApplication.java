/*
 * Sets up process-wide state when the app starts. Once, guarded by a flag kept in its own
 * preferences file, it deletes three cached Google Maps files from the app's files directory. It
 * then builds the shared GlobalPreferences from saved settings, applies the night mode and starts
 * the Google Mobile Ads SDK.
 */
package com.norvitia.fitzeeerun;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.norvitia.fitness.models.GlobalPreferences;
import com.norvitia.fitzeeerun.utils.SettingsUtils;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;

/**
 * Holds the global preferences so that all activities have access to the same instance.
 */
public class NorvitiaRunApplication extends MultiDexApplication {

    /**
     * Shared recording flag that activities can read through the application object; it is false
     * at every process start.
     */
    public boolean isRecording;
    public GlobalPreferences globalPreferences;

    @Override
    public void onCreate() {
        super.onCreate();

        // One-time removal of cached Google Maps data files (removes that data on first launch)
        try {
            SharedPreferences sharedPrefs =
                    getSharedPreferences("google_bug_154855417", Context.MODE_PRIVATE);
            // The flag is written only after the deletions. File.delete results are ignored, so
            // files that do not exist still count as done. Any exception skips the flag write, so
            // the cleanup is tried again on the next launch.
            if (!sharedPrefs.contains("fixed")) {
                File corruptedZoomTables = new File(getFilesDir(), "ZoomTables.data");
                File corruptedSavedClientParams = new File(getFilesDir(),
                        "SavedClientParameters.data.cs");
                File corruptedFg = new File(getFilesDir(),
                        "DATA_ServerControlledParametersManager.data.v1." + getBaseContext().getPackageName());

                corruptedZoomTables.delete();
                corruptedSavedClientParams.delete();
                corruptedFg.delete();

                // mark repaired
                sharedPrefs.edit().putBoolean("fixed", true).apply();
            }
        } catch (Exception ignored) {
        }

        // Must exist before updateGlobalPreferences runs, since that method writes into its
        // fields.
        this.globalPreferences = new GlobalPreferences();
        this.updateGlobalPreferences();
        this.isRecording = false;

        // Initialize the Google Mobile Ads SDK
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    /**
     * Re-reads the night mode and units settings into the shared object; calling it again after
     * either setting changes makes the app-wide night mode follow.
     */
    public void updateGlobalPreferences() {
        this.globalPreferences.nightMode = SettingsUtils.getNightModePrefs(this);
        this.globalPreferences.unitsMetrics =
                (SettingsUtils.getUnitsSetting(this).matches("meters"));
        AppCompatDelegate.setDefaultNightMode(this.globalPreferences.nightMode);
    }
}
