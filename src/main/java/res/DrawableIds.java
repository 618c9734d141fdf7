/*
 * Maps action_bar_icon to the main_logo_small drawable resource id.
 */
package res;

public final class DrawableIds {

    public static final int action_bar_icon = R.drawable.main_logo_small;
}
