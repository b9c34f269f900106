/*
 * Converts between User objects and their JSON form in both directions. toJson writes id, gender,
 * name, token, source and a nested avatar origin. convert reads the same fields plus
 * has_registered, which toJson does not write, so a round trip leaves verified false.
 */
package com.belvalin.net.parser;

import com.belvalin.facebook.User;

import org.json.JSONObject;

public class UserParser implements Converter<User, JSONObject> {

    public static JSONObject toJson(User user) {
        JSONObject object = new JSONObject();
        try {
            object.put("id", user.id);
            object.put("gender", user.gender);
            object.put("name", user.name);
            object.put("token", user.token);
            object.put("source", user.source);
            JSONObject avatar = new JSONObject();
            avatar.put("origin", user.portraitUrl);
            object.put("avatar", avatar);
            return object;
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
    
    @Override
    public User convert(JSONObject json) {
        User user = new User();
        // Null input yields an empty User, never null.
        if(json == null) return user;

        user.id = json.optString("id");
        user.gender = json.optInt("gender");
        user.name = json.optString("name");
        user.token = json.optString("token");
        user.source = json.optString("source");
        user.verified = json.optBoolean("has_registered");

        JSONObject avatar = json.optJSONObject("avatar");
        if(avatar != null) {
            // Without an avatar object, portraitUrl is not assigned.
            user.portraitUrl = avatar.optString("origin");
        }

        return user;
    }
}
