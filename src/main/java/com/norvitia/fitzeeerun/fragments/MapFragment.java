/*
 * Draws the route of the recording in progress on a Google map and keeps the camera on the runner,
 * driven by local broadcasts. The map arrives asynchronously: onCreateView reads the saved camera,
 * map type and style, onMapReady applies them and sets mapReady, and the receiver ignores
 * broadcasts until then. Points are not carried in the broadcast. updateRouteOnMap reads them from
 * the running service's activity, appends only those past lastDrawnPointIndex, and starts a new
 * polyline segment at each point flagged isUnpaused. A stop broadcast clears the map and resets
 * the index.
 */
package com.norvitia.fitzeeerun.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvitia.fitness.models.FitnessActivity;
import com.norvitia.fitness.models.FitnessActivityParcelable;
import com.norvitia.fitzeeerun.R;
import com.norvitia.fitzeeerun.activities.MainActivity;
import com.norvitia.fitzeeerun.dialogs.MapStylesSelectionDialog;
import com.norvitia.fitzeeerun.utils.SettingsUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CustomCap;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

/**
 * Provides the map view during fitness activity recording.
 */
public class MapFragment extends Fragment
        implements OnMapReadyCallback,
        MapStylesSelectionDialog.OnUpdateMapStyleListener,
        GoogleMap.OnMapClickListener {


    /**
     * Reference stroke width for the cap bitmaps. A cap is drawn at its native size on an 18 px
     * line, so on the 15 px route line it is scaled to 15/18, about 83 percent.
     */
    private static final int CAP_WIDTH = 18;

    Location lastLocation;

    /**
     * Read from settings in onCreateView but applied only in onMapReady, because no map exists
     * before then.
     */
    private float initZoom;
    private LatLng initLatLng;
    private int initMapType;
    private MapStyleOptions initMapStyle;

    /**
     * the current segment polyline that is being drawn
     */
    private Polyline currentSegment;
    private ArrayList<LatLng> currentSegmentPoints;
    /**
     * number of points from allLatLngs that are already drawn
     */
    private int lastDrawnPointIndex = 0;
    /**
     * False until the first new-data update after creation or after finishRoute; updateRouteOnMap
     * then creates the first segment.
     */
    private boolean isRouteInitialized;
    private boolean mapReady;
    /**
     * True until the first segment of a track is created, so only that segment gets the start
     * icon. A start_track broadcast sets it again.
     */
    private boolean isFirstSegment;

    private Marker currentLocationMarker;

    private FloatingActionButton stylesFAB;
    private boolean zoomAlreadySet;

    public MapFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_map, container, false);
        setHasOptionsMenu(true);

        initLatLng = SettingsUtils.getMapLatLng(getActivity());
        initZoom = SettingsUtils.getMapZoomLevel(getActivity());
        initMapType = SettingsUtils.getMapType(getActivity());
        initMapStyle = SettingsUtils.getMapStyle(getActivity());

        zoomAlreadySet = SettingsUtils.zoomIsAlreadySet(getActivity());

        stylesFAB = rootView.findViewById(R.id.fragment_map_styles_fab);
        stylesFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMapStyleSelectionDialog();
            }
        });

        // Stays false until onMapReady, so the receiver and onUpdateMapStyle leave map alone while
        // it is still null.
        mapReady = false;

        mapView = rootView.findViewById(R.id.mapView);
        // MapView needs the fragment's lifecycle calls, which is why the overrides below forward
        // them to it.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        return rootView;
    }

    private void showMapStyleSelectionDialog() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Any dialog with this tag is removed in the same transaction, so a repeated tap replaces
        // the earlier dialog instead of adding a second one.
        Fragment prev = getFragmentManager().findFragmentByTag("select_map_style_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        int[] locationOnScreen = new int[2];
        stylesFAB.getLocationOnScreen(locationOnScreen);

        // The FAB's y coordinate on screen, in pixels, is passed to the dialog. This fragment is
        // set as its target and implements OnUpdateMapStyleListener.
        DialogFragment fragment = MapStylesSelectionDialog.newInstance(locationOnScreen[1]);
        fragment.setTargetFragment(this, 0);
        fragment.show(ft, "select_map_style_dialog");
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstSegment = true;
        isRouteInitialized = false;
    }

    private void updateRouteOnMap() {
        if (!isRouteInitialized) {
            initRouteOnMap();
        }
        if (getActivity() == null)
            return;

        FitnessActivity activity = ((MainActivity) getActivity())
                .fitnessActivityService.fitnessActivity;

        // Only points past lastDrawnPointIndex are visited. Example: there are 5 points, the index
        // is 3 and point 4 is flagged isUnpaused. Point 3 joins the current segment. At point 4
        // that segment is closed with a pause cap and a new one is started, with point 4 as its
        // first point. The index ends at 5.
        for (int i = lastDrawnPointIndex; i < activity.allLatLngs.size(); i++) {
            if (activity.allLatLngs.get(i).isUnpaused) {
                finishCurrentSegment();
            }
            currentSegmentPoints.add(activity.allLatLngs.get(i).latLng);
            lastDrawnPointIndex++;
        }
        currentSegment.setPoints(currentSegmentPoints);
    }

    private void initRouteOnMap() {
        startNewSegment();
        lastDrawnPointIndex = 0;
        isRouteInitialized= true;
    }

    private void finishCurrentSegment() {
        // The final points are set before startNewSegment swaps in a fresh list, so later points
        // go only to the new segment.
        currentSegment.setPoints(currentSegmentPoints);
        try {
            // The exerciser end cap is replaced by a pause icon that marks where the pause began.
            // An IllegalArgumentException leaves the old cap in place, and drawing carries on.
            currentSegment.setEndCap(
                    new CustomCap(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pause), CAP_WIDTH));
        } catch (IllegalArgumentException e) { }
        startNewSegment();
    }

    /**
     * Needs map to be set. This holds because each call path starts in the receiver after its
     * mapReady check.
     */
    private void startNewSegment() {
        currentSegmentPoints = new ArrayList<>();
        // Later segments start with a pause icon that marks where the run resumed.
        CustomCap startCap = new CustomCap(
                BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pause),
                CAP_WIDTH);
        if (isFirstSegment) {
            startCap = new CustomCap(
                    BitmapDescriptorFactory.fromResource(R.drawable.ic_map_start),
                    CAP_WIDTH);
            isFirstSegment = false;
        }
        // Each segment ends in the exerciser icon, so the tip of the line being drawn shows the
        // runner. The colour is blue at alpha 0xCC, about 80 percent opaque.
        currentSegment = map.addPolyline(new PolylineOptions()
                .addAll(currentSegmentPoints)
                .width(15)
                .color(Color.parseColor("#CC0000FF"))
                .jointType(JointType.ROUND)
                .startCap(startCap)
                .endCap(new CustomCap(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_exerciser),
                        CAP_WIDTH))
                .visible(true));
    }

    /**
     * Saves the camera so the next view opens where this route ended. map.clear also removes the
     * location marker, so it is added again as onMapReady makes it. Resetting the index makes the
     * next route draw from the first point.
     */
    private void finishRoute() {
        if (getActivity() != null) {
            SettingsUtils.setMapLatLng(getActivity(), map.getCameraPosition().target);
            SettingsUtils.setMapZoomLevel(getActivity(), map.getCameraPosition().zoom);
        }
        map.clear();
        addCurrentLocationMarker();
        isRouteInitialized = false;
        lastDrawnPointIndex = 0;
    }

    GoogleMap map;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnMapClickListener(this);
        mapReady = true;
        map.setMapType(initMapType);
        map.setMapStyle(initMapStyle);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(initLatLng,initZoom));
        addCurrentLocationMarker();
    }

    private void addCurrentLocationMarker() {
        // The marker starts hidden at the saved camera target. The receiver moves and shows it
        // only while the recording is paused.
        currentLocationMarker = map.addMarker(new MarkerOptions()
                .position(initLatLng).alpha(0.3f)
                .visible(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_exerciser)));
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    MapView mapView;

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

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(gpsUpdateReceiver,
                new IntentFilter("com.norvitia.fitzeeewalk.gpsreceived"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(gpsUpdateReceiver);
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onUpdateMapStyle(int mapType, MapStyleOptions styleOptions) {
        // A style chosen before the map is ready is dropped.
        if (!mapReady) return;
        map.setMapType(mapType);
        map.setMapStyle(styleOptions);
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    private BroadcastReceiver gpsUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Updates that arrive before the map is ready are skipped. Their points are still
            // drawn later, because updateRouteOnMap reads the whole point list from the service.
            if (!mapReady) return;
            try {
                if (intent.getStringExtra("service_update_mode")
                        .matches("service_update_mode_new_data")) {

                    FitnessActivityParcelable data = intent.getParcelableExtra(
                            "fitness_activity_data");

                    Location currentLocation = data.currentLocation;
                    // Without a location there is nothing to centre on, so neither the camera nor
                    // the route changes for this broadcast.
                    if (currentLocation == null) return;
                    lastLocation = currentLocation;


                    LatLng here = new LatLng(currentLocation.getLatitude(),
                            currentLocation.getLongitude());

                    float zoom;
                    // Until zoomAlreadySet is true, the camera is animated to zoom level 16 on
                    // each update, and the flag becomes true only when an update finds the camera
                    // already at exactly 16. Example: at zoom 12, the first update animates to 16
                    // and leaves the flag false; the next sees 16 and sets it. From then on the
                    // user's own zoom is kept.
                    if (!zoomAlreadySet) {
                        zoom = 16f;
                        if (map.getCameraPosition().zoom == 16f) {
                            zoomAlreadySet = true;
                        }
                    } else
                        zoom = map.getCameraPosition().zoom;
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(here, zoom);
                    map.animateCamera(cameraUpdate);

                    // While paused, the route is not extended and the faded marker stands in for
                    // the runner. Once moving, the polyline's end cap shows the runner instead.
                    if (!data.isPaused) {
                        updateRouteOnMap();
                        currentLocationMarker.setVisible(false);
                    } else {
                        currentLocationMarker.setVisible(true);
                        currentLocationMarker.setPosition(here);
                    }
                } else if (intent.getStringExtra("service_update_mode")
                        .matches("service_update_mode_stop_track")) {

                    finishRoute();
                } else if (intent.getStringExtra("service_update_mode")
                        .matches("service_update_mode_start_track")) {

                    // The segment created after finishRoute has reset the route then gets the
                    // start icon.
                    isFirstSegment = true;
                } else if (intent.getStringExtra("service_update_mode")
                        .matches("service_update_mode_pause_track")) {

                    try {
                        // Marks the pause at once; the segment stays open until a point flagged
                        // isUnpaused closes it. With no segment yet, the NullPointerException is
                        // caught below.
                        currentSegment.setEndCap(
                                new CustomCap(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pause), CAP_WIDTH));
                    } catch (IllegalArgumentException e) { }
                }
            } catch (NullPointerException e) {
                // A missing mode extra, a null parcel, or a null service or segment ends up here.
                // The broadcast is logged and otherwise skipped.
                Log.d("EXCEPTION", "null pointer exception");
            }

        }
    };

}
