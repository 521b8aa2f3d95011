/*
 * Shows a full-width feedback dialog with a text box and three buttons, and hands the typed text
 * to a delegate. The constructor sizes the window, and onCreate inflates the layout and wires
 * every button to one shared listener, which tells the buttons apart by identity. Cancel and close
 * only dismiss. Confirm dismisses and then, if delegate is set, passes the edit text's current
 * contents, which may be empty.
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
import android.widget.ImageButton;

public class Dialog_Additional  extends Dialog {
    Context mContext;
    /** 委托类 */
    public Dialog_Additional.Delegate delegate;

    private Button cancel_bt;
    private Button confirm_bt;

    private EditText feedback_edit;
    private ImageButton close_bt;

    public  Dialog_Additional(Context _context){
        super(_context,R.style.my_full_screen_dialog);
        mContext = _context;

        // Touches outside the window do not close it; only the buttons or the back key do.
        setCanceledOnTouchOutside(false);

        Window win = this.getWindow();
        // Zero decor padding together with a MATCH_PARENT width lets the layout span the full
        // screen width, while the height follows the content.
        win.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_additional);

        cancel_bt = (Button)findViewById(R.id.cancel_bt);
        cancel_bt.setOnClickListener(clickListenter);

        confirm_bt = (Button)findViewById(R.id.confirm_bt);
        confirm_bt.setOnClickListener(clickListenter);

        feedback_edit = (EditText)findViewById(R.id.feedback_edit);

        close_bt = (ImageButton)findViewById(R.id.close_bt);
        close_bt.setOnClickListener(clickListenter);
    }

    /**
     * One listener serves all three buttons; the fields it compares against are set in onCreate,
     * so clicks can only match once the layout exists.
     */
    View.OnClickListener clickListenter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == cancel_bt){
                Dialog_Additional.this.dismiss();
            }
            else if(v == confirm_bt) {
                Dialog_Additional.this.dismiss();
                if(Dialog_Additional.this.delegate != null)
                    Dialog_Additional.this.delegate.callback_dialog_additional(feedback_edit.getText().toString());
            }
            else  if(v == close_bt){
                Dialog_Additional.this.dismiss();
            }
        }
    };

    public interface Delegate
    {
        public void callback_dialog_additional(String txt);
    }
}
