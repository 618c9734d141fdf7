/*
 * Shows the notice layout in a plain platform dialog; the content view is set in onCreate, which
 * runs when the dialog is first shown, not in the constructor.
 */
package app.resources;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * The notice ("안내") dialog of the file storage screen: a short guide to its buttons.
 */
public class NoticeDialog extends Dialog {

	public NoticeDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.NOTICE_DIALOG);
	}
}
