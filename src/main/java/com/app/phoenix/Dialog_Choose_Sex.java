/*
 * Lets the user pick female or male and reports the choice to a delegate as the tag string "F" or
 * "M". onCreate tags the two choice buttons and routes them, cancel and confirm to one listener.
 * temp_bt holds the current choice. Selecting a button re-enables the previous one and disables
 * the new one, so the disabled button marks the selection. Confirm always dismisses but calls the
 * delegate only if a choice was made.
 */
package com.app.phoenix;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class Dialog_Choose_Sex  extends Dialog {
    Context mContext;
    /** 委托类 */
    public Dialog_Choose_Sex.Delegate delegate;

    private Button cancel_bt;
    private Button confirm_bt;
    public Button male_bt;
    public Button female_bt;

    /**
     * Null until the first choice; afterwards it is always female_bt or male_bt.
     */
    private Button temp_bt;

    public  Dialog_Choose_Sex(Context _context){
        super(_context,R.style.my_full_screen_dialog);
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
        setContentView(R.layout.dialog_choose_sex);

        cancel_bt = (Button)findViewById(R.id.cancel_bt);
        cancel_bt.setOnClickListener(clickListenter);

        confirm_bt = (Button)findViewById(R.id.confirm_bt);
        confirm_bt.setOnClickListener(clickListenter);

        female_bt = (Button)findViewById(R.id.female_bt);
        female_bt.setOnClickListener(clickListenter);
        // These tags are the values handed to the delegate, read back on confirm.
        female_bt.setTag("F");

        male_bt = (Button)findViewById(R.id.male_bt);
        male_bt.setOnClickListener(clickListenter);
        male_bt.setTag("M");
    }

    View.OnClickListener clickListenter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == cancel_bt){
                Dialog_Choose_Sex.this.dismiss();
            }
            else if(v == confirm_bt) {
                Dialog_Choose_Sex.this.dismiss();
                // Confirming without picking either button closes the dialog silently.
                if(Dialog_Choose_Sex.this.delegate != null && temp_bt != null)
                    Dialog_Choose_Sex.this.delegate.callback_dialog_choose_sex((String) temp_bt.getTag());
            }
            else if(v == female_bt){
                // Example: female chosen, then male. Female is re-enabled and male disabled, and
                // confirm then reports "M".
                if(temp_bt != null)
                    temp_bt.setEnabled(true);

                temp_bt = female_bt;
                temp_bt.setEnabled(false);
            }
            else if(v == male_bt){
                if(temp_bt != null)
                    temp_bt.setEnabled(true);

                temp_bt = male_bt;
                temp_bt.setEnabled(false);
            }
        }
    };

    public interface Delegate
    {
        public void callback_dialog_choose_sex(String txt);
    }
}
