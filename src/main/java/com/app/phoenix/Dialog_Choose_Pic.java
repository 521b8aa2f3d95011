/*
 * Offers a choice between picking a picture from the photo album or taking one with the camera,
 * and forwards the choice to a delegate. The constructor makes the window full width and blocks
 * outside-touch dismissal. onCreate inflates the layout and points all three buttons at one
 * listener. Each branch dismisses first; album and camera then call their own delegate method,
 * while cancel reports nothing.
 */
package com.app.phoenix;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class Dialog_Choose_Pic extends Dialog{
    Context mContext;
    /** 委托类 */
    public Delegate delegate;

    private Button cancel_bt;
    private Button photo_album_bt;
    private Button camera_bt;

    public  Dialog_Choose_Pic(Context _context){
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
        setContentView(R.layout.dialog_choose_pic);

        cancel_bt = (Button)findViewById(R.id.cancel_bt);
        cancel_bt.setOnClickListener(clickListenter);

        photo_album_bt = (Button)findViewById(R.id.photo_album_bt);
        photo_album_bt.setOnClickListener(clickListenter);

        camera_bt = (Button)findViewById(R.id.camera_bt);
        camera_bt.setOnClickListener(clickListenter);
    }

    /**
     * Buttons are told apart by reference, so the fields must already have been set by onCreate
     * when a click arrives.
     */
    View.OnClickListener clickListenter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == cancel_bt){
                Dialog_Choose_Pic.this.dismiss();
            }
            else if(v == photo_album_bt) {
                Dialog_Choose_Pic.this.dismiss();
                // With no delegate set, the dialog still closes and the choice is dropped.
                if(Dialog_Choose_Pic.this.delegate != null)
                    Dialog_Choose_Pic.this.delegate.callback_dialog_photo_album();
            }
            else if(v == camera_bt) {
                Dialog_Choose_Pic.this.dismiss();
                if(Dialog_Choose_Pic.this.delegate != null)
                    Dialog_Choose_Pic.this.delegate.callback_dialog_camera();
            }
        }
    };

    /**
     * Exactly one of these methods is called for each album or camera click.
     */
    public interface Delegate
    {
        public void callback_dialog_photo_album();
        public void callback_dialog_camera();
    }
}
