/*
 * Converts run measurements between metric and imperial units and turns them into display strings.
 * Distances and heights come in as meters and speeds as km/h. The caller passes a metricUnits
 * flag: when it is false, values are scaled to miles, feet or mph, and the matching unit label is
 * read from string resources through the given Context. The methods that return strings pass
 * numbers through formatDecimal, which trims trailing zeros, and no state is kept beyond the
 * constants.
 */
package com.norvitia.fitzeeerun.utils;

import android.content.Context;

import com.norvitia.fitzeeerun.R;

import java.util.Locale;

public class UnitConversions {
    
    public static final String PREFS_NAME = "PrefsFile";
    public static final String PREFS_UNITS = "units";
    public static final String PREFS_METERS = "meters";
    public static final String PREFS_FEET = "feet";
    
    /**
     * Multiply by these to convert, for example 90000 ms times MS_TO_S gives 90 s, and 90 s times
     * S_TO_MIN gives 1.5 min.
     */
    public static final double MS_TO_S = 1e-3;
    public static final double S_TO_MIN = 1 / 60.0;
    /**
     * Meters per second times 3.6 gives km/h, so 10 m/s is 36 km/h; convertKMHtoMS divides by it
     * instead.
     */
    private static final float KMH_MS = 3.6f;
    private static final double KM_TO_M = 1000;
    private static final double M_TO_KM = 1e-3;
    private static final double KM_TO_MI = 0.621371192;
    private static final double MI_TO_FT = 5280;
    private static final double S_TO_MS = 1000;
    private static final double MIN_TO_S = 60;
    private static final double M_TO_MI = 0.000621371192;
    private static final double M_TO_FT = 3.28083989376;
    public static final double MI_TO_KM = 1.6093440006146922;
    public static final double KG_TO_LB = 2.2046;
    public static final double ML_TO_L = 1e-3;
    public static final double L_TO_KCAL = 5.0;
    /**
     * Derived from MI_TO_FT, so one foot is 1/5280 of a mile.
     */
    public static final double FT_TO_MI = 1 / MI_TO_FT;
    static final double W_TO_KGM = 6.12;
    static final double W_TO_KCAL_S = 0.0002444;
    static final double KGM_TO_KCAL = 0.00234192037470726;
    
    // format the value with the given precision, trimming trailing zeros and a trailing decimal point
    public static String formatDecimal(double number, int precision) {
        // Builds a pattern such as "%1$,.2f", whose comma flag adds thousands separators under US
        // formatting, so 1234.5 with precision 2 prints as "1,234.50".
        String format = "%1$,." + precision + "f";

          // Zeros are stripped before the dot, so "1,234.50" becomes "1,234.5" and "3.0" becomes
          // "3." and then "3".
          return String.format(Locale.US, format, number).replaceAll("[0]*$","")
          .replaceAll("\\.$", "");
    }
    
    public static String getSpeedUnits(Context context, boolean metricUnits) {
        return metricUnits ? context.getString(R.string.km_h)
                : context.getString(R.string.unit_mile_hour);
    }
    
    /**
     * Converts km/h to mph without formatting, so 10 km/h gives about 6.21.
     */
    public static float getSpeedValueInFloat(float speed, boolean metricUnits) {
        if(!metricUnits) {
            speed = (float) (speed * KM_TO_MI);
        }
        
        return speed;
    }

    public static String getSpeedValue(float speed, boolean metricUnits) {
        if(!metricUnits) {
            speed = (float) (speed * KM_TO_MI);
        }
        // Rounded to one decimal by formatDecimal, so 10 km/h in imperial units shows as "6.2".
        return formatDecimal(speed, 1);
    }

    /**
     * Metric heights are returned unchanged in meters, while imperial ones are scaled to feet, so
     * 100 m gives about 328.08.
     */
    public static float getHeightValue(float meters, boolean metricUnits) {
        if (!metricUnits) {
            //feet
            meters = (float) (meters * M_TO_FT);
        } 
        return meters;
    }
    
    public static String getHeightUnits(Context context, boolean metricUnits) {
        return metricUnits ? context.getString(R.string.unit_meter)
                : context.getString(R.string.unit_feet);
    }

    /**
     * Unlike heights, metric distances are scaled to kilometers, so 5000 m gives 5.0 km, or about
     * 3.107 miles in imperial units.
     */
    public static float getDistanceValue(float meters, boolean metricUnits) {
        if (!metricUnits) {
            //convert to mile
            meters = (float) (meters * M_TO_MI);
        } else {
            //kilometer
            meters = (float) (meters * M_TO_KM);
        }
        return meters;
    }

    public static String getDistanceUnits(Context context, boolean metricUnits) {
        return metricUnits ? context.getString(R.string.unit_kilometer)
                : context.getString(R.string.unit_mile);
    }
    
    // returns array distance and units
    public static String[] getDistanceParts(Context context, float meters, boolean metricUnits) {
        
        //meter to mile = 0.0006
        
        if (Double.isNaN(meters) || Double.isInfinite(meters)) {
            // A non-finite input gives a null value slot with a meter or feet label rather than km
            // or mile, so callers must handle a null first element.
            String[] array = {null, 
                    metricUnits ? context.getString(R.string.unit_meter) : context
                            .getString(R.string.unit_feet)};
            return array;
        }
        
        float distance;
        String unit;
        if (!metricUnits) {
            //convert to mile
            distance = (float) (meters * M_TO_MI);
            unit = context.getString(R.string.unit_mile);
        } else {
            //kilometer
            distance = (float) (meters * M_TO_KM);
            unit = context.getString(R.string.unit_kilometer);
        }
        
        // Two decimals with zeros trimmed, so 1234 m in metric gives "1.23" and 5000 m gives "5".
        String[] returnlist = { formatDecimal(distance, 2), unit };
        return returnlist;
    }

    /**
     * Returns a formatted distance and units in an array of 4 strings:
     * first is the integral part of the number, zero-padded to three digits, e.g 000, 001.
     * second is the fractional part of the number in thousandths, zero-padded, e.g 000, 099, 100
     * third is the unit string for kilometers or miles
     * fourth is the meter unit string for kilometers and the empty unit string for miles
     */
    
    // returns array distance and units
    public static String[] getSeparateDistanceParts(Context context, float meters, boolean metricUnits) {

        if (Double.isNaN(meters) || Double.isInfinite(meters)) {
            // A non-finite input gives zeros in both number slots plus the usual unit labels, so
            // the result never holds null.
            String[] array = {"0", 
                    "0",  
                     metricUnits ? context.getString(R.string.unit_kilometer)
                     : context.getString(R.string.unit_mile),
                     metricUnits ? context.getString(R.string.unit_meter)
                     : context.getString(R.string.unit_empty)
            };
            return array;
        }

        float distance;
        String unit;
        String fractionUnit;
        if (!metricUnits) {
            //convert to mile
            distance = (float) (meters * M_TO_MI);
            unit = context.getString(R.string.unit_mile);
            fractionUnit = context.getString(R.string.unit_empty);
        } else {
            //kilometer
            distance = (float) (meters * M_TO_KM);
            unit = context.getString(R.string.unit_kilometer);
            fractionUnit = context.getString(R.string.unit_meter);
        }

        // The whole units are floored, so 1500 m in metric is 1.5 km with integral 1, padded to
        // "001".
        int integral = (int) Math.floor(distance);
        String intpart;
        
        // Values under 100 are padded to three digits, but 1000 or more keep all their digits, so
        // 1234 km gives "1234".
        if (integral < 10) {
            intpart = "00"+String.valueOf(integral);
        } else if (integral < 100){
            intpart = "0"+String.valueOf(integral);
        } else {
            intpart = String.valueOf(integral);
        }

        // The fraction is cut down to thousandths rather than rounded, so 1.5 km gives 500,
        // meaning meters in metric; in miles it is thousandths of a mile with the empty unit.
        int fraction = (int) Math.floor((distance - integral) * 1000);
        String fracpart;
        
        if (fraction < 10) {
            fracpart = "00"+String.valueOf(fraction);
        } else if (fraction < 100){
            fracpart = "0"+String.valueOf(fraction);
        } else {
            fracpart = String.valueOf(fraction);
        }

        String[] returnlist = { intpart, fracpart,
                                unit, fractionUnit};
        return returnlist;
    }

    public static String[] getHeightParts(Context context, float meters, boolean metricUnits) {
        
        // As with distances, a non-finite height gives a null value and a meter or feet label.
        if (Double.isNaN(meters) || Double.isInfinite(meters)) {
            String[] array = {null, 
            metricUnits ? context.getString(R.string.unit_meter) : context.getString(R.string.unit_feet)};
            return array;
        }
        
        float distance;
        String unit;
        if (!metricUnits) {
            //feet
            distance = (float) (meters * M_TO_FT);
            unit = context.getString(R.string.unit_feet);
        } else {
            // Metric heights are not scaled, so the value formatted below is in meters.
            distance = meters; 
            unit = context.getString(R.string.unit_meter);
        }
        
        String[] returnlist = {formatDecimal(distance, 2), unit};
        return returnlist;
    }

    /*
     * returns array with speed and units
     */
    public static String[] getSpeedParts(Context context, float speed, boolean metricUnits) {

        
        if (Double.isNaN(speed) || Double.isInfinite(speed)) {
            // Unlike the other parts methods, both the value and the unit are null here.
            String[] array = {null, null};
            return array;
        }

        String unit;
        if (!metricUnits) {
            //kilometer per hour to miles per hour
            speed = (float) (speed * KM_TO_MI);
            unit = context.getString(R.string.unit_mile_hour);
        } else {
            unit = context.getString(R.string.km_h);
        }
        // Speeds use two decimals, so 10 km/h in imperial units gives "6.21".
        String[] returnlist = { formatDecimal(speed, 2), unit };
        return returnlist;
    }

    public static String convertSecondsToHMmSs(long seconds) {
        // 90061 s splits into 1 day, 1 h, 1 min, 1 s and prints as "1:01:01:01", while 3725 s
        // prints as "1:02:05". Hours wrap at 24 only because days get their own field.
        long s = seconds % 60;
        long m = (seconds / 60) % 60;
        long h = (seconds / (60 * 60)) % 24;
        long d = (seconds / (60 * 60 * 24));
        if (d < 1) {
            return String.format("%d:%02d:%02d", h, m, s);
        } else {
            return String.format("%d:%02d:%02d:%02d", d, h, m, s);
        }
    }

    public static double convertLBSToKG(double pounds) {
        // Divides by the same factor that convertKGtoLBS multiplies by, so 10 lb is about 4.536
        // kg.
        return pounds / KG_TO_LB;
    }
    
    public static double convertKGtoLBS(double kgs) {
        return kgs * KG_TO_LB;
    }
    
    public static float  convertKMHtoMS(float kmh) {
        // 36 km/h divided by 3.6 gives 10 m/s.
        return kmh / KMH_MS;
    }
    
    public static float  convertMS_KMH(float ms) {
        return ms * KMH_MS;
    }
    
    public static String getWeightUnitsValue(double kgs, boolean metricUnits) {
        
        // In imperial units 70 kg becomes about 154.32 lb and prints as "154.3"; in metric units
        // it prints as "70".
        if (!metricUnits) {
            //pounds;
            return formatDecimal(kgs * KG_TO_LB,1);
        } 
        return formatDecimal(kgs,1);
    }
}
