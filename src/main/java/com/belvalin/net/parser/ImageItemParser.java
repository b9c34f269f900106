/*
 * Builds an ImageItem from one JSON image object, plus a nested original item filled from the
 * thumb_* fields. The nested item copies the outer item's path, extension and thumbUrl.
 */
package com.belvalin.net.parser;

import android.text.TextUtils;

import com.belvalin.beans.ImageItem;

import org.json.JSONObject;

public class ImageItemParser implements Converter<ImageItem, JSONObject> {

    @Override
    public ImageItem convert(JSONObject imageObject) {
        ImageItem image = new ImageItem();
        image.url = imageObject.optString("origin");
        image.width = imageObject.optInt("width");
        image.height = imageObject.optInt("height");
        image.setPath(imageObject.optString("source"));

        String type = imageObject.optString("type");
        // extension is overwritten only by a non-empty type, so otherwise the ImageItem's own
        // initial value stays.
        if (!TextUtils.isEmpty(type)) {
            image.extension = type;
        }

        image.thumbUrl = imageObject.optString("desc");
        image.original = new ImageItem();
        image.original.url = imageObject.optString("thumb");
        image.original.width = imageObject.optInt("thumb_width");
        image.original.height = imageObject.optInt("thumb_height");
        // Runs after setPath on the outer image, so the nested item receives the source path just
        // set.
        image.original.setPath(image.getPath());
        image.original.extension = image.extension;
        image.original.thumbUrl = image.thumbUrl;
        
        image.localPath = imageObject.optString("thumbnail");
        // A literal "null" string, in any case, is stored as an empty local path.
        if ("null".equalsIgnoreCase(image.localPath)) image.localPath = "";
        
        return image;
    }

}
