/*
 * Stand-in for the support library's ArrayMap under its shrunk name (the platform's ArrayMap is
 * final): a map that keeps its entries in insertion order.
 */
package android.support.v4.util;

import java.util.LinkedHashMap;

public class a_2<K, V> extends LinkedHashMap<K, V> {
}
