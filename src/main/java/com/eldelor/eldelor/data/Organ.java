/*
 * Loads the organ, injury and condition tree from the organs.xml asset once and caches it in a
 * static list. getOrgans opens the asset and hands the stream to parse, which walks the document
 * with a pull parser. readLaws collects organ elements, readOrgan collects injury elements,
 * readInjury collects condition elements, and readCondition reads the scalar fields; each stops at
 * its own end tag. All levels are returned as Model lists.
 */
package com.eldelor.eldelor.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("UnusedDeclaration")
public class Organ implements Model {

    public final String name;
    public final ArrayList<Model> types;
    /**
     * Process-wide cache filled by the first successful getOrgans call. It stays null if loading
     * failed, so a later call tries again.
     */
    private static ArrayList<Model> organs;

    private Organ(String name, ArrayList<Model> types) {
        this.name = name;
        this.types = types;
    }

    /**
     * Returns the cached list and parses the asset only while the cache is still null. Open or
     * parse failures are printed, and the method returns null rather than throwing.
     */
    public static ArrayList<Model> getOrgans(Context c) {
        if (organs == null) {
            AssetManager assetManager = c.getAssets();
            InputStream inputStream;
            try {
                inputStream = assetManager.open("organs.xml");
                organs = parse(inputStream);
            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
            }
        }
        return organs;
    }

    /**
     * Turns namespace processing off, advances to the root start tag and delegates to readLaws.
     * The finally block closes the stream on every path. An IOException during reading returns
     * null, while an XmlPullParserException propagates to getOrgans.
     */
    private static ArrayList<Model> parse(InputStream inputStream) throws XmlPullParserException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);
            parser.nextTag();
            return readLaws(parser);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires the root element to be laws and adds one Organ for each start tag named organ, in
     * document order.
     */
    private static ArrayList<Model> readLaws(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<Model> organs = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, null, "laws");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("organ")) {
                organs.add(readOrgan(parser));
            }
        }
        return organs;
    }

    /**
     * Reads one organ's title text and its injury children, returning when the organ's own end tag
     * is reached. The title stays null if the element is absent.
     */
    private static Organ readOrgan(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "organ");
        String title = null;
        ArrayList<Model> injuries = new ArrayList<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("title")) {
                title = readText(parser);
            } else if (name.equals("injury")) {
                injuries.add(readInjury(parser));
            }
        }
        return new Organ(title, injuries);
    }

    private static Injury readInjury(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "injury");
        String title = null;
        ArrayList<Model> conditions = new ArrayList<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("title")) {
                title = readText(parser);
            } else if (name.equals("condition")) {
                conditions.add(readCondition(parser));
            }
        }
        return new Injury(title, conditions);
    }

    /**
     * Any field that is missing keeps its default: wergild_value -1, is_expandable false,
     * percentage_text null, and max_percentage and percentage_step 0.
     */
    private static Condition readCondition(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "condition");
        String title = null;
        double wergild_value = -1;
        boolean is_expandable = false;
        String percentage_text = null;
        int max_percentage = 0;
        int percentage_step = 0;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "title":
                    title = readText(parser);
                    break;
                case "wergild_value":
                    // An empty element reads as "", which Double.parseDouble rejects with a
                    // NumberFormatException.
                    wergild_value = Double.parseDouble(readText(parser));
                    break;
                case "is_expandable":
                    // parseBoolean yields true only for "true" in any letter case, so any other
                    // text or an empty element gives false.
                    is_expandable = Boolean.parseBoolean(readText(parser));
                    break;
                case "percentage_text":
                    percentage_text = readText(parser);
                    break;
                case "max_percentage":
                    max_percentage = Integer.parseInt(readText(parser));
                    break;
                case "percentage_step":
                    percentage_step = Integer.parseInt(readText(parser));
                    break;
            }
        }
        return new Condition(title, wergild_value, is_expandable, percentage_text, max_percentage, percentage_step);
    }

    /**
     * Returns the element's text and leaves the parser on that element's end tag, so the next() in
     * each caller's loop moves past it. For an empty element, next() lands on the end tag directly
     * and the result is "".
     */
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    @Override
    public String toString() {
        return name;
    }
}
