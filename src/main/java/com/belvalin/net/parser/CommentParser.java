/*
 * Converts a JSON array of comment records into CommentItem objects. For each element, convert
 * reads the nested "news" object through parseComment, then takes the title from the outer
 * element.
 */
package com.belvalin.net.parser;

import com.belvalin.beans.comment.CommentItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentParser implements Converter<List<CommentItem>, JSONArray> {

    /**
     * Missing fields become empty strings through optString.
     */
    public CommentItem parseComment(JSONObject json) {
        CommentItem commentItem = new CommentItem();
        commentItem.newsId = json.optString("news_id");
        commentItem.id = json.optString("id");
        commentItem.articleType = json.optString("article_type");
        commentItem.commentId = json.optString("comment_id");
        commentItem.content = json.optString("content");
        commentItem.userId = json.optString("user_id");
        commentItem.userName = json.optString("username");

        return commentItem;
    }

    @Override
    public List<CommentItem> convert(JSONArray json) {
        // Null or empty input returns Collections.emptyList(), which cannot be modified, while
        // other input returns a new ArrayList.
        if (json==null || json.length()==0)
            return Collections.emptyList();

        List<CommentItem> commentItems = new ArrayList<>();
        int count = json.length();
        for (int i=0; i<count; i++) {
            JSONObject object = json.optJSONObject(i);
            // Entries that are not objects, or that lack a "news" object, are dropped rather than
            // added half-filled.
            if (object==null) continue;

            JSONObject newsObject = object.optJSONObject("news");
            if (newsObject==null) continue;

            CommentItem commentItem = parseComment(newsObject);
            // The title comes from the outer element, not from the news object.
            commentItem.title = object.optString("title");
            commentItems.add(commentItem);
        }

        return commentItems;
    }
}
