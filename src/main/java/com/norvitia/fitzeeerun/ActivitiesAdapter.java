/*
 * Fills each list row with one FitnessActivityData entry: its start time, its elapsed time and its
 * distance. UnitConversions splits the distance into a number and a unit in the units chosen in
 * settings. MyViewHolder looks up the four text views once per inflated row, so binding only sets
 * text. The adapter keeps the list object it was given rather than a copy, so row count and
 * contents follow that list.
 */
package com.norvitia.fitzeeerun;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvitia.fitness.models.FitnessActivityData;
import com.norvitia.fitzeeerun.utils.UnitConversions;

import java.util.ArrayList;

public class ActivitiesAdapter extends RecyclerView.Adapter<ActivitiesAdapter.MyViewHolder> {

    private ArrayList<FitnessActivityData> activitiesList;
    private Context context;

    public ActivitiesAdapter(Context context, ArrayList<FitnessActivityData> activities) {
        activitiesList = activities;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activities_adapter_custom_recycler_view, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        FitnessActivityData track = activitiesList.get(position);
        // The setting is read on every bind, so a units change shows on the next rebind. An unset
        // value defaults to "meters", i.e. metric.
        SharedPreferences settings = context.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
        String units = settings.getString("units", "meters");
        // Any stored value other than "meters", such as "feet", gives imperial output.
        boolean isMetric = units.matches("meters");
        // Index 0 holds the distance value and index 1 its unit label, as the two setText calls
        // below use them.
        String[] units_strings = UnitConversions.getDistanceParts(context, track.totalDistance, isMetric);
        holder.descriptionText.setText(track.startTime);
        holder.elapsedTimeText.setText(track.elapsedTime);
        holder.distanceText.setText(units_strings[0] + "");
        holder.distanceUnits.setText(units_strings[1]);
    }

    @Override
    public int getItemCount() {
        // The row count is read from the shared list each time, so it reflects entries the caller
        // has added or removed.
        return activitiesList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView descriptionText, elapsedTimeText, distanceText, distanceUnits;

        MyViewHolder(View view) {
            super(view);
            descriptionText = view.findViewById(R.id.my_trips_fragment_list_view_description_text);
            elapsedTimeText = view.findViewById(R.id.my_trips_fragment_list_view_elapsed_time_text);
            distanceText = view.findViewById(R.id.my_trips_fragment_list_view_distance_text);
            distanceUnits = view.findViewById(R.id.my_trips_fragment_list_view_distance_units);
        }
    }

}
