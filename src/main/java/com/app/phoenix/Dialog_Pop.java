/*
 * Shows a menu dialog with three actions: retype order, edit and delete. Each button closes the
 * dialog first, then calls its matching Delegate method if a delegate is set.
 */
package com.app.phoenix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class Dialog_Pop extends Dialog {
	/**
	 * Dismissal happens even without a delegate, so a tap always closes the menu.
	 */
	View.OnClickListener clickListenter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == retype_order_bt) {
				dismiss();

				if (delegate != null) {
					delegate.callback_dialog_retype_order();
				}
			} else if (v == edit_bt) {
				dismiss();

				if (delegate != null) {
					delegate.callback_dialog_edit();
				}
			} else if (v == delete_bt) {
				dismiss();

				if (delegate != null) {
					delegate.callback_dialog_delete();
				}
			}
		}
	};

	public Dialog_Pop(Context context) {
		super(context, R.style.myfullscreendialog);
		// The cast requires an Activity as context. Any other Context throws ClassCastException
		// here.
		setOwnerActivity((Activity) context);

		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pop);

        retype_order_bt = (Button) findViewById(R.id.retype_order_bt);
        retype_order_bt.setOnClickListener(clickListenter);
        edit_bt = (Button) findViewById(R.id.edit_bt);
        edit_bt.setOnClickListener(clickListenter);
        delete_bt = (Button) findViewById(R.id.delete_bt);
        delete_bt.setOnClickListener(clickListenter);
	}

	public interface Delegate {
		public void callback_dialog_retype_order();
		public void callback_dialog_edit();
		public void callback_dialog_delete();
	}

	public Button retype_order_bt;
	public Button edit_bt;
	public Button delete_bt;
	public Delegate delegate;
	Context mContext;
}
