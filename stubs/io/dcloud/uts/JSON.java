// Stand-in for the host script runtime's JSON (io.dcloud.uts), which no registry serves:
// parsing is handed on to fastjson.
package io.dcloud.uts;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public final class JSON {
    private JSON() {
    }

    /** The object that text holds, or null when text is no JSON object. */
    public static UTSJSONObject parseObject(String text) {
        try {
            Object value = com.alibaba.fastjson.JSON.parse(text);
            return value instanceof JSONObject ? new UTSJSONObject((JSONObject) value) : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
