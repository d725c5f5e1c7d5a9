/*
 * Shows a small picker of six map looks, anchored to the top right at a height given by the
 * caller, and saves the chosen map type and style to settings. The caller creates it with
 * newInstance(y) and sets a target fragment implementing OnUpdateMapStyleListener. onCreateDialog
 * inflates the layout into the view field and fills the six entries in onViewCreated. onCreateView
 * then positions the window and returns that same view. A tap on an entry saves type and style,
 * loads the resulting MapStyleOptions and hands both to the target; a choice does not dismiss the
 * dialog, the close button does.
 */
package com.norvitia.fitzeeerun.dialogs;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norvitia.fitzeeerun.R;
import com.norvitia.fitzeeerun.utils.SettingsUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MapStyleOptions;

public class MapStylesSelectionDialog extends DialogFragment {
    /**
     * Root of the inflated layout, kept so onCreateView can return the same view that
     * onCreateDialog put into the dialog.
     */
    View view;
    private OnUpdateMapStyleListener callback;
    /**
     * Vertical position from the caller, treated as pixels since a pixel value from dpToPx is
     * subtracted from it in setDialogPosition.
     */
    private int sourceY;

    public interface OnUpdateMapStyleListener {
        void onUpdateMapStyle(int mapType, MapStyleOptions style);
    }

    public MapStylesSelectionDialog() {

    }

    /**
     * Stores y in the arguments bundle so it survives fragment recreation; onCreate reads it back.
     */
    public static MapStylesSelectionDialog newInstance(int y) {
        MapStylesSelectionDialog frag = new MapStylesSelectionDialog();
        Bundle args = new Bundle();
        args.putInt("sourceY", y);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments bundle built by newInstance.
        sourceY = getArguments().getInt("sourceY");
        // The target fragment receives the callback; a wrong type is only logged
        try {
            // The callback is used on every selection; a target of another type is only logged
            // here.
            callback = (OnUpdateMapStyleListener) getTargetFragment();
        } catch (Exception e) {
            Log.e("EXCEPTION", "Calling Fragment must implement OnAddFriendListener");
        }
        // Set in onCreate so it applies before onCreateDialog builds the dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    /**
     * Called manually from onCreateDialog with a null container; the result is also kept in view
     * for onCreateView.
     */
    public View onCreateDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        view = inflater.inflate(R.layout.map_style_selection_dialog, container);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View v = onCreateDialogView(getActivity().getLayoutInflater(), null, null);

        // Set up the map type entries and their click handling.
        onViewCreated(v, null);

        // Set custom content of the dialog.
        builder.setView(v);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Called directly from onCreateDialog. The six entries share the same child ids, so each image
     * and text is looked up inside that entry's own LinearLayout rather than in v.
     */
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        v.findViewById(R.id.map_style_selection_dialog_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        LinearLayout mapTypeSelectLayout1 = v.findViewById(R.id.map_type_selection_type_1);
        ImageView mapTypeSelectImg1 = mapTypeSelectLayout1.findViewById(R.id.include_map_type_img);
        mapTypeSelectImg1.setImageResource(R.drawable.map_type_default);
        TextView mapTypeSelectTxt1 = mapTypeSelectLayout1.findViewById(R.id.include_map_type_text);
        mapTypeSelectTxt1.setText(R.string.default_map_type);
        mapTypeSelectLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectMapStyle(GoogleMap.MAP_TYPE_NORMAL, SettingsUtils.MAP_STYLE_NORMAL);
            }
        });

        LinearLayout mapTypeSelectLayout2 = v.findViewById(R.id.map_type_selection_type_2);
        ImageView mapTypeSelectImg2 = mapTypeSelectLayout2.findViewById(R.id.include_map_type_img);
        mapTypeSelectImg2.setImageResource(R.drawable.map_type_satellite);
        TextView mapTypeSelectTxt2 = mapTypeSelectLayout2.findViewById(R.id.include_map_type_text);
        mapTypeSelectTxt2.setText(getString(R.string.map_type_satellite));
        mapTypeSelectLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectMapStyle(GoogleMap.MAP_TYPE_SATELLITE, SettingsUtils.MAP_STYLE_NORMAL);
            }
        });

        LinearLayout mapTypeSelectLayout3 = v.findViewById(R.id.map_type_selection_type_3);
        ImageView mapTypeSelectImg3 = mapTypeSelectLayout3.findViewById(R.id.include_map_type_img);
        mapTypeSelectImg3.setImageResource(R.drawable.map_type_hybrid);
        TextView mapTypeSelectTxt3 = mapTypeSelectLayout3.findViewById(R.id.include_map_type_text);
        mapTypeSelectTxt3.setText(getString(R.string.map_type_hybrid));
        mapTypeSelectLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectMapStyle(GoogleMap.MAP_TYPE_HYBRID, SettingsUtils.MAP_STYLE_NORMAL);
            }
        });

        LinearLayout mapTypeSelectLayout4 = v.findViewById(R.id.map_type_selection_type_4);
        ImageView mapTypeSelectImg4 = mapTypeSelectLayout4.findViewById(R.id.include_map_type_img);
        mapTypeSelectImg4.setImageResource(R.drawable.map_type_terrain);
        TextView mapTypeSelectTxt4 = mapTypeSelectLayout4.findViewById(R.id.include_map_type_text);
        mapTypeSelectTxt4.setText(getString(R.string.map_type_terrain));
        mapTypeSelectLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectMapStyle(GoogleMap.MAP_TYPE_TERRAIN, SettingsUtils.MAP_STYLE_NORMAL);
            }
        });

        // Night and aubergine reuse MAP_TYPE_NORMAL and differ only in the style constant, while
        // satellite, hybrid and terrain pair their own type with MAP_STYLE_NORMAL.
        LinearLayout mapTypeSelectLayout5 = v.findViewById(R.id.map_type_selection_type_5);
        ImageView mapTypeSelectImg5 = mapTypeSelectLayout5.findViewById(R.id.include_map_type_img);
        mapTypeSelectImg5.setImageResource(R.drawable.map_type_night);
        TextView mapTypeSelectTxt5 = mapTypeSelectLayout5.findViewById(R.id.include_map_type_text);
        mapTypeSelectTxt5.setText(getString(R.string.map_type_night));
        mapTypeSelectLayout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectMapStyle(GoogleMap.MAP_TYPE_NORMAL, SettingsUtils.MAP_STYLE_NIGHT);
            }
        });

        LinearLayout mapTypeSelectLayout6 = v.findViewById(R.id.map_type_selection_type_6);
        ImageView mapTypeSelectImg6 = mapTypeSelectLayout6.findViewById(R.id.include_map_type_img);
        mapTypeSelectImg6.setImageResource(R.drawable.map_type_aubergine);
        TextView mapTypeSelectTxt6 = mapTypeSelectLayout6.findViewById(R.id.include_map_type_text);
        mapTypeSelectTxt6.setText(getString(R.string.map_type_aubergine));
        mapTypeSelectLayout6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectMapStyle(GoogleMap.MAP_TYPE_NORMAL, SettingsUtils.MAP_STYLE_AUBERGINE);
            }
        });
    }

    /**
     * Stores type, then style, then reads the style back through SettingsUtils.getMapStyle, so the
     * target receives the MapStyleOptions that the stored setting maps to rather than the raw
     * constant.
     */
    public void selectMapStyle(int mapType, int mapStyle) {
        // save map type in shared preferences
        SettingsUtils.setMapType(getContext(), mapType);
        // save map style in shared preferences
        SettingsUtils.setMapStylePrefs(getContext(), mapStyle);
        MapStyleOptions style = SettingsUtils.getMapStyle(getContext());
        // pass style / type to the calling fragment
        callback.onUpdateMapStyle(mapType, style);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // dimAmount runs from 0 (no dimming) to 1 (fully dark); 0.20 leaves the screen behind only
        // lightly dimmed. Set in onStart, when the dialog window exists.
        windowParams.dimAmount = 0.20f;
        window.setAttributes(windowParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is already set here because DialogFragment builds its dialog before asking
        // for the view; the returned view is the one inflated during onCreateDialog.
        setDialogPosition();
        return view;
    }

    private void setDialogPosition() {
        Window window = getDialog().getWindow();
        // With TOP gravity, layoutParams.y counts down from the top edge, and RIGHT pins the
        // window to the right side.
        window.setGravity(Gravity.RIGHT | Gravity.TOP);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Example: sourceY 500 px on a screen of density 2.0 gives 500 - 80 = 420 px from the top.
        layoutParams.y = sourceY - dpToPx(40); // pass source y - 40 dp
        window.setAttributes(layoutParams);
    }

    /**
     * applyDimension multiplies dp by the display density and the cast truncates: 40 dp at density
     * 2.625 gives exactly 105, and 15 dp at 1.5 gives 22.5, stored as 22.
     */
    public int dpToPx(float dp) {
        Resources r = getActivity().getResources();
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

}
