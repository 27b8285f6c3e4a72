/*
 * Serializable base for the JSON-backed models. Its readers are lenient: when a key is missing
 * they return a default instead of throwing, namely an empty string, 0, or a new empty JSONArray.
 */
package com.nortavia.ouhe.model;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseModel implements Serializable
{

    private static final long serialVersionUID = 1L;

    protected String getJsonValue(JSONObject obj, String key){
        
        // The literal text "null", in any letter case, is also mapped to an empty string.
        String temp = obj.optString(key, "");
        if("null".equalsIgnoreCase(temp)){
            temp = "";
        }
        
        return temp;
    }
    
    protected int getJsonInt(JSONObject obj, String key){
        return obj.optInt(key, 0);
    }
    
    protected JSONArray getJsonArray(JSONObject obj, String key){
        JSONArray array = obj.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }
}
