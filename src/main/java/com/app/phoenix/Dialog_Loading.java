package com.app.phoenix;

import android.app.Dialog;
import android.content.Context;

/**
 * Modal "loading" box shown while a request or a page is under way. The back key cancels it.
 */
public class Dialog_Loading extends Dialog {

	public Dialog_Loading(Context context) {
		super(context, R.style.my_dialog);
		setContentView(R.layout.dialog_loading);
	}
}
