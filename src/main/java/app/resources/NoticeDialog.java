package app.resources;

import android.app.Dialog;
import android.content.Context;

/**
 * The notice ("안내") dialog of the file storage screen.
 */
public class NoticeDialog extends Dialog {

	public NoticeDialog(Context context) {
		super(context);
	}
}
