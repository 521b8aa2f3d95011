/*
 * Lets the user pick who a question is about from seven buttons and a sex from two, set age with a
 * seek bar, and return the choices to the caller. The who_bt and sex_bt fields track the
 * selection: the chosen button is disabled, the earlier one is re-enabled, and who buttons also
 * swap their arrow icon. Incoming extras preselect choices by calling the buttons' own click
 * handlers, so restored and tapped choices take the same path. Confirm is enabled once both a who
 * and a sex are chosen, and it returns them with result code 1000.
 */
package com.app.phoenix;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

public class Activity_Question_Who2 extends BaseActivity {

	/**
	 * Null until the first choice in its group; the disabled state marks the currently chosen
	 * button.
	 */
	private Button who_bt;
	private Button sex_bt;
	private TextView age_text;
	private Button confirm_bt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_who2);
		initView();
	}
	
	private void initView() {
		TextView titlebar_title_text = (TextView)findViewById(R.id.titlebar_title_text);
		
		ImageButton back_bt = (ImageButton)findViewById(R.id.back_bt);
	    back_bt.setOnClickListener(this);
	    
	    Button who_1_bt = (Button)findViewById(R.id.who_1_bt);
	    who_1_bt.setOnClickListener(this);
	    Button who_2_bt = (Button)findViewById(R.id.who_2_bt);
	    who_2_bt.setOnClickListener(this);
	    Button who_3_bt = (Button)findViewById(R.id.who_3_bt);
	    who_3_bt.setOnClickListener(this);
	    Button who_4_bt = (Button)findViewById(R.id.who_4_bt);
	    who_4_bt.setOnClickListener(this);
	    Button who_5_bt = (Button)findViewById(R.id.who_5_bt);
	    who_5_bt.setOnClickListener(this);
	    Button who_6_bt = (Button)findViewById(R.id.who_6_bt);
	    who_6_bt.setOnClickListener(this);
	    Button who_7_bt = (Button)findViewById(R.id.who_7_bt);
	    who_7_bt.setOnClickListener(this);
	    
	    Button male_bt = (Button)findViewById(R.id.male_bt);
	    // The tag holds the bare sex value, because the result reads the tag rather than the
	    // button's text.
	    male_bt.setTag("男");
	    male_bt.setOnClickListener(this);
	    Button female_bt = (Button)findViewById(R.id.female_bt);
	    female_bt.setTag("女");
	    female_bt.setOnClickListener(this);
	    
	    confirm_bt = (Button)findViewById(R.id.confirm_bt);
	    confirm_bt.setOnClickListener(this);
	    
	    age_text = (TextView)findViewById(R.id.age_text);
	    SeekBar seekbar = (SeekBar)findViewById(R.id.age_seekbar);
    	seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

    		@Override
    		public void onProgressChanged(SeekBar seekBar, int progress,
    				boolean fromUser) {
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
			String who = bd.getString("who");
			String sex = bd.getString("sex");
			String age = bd.getString("age");
			// who is preselected only when who, sex and age are all non-empty, whereas sex and age
			// are each restored on their own below. The seven values map to who_1_bt through
			// who_7_bt in order.
			if (who != null && !who.isEmpty() &&
				sex != null && !sex.isEmpty() &&
				age != null && !age.isEmpty()){
				if (who.equalsIgnoreCase("我")){
					// callOnClick runs onClick, so a restored choice also updates icons and
					// confirm state exactly as a tap would.
					who_1_bt.callOnClick();
				}
				else if (who.equalsIgnoreCase("爸爸")){
					who_2_bt.callOnClick();
				}
				else if (who.equalsIgnoreCase("妈妈")){
					who_3_bt.callOnClick();
				}
				else if (who.equalsIgnoreCase("小孩")){
					who_4_bt.callOnClick();
				}
				else if (who.equalsIgnoreCase("老人")){
					who_5_bt.callOnClick();
				}
				else if (who.equalsIgnoreCase("亲戚")){
					who_6_bt.callOnClick();
				}
				else if (who.equalsIgnoreCase("朋友")){
					who_7_bt.callOnClick();
				}
			}
			if (sex != null && !sex.isEmpty()){
				if (sex.equalsIgnoreCase("男")){
					male_bt.callOnClick();
				}
				else if (sex.equalsIgnoreCase("女")){
					female_bt.callOnClick();
				}
			}
			if (age != null && !age.isEmpty()){
				age_text.setText(age);
				// The text is set directly and also through the bar's progress.
				seekbar.setProgress(Integer.valueOf(age));
			}
		}
	}
	
	public void onClick(View view) {
	    if (view.getId() == R.id.back_bt)
	        finish();
	    else if (view.getId() == R.id.who_1_bt  ||
	    		view.getId() == R.id.who_2_bt  ||
	    		view.getId() == R.id.who_3_bt  ||
	    		view.getId() == R.id.who_4_bt  ||
	    		view.getId() == R.id.who_5_bt  ||
	    		view.getId() == R.id.who_6_bt  ||
	    		view.getId() == R.id.who_7_bt  ){
	    	// Undoes the previous who choice by re-enabling it and restoring its plain arrow. On
	    	// the first pick who_bt is null, so this step is skipped.
	    	if (who_bt != null){
	    		who_bt.setEnabled(true);
	    		Drawable drawable = getResources().getDrawable(R.drawable.who_arrow);
	    		// setCompoundDrawables draws with the drawable's own bounds, so they are set to
	    		// its minimum size first; without bounds the icon would not be drawn at that size.
	    		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
	    		who_bt.setCompoundDrawables(null, null, drawable, null);
	    	}
	    	who_bt = (Button)view;
	    	who_bt.setEnabled(false);
    		Drawable drawable = getResources().getDrawable(R.drawable.who_arrow_on);
    		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    		who_bt.setCompoundDrawables(null, null, drawable, null);
	    	// Confirm needs both groups. Picking a who enables it only if a sex is already chosen,
	    	// and the sex branches below apply the same rule the other way.
	    	if (sex_bt != null)
	    		confirm_bt.setEnabled(true);
	    }
	    else if (view.getId() == R.id.male_bt  ){
	    	if (sex_bt != null)
	    		sex_bt.setEnabled(true);
	    	// The male and female branches run the same steps: re-enable the previous sex button,
	    	// then disable the new one to show it as selected.
	    	sex_bt = (Button)view;
	    	sex_bt.setEnabled(false);
	    	if (who_bt != null)
	    		confirm_bt.setEnabled(true);
	    }
	    else if (view.getId() == R.id.female_bt  ){
	    	if (sex_bt != null)
	    		sex_bt.setEnabled(true);
	    	sex_bt = (Button)view;
	    	sex_bt.setEnabled(false);
	    	if (who_bt != null)
	    		confirm_bt.setEnabled(true);
	    }
	    else if (view.getId() == R.id.confirm_bt){
	        Intent intent = new Intent();
	        // who is the button's visible text while sex is its tag, so the sex extra is the bare
	        // value.
	        intent.putExtra("who", who_bt.getText().toString());
	        intent.putExtra("sex", sex_bt.getTag().toString());
	        intent.putExtra("age", age_text.getText().toString());
	        // Uses the same result code 1000 as the other who screen.
	        setResult(1000, intent);
	        finish();	        
	    }
	}
}
