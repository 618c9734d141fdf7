/*
 * Gives short names to three string-array resource ids.
 */
package app.res;

import res.R;

/**
 * The names match the R.array entries one to one, so a renamed array must be renamed here too.
 */
public final class StringArrayIds {

    public static final int distance = R.array.distance;
    public static final int inoutPlan = R.array.inoutPlan;
    public static final int tsGubun = R.array.tsGubun;
}
