/*
 * Explains why location permission is needed, with Next and Deny buttons. onCreate takes the host
 * context as the OnNextButtonClicked callback. Next notifies the host and then removes this
 * fragment, while Deny finishes the host activity.
 */
package com.norvitia.fitzeeerun.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norvitia.fitzeeerun.R;

public class LocationPermissionFragment extends Fragment {
    private static final String TAG = "LocationPermissionDialog";

    /**
     * Set in onCreate; it stays null if the host context does not implement the interface, because
     * the failed cast is caught there.
     */
    private OnNextButtonClicked callback;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            callback = (OnNextButtonClicked) getContext();
        } catch (Exception e) {

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.location_permission_fragment_layout, container, false);
        view.findViewById(R.id.nextButton).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The host is notified before this fragment is removed from its fragment
                        // manager.
                        callback.nextButtonClicked();
                        LocationPermissionFragment.
                                this.getActivity().
                                getSupportFragmentManager().
                                beginTransaction()
                                .remove(LocationPermissionFragment.this).commit();
                    }

                });

        view.findViewById(R.id.denyButton).setOnClickListener(
                new View.OnClickListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onClick(View v) {
                    // Declining closes the whole host activity rather than just this fragment.
                    LocationPermissionFragment.
                                this.getActivity().
                                finish();
                    }
                });
        return view;
    }

    public interface OnNextButtonClicked {
        void nextButtonClicked();
    }
}
