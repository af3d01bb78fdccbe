/*
 * Holds the logged-in user's profile and converts it to and from JSON. fromJson reads each key
 * only when it is present and URL-decodes the avatar URL and the name. toJson encodes those two
 * again, so its output is in the form fromJson reads.
 */
package com.alnedex.model.user;

import com.alnedex.core.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    public String headUrl;
    public String nickName;
    public String phone;
    public String ltk;
    /**
     * Stays -1 unless set elsewhere; fromJson does not read a gender.
     */
    public int gender = -1;
    public String userId;
    public String shareUrl;
    /**
     * 0 when the key is absent. toJson writes it only when it is above 0, so 0 and negative values
     * both come back as 0.
     */
    public int thirdLoginType;

    public static UserInfo fromJson(JSONObject jsonObject) throws JSONException {
        // Returns null for null input; any field not present in the JSON keeps its default.
        UserInfo entity = null;
        if (jsonObject != null) {
            entity = new UserInfo();
            if (jsonObject.has("ltk")) {
                entity.ltk = jsonObject.getString("ltk");
            }

            if (jsonObject.has("headpic")) {
                String headpic = jsonObject.getString("headpic");
                if (StringUtils.isNotEmpty(headpic)) {
                    try {
                        // URLDecoder turns + into a space and %XX into bytes, so a+b%21 becomes a
                        // b!. UTF-8 is always supported, so this catch is not reached in practice.
                        // A malformed % escape throws IllegalArgumentException, which is not
                        // caught here and leaves fromJson.
                        String headurl = URLDecoder.decode(headpic, "utf-8");
                        entity.headUrl = headurl;
                    } catch (UnsupportedEncodingException e) {
                        entity.headUrl = headpic;
                    }
                }
            }

            if (jsonObject.has("username")) {
                String name = jsonObject.getString("username");
                if (StringUtils.isNotEmpty(name)) {
                    try {
                        String nickName = URLDecoder.decode(name, "utf-8");
                        entity.nickName = nickName;
                    } catch (UnsupportedEncodingException e) {
                        entity.nickName = name;
                    }
                }
            }
            if (jsonObject.has("userid")) {
                entity.userId = jsonObject.getString("userid");
            }
            if (jsonObject.has("xzyjurl")) {
                entity.shareUrl = jsonObject.getString("xzyjurl");
            }
            if (jsonObject.has("phone")) {
                entity.phone = jsonObject.getString("phone");
            }
            if(jsonObject.has("thirdLoginType")){
                entity.thirdLoginType = jsonObject.getInt("thirdLoginType");
            }
        }
        return entity;
    }

    /**
     * Writes headpic and username URL-encoded, as fromJson expects. shareUrl and gender are never
     * written. org.json drops a key whose value is null. Returns "" if building the JSON fails.
     */
    public String toJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("headpic", encode(headUrl));
            jsonObject.put("username", encode(nickName));
            jsonObject.put("ltk", ltk);
            jsonObject.put("userid", userId);
            if(thirdLoginType>0) {
                jsonObject.put("thirdLoginType", thirdLoginType);
            }
            if (!StringUtils.isEmpty(phone)) {
                jsonObject.put("phone", phone);
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String encode(String value) {
        if (value == null) {
            return null;
        }
        try {
            // The inverse of the decode in fromJson: a b! becomes a+b%21.
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
    @Override
    public String toString() {
        // Leaves out phone, userId and shareUrl.
        return "User [headurl=" + headUrl + ", nickName=" + nickName + " , thirdLoginType = "+ thirdLoginType + ", gender=" + gender + ", ltk="+ ltk + "]";
    }

}
