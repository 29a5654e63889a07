// Stand-in for the Umeng push SDK's UMessage: one push message as the handlers see it.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public String title;
    public String text;
    public String ticker;
    public int builder_id;
    public Map<String, String> extra = new HashMap<>();
}
