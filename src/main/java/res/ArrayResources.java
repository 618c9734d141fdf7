/*
 * Gives the three string-array resource ids fixed names in this package.
 */
package res;

public final class ArrayResources {

    public static final int kindArray = R.array.kindArray;
    public static final int planArray = R.array.planArray;
    public static final int scheduleArray = R.array.scheduleArray;
}
