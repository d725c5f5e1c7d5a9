/*
 * Lets the user enter a body weight with two number pickers, one for whole units and one for
 * tenths, shown in kilograms or pounds. The weight field always holds kilograms: picker changes
 * convert the entered value into it, and switching units only redraws the pickers from it and
 * saves the unit setting. Saving stores the weight with the user's age from the database, records
 * it as the last weight and returns RESULT_OK to the caller.
 */
package com.norvitia.fitzeeerun.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.norvitia.fitness.models.DatabaseHelper;
import com.norvitia.fitzeeerun.R;
import com.norvitia.fitzeeerun.utils.SettingsUtils;
import com.norvitia.fitzeeerun.utils.UnitConversions;

public class AddWeightActivity extends AppCompatActivity {

    private ToggleButton metricBtn, imperialBtn;
    private NumberPicker integerNumberPicker, decimalNumberPicker;
    private TextView unitsTextView;
    private double weight;
    private boolean unitsMetrics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_weight);



        // Metric only when the units setting is "meters".
        unitsMetrics = (SettingsUtils.getUnitsSetting(this).matches("meters"));

        // Starts from the last saved weight, so saving without touching a picker stores that
        // weight unchanged.
        weight = SettingsUtils.getLastWeightSetting(this);

        integerNumberPicker = findViewById(R.id.activity_add_weight_integer_number_picker);
        // Keeps focus off the pickers' inner text field, so values change by scrolling rather than
        // typing.
        integerNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Applies in the displayed unit, so the same range serves kilograms and pounds.
        integerNumberPicker.setMinValue(30);
        integerNumberPicker.setMaxValue(300);
        integerNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                calculateWeight();
            }
        });

        decimalNumberPicker = findViewById(R.id.activity_add_weight_decimal_number_picker);
        decimalNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        decimalNumberPicker.setMinValue(0);
        decimalNumberPicker.setMaxValue(9);
        decimalNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                calculateWeight();
            }
        });

        metricBtn = findViewById(R.id.activity_add_weight_metric_button);
        metricBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUnitsToMetric(true);
            }
        });

        imperialBtn = findViewById(R.id.activity_add_weight_imperial_button);
        imperialBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUnitsToMetric(false);
            }
        });

        unitsTextView = findViewById(R.id.activity_add_weight_units_textview);

        Button saveBtn = findViewById(R.id.activity_add_weight_save_button);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWeight();
            }
        });

        // Runs after all views are found and weight is loaded, since it writes to the pickers,
        // toggles and label.
        setNumberPickersAndUnits();
    }

    private void saveWeight() {
        DatabaseHelper db = DatabaseHelper.getInstance(this);
        int age = db.getUsersAge();
        // weight is in kilograms whichever unit is shown.
        db.insertUserData(weight, age);
        SettingsUtils.saveLastWeightSetting(this, weight);

        // The launching intent is reused as the result, with one fixed extra added.
        Intent dataReturnIntent = getIntent();
        dataReturnIntent.putExtra("key", "smth");
        setResult(RESULT_OK, dataReturnIntent);

        finish();
    }

    private void setUnitsToMetric (boolean metric) {
        unitsMetrics = metric;
        setNumberPickersAndUnits();
        // Imperial is stored as "feet", a value that reads back as non-metric through the "meters"
        // check above.
        SettingsUtils.saveUnitsSetting(this, unitsMetrics ? "meters" : "feet");
    }

    private void setNumberPickersAndUnits() {
        double displayedWeight = weight;
        if (!unitsMetrics) {
            // Display-only conversion; weight itself stays in kilograms.
            displayedWeight = UnitConversions.convertKGtoLBS(displayedWeight);
        }

        integerNumberPicker.setValue(getIntPartOfWeight(displayedWeight));
        decimalNumberPicker.setValue(getDecimalPartOfWeight(displayedWeight));

        if (unitsMetrics) {
            metricBtn.setChecked(true);
            imperialBtn.setChecked(false);
            unitsTextView.setText(getString(R.string.kg));
        } else {
            metricBtn.setChecked(false);
            imperialBtn.setChecked(true);
            unitsTextView.setText(getString(R.string.lbl));
        }
    }

    private void calculateWeight() {
        // Example: pickers at 165 and 3 give 165.3. In metric this is stored as is; in pounds it
        // is converted to kilograms first.
        double weightInputValue = (integerNumberPicker.getValue() + (double)decimalNumberPicker.getValue() / 10);
        if (unitsMetrics) {
            weight = weightInputValue;
        } else {
            weight = UnitConversions.convertLBSToKG(weightInputValue);
        }
    }

    /**
     * Rounded to one decimal first. Example: 72.46 gives 72, and 72.96 gives 73.
     */
    public int getIntPartOfWeight(double num) {
        // Math.round returns a long, so /10 is integer division: 72.96 gives round(729.6) = 730
        // and 730 / 10 = 73, which matches the decimal picker's 0.
        return (int)(Math.round(num * 10) / 10);
    }

    /**
     * Example: 72.46 gives round(724.6) = 725, displayed as 72.5; 72.96 gives 0, displayed as 73.0.
     */
    public int getDecimalPartOfWeight(double num) {
        return (int)(Math.round(num * 10) % 10);
    }
}
