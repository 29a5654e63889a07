// Stand-in for the mtl DimensionSet: the dimensions of a monitor point; nothing reads them here.
package com.alibaba.mtl.appmonitor.model;

public class DimensionSet {
    public static DimensionSet create() {
        return new DimensionSet();
    }

    public DimensionSet addDimension(String name) {
        return this;
    }
}
