package com.app.phoenix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A category row of the robot case list; callers set up its button.
 */
public class Robot_Button extends LinearLayout {
	public Button button;

	public Robot_Button(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.robot_button, this, true);
		button = (Button) findViewById(R.id.button);
	}
}
