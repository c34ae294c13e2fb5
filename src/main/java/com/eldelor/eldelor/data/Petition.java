/*
 * Loads the petition list from the petitions.xml asset once, caches it statically, and prices a
 * petition for a given amount. Parsing follows the same pattern as Organ. parse opens a pull
 * parser and readPetitions collects petition elements. readPetition reads the title, the type, a
 * single price and any petition_price brackets, and readPetitionPrice, readPrice, readStart and
 * readEnd read the nested values. getForPrice later finds the bracket that contains an amount and
 * lets that PetitionPrice format the result.
 */
package com.eldelor.eldelor.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Petition implements Model {

    /**
     * Possible values for the type field as read from XML; nothing in this class compares against
     * them.
     */
    public static final String TYPE_REGULAR = "R";
    public static final String TYPE_COUNTER = "C";
    public static final String TYPE_PERCENTAGE = "P";

    @Override
    public String toString() {
        return title;
    }

    public String title;
    public String type;
    public Price price;
    /**
     * Price brackets in file order. The field holds null rather than an empty list when the
     * petition has no brackets.
     */
    private List<PetitionPrice> percentages;

    /**
     * Turns an empty bracket list into null, so percentages is either null or non-empty.
     */
    private Petition(String title, String type, Price price, ArrayList<PetitionPrice> percentages) {
        this.title = title;
        this.type = type;
        this.price = price;
        if (percentages == null || percentages.isEmpty()) {
            this.percentages = null;
        } else {
            this.percentages = percentages;
        }
    }

    /**
     * Static cache of parsed petitions. It stays null after a failed load, so the next
     * getPetitions call retries.
     */
    private static ArrayList<Model> petitions;


    /**
     * Opens and parses the asset on first use and returns the same list after that. Failures are
     * printed and the method returns null.
     */
    public static ArrayList<Model> getPetitions(Context c) {
        if (petitions == null) {
            AssetManager assetManager = c.getAssets();
            InputStream inputStream;
            try {
                inputStream = assetManager.open("petitions.xml");
                petitions = parse(inputStream);
            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
            }
        }
        return petitions;
    }

    /**
     * Turns namespace processing off, moves to the root tag and reads the petitions. The stream is
     * always closed in finally, and an IOException returns null.
     */
    private static ArrayList<Model> parse(InputStream inputStream) throws XmlPullParserException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);
            parser.nextTag();
            return readPetitions(parser);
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
     * The root element must be petitions. Each start tag named petition becomes a Petition, in
     * document order.
     */
    private static ArrayList<Model> readPetitions(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<Model> petitions = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, null, "petitions");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("petition")) {
                petitions.add(readPetition(parser));
            }
        }
        return petitions;
    }

    /**
     * A later title, type or price element overwrites an earlier one, while each petition_price
     * element is added as another bracket. The price stays null when its element is absent.
     */
    private static Petition readPetition(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "petition");
        String title = null;
        String type = null;
        ArrayList<PetitionPrice> percentages = new ArrayList<>();
        Price price = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "title":
                    title = readText(parser);
                    break;
                case "type":
                    type = readText(parser);
                    break;
                case "petition_price":
                    percentages.add(readPetitionPrice(parser));
                    break;
                case "price":
                    price = readPrice(parser);
                    break;
            }
        }

        return new Petition(title, type, price, percentages);
    }

    /**
     * Reads one bracket. Its type selects how PetitionPrice.get computes, price is the fixed part,
     * start and end bound the amount, and percentage defaults to 0 when absent.
     */
    private static PetitionPrice readPetitionPrice(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "petition_price");
        String type = null;
        Price price = null;
        Price start = null;
        Price end = null;
        double percentage = 0;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "type":
                    type = readText(parser);
                    break;
                case "price":
                    price = readPrice(parser);
                    break;
                case "start":
                    start = readStart(parser);
                    break;
                case "end":
                    end = readEnd(parser);
                    break;
                case "percentage":
                    percentage = Double.parseDouble(readText(parser));
                    break;
            }

        }
        return new PetitionPrice(type, price, percentage, start, end);
    }

    /**
     * The outer price element wraps quant and price children:
     * <price><quant>K</quant><price>500</price></price> gives Price("K", 500). A missing quant
     * stays null and a missing price stays 0.
     */
    private static Price readPrice(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "price");
        String quant = null;
        int price = 0;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("quant")) {
                quant = readText(parser);
            } else if (name.equals("price")) {
                price = Integer.parseInt(readText(parser));
            }
        }
        return new Price(quant, price);
    }

    /**
     * Same as readPrice but requires a start tag. The result is the inclusive lower bound checked
     * in PetitionPrice.isInside.
     */
    private static Price readStart(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "start");
        String quant = null;
        int price = 0;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("quant")) {
                quant = readText(parser);
            } else if (name.equals("price")) {
                price = Integer.parseInt(readText(parser));
            }
        }
        return new Price(quant, price);
    }

    /**
     * Same as readPrice but requires an end tag. The result is the exclusive upper bound checked
     * in PetitionPrice.isInside.
     */
    private static Price readEnd(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "end");
        String quant = null;
        int price = 0;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("quant")) {
                quant = readText(parser);
            } else if (name.equals("price")) {
                price = Integer.parseInt(readText(parser));
            }
        }
        return new Price(quant, price);
    }

    /**
     * Same as Organ.readText: returns the text, or "" for an empty element, and leaves the parser
     * on the element's end tag.
     */
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Formats the amount with the first bracket, in file order, whose isInside accepts it; with
     * brackets [0, 500K) and [500K, open), 750000 takes the second. Requires percentages to be
     * non-null, and the assert states that some bracket must match.
     */
    public String getForPrice(int price) {
        PetitionPrice pp = null;
        for (PetitionPrice petitionPrice : percentages) {
            if (petitionPrice.isInside(price)) {
                pp = petitionPrice;
                break;
            }
        }
        assert pp != null;
        return pp.get(price);
    }
}
