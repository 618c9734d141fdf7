/*
 * Static entry points set an AccessibilityRecord's maximum horizontal and vertical scroll offsets
 * through a strategy object chosen once in the static initializer. The chosen DefaultScrollImpl
 * inherits ScrollImpl, which passes each value straight to the record, so these entry points never
 * reach the base class methods.
 */
package compat;

import android.view.accessibility.AccessibilityRecord;

public class AccessibilityRecordCompat {
    private static final ScrollImplBase impl;

    static {
        impl = new DefaultScrollImpl();
    }

    public static void setMaxScrollX(AccessibilityRecord record, int maxScrollX) {
        impl.setMaxScrollX(record, maxScrollX);
    }

    public static void setMaxScrollY(AccessibilityRecord record, int maxScrollY) {
        impl.setMaxScrollY(record, maxScrollY);
    }

    static class ScrollImplBase {
        public void setMaxScrollX(AccessibilityRecord record, int maxScrollX) {
            throw null;
        }

        public void setMaxScrollY(AccessibilityRecord record, int maxScrollY) {
            throw null;
        }
    }

    /**
     * Forwards the scroll limits directly to the {@link AccessibilityRecord}.
     */
    static class ScrollImpl extends ScrollImplBase {
        @Override
        public void setMaxScrollX(AccessibilityRecord record, int maxScrollX) {
            // The value is forwarded unchanged, with no range check here.
            record.setMaxScrollX(maxScrollX);
        }

        @Override
        public void setMaxScrollY(AccessibilityRecord record, int maxScrollY) {
            record.setMaxScrollY(maxScrollY);
        }
    }


    /**
     * The implementation that is always used.
     */
    static class DefaultScrollImpl extends ScrollImpl {
        // Use the reference implementation above for all methods.
    }
}
