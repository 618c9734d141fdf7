package app.resources;

public final class StringIds {
    /**
     * String id kept as a fixed int constant, passed as the page buttons' defStyleAttr.
     */
    public static final int PAGE_BUTTON_STYLE = 2131689702;
}
