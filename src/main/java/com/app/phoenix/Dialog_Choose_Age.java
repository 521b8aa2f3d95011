/*
 * Lets the user pick an age with a seek bar and reports it to a delegate as text. onCreate
 * inflates the layout, wires cancel and confirm to a shared click listener, and mirrors every seek
 * bar progress change into age_text. On confirm the dialog dismisses and, when a delegate is set,
 * passes age_text's current string. The reported value is therefore whatever the label shows, not
 * the bar's progress read directly.
 */
package com.app.phoenix;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

public class Dialog_Choose_Age extends Dialog {
    Context mContext;
    /** 委托类 */
    public Dialog_Choose_Age.Delegate delegate;

    private Button cancel_bt;
    private Button confirm_bt;

    private TextView age_text;
    public Button male_bt;
    public Button female_bt;

    public Dialog_Choose_Age(Context _context){
        super(_context, R.style.my_full_screen_dialog);
        mContext = _context;

        // Outside touches do not dismiss; the window below fills the screen width and wraps its
        // content height.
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
        setContentView(R.layout.dialog_choose_age);

        cancel_bt = (Button)findViewById(R.id.cancel_bt);
        cancel_bt.setOnClickListener(clickListenter);

        confirm_bt = (Button)findViewById(R.id.confirm_bt);
        confirm_bt.setOnClickListener(clickListenter);

        age_text = (TextView)findViewById(R.id.age_text);
        SeekBar seekbar = (SeekBar)findViewById(R.id.age_seekbar);

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for any progress change, user-driven or not, since fromUser is ignored; for
                // example, progress 27 shows "27". Until the bar first moves, the label keeps the
                // layout's initial text.
                age_text.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    View.OnClickListener clickListenter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == cancel_bt){
                Dialog_Choose_Age.this.dismiss();
            }
            else if(v == confirm_bt) {
                // Dismissal happens even without a delegate; when one is set, it receives the
                // label text as a string.
                Dialog_Choose_Age.this.dismiss();
                if(Dialog_Choose_Age.this.delegate != null)
                    Dialog_Choose_Age.this.delegate.callback_dialog_choose_age(age_text.getText().toString());
            }
        }
    };

    public interface Delegate
    {
        public void callback_dialog_choose_age(String txt);
    }
}
