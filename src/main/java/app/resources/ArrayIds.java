package app.resources;

/**
 * String-array ids kept as fixed int constants and used as plain integers.
 */
public final class ArrayIds {
    public static final int ICON_FOLDER = 2130837504;
    public static final int ICON_MOVE = 2130837507;
    public static final int ICON_ARROW = 2130837508;
}
