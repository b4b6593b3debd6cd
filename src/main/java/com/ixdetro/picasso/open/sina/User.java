package com.ixdetro.picasso.open.sina;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields of a Weibo users/show.json answer that sign-in sends on: nickname, gender ("m", "f" or "n") and the
 * small and large avatar URLs.
 */
public class User {

    public String name;
    public String gender;
    public String profile_image_url;
    public String avatar_large;

    /**
     * Returns null when the string is not valid JSON; the exception is only printed.
     */
    public static User parse(String jsonStr) {
        User user = null;
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            user = parse(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * A null object gives null; any missing field becomes "" through optString.
     */
    public static User parse(JSONObject jsonObj) {
        if (jsonObj == null) {
            return null;
        }
        User user = new User();
        user.name = jsonObj.optString("name");
        user.gender = jsonObj.optString("gender");
        user.profile_image_url = jsonObj.optString("profile_image_url");
        user.avatar_large = jsonObj.optString("avatar_large");
        return user;
    }
}
