/*
 * Holds the code, icon and label of one folder list row as filled by FolderDialog's adapter, with
 * a comparator that orders FileItem values by name.
 */
package app.resources;

import android.graphics.drawable.Drawable;

import java.text.Collator;
import java.util.Comparator;

// 폴더 목록에 출력되는 한 줄 데이터
public class FolderRow {
	public String code;
	public Drawable icon;
	public String name;
	public static final Comparator<FileItem> NAME_COMPARATOR = new Comparator<FileItem>() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(FileItem item1, FileItem item2) {
			return collator.compare(item1.name, item2.name);
		}
	};
}
