/*
 * Collects a nickname in a text field and passes it to a delegate. The constructor makes the
 * window full width with content height and blocks outside-touch dismissal. onCreate inflates the
 * layout and wires cancel and confirm to a shared listener. Confirm dismisses and then, when
 * delegate is set, sends the field's text as typed, empty or not; cancel only dismisses.
 */
package com.app.phoenix;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

public class Dialog_Edit_Nickname  extends Dialog{
    Context mContext;
    /** 委托类 */
    public Delegate delegate;

    private Button cancel_bt;
    private Button confirm_bt;

    /**
     * Public so callers can preset or read the field, but it stays null until onCreate runs, which
     * Dialog does on the first show() or create().
     */
    public EditText nickname_edit;

    public Dialog_Edit_Nickname(Context _context){
        super(_context, R.style.my_full_screen_dialog);
        mContext = _context;

        setCanceledOnTouchOutside(false);

        Window win = this.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_nickname);

        cancel_bt = (Button)findViewById(R.id.cancel_bt);
        cancel_bt.setOnClickListener(clickListenter);

        confirm_bt = (Button)findViewById(R.id.confirm_bt);
        confirm_bt.setOnClickListener(clickListenter);

        nickname_edit = (EditText)findViewById(R.id.nickname_edit);
    }

    View.OnClickListener clickListenter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == cancel_bt){
                Dialog_Edit_Nickname.this.dismiss();
            }
            else if(v == confirm_bt) {
                // The text is read after dismiss; the view still holds it at that point.
                Dialog_Edit_Nickname.this.dismiss();
                if(Dialog_Edit_Nickname.this.delegate != null)
                    Dialog_Edit_Nickname.this.delegate.callback_dialog_edit_nickname(nickname_edit.getText().toString());
            }
        }
    };

    public interface Delegate
    {
        public void callback_dialog_edit_nickname(String nick);
    }
}
