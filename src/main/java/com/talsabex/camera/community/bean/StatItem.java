/*
 * One profile figure parsed from JSON. A missing type or count reads 0.
 */
package com.talsabex.camera.community.bean;

import org.json.JSONObject;

/**
 * One figure on a profile: type 1001 = money, 1002 = sold.
 */
public class StatItem {
    private long type;
    private long count;

    public StatItem(JSONObject json) {
        type = json.optLong("type");
        count = json.optLong("count");
    }

    public long getType() {
        return type;
    }

    public long getCount() {
        return count;
    }
}
