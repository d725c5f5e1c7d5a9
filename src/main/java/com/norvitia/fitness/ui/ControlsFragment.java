/*
 * Shows the start, stop, pause and resume controls for a recording and forwards each press to the
 * hosting MainActivity. The host must be MainActivity, since every control method casts
 * getActivity() to it. Which buttons are visible follows the recording and paused flags, and only
 * local broadcasts received between onResume and onPause set those flags. Stop needs a press and
 * hold: a touch-down starts a Handler loop that raises the progress bar by one every 10 ms while
 * buttonTouchedDown stays true, and lowers it again once the finger lifts. The touch listener and
 * the loop share progress, buttonTouchedDown and handlerIsRunning; reaching 100 stops the
 * recording, and reaching 0 just hides the bar.
 */
package com.norvitia.fitness.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvitia.fitness.models.FitnessActivityParcelable;
import com.norvitia.fitzeeerun.R;
import com.norvitia.fitzeeerun.activities.MainActivity;

/**
 * A simple {@link Fragment} subclass.
 *
 * This fragment has a progress bar and four buttons (start, stop, pause, resume). There is a method
 * for each button which will be called when the user presses each button.
 *
 */
public class ControlsFragment extends Fragment {

    private Button startButton;
    private Button stopButton;
    private Button pauseButton;
    private Button resumeButton;
    private TextView progressTextView;
    private ProgressBar progressBar;

    private Handler progressHandler;
    /**
     * At one step per tick the bar needs 100 ticks to go from 0 to 100, so stopping takes a hold
     * of at least about one second.
     */
    private static final int PROGRESS_INTERVAL = 10; // milliseconds between progress steps
    /**
     * Boxed flags; updateButtons compares them with == true, which unboxes them. Both start false,
     * so the first layout shows only the start button.
     */
    private Boolean isRecording = false;
    private Boolean isPaused = false;
    /**
     * Mirrors the bar's value; it is written before each setProgress and reset to 0 only after a
     * completed stop.
     */
    int progress = 0;
    /**
     * True while a fill or drain loop is queued, so a new touch-down during draining starts no
     * second loop; it only sets buttonTouchedDown, and the running loop turns back to filling.
     */
    private boolean handlerIsRunning = false;
    private boolean buttonTouchedDown = false;

    public ControlsFragment() {
    }

    public static ControlsFragment newInstance() {
        return new ControlsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_controls, container, false);
        progressTextView = view.findViewById(R.id.fragment_controls_hold_to_finish_text);

        progressBar = view.findViewById(R.id.activity_main_progress_stop);

        progressBar.setVisibility(View.GONE);
        progressTextView.setVisibility(View.GONE);

        startButton = view.findViewById(R.id.fragment_controls_start_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlStart();
            }
        });

        stopButton = view.findViewById(R.id.fragment_controls_stop_button);

        View.OnTouchListener stopButtonOnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent mv) {
                // Every touch event marks the button as held. Only ACTION_UP or ACTION_CANCEL
                // clears it, which makes the running loop switch to draining.
                buttonTouchedDown = true;
                if (mv.getAction() == MotionEvent.ACTION_DOWN && handlerIsRunning != true) {
                    handleTouchEvent();
                } else if(mv.getAction() == MotionEvent.ACTION_UP || mv.getAction() == MotionEvent.ACTION_CANCEL) {
                    buttonTouchedDown = false;
                }
                // Returning false leaves the event unconsumed, so the button still gets its own
                // touch handling.
                return false;
            }
        };

        stopButton.setOnTouchListener(stopButtonOnTouchListener);

        pauseButton = view.findViewById(R.id.fragment_controls_pause_button);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlPause();
            }
        });

        resumeButton = view.findViewById(R.id.fragment_controls_resume_button);
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlResume();
            }
        });

        updateButtons();

        return view;
    }

    public void handleTouchEvent() {

        progressBar.setVisibility(View.VISIBLE);
        progressTextView.setVisibility(View.VISIBLE);

        // Created on the thread that delivered the touch, so the runnable and every postDelayed
        // tick run on the same thread as the listener.
        progressHandler = new Handler();

        progressHandler.post(new Runnable() {
            public void run() {
                handlerIsRunning = true;
                if (buttonTouchedDown) {
                    // The check comes before the increment, so the tick after the bar reaches 100
                    // ends the loop; e.g. from 99 one tick sets 100 and the next calls
                    // progressCompleted(100).
                    if (progressBar.getProgress() == 100) {
                        progressCompleted(progressBar.getProgress());
                    } else {
                        progress++;
                        progressBar.setProgress(progress);
                        progressHandler.postDelayed(this, PROGRESS_INTERVAL);
                    }
                } else {
                    // Re-reads the bar before stepping down, so draining always starts from the
                    // value actually shown.
                    progress = progressBar.getProgress();
                    if (progressBar.getProgress() == 0) {
                        progressCompleted(progressBar.getProgress());
                    } else {
                        progress--;
                        progressBar.setProgress(progress);
                        progressHandler.postDelayed(this, PROGRESS_INTERVAL);
                    }
                }
            }
        });
    }

    /**
     * Only a value of 100 stops the recording and resets the bar to 0; a value of 0 just hides the
     * bar. In both cases every pending tick is removed and handlerIsRunning is cleared, so the
     * next touch-down can start a new loop.
     */
    public void progressCompleted(int progress) {
        if (progress == 100) {
            controlStop();
            progressBar.setProgress(0);
            this.progress = 0;
        }
        progressBar.setVisibility(View.GONE);
        progressTextView.setVisibility(View.GONE);
        progressHandler.removeCallbacksAndMessages(null);
        handlerIsRunning = false;
    }

    private void controlStart() {
        ((MainActivity)getActivity()).onControlStart();
    }

    private void controlStop() {
        ((MainActivity)getActivity()).onControlStop();
    }

    private void controlPause() {
        ((MainActivity)getActivity()).onControlPause();
    }

    private void controlResume() {
        ((MainActivity)getActivity()).onControlResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so broadcasts sent while the fragment is not
        // resumed are missed and the buttons keep their last state until the next one arrives.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(gpsUpdateReceiver, new IntentFilter("com.norvitia.fitzeeewalk.gpsreceived"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(gpsUpdateReceiver);
    }

    private BroadcastReceiver gpsUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // matches takes a regular expression, but these literal patterns hold no special
                // characters, so each branch acts as an exact comparison. A missing mode extra or
                // parcelable throws a NullPointerException that the catch below logs, and
                // updateButtons is then skipped for that broadcast.
                if (intent.getStringExtra("service_update_mode").matches("service_update_mode_new_data")) {
                    isRecording = true;
                    FitnessActivityParcelable receivedDataParcelable = intent.getParcelableExtra("fitness_activity_data");
                    // New-data updates carry the paused state, so the flag is corrected even if a
                    // pause or resume broadcast was missed.
                    isPaused = receivedDataParcelable.isPaused;
                } else if (intent.getStringExtra("service_update_mode").matches("service_update_mode_stop_track")) {
                    isRecording = false;
                } else if (intent.getStringExtra("service_update_mode").matches("service_update_mode_start_track")) {
                    isRecording = true;
                } else if (intent.getStringExtra("service_update_mode").matches("service_update_mode_pause_track")) {
                    isPaused = true;
                } else if (intent.getStringExtra("service_update_mode").matches("service_update_mode_resume_track")) {
                    isPaused = false;
                }

                updateButtons();
            } catch (NullPointerException e) {
                Log.d("EXCEPTION", "null pointer exception");
            }
        }
    };

    /**
     * While recording, stop is shown together with exactly one of pause or resume; otherwise only
     * start is shown.
     */
    private void updateButtons() {
        if (isRecording == true) {
            stopButton.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);
            if (isPaused == true) {
                pauseButton.setVisibility(View.GONE);
                resumeButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.VISIBLE);
                resumeButton.setVisibility(View.GONE);
            }
        } else {
            stopButton.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            resumeButton.setVisibility(View.GONE);
        }
    }
}
