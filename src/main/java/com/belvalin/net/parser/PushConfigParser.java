/*
 * Reads the "conf" object into a Margins, reusing its four int fields for push settings. Missing
 * conf or a null input gives null.
 */
package com.belvalin.net.parser;

import com.belvalin.beans.Margins;

import org.json.JSONObject;

public class PushConfigParser implements Converter<Margins,JSONObject> {

    @Override
    public Margins convert(JSONObject json) {
        if (json!=null && json.has("conf")) {
            JSONObject object = json.optJSONObject("conf");
            Margins margins = new Margins();

            // The mapping is left=start, top=sendtoall, right=end, bottom=interval, and readers
            // must use the same pairing. Absent values become 0.
            margins.left = object.optInt("start");
            margins.top = object.optInt("sendtoall");
            margins.right = object.optInt("end");
            margins.bottom = object.optInt("interval");
            return margins;
            
        }
        return null;
    }
}
