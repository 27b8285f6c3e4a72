/*
 * Parses one match result from a JSON object into string fields for a room and the other user,
 * exposed by getters and setters. Unlike the other models it does not extend BaseModel and reads
 * with getString, so missing keys are handled by the constructor's catch instead of by defaults.
 */
package com.nortavia.ouhe.model;

import com.nortavia.util.CustomLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchedModel {
    private String roomKey;
    private String roomID;
    private String userRole;
    /**
     * Read through getOhterUserID but written through setOtherUserID.
     */
    private String ohterUserID;
    private String otherUserTopic;
    private String otherUserLevel;
    private String otherUserWeiXin;
    /**
     * Protected, unlike its neighbours, and reached through getOtherUserSlogen and
     * setOtherUserSlogen.
     */
    protected String strSlogen;
    private String turnOverPrice;
    private String otherUserBuildCode;

    /**
     * Keys are read in this order: key, room_id, role, search, payment, r_account, slogen, r_lv,
     * r_weixin, buildcode. The first missing key raises JSONException, which the catch logs
     * through CustomLog. Fields read before it keep their values and the rest stay null; for
     * example, a missing "payment" leaves roomKey, roomID, userRole and otherUserTopic set.
     * Because the catch takes every Exception, such failures reach the caller only as that log
     * entry.
     */
    public MatchedModel(JSONObject matchedJson) throws JSONException {
        try {
            setRoomKey(matchedJson.getString("key"));
            setRoomID(matchedJson.getString("room_id"));
            setUserRole(matchedJson.getString("role"));
            setOtherUserTopic(matchedJson.getString("search"));
            setTurnOverPrice(matchedJson.getString("payment"));
            setOtherUserID(matchedJson.getString("r_account"));
            setOtherUserSlogen(matchedJson.getString("slogen"));
            setOtherUserLevel(matchedJson.getString("r_lv"));
            setOtherUserWeiXin(matchedJson.getString("r_weixin"));
            setOtherUserBuildCode(matchedJson.getString("buildcode"));
        } catch (Exception e) {
            CustomLog.e("error", e.getLocalizedMessage());
        }
    }

    public String getRoomKey() {
        return roomKey;
    }

    public void setRoomKey(String roomKey) {
        this.roomKey = roomKey;
    }

    public String getRoomID() {
        return roomID;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public String getOhterUserID() {
        return ohterUserID;
    }

    public void setOtherUserID(String ohterUserID) {
        this.ohterUserID = ohterUserID;
    }

    public String getOtherUserTopic() {
        return otherUserTopic;
    }

    public void setOtherUserTopic(String otherUserTopic) {
        this.otherUserTopic = otherUserTopic;
    }

    public String getOtherUserLevel() {
        return otherUserLevel;
    }

    public void setOtherUserLevel(String otherUserLevel) {
        this.otherUserLevel = otherUserLevel;
    }

    public void setOtherUserSlogen(String strSlogen) {
        this.strSlogen = strSlogen;
    }

    public String getOtherUserSlogen() {
        return strSlogen;
    }

    public String getOtherUserWeiXin() {
        return otherUserWeiXin;
    }

    public void setOtherUserWeiXin(String otherUserWeiXin) {
        this.otherUserWeiXin = otherUserWeiXin;
    }

    public String getTurnOverPrice() {
        return turnOverPrice;
    }

    public void setTurnOverPrice(String turnOverPrice) {
        this.turnOverPrice = turnOverPrice;
    }

    public String getOtherUserBuildCode() {
        return otherUserBuildCode;
    }

    public void setOtherUserBuildCode(String otherUserBuildCode) {
        this.otherUserBuildCode = otherUserBuildCode;
    }

}
