/*
 * Entry screen for the robot section. It sets its title from the Intent extras and sends each of
 * its two buttons to another screen, the test screen or the robot screen, each opened with a fixed
 * title extra, while the back button closes it.
 */
package com.app.phoenix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class Activity_Robot_Homepage extends BaseActivity {

    private Button test_bt;
    private Button robot_bt;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot_homepage);
        this.initView();
    }
    private void initView(){
        ImageButton back_bt = (ImageButton)this.findViewById(R.id.back_bt);
        back_bt.setOnClickListener(this);
        TextView titlebar_title_text = (TextView)this.findViewById(R.id.titlebar_title_text);
        Bundle bd = this.getIntent().getExtras();
        if(bd != null){
            String title = bd.getString("title");
            // The title is replaced only when a non-empty one was passed, so the layout's default
            // title stays otherwise.
            if(title != null && !title.isEmpty())
            titlebar_title_text.setText(title);
        }
        this.test_bt = (Button)this.findViewById(R.id.test_bt);
        this.test_bt.setOnClickListener(this);
        
        this.robot_bt = (Button)this.findViewById(R.id.robot_bt);
        this.robot_bt.setOnClickListener(this);
    }
    /**
     * Dispatches on view id. Clicks from views other than these three buttons do nothing.
     */
    public void onClick(View view){
        if(view.getId() == R.id.back_bt){
            this.finish();
        }else if(view.getId() == R.id.test_bt){
            Intent intent = new Intent();
            intent.setClass(this, Activity_Test_Sorry.class);
            intent.putExtra("title", "体质测试");
            this.startActivity(intent);
        }else if(view.getId() == R.id.robot_bt){
            Intent intent = new Intent();
            intent.setClass(this, Activity_Robot.class);
            intent.putExtra("title", "机器人看病");
            this.startActivity(intent);
        }
    }
}
