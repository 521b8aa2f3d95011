/*
 * Shows a question result screen with a title taken from the extras and, when a position extra is
 * present, that position wrapped in ordinal text; the back button closes it.
 */
package com.app.phoenix;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class Activity_Question_Result extends BaseActivity {
	private TextView position_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_result);
		initView();
	}
	
	private void initView() {
		ImageButton back_bt = (ImageButton)findViewById(R.id.back_bt);
	    back_bt.setOnClickListener(this);
	    
	    TextView titlebar_title_text = (TextView)findViewById(R.id.titlebar_title_text);
	    
	    position_text = (TextView)findViewById(R.id.position_text);
		
	    Bundle bd = getIntent().getExtras();
		if (bd != null){
			String title = bd.getString("title");
			// The default title applies only when extras exist but the title is missing or empty.
			// With no extras, the layout's own title text remains.
			if (title != null && !title.isEmpty())
				titlebar_title_text.setText(title);
			else
				titlebar_title_text.setText("有问必答");
			String position = bd.getString("position");
			// Example: position "3" is shown as 第3个. A missing or empty value leaves the layout
			// text unchanged.
			if (position != null && !position.isEmpty())
				position_text.setText("第" + position + "个");
		}
	}
	
	public void onClick(View view) {
	    if (view.getId() == R.id.back_bt)
	        finish();
	}
}
