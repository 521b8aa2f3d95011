package com.app.phoenix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * One symptom question of the robot doctor's form; callers set up its button.
 */
public class Robot_Ill_Button extends LinearLayout {
	public Button button;

	public Robot_Ill_Button(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.robot_ill_button, this, true);
		button = (Button) findViewById(R.id.button);
	}
}
