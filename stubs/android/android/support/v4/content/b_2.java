/*
 * Stand-in for the support library's ContextCompat under its shrunk name: a is the permission check.
 */
package android.support.v4.content;

import android.content.Context;

public class b_2 {

    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
