package app.res;

public final class LayoutResources {

	/**
	 * Type byte 0x0c. The entries are 1, 4 and 5, which are not consecutive.
	 */
	public static final int layoutOne = 0x7f0c0001;
	public static final int layoutTwo = 0x7f0c0004;
	public static final int layoutThree = 0x7f0c0005;

}
