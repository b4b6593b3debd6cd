/*
 * Turns a user-profile JSON, given as text or as a parsed JSONObject, into a QqUser holding two
 * picture URLs, a nickname and a gender.
 */
package com.ixdetro.picasso.open.tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class QqUser {

    public String figureurl_qq_1;
    public String figureurl_qq_2;
    public String nickname;
    public String gender;
    
    /**
     * Returns null when the text cannot be parsed as JSON; the exception is only printed.
     */
    public static QqUser parse(String jsonStr){
        QqUser user = null;
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            user = parse(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }
    
    /**
     * Returns null only for a null object; missing keys come back from optString as strings rather
     * than null, so fields of a returned user are never null.
     */
    public static QqUser parse(JSONObject jsonObj){
        QqUser user = null;
        if(jsonObj == null){
            return user;
        }
        
        user = new QqUser();
        user.figureurl_qq_1 = jsonObj.optString("figureurl_qq_1");
        user.figureurl_qq_2 = jsonObj.optString("figureurl_qq_2");
        user.nickname = jsonObj.optString("nickname");
        user.gender = jsonObj.optString("gender");
        
        return user;
    }
    
    
}
