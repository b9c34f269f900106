/*
 * Loads a Bundle from an XML resource whose root element must have a given name, letting
 * Resources.parseBundleExtras fill it from the child elements. readExtras is the case for an
 * "extras" root.
 */
package com.belvalin.utils;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class BundleXmlReader {

    public static Bundle readExtras(Resources res, int resId) {
        return readBundle(res, "extras", resId);
    }

    public static Bundle readBundle(Resources res, String tagName, int resId) {
        Bundle extras = null;
        XmlResourceParser parser = res.getXml(resId);
        try {
            int eventType;
            // skip to the first start tag or the end of the document
            while ((eventType = parser.next()) != XmlPullParser.START_TAG
                    && eventType != XmlPullParser.END_DOCUMENT) {
            }
            // A root with another name, a document with no element, or any parse failure all end
            // in the same Resources.NotFoundException, with the first exception kept as its cause.
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals(tagName)) {
                    extras = new Bundle();
                    res.parseBundleExtras(parser, extras);
                } else {
                    throw new XmlPullParserException("Unknown start tag. Should be '" + tagName + "'");
                }
            } else {
                throw new XmlPullParserException("No start tag found");
            }
        } catch (Exception e) {
            Resources.NotFoundException rnf = new Resources.NotFoundException();
            rnf.initCause(e);
            throw rnf;
        } finally {
            // The parser is closed on both the success path and the exception path.
            parser.close();
        }
        return extras;
    }
}
