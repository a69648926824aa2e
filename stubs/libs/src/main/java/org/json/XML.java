/*
 * Stand-in for org.json's XML class, which Android's built-in org.json lacks: a small working
 * converter from XML text to a JSONObject, with the members the app calls. Each element becomes an
 * object of its attributes and child elements (repeated names become arrays), and its text, if any,
 * is kept under "content".
 */
package org.json;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;

public class XML {

    public static JSONObject toJSONObject(String xml) throws JSONException {
        JSONObject root = new JSONObject();
        ArrayDeque<JSONObject> open = new ArrayDeque<>();
        open.push(root);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    JSONObject element = new JSONObject();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        element.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    open.peek().accumulate(parser.getName(), element);
                    open.push(element);
                } else if (event == XmlPullParser.TEXT && !parser.isWhitespace()) {
                    open.peek().accumulate("content", parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    open.pop();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new JSONException(e.getMessage());
        }
        return root;
    }
}
