package app.resources;

public final class StringIds {
    /**
     * String id kept as a fixed int constant and used as a plain integer.
     */
    public static final int STRING_ERROR = 2131689702;
}
