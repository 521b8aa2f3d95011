/*
 * Shows five star buttons for rating and reports the chosen rating to a delegate, or displays an
 * existing rating read-only. The constructor parses the score string to an int, so a non-numeric
 * or null string throws NumberFormatException. onCreate inflates the layout, collects the stars in
 * order into array and picks a mode from score. In edit mode, clicking a star stores its tag in
 * currentStar and relights the row. Confirm then validates currentStar and reports it plus one.
 */
package com.app.phoenix;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.ArrayList;

public class Dialog_Evaluate extends Dialog {
    Context mContext;
    /** 委托类 */
    public Dialog_Evaluate.Delegate delegate;

    /**
     * Holds the stars in display order, so list index i is star i+1; the loops rely on exactly
     * five entries.
     */
    private ArrayList<ImageButton> array = new ArrayList<ImageButton>();
    private Button cancel_bt;
    private Button confirm_bt;

    private ImageButton star1_bt;
    private ImageButton star2_bt;
    private ImageButton star3_bt;
    private ImageButton star4_bt;
    private ImageButton star5_bt;

    /**
     * Zero-based index of the selected star, kept as a string and copied from the clicked star's
     * tag.
     */
    private String currentStar;
    private int score;
    public  Dialog_Evaluate(Context _context, String _score){
        super(_context,R.style.my_full_screen_dialog);
        mContext = _context;
        score = Integer.valueOf(_score);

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
        setContentView(R.layout.dialog_evaluate);

        cancel_bt = (Button)findViewById(R.id.cancel_bt);
        cancel_bt.setOnClickListener(clickListenter);

        confirm_bt = (Button)findViewById(R.id.confirm_bt);
        confirm_bt.setOnClickListener(clickListenter);

        star1_bt = (ImageButton)findViewById(R.id.star1_bt);
        star1_bt.setOnClickListener(clickListenter);

        star2_bt = (ImageButton)findViewById(R.id.star2_bt);
        star2_bt.setOnClickListener(clickListenter);

        star3_bt = (ImageButton)findViewById(R.id.star3_bt);
        star3_bt.setOnClickListener(clickListenter);

        star4_bt = (ImageButton)findViewById(R.id.star4_bt);
        star4_bt.setOnClickListener(clickListenter);

        star5_bt = (ImageButton)findViewById(R.id.star5_bt);
        star5_bt.setOnClickListener(clickListenter);

        array.add(star1_bt);
        array.add(star2_bt);
        array.add(star3_bt);
        array.add(star4_bt);
        array.add(star5_bt);

        // A positive score means a rating already exists. Confirm and all stars are disabled and
        // the first score stars are lit; for example, 3 lights stars 1 to 3, and a score above 5
        // lights all five.
        if(score > 0){
            confirm_bt.setEnabled(false);

            for(int i = 0; i < 5; i++) {
                ImageButton star = array.get(i);

                if(i < score)
                    star.setImageResource(R.drawable.star_on);

                star.setEnabled(false);
            }
        }
        else{
            // Zero or negative score: all five stars start lit with index "4" selected, so
            // confirming without a change reports 5.
            for(int i = 0; i < 5; i++) {
                ImageButton star = array.get(i);
                star.setImageResource(R.drawable.star_on);
                currentStar = "4";
            }
        }
    }

    View.OnClickListener clickListenter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == cancel_bt){
                Dialog_Evaluate.this.dismiss();
            }
            else if(v == confirm_bt) {
                // A null, empty or "0" index is refused with a toast, and the dialog stays open.
                if(currentStar == null || currentStar.isEmpty() || currentStar.equalsIgnoreCase("0")){
                    Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
                }
                else {
                    Dialog_Evaluate.this.dismiss();

                    if (Dialog_Evaluate.this.delegate != null)
                        Dialog_Evaluate.this.delegate.callback_dialog_evaluate(Integer.valueOf(currentStar) + 1);
                }
            }
            else {
                // Example: tag "2" gives index 2, which lights stars 0 to 2 and dims 3 and 4;
                // confirm then reports 3.
                currentStar = v.getTag().toString();
                int index = Integer.valueOf(currentStar);

                for(int i = 0; i < 5; i++) {
                    if(i <= index)
                        array.get(i).setImageResource(R.drawable.star_on);
                    else
                        array.get(i).setImageResource(R.drawable.star);
                }
            }
        }
    };

    public interface Delegate
    {
        public void callback_dialog_evaluate(int star);
    }
}
