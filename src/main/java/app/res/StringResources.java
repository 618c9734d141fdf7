/*
 * Holds string resource identifiers: one literal value, one copied from R.
 */
package app.res;

import res.R;

public final class StringResources {

	public static final int stringOne = 0x7f0e0096;
	

	public static final int callout_button_text = R.string.callout_button_text;
}
