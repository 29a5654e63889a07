// Stand-in for the mtl MeasureValueSet: the agent commits its points with no measure values.
package com.alibaba.mtl.appmonitor.model;

public class MeasureValueSet {

    public static MeasureValueSet create() {
        return new MeasureValueSet();
    }
}
