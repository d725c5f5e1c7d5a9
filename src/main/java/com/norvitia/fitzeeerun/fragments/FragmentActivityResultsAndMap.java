/*
 * Loads one saved track by the ID in the host activity's intent. It fills the bottom sheet's rows
 * from the stored figures in the user's unit setting, and draws the route once the MapView's map
 * is ready. The route is read in onCreateView before getMapAsync, so it is in place when
 * onMapReady runs. The MapView only works if each lifecycle callback is passed on to it, which the
 * overrides at the end do. The host can ask whether the sheet is hidden and bring it back through
 * bottomSheetIsHidden and setBottomSheetState.
 */
package com.norvitia.fitzeeerun.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.norvitia.fitness.models.DatabaseHelper;
import com.norvitia.fitness.models.FitnessActivityData;
import com.norvitia.fitness.models.LatLngWithPause;
import com.norvitia.fitzeeerun.NorvitiaRunApplication;
import com.norvitia.fitzeeerun.R;
import com.norvitia.fitzeeerun.activities.ActivityResultsActivity;
import com.norvitia.fitzeeerun.utils.SettingsUtils;
import com.norvitia.fitzeeerun.utils.UnitConversions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The results page of a saved track: its route on a map, and a bottom sheet with its figures and
 * note. A tap on the map hides the sheet.
 */
public class FragmentActivityResultsAndMap extends Fragment implements OnMapReadyCallback, GoogleMap.OnMapClickListener {

    /**
     * Zoom level for the first camera position, which is centred on the route's first point.
     */
    private static final float ROUTE_ZOOM = 15f;

    private long trackID;
    private ArrayList<LatLngWithPause> route;
    private MapView mapView;
    private BottomSheetBehavior<View> bottomSheetBehavior;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_activity_results_and_map, container, false);
        // With no extra in the intent the ID falls back to 0.
        trackID = getActivity().getIntent().getLongExtra(ActivityResultsActivity.tripIDExtra, 0);
        DatabaseHelper db = DatabaseHelper.getInstance(getActivity());
        // Loaded here rather than in onMapReady, so the map callback only has to draw the points.
        route = db.getTrackLatLngsWithPause(trackID);
        showResults(rootView, db.getTrack(trackID));

        bottomSheetBehavior = BottomSheetBehavior.from(rootView.findViewById(R.id.results_bottom_sheet));
        mapView = rootView.findViewById(R.id.results_map_view);
        // MapView must get onCreate with the saved state before getMapAsync; the bundle is null on
        // a first creation.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        return rootView;
    }

    private void showResults(View rootView, FitnessActivityData track) {
        // The unit choice is read from the app-wide preferences each time the view is built, so a
        // changed setting shows on the next visit.
        boolean metric = ((NorvitiaRunApplication) getActivity().getApplication()).globalPreferences.unitsMetrics;
        // The distance comes back as a number and a unit in two strings, which the row joins with
        // a space.
        String[] distance = UnitConversions.getDistanceParts(getActivity(), track.totalDistance, metric);
        String speedUnits = " " + UnitConversions.getSpeedUnits(getActivity(), metric);
        String heightUnits = " " + UnitConversions.getHeightUnits(getActivity(), metric);

        setRow(rootView, R.id.results_distance, R.string.distance, distance[0] + " " + distance[1]);
        setRow(rootView, R.id.results_elapsed_time, R.string.results_elapsed_time, track.elapsedTime);
        setRow(rootView, R.id.results_avg_speed, R.string.average_speed,
                UnitConversions.getSpeedValue(track.avgSpeed, metric) + speedUnits);
        setRow(rootView, R.id.results_max_speed, R.string.maximum_speed,
                UnitConversions.getSpeedValue((float) track.maxSpeed, metric) + speedUnits);
        // The cast truncates, so 152.9 kcal shows as 152; Locale.US keeps the digits ASCII
        // whatever the device locale.
        setRow(rootView, R.id.results_calories, R.string.calories,
                String.format(Locale.US, "%d", (int) track.totalCalories) + " " + getString(R.string.calorie_unit));
        // Heights are converted first and then truncated to whole units, the same as the minimum
        // below.
        setRow(rootView, R.id.results_max_altitude, R.string.maximum_altitude,
                (int) UnitConversions.getHeightValue(track.maxAltitude, metric) + heightUnits);
        setRow(rootView, R.id.results_min_altitude, R.string.minimum_altitude,
                (int) UnitConversions.getHeightValue(track.minAltitude, metric) + heightUnits);
        setRow(rootView, R.id.results_steps, R.string.steps, String.valueOf(track.stepCount));
        setRow(rootView, R.id.results_start_time, R.string.results_start_time, track.startTime);
        setRow(rootView, R.id.results_finish_time, R.string.results_finish_time, track.finishTime);

        final EditText note = rootView.findViewById(R.id.results_note);
        note.setText(track.retrievedNote);
        // Each press writes the field's current text for this track, whether or not it changed,
        // and then confirms with a short toast.
        rootView.findViewById(R.id.results_save_note).setOnClickListener(v -> {
            DatabaseHelper.getInstance(getActivity()).insertNote(note.getText().toString(), trackID);
            Toast.makeText(getActivity(), R.string.note_saved, Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Each row reads "label: value"; for example, a label "Steps" and a value "160" give "Steps:
     * 160".
     */
    private void setRow(View rootView, int viewId, int labelId, String value) {
        ((TextView) rootView.findViewById(viewId)).setText(getString(labelId) + ": " + value);
    }

    /**
     * Draws the route with a new polyline at each point that follows a resume, so the stretch
     * between pause and resume is left out.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        map.setMapType(SettingsUtils.getMapType(getActivity()));
        map.setMapStyle(SettingsUtils.getMapStyle(getActivity()));
        map.setOnMapClickListener(this);
        // Points are collected into the current segment until a resumed point starts the next one.
        ArrayList<LatLng> segment = new ArrayList<>();
        for (LatLngWithPause point : route) {
            // The emptiness check stops a flagged first point from drawing an empty line first;
            // for example, A, B, C(resumed), D gives the lines A–B and C–D.
            if (point.isUnpaused && !segment.isEmpty()) {
                addSegment(map, segment);
                segment = new ArrayList<>();
            }
            segment.add(point.latLng);
        }
        // Draws the last open segment; for an empty route this adds a line with no points.
        addSegment(map, segment);
        // The camera only moves when there is a point to centre on; otherwise the map keeps its
        // default view.
        if (!route.isEmpty()) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(route.get(0).latLng, ROUTE_ZOOM));
        }
    }

    private void addSegment(GoogleMap map, ArrayList<LatLng> points) {
        // The colour string is read by Color.parseColor as ARGB, so its first pair is the alpha.
        map.addPolyline(new PolylineOptions()
                .addAll(points)
                .width(15)
                .color(Color.parseColor("#CC0000FF"))
                .jointType(JointType.ROUND));
    }

    @Override
    public void onMapClick(LatLng latLng) {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Both the collapsed and the expanded state count as shown; only STATE_HIDDEN gives true.
     */
    public boolean bottomSheetIsHidden() {
        return bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN;
    }

    /**
     * Shows the hidden sheet again at its peek height.
     */
    public void setBottomSheetState() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView gets each lifecycle call passed on: resume after the fragment's own, pause and
        // destroy before it.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
}
