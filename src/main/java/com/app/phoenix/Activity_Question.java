/*
 * Collects an online consultation request. The user moves between a free-text question pane
 * (ask_layout) and a form pane (ticket_layout). On the form pane, the patient details come from
 * Activity_Question_Who (result code 1000) and the symptom description comes from
 * Activity_Question_Description (result code 1001). Eleven status buttons each open a
 * Dialog_ActionSheet, and callback_dialog_actionsheet records each choice in descMap or clears it.
 * confirm_bt is enabled once the who and illness buttons are activated and descMap has an entry.
 * Pressing it posts everything through networkWithPost, and parseResponse then opens
 * Activity_Question_Result and closes this screen.
 */
package com.app.phoenix;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.litesuits.http.data.NameValuePair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import net.sf.json.JSONObject;

import org.json.JSONException;

public class Activity_Question extends BaseActivity implements Dialog_ActionSheet.Delegate{

	private boolean isfirst = true;
	private Button status_1_bt;
	private Button status_2_bt;
	private Button status_3_bt;
	private Button status_4_bt;
	private Button status_5_bt;
	private Button status_6_bt;
	private Button status_7_bt;
	private Button status_8_bt;
	private Button status_9_bt;
	private Button status_10_bt;
	private Button status_11_bt;
	private Button confirm_bt;
	private Button right_top_bt;
	private Button next_bt;
	private Button left_top_bt;
	private Button who_bt;
	private Button ill_bt;
	/**
	 * Status button whose action sheet is currently open; callback_dialog_actionsheet acts on this
	 * button, so onClick must set it before showing the dialog.
	 */
	private Button temp_bt;
	
	/**
	 * buttonArray, titleArray, markArray, statusArray and resArray are parallel: index i of each
	 * refers to the same status button, so all five must keep the same order and length (11).
	 */
	private ArrayList<Button> buttonArray;
	private ArrayList<String> titleArray;
	/**
	 * Holds each status button's original layout tag, captured in initArray before the tag is
	 * replaced by the title; these marks become the keys in descMap and in the posted conditions
	 * JSON.
	 */
	private ArrayList<String> markArray;
	private ArrayList<ArrayList<String>> statusArray;
	
	private LinearLayout ask_layout;
	private LinearLayout ticket_layout;
	
	private EditText question_edit;

	private String who;
	private String sex;
	private String age;
	private String body;
	private String area;
	private String illness;
	private String course_id;
	
	private int[] resArray = new int[]{
		R.drawable.ill_status_0, R.drawable.ill_status_1, R.drawable.ill_status_2, R.drawable.ill_status_3,
		R.drawable.ill_status_4, R.drawable.ill_status_5, R.drawable.ill_status_6, R.drawable.ill_status_7,
		R.drawable.ill_status_8, R.drawable.ill_status_9, R.drawable.ill_status_10
	};
	
	/**
	 * Chosen option text per status button, keyed by its mark; put replaces an earlier choice for
	 * the same button, so there is at most one entry per button, and its size gates confirm_bt.
	 */
	private LinkedHashMap<String, String> descMap = new LinkedHashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		initView();
	}
	
	private void initView() {
		TextView titlebar_title_text = (TextView)findViewById(R.id.titlebar_title_text);
		// The caller may pass a title for the title bar and a course_id; networkAction sends
		// course_id only when it is non-empty.
		Bundle bd = this.getIntent().getExtras();
		if (bd != null) {
			String title = bd.getString("title");
			if (title != null && !title.isEmpty()) {
				titlebar_title_text.setText(title);
			}
			course_id = bd.getString("course_id");
		}
		ImageButton back_bt = (ImageButton)findViewById(R.id.back_bt);
		back_bt.setOnClickListener(this);
		ask_layout = (LinearLayout)findViewById(R.id.ask_layout);
		right_top_bt = (Button)ask_layout.findViewById(R.id.right_top_bt);
		right_top_bt.setOnClickListener(this);
		next_bt = (Button)ask_layout.findViewById(R.id.next_bt);
		next_bt.setOnClickListener(this);
		question_edit = (EditText)findViewById(R.id.question_edit);
		ticket_layout = (LinearLayout)findViewById(R.id.ticket_layout);
		left_top_bt = (Button)ticket_layout.findViewById(R.id.left_top_bt);
		left_top_bt.setOnClickListener(this);
		who_bt = (Button)ticket_layout.findViewById(R.id.who_bt);
		who_bt.setOnClickListener(this);
		ill_bt = (Button)ticket_layout.findViewById(R.id.ill_bt);
		ill_bt.setOnClickListener(this);
		confirm_bt = (Button)ticket_layout.findViewById(R.id.confirm_bt);
		confirm_bt.setOnClickListener(this);
		
		status_1_bt = (Button)ticket_layout.findViewById(R.id.status_1_bt);
		status_1_bt.setOnClickListener(this);
		status_2_bt = (Button)ticket_layout.findViewById(R.id.status_2_bt);
		status_2_bt.setOnClickListener(this);
		status_3_bt = (Button)ticket_layout.findViewById(R.id.status_3_bt);
		status_3_bt.setOnClickListener(this);
		status_4_bt = (Button)ticket_layout.findViewById(R.id.status_4_bt);
		status_4_bt.setOnClickListener(this);
		status_5_bt = (Button)ticket_layout.findViewById(R.id.status_5_bt);
		status_5_bt.setOnClickListener(this);
		status_6_bt = (Button)ticket_layout.findViewById(R.id.status_6_bt);
		status_6_bt.setOnClickListener(this);
		status_7_bt = (Button)ticket_layout.findViewById(R.id.status_7_bt);
		status_7_bt.setOnClickListener(this);
		status_8_bt = (Button)ticket_layout.findViewById(R.id.status_8_bt);
		status_8_bt.setOnClickListener(this);
		status_9_bt = (Button)ticket_layout.findViewById(R.id.status_9_bt);
		status_9_bt.setOnClickListener(this);
		status_10_bt = (Button)ticket_layout.findViewById(R.id.status_10_bt);
		status_10_bt.setOnClickListener(this);
		status_11_bt = (Button)ticket_layout.findViewById(R.id.status_11_bt);
		status_11_bt.setOnClickListener(this);
		
		// Must run after the status buttons are looked up, because the lists built there read the
		// button fields at that moment and would otherwise hold nulls.
		initArray();
	}
	
	private void initArray() {
		buttonArray = new ArrayList<Button>(){
			{
				add(status_1_bt);
				add(status_2_bt);
				add(status_3_bt);
				add(status_4_bt);
				add(status_5_bt);
				add(status_6_bt);
				add(status_7_bt);
				add(status_8_bt);
				add(status_9_bt);
				add(status_10_bt);
				add(status_11_bt);
			}
		};
		
		titleArray = new ArrayList<String>(){
			{
				add("脸色情况");
				add("舌苔状况");
				add("饮食结构");
				add("出汗情况");
				add("小便情况");
				add("大便情况");
				add("睡眠情况");
				add("寒热状况");
				add("手脚温凉");
				add("精神状况");
				add("情绪状况");
			}
		};
		
		markArray = new ArrayList<String>();
		
		statusArray = new ArrayList<ArrayList<String>>();
		ArrayList<String> complexionOptions = new ArrayList<String>() {
			{
				add("正常");
				add("发黄");
				add("发黑");
				add("发青");
				add("发红");
				add("没血色、苍白");
			}
		};
		statusArray.add(complexionOptions);
		ArrayList<String> tongueCoatingOptions = new ArrayList<String>() {
			{
				add("正常");
				add("舌苔厚腻");
				add("舌两侧有齿痕");
				add("舌面有裂痕");
				add("舌尖偏红");
				add("无舌苔");
				add("舌尖比较红");
			}
		};
		statusArray.add(tongueCoatingOptions);
		ArrayList<String> dietOptions = new ArrayList<String>() {
			{
				add("饮食偏素");
				add("吃肉比较多，无肉不欢");
			}
		};
		statusArray.add(dietOptions);
		ArrayList<String> sweatOptions = new ArrayList<String>() {
			{
				add("正常");
				add("发烧有汗");
				add("发烧无汗");
				add("常年汗大");
			}
		};
		statusArray.add(sweatOptions);
		ArrayList<String> urineOptions = new ArrayList<String>() {
			{
				add("正常");
				add("偏黄");
				add("清白");
				add("短小");
			}
		};
		statusArray.add(urineOptions);
		ArrayList<String> stoolOptions = new ArrayList<String>() {
			{
				add("正常");
				add("稀溏");
				add("便秘");
				add("发绿");
				add("发黑");
				add("发白");
				add("其他（比如便血）");
			}
		};
		statusArray.add(stoolOptions);
		ArrayList<String> sleepOptions = new ArrayList<String>() {
			{
				add("睡得还算踏实");
				add("难入睡");
				add("易醒");
				add("梦多");
			}
		};
		statusArray.add(sleepOptions);
		ArrayList<String> coldHeatOptions = new ArrayList<String>() {
			{
				add("正常");
				add("怕冷不怕热");
				add("怕热不怕冷");
				add("怕热怕冷");
			}
		};
		statusArray.add(coldHeatOptions);
		ArrayList<String> handsFeetOptions = new ArrayList<String>() {
			{
				add("正常");
				add("手脚冰冷");
				add("手温脚冷");
				add("手冷脚温");
				add("手心或脚心烫");
			}
		};
		statusArray.add(handsFeetOptions);
		ArrayList<String> spiritOptions = new ArrayList<String>() {
			{
				add("正常");
				add("精神较差");
				add("精神不振");
			}
		};
		statusArray.add(spiritOptions);
		ArrayList<String> moodOptions = new ArrayList<String>() {
			{
				add("喜");
				add("怒/急性子");
				add("忧");
				add("思");
				add("悲");
				add("恐惧");
			}
		};
		statusArray.add(moodOptions);
		
		// For each index, sets the button's visible text to its title, saves the layout tag into
		// markArray, then overwrites the tag with the title. The tag must be read before setTag,
		// or the mark is lost. The cleared state later restores the text from this title tag.
		for (int i =  0; i < titleArray.size(); i++) {
			Button button = buttonArray.get(i);
			button.setText(titleArray.get(i));
			markArray.add((String)button.getTag());
			button.setTag(titleArray.get(i));
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (isfirst == true) {
			isfirst = false;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Only resultCode distinguishes the two child screens; requestCode (100 or 101) is not
		// checked.
		if (resultCode == 1000) {
			who = intent.getExtras().getString("who");
			String sex_str = intent.getExtras().getString("sex");
			age = intent.getExtras().getString("age");
			body = intent.getExtras().getString("body");
			area = intent.getExtras().getString("area");
			
			// If who, sex or age is missing, who_bt stays unchanged and inactive. body and area
			// have already been overwritten, though.
			if ((who == null || who.isEmpty()) || sex_str == null || sex_str.isEmpty() || age == null || age.isEmpty()) {
				return;
			}
			
			// Only these two exact labels are mapped to "M" or "F"; any other label leaves sex at
			// its previous value (null at first). The mapped code is what gets sent to the server
			// and passed back to the Who screen.
			if (sex_str.equalsIgnoreCase("性别：男")) {
				sex = "M";
			} else if (sex_str.equalsIgnoreCase("性别：女")) {
				sex = "F";
			}
			
			// Builds the button label as who, the sex label and age followed by the years suffix,
			// separated by full-width commas. For example, who "A" with age "30" gives "A，<sex
			// label>，30岁".
			StringBuffer sb = new StringBuffer(who);
			sb.append("，");
			sb.append(sex_str);
			sb.append("，");
			sb.append(age);
			sb.append("岁");
			who_bt.setTag("0");
			who_bt.setText(sb.toString());
			who_bt.setActivated(true);
			who_bt.setTextColor(Color.WHITE);
			who_bt.setBackgroundResource(R.drawable.question_content_status4_circle_button_style);
			Drawable drawable = getResources().getDrawable(R.drawable.health_arrow_white);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			who_bt.setCompoundDrawables(null, null, drawable, null);
			
			// Confirm also needs the illness button activated and at least one chosen status.
			if (ill_bt.isActivated() == true && descMap != null && descMap.size() > 0) {
				confirm_bt.setEnabled(true);
			}
		} else if (resultCode == 1001) {
			illness = intent.getExtras().getString("illness");
			// Brackets are stripped only for display; the raw illness string, with brackets, is
			// what networkAction posts. For example, "[a, b]" shows as "a, b".
			ill_bt.setText(illness.replace("[", "").replace("]", ""));
			ill_bt.setTag("0");
			ill_bt.setActivated(true);
			ill_bt.setTextColor(Color.WHITE);
			ill_bt.setBackgroundResource(R.drawable.question_content_status4_circle_button_style);
			Drawable drawable = getResources().getDrawable(R.drawable.health_arrow_white);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			ill_bt.setCompoundDrawables(null, null, drawable, null);

			if (who_bt.isActivated() == true && descMap != null && descMap.size() > 0) {
				confirm_bt.setEnabled(true);
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.back_bt) {
			this.finish();
		} else if (view.getId() == R.id.left_top_bt) {
			ask_layout.setVisibility(View.VISIBLE);
			ticket_layout.setVisibility(View.GONE);
		} else if (view.getId() == R.id.right_top_bt) {
			ask_layout.setVisibility(View.GONE);
			ticket_layout.setVisibility(View.VISIBLE);
		} else if (view.getId() == R.id.next_bt) {
			ask_layout.setVisibility(View.GONE);
			ticket_layout.setVisibility(View.VISIBLE);
		} else if (view.getId() == R.id.confirm_bt) {
			networkAction();
		} else if (view.getId() == R.id.who_bt) {
			Intent intent = new Intent();
			intent.setClass(this, Activity_Question_Who.class);
			intent.putExtra("title", "病人是谁");
			// Passes back only the values already known, so the Who screen can prefill them. sex
			// here is the mapped "M"/"F" code.
			if (who != null) {
				intent.putExtra("who", who);
			}
			if (sex != null) {
				intent.putExtra("sex", sex);
			}
			if (age != null) {
				intent.putExtra("age", age);
			}
			if (body != null) {
				intent.putExtra("body", body);
			}
			if (area != null) {
				intent.putExtra("area", area);
			}
			this.startActivityForResult(intent, 100);
		} else if (view.getId() == R.id.ill_bt) {
			Intent intent = new Intent();
			intent.putExtra("title", "病症描述");
			intent.setClass(this, Activity_Question_Description.class);
			this.startActivityForResult(intent, 101);
		} else if (view == status_1_bt || view == status_2_bt || view == status_3_bt || view == status_4_bt ||
				view == status_5_bt || view == status_6_bt || view == status_7_bt || view == status_8_bt ||
				view == status_9_bt || view == status_10_bt || view == status_11_bt) {
			temp_bt = (Button)view;
			boolean inside = false;
			int index = -1;
			// Finds the button's index so the dialog gets the matching title and option list. For
			// example, the third button (index 2) shows titleArray.get(2) with the diet options.
			for (int i = 0; i < buttonArray.size(); i++) {
				Button bt = buttonArray.get(i);
				if (view == bt) {
					inside = true;
					index = i;
					break;
				}
			}
			
			if (inside && index > -1) {
				Dialog_ActionSheet dialog = new Dialog_ActionSheet(this);
				dialog.show();
				dialog.delegate = this;
				dialog.setValue(titleArray.get(index), statusArray.get(index), true);
			}
		}
	}
	
	@Override
	public void callback_dialog_actionsheet(String str) {
		if (str != null) {
			temp_bt.setActivated(true);
			temp_bt.setBackgroundResource(R.drawable.question_content_status4_circle_button_style);
			temp_bt.setTextColor(Color.parseColor("#ffffff"));
			temp_bt.setText(str);
			
			int index = -1;
			for (int i = 0; i < buttonArray.size(); i++) {
				Button bt = buttonArray.get(i);
				if (temp_bt == bt) {
					index = i;
					break;
				}
			}
			
			// For example, if temp_bt is status_4_bt, index is 3, so resArray[3] becomes its left
			// icon and the choice is stored under markArray.get(3).
			if (index > -1) {
				Drawable drawable = getResources().getDrawable(resArray[index]);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				temp_bt.setCompoundDrawables(drawable, null, null, null);
				descMap.put(markArray.get(index), str);
			} else {
				return;
			}
			
			// descMap has just gained an entry, so only who_bt and ill_bt still need checking
			// here.
			if (who_bt.isActivated() == true && ill_bt.isActivated() == true) {
				confirm_bt.setEnabled(true);
			}
		} else {
			temp_bt.setActivated(false);
			temp_bt.setBackgroundResource(R.drawable.question_content_unactived_circle_button_style);
			Drawable drawable = getResources().getDrawable(R.drawable.robot_diagnose_result_status_how);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			temp_bt.setCompoundDrawables(drawable, null, null, null);
			temp_bt.setTextColor(Color.parseColor("#999999"));
			// The tag still holds the title set in initArray, so this restores the original label.
			temp_bt.setText((String)temp_bt.getTag());
			// entries are keyed by the button's original mark, not by its title tag
			int index = buttonArray.indexOf(temp_bt);
			if (index > -1) {
				descMap.remove(markArray.get(index));
			}
			
			// Clearing the last status disables submit; clearing one of several leaves confirm_bt
			// as it was.
			if (descMap.size() < 1) {
				confirm_bt.setEnabled(false);
			}
		}
	}

	@Override
	public void callback_dialog_actionsheet(String name, String id, String parentId) {
		
	}

	/**
	 * Sends the command name, user id, raw illness string and question text, plus course_id when
	 * present. conditions is built from descMap (mark to chosen option). patient_msg carries who,
	 * age, the M/F code, area as living and body as shape.
	 */
	private void networkAction() {
		LinkedList<NameValuePair> pList = new LinkedList<NameValuePair>();
		pList.add(new NameValuePair("cmd", "add_online_diagnosis"));
		pList.add(new NameValuePair("usr_id", GlobalInfo.userId));
		pList.add(new NameValuePair("illness", illness));
		pList.add(new NameValuePair("question", question_edit.getText().toString()));
		if (course_id != null && !course_id.isEmpty()) {
			pList.add(new NameValuePair("course_id", course_id));
		}
		
		JSONObject conditions = new JSONObject();
		Iterator<Map.Entry<String, String>> iter = descMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String value = entry.getValue();
			conditions.put(key, value);
		}
		
		JSONObject patient_msg = new JSONObject();
		patient_msg.put("usr_name", who);
		patient_msg.put("age", age);
		patient_msg.put("gender", sex);
		patient_msg.put("living", area);
		patient_msg.put("shape", body);
		
		pList.add(new NameValuePair("conditions", conditions.toString()));
		pList.add(new NameValuePair("patient_msg", patient_msg.toString()));
		
		// The reply is handled in parseResponse; if it lacks the expected cmd or total_num, the
		// user stays on this form.
		networkWithPost(pList, "http://api.clinic.example:8090/online_diagnosis/");
	}
	
	@Override
	public void parseResponse(org.json.JSONObject json) throws JSONException {
		// Replies for any other cmd are ignored; the comparison ignores case.
		if (json.has("cmd") && json.getString("cmd").equalsIgnoreCase("add_online_diagnosis")) {
			if (json.has("total_num")) {
				String total_num = json.getString("total_num");
				Intent intent = new Intent();
				intent.setClass(this, Activity_Question_Result.class);
				// total_num is passed as a string under the "position" extra. finish() removes
				// this form so that Back from the result screen does not return to it.
				intent.putExtra("position", total_num);
				startActivity(intent);
				finish();
			}
		}
	}
}
