// Stand-in for the mtl AppMonitor: nothing is uploaded; what is registered (registered, keyed
// "module/point") and committed (Stat.commits) is kept in memory.
package com.alibaba.mtl.appmonitor;

import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppMonitor {

    public static final Map<String, DimensionSet> registered =
            Collections.synchronizedMap(new LinkedHashMap<String, DimensionSet>());

    public static void setSampling(int value) {
    }

    public static void enableLog(boolean enable) {
    }

    /**
     * Only the dimensions are kept, and the measures and isCommitDetail are ignored, whereas the
     * real AppMonitor registers both sets for the point.
     */
    public static void register(String module, String monitorPoint, MeasureSet measures,
                                DimensionSet dimensions, boolean isCommitDetail) {
        registered.put(module + "/" + monitorPoint, dimensions);
    }

    public static class Stat {

        public static final List<Commit> commits = Collections.synchronizedList(new ArrayList<Commit>());

        public static void commit(String module, String monitorPoint, DimensionValueSet dimensions,
                                  MeasureValueSet measures) {
            commits.add(new Commit(module, monitorPoint, dimensions));
        }
    }

    /** One committed point as the stand-in keeps it. */
    public static class Commit {
        public final String module;
        public final String monitorPoint;
        public final Map<String, String> values;

        Commit(String module, String monitorPoint, DimensionValueSet dimensions) {
            this.module = module;
            this.monitorPoint = monitorPoint;
            this.values = new LinkedHashMap<String, String>(dimensions.values);
        }
    }
}
