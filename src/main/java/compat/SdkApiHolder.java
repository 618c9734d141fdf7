/*
 * Wraps an arbitrary object for later retrieval. A static initializer also picks Api19Impl on
 * KitKat or newer and LegacyImpl otherwise; neither declares members, and neither does CompatApi.
 */
package compat;

import android.os.Build;

public class SdkApiHolder {
    private static final CompatApi impl;

    static {
        impl = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? new Api19Impl() : new LegacyImpl();
    }

    private final Object value;

    public SdkApiHolder(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    static class BaseImpl implements CompatApi {

    }

    private static class LegacyImpl extends BaseImpl {

    }

    private static class Api19Impl extends BaseImpl {

    }


    interface CompatApi {

    }
}
