/*
 * Turns a JSON array of event records into ListEntry rows. Each row holds the record's id and
 * creation time as text, its status as a number and as a visibility flag, the parsed article, and,
 * when present, the parsed event item.
 */
package com.belvalin.net.parser;

import com.belvalin.beans.ListEntry;
import com.belvalin.parse.comment.CommentJsonParser;
import com.belvalin.parse.news.NewsItemParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventListParser implements Converter<List<ListEntry>, JSONArray> {
    /**
     * Static parsers, shared by every EventListParser instance.
     */
    static NewsItemParser newsParser = new NewsItemParser();
    static CommentJsonParser eventParser = new CommentJsonParser();

    @Override
    public List<ListEntry> convert(JSONArray json) {
        if (json == null) return Collections.emptyList();

        List<ListEntry> list = new ArrayList<>();
        for (int i = 0, size = json.length(); i < size; i++) {
            JSONObject object = json.optJSONObject(i);
            // isNull is true both for a missing id and for a JSON null id, so either case skips
            // the record.
            if (object == null || object.isNull("id")) continue;

            ListEntry entry = new ListEntry();
            // The title holds the id and the summary holds create_at.
            entry.title = object.optString("id", "");
            entry.summary = object.optString("create_at", "");
            // The raw status goes into position, and visible is true only for status 1. Status 2
            // gives position 2 and visible false.
            entry.position = object.optInt("status", 0);
            entry.visible = object.optInt("status", 0) == 1;

            entry.newsItem = newsParser.convert(object.optJSONObject("article"));
            JSONObject eventItem = object.optJSONObject("event_item");
            // When event_item is absent, comment is left unset.
            if (eventItem!=null)
                entry.comment = eventParser.convert(eventItem);
            list.add(entry);
        }
        return list;
    }
}
