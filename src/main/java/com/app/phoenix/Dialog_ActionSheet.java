/*
 * Shows a full-screen action sheet: setValue turns a list of labels into a column of buttons
 * separated by thin lines, with an optional title and confirm row, and a tap on a button reports
 * its label to the delegate and closes the dialog. The second setValue also stores an id list and
 * a parent id. While that list is non-empty, the three-argument callback is used instead, carrying
 * the tapped button's id. The views are only found in onCreate, so the dialog has to be created,
 * for example by show, before setValue is called. Cancel closes the dialog without any callback.
 */
package com.app.phoenix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class Dialog_ActionSheet extends Dialog {

    /**
     * The one-argument form serves plain lists and the three-argument form serves lists with ids;
     * the confirm button passes null as the value in both.
     */
    public interface Delegate {
        void callback_dialog_actionsheet(String value);

        void callback_dialog_actionsheet(String value, String id, String parentId);
    }

    private TextView title_text;
    private LinearLayout content_layout;
    private LinearLayout confirm_layout;
    private Button confirm_bt;
    private TextView cancel_text;
    public Delegate delegate;
    Context mContext;
    /**
     * The caller's id list, held by reference; while it is non-empty, clicks use the
     * three-argument callback.
     */
    private ArrayList<String> idArray;
    private String parentId;

    /**
     * The context must be an Activity, since it is cast to one to become the owner.
     */
    public Dialog_ActionSheet(Context _context) {
        super(_context, R.style.myfullscreendialog);
        this.setOwnerActivity((Activity) _context);
        mContext = _context;
    }

    /**
     * The title and confirm row start hidden, and the same listener serves confirm, cancel and
     * every option button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_actionsheet);

        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setVisibility(View.GONE);

        content_layout = (LinearLayout) findViewById(R.id.content_layout);
        confirm_layout = (LinearLayout) findViewById(R.id.confirm_layout);
        confirm_layout.setVisibility(View.GONE);
        confirm_bt = (Button) findViewById(R.id.confirm_bt);
        confirm_bt.setOnClickListener(clickListenter);
        cancel_text = (TextView) findViewById(R.id.cancel_text);
        cancel_text.setOnClickListener(clickListenter);
    }

    /**
     * The title and confirm row are only ever made visible here, never hidden again, so a later
     * call with an empty title keeps the old title showing. For three labels the views go in as
     * button, line, button, line, button; an empty or null list leaves only the cleared layout.
     */
    public void setValue(String _title, ArrayList<String> _array, boolean showConfirm) {
        // idArray is the list a caller passed earlier, not a copy, so it is let go rather than
        // cleared. Afterwards clicks use the one-argument callback.
        content_layout.removeAllViews();
        if (idArray != null) {
            idArray = null;
        }

        if (_title != null && !_title.isEmpty()) {
            title_text.setVisibility(View.VISIBLE);
            title_text.setText(_title);
        }

        if (showConfirm) {
            confirm_layout.setVisibility(View.VISIBLE);
            confirm_bt.setText("无");
        }

        if (_array != null && _array.size() > 0) {
            for (int i = 0; i < _array.size(); i++) {
                String str = _array.get(i);
                Button bt = new Button(mContext);
                bt.setText(str);
                bt.setBackgroundResource(R.drawable.actionsheet_button_style);
                bt.setTextColor(mContext.getResources().getColor(R.color.color_actionsheet_button));
                bt.setTextSize(16);
                bt.setPadding(0, (int) Utils.getRawSize(mContext, TypedValue.COMPLEX_UNIT_DIP, 12), 0, (int) Utils.getRawSize(mContext, TypedValue.COMPLEX_UNIT_DIP, 12));
                content_layout.addView(bt);
                bt.setOnClickListener(clickListenter);

                // divider between buttons
                if (i < _array.size() - 1) {
                    TextView text = new TextView(mContext);
                    text.setBackgroundColor(Color.parseColor("#eeeeee"));
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            (int) Utils.getRawSize(mContext, TypedValue.COMPLEX_UNIT_DIP, 1));
                    content_layout.addView(text, params);
                }
            }
        }
    }

    /**
     * Each label needs an id at the same index, stored as that button's tag, and buttons are only
     * built when both lists are non-empty. For example, with names A and B, ids 7 and 9 and parent
     * p, tapping B calls back with B, 9 and p.
     */
    public void setValue(String _title, ArrayList<String> nameArray, ArrayList<String> _idArray, String _parentId, boolean showConfirm) {
        content_layout.removeAllViews();
        // The previous id list is let go, not emptied, before it is replaced by the caller's new
        // list, which is kept by reference.
        if (idArray != null) {
            idArray = null;
        }
        idArray = _idArray;
        parentId = _parentId;

        if (_title != null && !_title.isEmpty()) {
            title_text.setVisibility(View.VISIBLE);
            title_text.setText(_title);
        }

        if (showConfirm) {
            confirm_layout.setVisibility(View.VISIBLE);
            confirm_bt.setText("无");
        }

        if (nameArray != null && nameArray.size() > 0 && _idArray != null && _idArray.size() > 0) {
            for (int i = 0; i < nameArray.size(); i++) {
                String str = nameArray.get(i);
                Button bt = new Button(mContext);
                bt.setText(str);
                bt.setBackgroundResource(R.drawable.actionsheet_button_style);
                bt.setTextColor(mContext.getResources().getColor(R.color.color_actionsheet_button));
                bt.setTextSize(16);
                bt.setTag(_idArray.get(i));
                bt.setPadding(0, (int) Utils.getRawSize(mContext, TypedValue.COMPLEX_UNIT_DIP, 12), 0, (int) Utils.getRawSize(mContext, TypedValue.COMPLEX_UNIT_DIP, 12));
                content_layout.addView(bt);
                bt.setOnClickListener(clickListenter);

                // divider between buttons
                if (i < nameArray.size() - 1) {
                    TextView text = new TextView(mContext);
                    text.setBackgroundColor(Color.parseColor("#eeeeee"));
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            (int) Utils.getRawSize(mContext, TypedValue.COMPLEX_UNIT_DIP, 1));
                    content_layout.addView(text, params);
                }
            }
        }
    }

    /**
     * Cancel only dismisses. Confirm and option buttons notify the delegate, if one is set, and
     * then always dismiss. The callback form follows idArray at click time, so it depends on which
     * setValue ran last.
     */
    View.OnClickListener clickListenter = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view == cancel_text) {
                dismiss();
            } else if (view == confirm_bt) {
                if (delegate != null) {
                    if (idArray != null && idArray.size() > 0) {
                        String id = (String) view.getTag();
                        delegate.callback_dialog_actionsheet(null, id, parentId);
                    } else {
                        delegate.callback_dialog_actionsheet(null);
                    }
                }
                dismiss();
            } else {
                // Any other view using this listener is an option button, so its label becomes the
                // value.
                String value = (String) ((Button) view).getText();
                if (delegate != null) {
                    if (idArray != null && idArray.size() > 0) {
                        String id = (String) view.getTag();
                        delegate.callback_dialog_actionsheet(value, id, parentId);
                    } else {
                        delegate.callback_dialog_actionsheet(value);
                    }
                }
                dismiss();
            }
        }
    };
}
