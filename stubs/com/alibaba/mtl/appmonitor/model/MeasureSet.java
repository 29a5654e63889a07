// Stand-in for the mtl MeasureSet: the agent registers its points with no measures.
package com.alibaba.mtl.appmonitor.model;

public class MeasureSet {

    public static MeasureSet create() {
        return new MeasureSet();
    }
}
