/*
 * Collects who a question is about, plus sex, age, body type and current region, and returns them
 * to the caller. Four buttons share one lazily created Dialog_ActionSheet. Each click records its
 * button in temp_bt, shows the sheet and fills it with that field's options, and the sheet's
 * callback writes the picked value onto whichever button temp_bt names. The seek bar mirrors its
 * progress into age_text. Confirm becomes enabled only after all four buttons have been set, and
 * its click returns their texts with result code 1000.
 */
package com.app.phoenix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

public class Activity_Question_Who extends BaseActivity implements Dialog_ActionSheet.Delegate {

	private Button who_bt;
	private Button sex_bt;
	/**
	 * Remembers which button opened the shared sheet; the callback matches it by reference to
	 * decide which field to update.
	 */
	private Button temp_bt;
	private TextView age_text;
	private Button body_bt;
	private Button area_bt;
	private Button confirm_bt;
	/**
	 * Created on the first picker click and reused for every field. Its delegate is this activity,
	 * so picks reach callback_dialog_actionsheet.
	 */
	private Dialog_ActionSheet dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_who);
		initView();
	}
	
	private void initView() {
		TextView titlebar_title_text = (TextView)findViewById(R.id.titlebar_title_text);
		
		ImageButton back_bt = (ImageButton)findViewById(R.id.back_bt);
	    back_bt.setOnClickListener(this);
	    
	    who_bt = (Button)findViewById(R.id.who_bt);
		who_bt.setOnClickListener(this);
		
		sex_bt = (Button)findViewById(R.id.sex_bt);
		sex_bt.setOnClickListener(this);
		
		body_bt = (Button)findViewById(R.id.body_bt);
		body_bt.setOnClickListener(this);
		
		area_bt = (Button)findViewById(R.id.area_bt);
		area_bt.setOnClickListener(this);
		
	    confirm_bt = (Button)findViewById(R.id.confirm_bt);
	    confirm_bt.setOnClickListener(this);
	    
	    age_text = (TextView)findViewById(R.id.age_text);
	    SeekBar seekbar = (SeekBar)findViewById(R.id.age_seekbar);
    	seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

    		@Override
    		public void onProgressChanged(SeekBar seekBar, int progress,
    				boolean fromUser) {
    			// Age is the raw progress value. Confirm does not require the bar to be moved, so
    			// whatever age_text holds at that point is returned.
    			age_text.setText("" + progress);
    		}

    		@Override
    		public void onStartTrackingTouch(SeekBar seekBar) {
    		}

    		@Override
    		public void onStopTrackingTouch(SeekBar seekBar) {
    		}
    		
    	});
    	
	    Bundle bd = getIntent().getExtras();
		if (bd != null){
			String title = bd.getString("title");
			if (title != null && !title.isEmpty())
				titlebar_title_text.setText(title);
		}
	}
	
	public void onClick(View view) {
	    if (view.getId() == R.id.back_bt)
	        finish();
	    else if (view.getId() == R.id.who_bt){
	    	// Must be set before the sheet returns a value; otherwise the callback would update
	    	// the button of the previous field.
	    	temp_bt = who_bt;
	    	if (dialog == null) {
	    		dialog = new Dialog_ActionSheet(this);
				dialog.delegate = this;
			}
	    	dialog.show();
			ArrayList<String> array = new ArrayList<String>();
			array.add("我");
			array.add("爸爸");
			array.add("妈妈");
			array.add("小孩");
			array.add("老人");
			array.add("亲戚");
			array.add("朋友");
			// The sheet is shown first and then filled with this field's title and options, so one
			// dialog instance serves all four fields.
			dialog.setValue("称呼", array, false);
	    }
	    else if (view.getId() == R.id.sex_bt){
	    	temp_bt = sex_bt;
	    	if (dialog == null) {
	    		dialog = new Dialog_ActionSheet(this);
				dialog.delegate = this;
			}
	    	dialog.show();
			ArrayList<String> array = new ArrayList<String>();
			array.add("男");
			array.add("女");
			dialog.setValue("性别", array, false);
	    }
	    else if (view.getId() == R.id.body_bt){
	    	temp_bt = body_bt;
	    	if (dialog == null) {
	    		dialog = new Dialog_ActionSheet(this);
				dialog.delegate = this;
			}
	    	dialog.show();
			ArrayList<String> array = new ArrayList<String>();
			array.add("适中");
			array.add("偏胖");
			array.add("偏瘦");
			dialog.setValue("体型", array, false);
	    }
	    else if (view.getId() == R.id.area_bt){
	    	temp_bt = area_bt;
	    	if (dialog == null) {
	    		dialog = new Dialog_ActionSheet(this);
				dialog.delegate = this;
			}
	    	dialog.show();
			ArrayList<String> array = new ArrayList<String>();
			array.add("北京");
			array.add("天津");
			array.add("上海");
			array.add("重庆");
			array.add("河北");
			array.add("河南");
			array.add("云南");
			array.add("辽宁");
			array.add("黑龙江");
			array.add("湖南");
			array.add("安徽");
			array.add("山东");
			array.add("新疆");
			array.add("江苏");
			array.add("浙江");
			array.add("江西");
			array.add("湖北");
			array.add("广西");
			array.add("甘肃");
			array.add("山西");
			array.add("内蒙");
			array.add("陕西");
			array.add("吉林");
			array.add("福建");
			array.add("贵州");
			array.add("广东");
			array.add("青海");
			array.add("西藏");
			array.add("四川");
			array.add("宁夏");
			array.add("海南");
			array.add("台湾");
			array.add("香港");
			array.add("澳门");
			dialog.setValue("现居地", array, false);
	    }
	    else if (view.getId() == R.id.confirm_bt){
	        Intent intent = new Intent();
	        // The extras carry the full button texts, including the label prefix the callback
	        // adds, for example "性别：男" rather than the bare value.
	        intent.putExtra("who", who_bt.getText().toString());
	        intent.putExtra("sex", sex_bt.getText().toString());
	        intent.putExtra("age", age_text.getText().toString());
	        intent.putExtra("body", body_bt.getText().toString());
	        intent.putExtra("area", area_bt.getText().toString());
	        // Returns result code 1000 rather than RESULT_OK, so a caller must match 1000 to read
	        // these extras.
	        setResult(1000, intent);
	        finish();	        
	    }
	}

	@Override
	public void callback_dialog_actionsheet(String value) {
		// Marks the originating button as activated with white text, then replaces its text with
		// the label plus the chosen value. A button stays activated after later picks, so choosing
		// again only changes its text.
		if (temp_bt == who_bt){
			temp_bt.setActivated(true);
			temp_bt.setTextColor(Color.parseColor("#ffffff"));
			who_bt.setText("称呼：" + value);
		}
		else if (temp_bt == sex_bt){
			temp_bt.setActivated(true);
			temp_bt.setTextColor(Color.parseColor("#ffffff"));
			sex_bt.setText("性别：" + value);
		}
		else if (temp_bt == body_bt){
			temp_bt.setActivated(true);
			temp_bt.setTextColor(Color.parseColor("#ffffff"));
			body_bt.setText("体型：" + value);
		}
		else if (temp_bt == area_bt){
			temp_bt.setActivated(true);
			temp_bt.setTextColor(Color.parseColor("#ffffff"));
			area_bt.setText("现居地：" + value);
		}
		// Confirm is enabled only after all four pickers have been used; nothing here disables it
		// again.
		if (who_bt.isActivated() && sex_bt.isActivated() && body_bt.isActivated() && area_bt.isActivated())
			confirm_bt.setEnabled(true);
	}

	@Override
	public void callback_dialog_actionsheet(String name, String id,
			String parentId) {
	}
}
