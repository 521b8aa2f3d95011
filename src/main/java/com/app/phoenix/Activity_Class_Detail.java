/*
 * Shows a detail screen built from two Exp_Item views and opens Activity_Reply when an item asks
 * to reply. The items are added once, on the first onStart, and report taps back through the
 * Exp_Item.Delegate methods implemented here.
 */
package com.app.phoenix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Activity_Class_Detail extends BaseActivity implements Exp_Item.Delegate{

    private LinearLayout content_layout;
    private Button check_lesson_bt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_detail);
        initView();
    }

    private void initView() {
        TextView title_text = (TextView) findViewById(R.id.titlebar_title_text);
        title_text.setText("心得详情");
        ImageButton back_bt = (ImageButton) findViewById(R.id.back_bt);
        back_bt.setOnClickListener(this);
        content_layout = (LinearLayout) findViewById(R.id.content_layout);
        check_lesson_bt = (Button) findViewById(R.id.check_lesson_bt);
        check_lesson_bt.setOnClickListener(this);
    }

    /**
     * Guards reloadContent so items are added once per activity instance. Without it, later
     * onStart calls, such as after returning from Activity_Reply, would append two more items.
     */
    private boolean isfirst = true;

    @Override
    protected void onStart() {
        super.onStart();
        if(isfirst)
        {
            isfirst = false;
            reloadContent();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.back_bt)
        {
            finish();
        }
        else if(v.getId() == R.id.check_lesson_bt)
        {

        }
    }

    private void reloadContent() {
        Exp_Item firstItem = new Exp_Item(this,null);
        firstItem.delegate = this;
        // Only the first item shows its status_text.
        firstItem.status_text.setVisibility(View.VISIBLE);
        content_layout.addView(firstItem);
        Exp_Item secondItem = new Exp_Item(this,null);
        secondItem.delegate = this;
        content_layout.addView(secondItem);
    }

    @Override
    public void callback_reply() {
        Intent intent = new Intent();
        intent.setClass(this,Activity_Reply.class);
        intent.putExtra("title","回复");
        startActivity(intent);
    }

    @Override
    public void callback_zan() {

    }
}
