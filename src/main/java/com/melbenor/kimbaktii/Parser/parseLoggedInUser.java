/*
 * Parses a login response into public fields plus getters. When the top-level "status" is "ok",
 * values are taken from the nested "logged_in_user" object. Status becomes "ok" only after every
 * key has been read. A JSONException is printed and swallowed, so a partly parsed object reports
 * isOK() as false while some earlier fields still hold real values.
 */
package com.melbenor.kimbaktii.Parser;

import org.json.JSONException;
import org.json.JSONObject;

public class parseLoggedInUser {

    public String pk    = "";
    public String username     = "";
    public String full_name     = "";
    public String profile_pic_url     = "";
    public String phone_number     = "";
    public Boolean isPrivate = false;
    public Boolean isVerified = false;
    public Boolean isYumurta = false;
    public Boolean isBusiness = false;
    public String status = "fail";

    /**
     * The "logged_in_user" object must contain every key read below. The first missing key stops
     * parsing, and the fields after it keep their defaults.
     */
    public parseLoggedInUser(JSONObject object) {
        try {
            if(object.getString("status").equals("ok")){
                JSONObject jObject = object.getJSONObject("logged_in_user");
                pk = jObject.getString("pk");
                username = jObject.getString("username");
                full_name = jObject.getString("full_name");
                profile_pic_url = jObject.getString("profile_pic_url");
                isPrivate = jObject.getBoolean("is_private");
                isVerified = jObject.getBoolean("is_verified");
                // isYumurta takes its value from the "has_anonymous_profile_picture" key, and
                // isBusiness takes its value from "is_business".
                isYumurta = jObject.getBoolean("has_anonymous_profile_picture");
                isBusiness = jObject.getBoolean("is_business");
                phone_number = jObject.getString("phone_number");
                // Reached only when all nine reads above succeeded, which makes this the single
                // marker of a complete parse.
                status = "ok";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getPk() {
        return pk;
    }

    public String getUsername() {
        return username;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getProfile_pic_url() {
        return profile_pic_url;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public Boolean isPrivate() {
        return isPrivate;
    }

    public Boolean isVerified() {
        return isVerified;
    }

    public Boolean isYumurta() {
        return isYumurta;
    }

    public Boolean isBusiness() {
        return isBusiness;
    }

    /**
     * Compares the stored status string, so it is false both for a non-"ok" response and for a
     * parse that threw part-way.
     */
    public Boolean isOK() {
        return status.equals("ok");
    }
}
