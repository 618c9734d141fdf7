package res;

public final class DrawableIds {

    public static final int action_bar_icon = R.drawable.action_bar_icon;
}
