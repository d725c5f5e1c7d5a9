/*
 * Checks the unit conversion and formatting helpers against the strings the screens show, and a
 * GPX round trip: FilesUtils writes the file and ActivityXMLParser reads it back under
 * Robolectric's external storage. A KML write is checked byte for byte.
 */
package com.norvitia.fitzeeerun.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void unitsConvertAndFormatAsTheScreensShowThem() {
        Context context = RuntimeEnvironment.getApplication();
        // Thousands get a comma and at most two decimals are kept.
        assertEquals("1,234.5", UnitConversions.formatDecimal(1234.5, 2));
        // 3.001 to two places is 3.00, and trailing zeros are dropped.
        assertEquals("3", UnitConversions.formatDecimal(3.001, 2));
        assertArrayEquals(new String[] {"1.5", "km"}, UnitConversions.getDistanceParts(context, 1500, true));
        // 1500 m is 0.932 mi, shown as 0.93.
        assertArrayEquals(new String[] {"0.93", "mi"}, UnitConversions.getDistanceParts(context, 1500, false));
        // NaN gives no number, and the imperial unit given is feet.
        assertArrayEquals(new String[] {null, "ft"}, UnitConversions.getDistanceParts(context, Float.NaN, false));
        assertEquals("1:02:05", UnitConversions.convertSecondsToHMmSs(3725));
        // 90061 s is 1 day, 1 h, 1 min and 1 s, so a day field goes in front.
        assertEquals("1:01:01:01", UnitConversions.convertSecondsToHMmSs(90061));
        // 10 km/h is 6.21 mph, shown as 6.2.
        assertEquals("6.2", UnitConversions.getSpeedValue(10, false));
        assertEquals(10, UnitConversions.convertKMHtoMS(36), 1e-6);
        assertEquals(80, UnitConversions.convertLBSToKG(UnitConversions.convertKGtoLBS(80)), 1e-9);
        // 100 m × 3.2808 = 328.08 ft.
        assertEquals(328.08, UnitConversions.getHeightValue(100, false), 0.01);
    }

    @Test
    public void aWrittenGpxFileReadsBackAsTheSameTrackPointsWhateverItsTimes() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "NorvitiaRun");
        // Before any file is written, parsing gives an empty list.
        assertTrue(new ActivityXMLParser().parseGPXFile().isEmpty());

        FilesUtils.writeToGPXFile("<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><trkseg>"
                + "<trkpt lat=\"48.85\" lon=\"2.35\"><ele>35.5</ele><time>2026-03-10T12:00:00.000Z</time></trkpt>"
                + "<trkpt lat=\"48.86\" lon=\"2.36\"><ele>36</ele><time>2026-03-10T12:00:01.500Z</time></trkpt>"
                + "</trkseg></trk></gpx>");
        List<Location> points = new ActivityXMLParser().parseGPXFile();
        assertEquals(2, points.size());
        Location first = points.get(0);
        assertArrayEquals(new double[] {48.85, 2.35, 35.5}, new double[] {first.getLatitude(), first.getLongitude(), first.getAltitude()}, 0);
        // An elevation written without decimals still reads as 36.
        assertEquals(36, points.get(1).getAltitude(), 0);

        FilesUtils.writeToKMLFile("<kml/>");
        assertEquals("<kml/>", new String(Files.readAllBytes(new File(folder, "activity.kml").toPath())));
    }
}
