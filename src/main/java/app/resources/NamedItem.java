/*
 * Pairs a code with a display name and provides a comparator that sorts such pairs by name using
 * the default-locale Collator.
 */
package app.resources;

import java.text.Collator;
import java.util.Comparator;

public class NamedItem {
	public String code;
	public String name;
	public static final Comparator<NamedItem> NAME_COMPARATOR = new Comparator<NamedItem>() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(NamedItem item1, NamedItem item2) {
			return collator.compare(item1.name, item2.name);
		}
	};
}
