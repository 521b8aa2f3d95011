/*
 * Draws one status card: the constructor inflates block_item_robot_status, fills the title, name
 * and feedback views with constant text, and forwards taps on the card to the delegate. setStatus
 * then restyles status_text for one of four states. None of the text comes from data passed in;
 * only the status look changes.
 */
package com.app.phoenix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Block_Item_Robot_Status extends LinearLayout {
    /**
     * Notified with no arguments when the card is tapped; while it is null, taps are ignored.
     */
    public Delegate delegate;

    public TextView block_title_text;
    public TextView body_title_text;
    public TextView name_text;
    public TextView status_text;
    public TextView feedback_text;

    public interface Delegate {
        void callBack_ItemPressed();
    }

    public Block_Item_Robot_Status(Context _context, AttributeSet attrs) {
        super(_context, attrs);
        setView(_context);
    }

    @SuppressLint("InflateParams")
    private void setView(Context _context) {
        LayoutInflater mInflater = LayoutInflater.from(_context);
        View view = mInflater.inflate(R.layout.block_item_robot_status, null);

        LinearLayout content_layout = (LinearLayout) view.findViewById(R.id.content_layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        this.addView(content_layout, params);
        content_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.callBack_ItemPressed();
                }
            }
        });

        // Every text view except status_text gets a fixed string here, so each instance shows the
        // same content.
        block_title_text = (TextView) view.findViewById(R.id.block_title_text);
        block_title_text.setText("机大夫知疗集锦");
        body_title_text = (TextView) view.findViewById(R.id.body_title_text);
        body_title_text.setText("机大夫知疗集锦");
        name_text = (TextView) view.findViewById(R.id.name_text);
        name_text.setText("病人：荣小姐，18岁");
        status_text = (TextView) view.findViewById(R.id.status_text);
        feedback_text = (TextView) view.findViewById(R.id.feedback_text);
        feedback_text.setText("“病好了，谢谢你们，病好了，谢谢你们，病好了，谢谢你们”");
    }

    /**
     * Maps status 0 to 3 onto the matching robot_status1 to robot_status4 background, left icon
     * and text_37 to text_40 string; for example, 2 gives robot_status3_circle_button_style,
     * robot_status3 and text_39. Any other value leaves status_text as it was.
     */
    public void setStatus(int status) {
        if (status == 0) {
            status_text.setBackgroundResource(R.drawable.robot_status1_circle_button_style);
            Drawable drawable = this.getResources().getDrawable(R.drawable.robot_status1);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first; with the default empty bounds the icon would not be visible.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            status_text.setCompoundDrawables(drawable, null, null, null);
            status_text.setText(R.string.text_37);
        } else if (status == 1) {
            status_text.setBackgroundResource(R.drawable.robot_status2_circle_button_style);
            Drawable drawable = this.getResources().getDrawable(R.drawable.robot_status2);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            status_text.setCompoundDrawables(drawable, null, null, null);
            status_text.setText(R.string.text_38);
        } else if (status == 2) {
            status_text.setBackgroundResource(R.drawable.robot_status3_circle_button_style);
            Drawable drawable = this.getResources().getDrawable(R.drawable.robot_status3);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            status_text.setCompoundDrawables(drawable, null, null, null);
            status_text.setText(R.string.text_39);
        } else if (status == 3) {
            status_text.setBackgroundResource(R.drawable.robot_status4_circle_button_style);
            Drawable drawable = this.getResources().getDrawable(R.drawable.robot_status4);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            status_text.setCompoundDrawables(drawable, null, null, null);
            status_text.setText(R.string.text_40);
        }
    }
}
