/*
 * Holds a folder entry's code, icon, name and type, plus a shared comparator that orders FileItem
 * values by name using the default-locale Collator.
 */
package app.resources;

import android.graphics.drawable.Drawable;

import java.text.Collator;
import java.util.Comparator;

public class FolderItem {
	public String code;
	public Drawable icon;
	public String name;
	public String type;
	public static final Comparator<FileItem> NAME_COMPARATOR = new Comparator<FileItem>() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(FileItem item1, FileItem item2) {
			return collator.compare(item1.name, item2.name);
		}
	};
}
