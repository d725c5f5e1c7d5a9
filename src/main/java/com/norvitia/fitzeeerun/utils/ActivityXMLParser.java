/*
 * Reads a GPX file with a pull parser, one event at a time. A trkpt start tag creates a Location
 * from its lat and lon attributes, a nested ele element fills in its altitude, and the trkpt end
 * tag adds it to the list. Read and parse errors are printed, and the points read up to that
 * moment are returned.
 */
package com.norvitia.fitzeeerun.utils;

import android.location.Location;
import android.os.Environment;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the track points of NorvitiaRun/activity.gpx, the file FilesUtils.writeToGPXFile writes.
 */
public class ActivityXMLParser {

    /**
     * @return the file's track points as locations with latitude, longitude and elevation; empty
     * when there is no file
     */
    public List<Location> parseGPXFile() {
        List<Location> locations = new ArrayList<>();
        // The folder is under the root of external storage, not the app's own files directory.
        File file = new File(new File(Environment.getExternalStorageDirectory(), "NorvitiaRun"), "activity.gpx");
        if (!file.exists()) {
            return locations;
        }
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser find it from the XML declaration or the byte stream.
            parser.setInput(in, null);
            Location point = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("trkpt")) {
                    point = new Location("gpx");
                    point.setLatitude(Double.parseDouble(parser.getAttributeValue(null, "lat")));
                    point.setLongitude(Double.parseDouble(parser.getAttributeValue(null, "lon")));
                } else if (event == XmlPullParser.START_TAG && point != null && parser.getName().equals("ele")) {
                    // nextText leaves the parser on the ele end tag, so the loop's next() goes on
                    // after the element.
                    point.setAltitude(Double.parseDouble(parser.nextText().trim()));
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals("trkpt")) {
                    // A point with no ele keeps Location's default altitude of 0.
                    locations.add(point);
                    point = null;
                }
            }
        } catch (IOException | XmlPullParserException e) {
            // The list is still returned, holding every point completed before the failure.
            e.printStackTrace();
        }
        return locations;
    }
}
