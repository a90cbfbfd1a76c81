// Stand-in for the host script runtime's JSON object (io.dcloud.uts), which no registry serves.
package io.dcloud.uts;

import com.alibaba.fastjson.JSONObject;

public class UTSJSONObject extends JSONObject {
    public UTSJSONObject(JSONObject fields) {
        super(fields);
    }
}
