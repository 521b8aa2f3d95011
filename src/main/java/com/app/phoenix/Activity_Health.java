/*
 * Hosts four content panels (question, class, collection, test) in one layout, each with its own
 * tab button. temp_layout holds the panel currently shown and temp_bt holds its button, which is
 * kept disabled while selected. A panel loads lazily: the first time it is shown, its activated
 * flag is set and reloadContent is called, so later switches back to it do not reload. The
 * question panel is the starting selection and is loaded in initView.
 */
package com.app.phoenix;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class Activity_Health extends BaseActivity{
	
	private boolean	isfirst = true;
	/**
	 * Panel currently visible; hidden when another tab is chosen.
	 */
	private View temp_layout;
	/**
	 * Button of the current tab; re-enabled when another tab is chosen.
	 */
	private Button temp_bt;
	private Button question_bt;
	private Button class_bt;
	private Button collection_bt;
	private Button test_bt;
	private Health_Question health_question;
	private Health_Class health_class;
	private Health_Collection health_collection;
	private Health_Test health_test;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health);
		initView();
	}

	private void initView() {
		
		TextView titlebar_title_text = (TextView)findViewById(R.id.titlebar_title_text);
		// Uses the "title" extra only when it is present and non-empty; otherwise the layout's own
		// title text stays.
		Bundle bd = getIntent().getExtras();
		if ( bd != null ) {			
			String title = bd.getString("title");
			if ( title != null && !title.isEmpty() ) { 
				titlebar_title_text.setText(title);
			}
		}

		ImageButton back_bt = (ImageButton)findViewById(R.id.back_bt);
		back_bt.setOnClickListener(this);
		health_question = (Health_Question)findViewById(R.id.health_question);
		temp_layout = health_question;
		// The activated flag marks a panel whose content is already loaded, so reloadContent runs
		// only once per panel.
		if ( ! health_question.isActivated() ) {
			health_question.setActivated(true);
			health_question.reloadContent();
		}
		health_class = (Health_Class)findViewById(R.id.health_class);
		health_collection = (Health_Collection)findViewById(R.id.health_collection);
		health_test = (Health_Test)findViewById(R.id.health_test);
		question_bt = (Button)findViewById(R.id.my_question_bt);
		question_bt.setOnClickListener(this);
		temp_bt = question_bt;		
		class_bt = (Button)findViewById(R.id.my_class_bt);
		class_bt.setOnClickListener(this);
		collection_bt = (Button)findViewById(R.id.my_collection_bt);
		collection_bt.setOnClickListener(this);
		test_bt = (Button)findViewById(R.id.my_test_bt);
		test_bt.setOnClickListener(this);
	}
	
	@Override
	protected void onStart() {
			
		super.onStart();
		
		if ( isfirst ) {
			isfirst = false;
		}
	}


	@Override
	public void onClick(View v) {
		
		if ( v.getId() == R.id.back_bt ) {
			finish();
		} else if ( v.getId() == R.id.my_question_bt ) {		
			// Every tab branch keeps the same order: re-enable the old button, disable the new
			// one, hide the old panel, load the new panel if needed, then show it. Because the
			// selected button is disabled, tapping the current tab does nothing.
			temp_bt.setEnabled(true);
			temp_bt = question_bt;
			temp_bt.setEnabled(false);
			temp_layout.setVisibility(View.GONE);
			temp_layout = health_question;
			if ( ! health_question.isActivated() ) {
				health_question.setActivated(true);
				health_question.reloadContent();
			}
			temp_layout.setVisibility(View.VISIBLE);
		} else if ( v.getId() == R.id.my_class_bt ) {		
			temp_bt.setEnabled(true);
			temp_bt = class_bt;
			temp_bt.setEnabled(false);
			temp_layout.setVisibility(View.GONE);
			temp_layout = health_class;
			if ( ! health_class.isActivated() ) {
				health_class.setActivated(true);
				health_class.reloadContent();
			}
			temp_layout.setVisibility(View.VISIBLE);
		} else if ( v.getId() == R.id.my_collection_bt ) {		
			temp_bt.setEnabled(true);
			temp_bt = collection_bt;
			temp_bt.setEnabled(false);
			temp_layout.setVisibility(View.GONE);
			temp_layout = health_collection;
			if ( ! health_collection.isActivated() ) {
				health_collection.setActivated(true);
				health_collection.reloadContent();
			}
			temp_layout.setVisibility(View.VISIBLE);
		} else if ( v.getId() == R.id.my_test_bt ) {		
			temp_bt.setEnabled(true);
			temp_bt = test_bt;
			temp_bt.setEnabled(false);
			temp_layout.setVisibility(View.GONE);
			temp_layout = health_test;
			if ( ! health_test.isActivated() ) {
				health_test.setActivated(true);
				health_test.reloadContent();
			}
			temp_layout.setVisibility(View.VISIBLE);
		}
	}
	
}
