package app.resources;

/**
 * String-array ids kept as fixed int constants and used as plain integers.
 */
public final class IconIds {
    public static final int GUBUN1_CHOICES = 2130837504;
    public static final int GUBUN2_CHOICES = 2130837507;
    public static final int EP_GUBUN1_CHOICES = 2130837508;
}
