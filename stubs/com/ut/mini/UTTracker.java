// Stand-in for the UT analytics SDK's tracker: keeps every map sent through it (sent).
package com.ut.mini;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class UTTracker {
    public final List<Map<String, String>> sent = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public void send(Map<String, String> hit) {
        sent.add(hit);
    }
}
