/*
 * Shows a symptom-picking screen in which each of fifteen buttons opens an action sheet of
 * options, and a sixteenth button opens a free-text dialog. initView finds the buttons and then
 * calls initArray, which lines up buttonArray, titleArray and statusArray by the same index and
 * labels the buttons. A click on a symptom button stores that button in temp_bt, and the
 * action-sheet callback then restyles temp_bt and updates descMap, which is keyed by the index.
 * Confirm joins the descMap values and the free-text history into a JSON array string and returns
 * it through setResult with code 1001.
 */
package com.app.phoenix;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.json.JSONArray;

public class Activity_Question_Description extends BaseActivity implements Dialog_ActionSheet.Delegate, Dialog_Additional.Delegate{

    /**
     * Cleared on the first onStart; no other shown code reads it.
     */
    private boolean isfirst = true;
    /**
     * Indexes 0 to 14 of buttonArray, titleArray and statusArray describe the same symptom, so the
     * three lists must keep the same order and length.
     */
    private ArrayList<Button> buttonArray;
    private ArrayList<String> titleArray;
    private ArrayList<ArrayList<String>> statusArray;
    private Button confirm_bt;
    /**
     * Holds the symptom button whose action sheet is open; callback_dialog_actionsheet acts on
     * whatever this holds when the dialog answers.
     */
    private Button temp_bt;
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
    private Button status_12_bt;
    private Button status_13_bt;
    private Button status_14_bt;
    private Button status_15_bt;
    /**
     * Left out of buttonArray, so initArray never relabels it; it opens Dialog_Additional instead
     * of an action sheet.
     */
    private Button status_16_bt;
    /**
     * Maps the index string of each answered symptom to its full button label. A LinkedHashMap
     * keeps the order of first selection, and answering the same symptom again replaces the label
     * without moving its position.
     */
    private LinkedHashMap<String, String> descMap = new LinkedHashMap<String, String>();
    /**
     * Free text from Dialog_Additional, appended last to the confirmed result when it is
     * non-empty.
     */
    private String history;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_description);
        initView();
    }

    private void initView(){

        TextView titlebar_title_text = (TextView) findViewById(R.id.titlebar_title_text);

        // The title extra is optional; without extras or with an empty title, the layout's default
        // title text stays.
        Bundle bd = getIntent().getExtras();
        if (bd != null) {

            String title = bd.getString("title");
            if (title != null && !title.isEmpty()) {
                titlebar_title_text.setText(title);
            }
        }

        ImageButton back_bt = (ImageButton)findViewById(R.id.back_bt);
        back_bt.setOnClickListener(this);

        confirm_bt = (Button)findViewById(R.id.confirm_bt);
        confirm_bt.setOnClickListener(this);

        status_1_bt = (Button)findViewById(R.id.status_1_bt);
        status_1_bt.setOnClickListener(this);

        status_2_bt = (Button)findViewById(R.id.status_2_bt);
        status_2_bt.setOnClickListener(this);

        status_3_bt = (Button)findViewById(R.id.status_3_bt);
        status_3_bt.setOnClickListener(this);

        status_4_bt = (Button)findViewById(R.id.status_4_bt);
        status_4_bt.setOnClickListener(this);

        status_5_bt = (Button)findViewById(R.id.status_5_bt);
        status_5_bt.setOnClickListener(this);

        status_6_bt = (Button)findViewById(R.id.status_6_bt);
        status_6_bt.setOnClickListener(this);

        status_7_bt = (Button)findViewById(R.id.status_7_bt);
        status_7_bt.setOnClickListener(this);

        status_8_bt = (Button)findViewById(R.id.status_8_bt);
        status_8_bt.setOnClickListener(this);

        status_9_bt = (Button)findViewById(R.id.status_9_bt);
        status_9_bt.setOnClickListener(this);

        status_10_bt = (Button)findViewById(R.id.status_10_bt);
        status_10_bt.setOnClickListener(this);

        status_11_bt = (Button)findViewById(R.id.status_11_bt);
        status_11_bt.setOnClickListener(this);

        status_12_bt = (Button)findViewById(R.id.status_12_bt);
        status_12_bt.setOnClickListener(this);

        status_13_bt = (Button)findViewById(R.id.status_13_bt);
        status_13_bt.setOnClickListener(this);

        status_14_bt = (Button)findViewById(R.id.status_14_bt);
        status_14_bt.setOnClickListener(this);

        status_15_bt = (Button)findViewById(R.id.status_15_bt);
        status_15_bt.setOnClickListener(this);

        status_16_bt = (Button)findViewById(R.id.status_16_bt);
        status_16_bt.setOnClickListener(this);

        // Must run after the buttons are found, because initArray copies the current field values
        // into buttonArray.
        initArray();
    }

    private void initArray(){
        // Double-brace initialisation creates an anonymous ArrayList subclass whose initialiser
        // block adds the fifteen buttons.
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
                add(status_12_bt);
                add(status_13_bt);
                add(status_14_bt);
                add(status_15_bt);
            }
        };

        titleArray = new ArrayList<String>(){
            {
                add("头痛");
                add("头晕");
                add("易口渴");
                add("口感异样");
                add("咳嗽");
                add("有痰");
                add("耳朵");
                add("眼涩");
                add("心慌");
                add("乏力");
                add("胸闷");
                add("腹痛");
                add("腹胀");
                add("腰酸");
                add("水肿");
            }
        };

        // Each option list is added in the same order as titleArray, so statusArray.get(i) gives
        // the choices for titleArray.get(i).
        statusArray = new ArrayList<ArrayList<String>>();

        ArrayList<String> headacheOptions = new ArrayList<String>(){
            {
                add("后脑勺");
                add("头巅顶");
                add("两侧或单侧");
                add("额头");
            }
        };
        statusArray.add(headacheOptions);

        ArrayList<String> dizzinessOptions = new ArrayList<String>(){
            {
                add("眼一黑地晕");
                add("天旋地转");
                add("眼冒金星");
                add("只是有晕眩感");
                add("其它");
            }
        };
        statusArray.add(dizzinessOptions);

        ArrayList<String> thirstOptions = new ArrayList<String>(){
            {
                add("喝水不解渴");
                add("喝水可解渴");
            }
        };
        statusArray.add(thirstOptions);

        ArrayList<String> tasteOptions = new ArrayList<String>(){
            {
                add("口苦");
                add("口淡（没有味道）");
                add("其他");
            }
        };
        statusArray.add(tasteOptions);

        ArrayList<String> coughOptions = new ArrayList<String>(){
            {
                add("躺下去容易咳");
                add("早上起来容易咳");
                add("凌晨时咳");
                add("早上4点左右咳");
                add("长时间咳嗽不断（2个月以上）");
            }
        };
        statusArray.add(coughOptions);

        ArrayList<String> phlegmOptions = new ArrayList<String>(){
            {
                add("稀白/黄痰");
                add("黏胶白痰");
                add("黏胶黄痰");
            }
        };
        statusArray.add(phlegmOptions);

        ArrayList<String> earOptions = new ArrayList<String>(){
            {
                add("耳鸣");
                add("耳聋");
                add("耳部流水/脓");
                add("其他");
            }
        };
        statusArray.add(earOptions);

        ArrayList<String> dryEyeOptions = new ArrayList<String>(){
            {
                add("是");
                add("否");
            }
        };
        statusArray.add(dryEyeOptions);

        ArrayList<String> palpitationOptions = new ArrayList<String>(){
            {
                add("是");
                add("否");
            }
        };
        statusArray.add(palpitationOptions);

        ArrayList<String> fatigueOptions = new ArrayList<String>(){
            {
                add("是");
                add("否");
            }
        };
        statusArray.add(fatigueOptions);

        ArrayList<String> chestTightnessOptions = new ArrayList<String>(){
            {
                add("是");
                add("否");
            }
        };
        statusArray.add(chestTightnessOptions);

        ArrayList<String> abdominalPainOptions = new ArrayList<String>(){
            {
                add("是");
                add("否");
            }
        };
        statusArray.add(abdominalPainOptions);

        ArrayList<String> bloatingOptions = new ArrayList<String>(){
            {
                add("是");
                add("否");
            }
        };
        statusArray.add(bloatingOptions);

        ArrayList<String> backacheOptions = new ArrayList<String>(){
            {
                add("是");
                add("否");
            }
        };
        statusArray.add(backacheOptions);


        ArrayList<String> swellingOptions = new ArrayList<String>(){
            {
                add("脚肿");
                add("全身水肿");
                add("其他");
            }
        };
        statusArray.add(swellingOptions);

        // Runs over titleArray's fifteen entries, giving buttons 1 to 15 their base titles; the
        // selected state later prefixes these same titles.
        for(int i = 0; i< titleArray.size(); i++){

            Button button = buttonArray.get(i);
            button.setText(titleArray.get(i));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(isfirst){
            isfirst = false;
        }
    }

    @Override
    public void onClick(View view) {

        if(view.getId() == R.id.back_bt){
            finish();
        }
        else if(view.getId() == R.id.confirm_bt){

            // Copies only the descMap values in insertion order; the index keys are dropped.
            ArrayList<String> illness = new ArrayList<String>();
            Iterator<Map.Entry<String,String>> iter = descMap.entrySet().iterator();
            while(iter.hasNext()){
                Map.Entry<String,String> entry = iter.next();
                illness.add(entry.getValue());
            }

            // The free-text entry goes after every selected symptom and gets a fixed prefix so the
            // receiver can tell it apart.
            if(history != null && !history.isEmpty()) {
                illness.add("其它症状：" + history);
            }

            // The list is serialised with net.sf.json, and the caller gets a JSON array of strings
            // under the "illness" extra, for example ["<title>：<option>", ...].
            JSONArray jsonarray = JSONArray.fromObject(illness);
            Intent intent = new Intent();
            intent.putExtra("illness", jsonarray.toString());
            this.setResult(1001, intent);
            finish();
        }

        else if(view == status_1_bt || view == status_2_bt || view == status_3_bt || view == status_4_bt || view == status_5_bt
                || view == status_6_bt || view == status_7_bt || view == status_8_bt || view == status_9_bt || view == status_10_bt
                || view == status_11_bt || view == status_12_bt || view == status_13_bt || view == status_14_bt || view == status_15_bt){

            // Remembered before the dialog opens so the later callback knows which button to
            // update.
            temp_bt = (Button)view;

            Dialog_ActionSheet dialog = new Dialog_ActionSheet(this);
            dialog.show();
            dialog.delegate = this;

            // The button's tag must be a decimal string that is a valid index into titleArray and
            // statusArray; otherwise parsing or get throws.
            int index = Integer.valueOf((String) view.getTag());
            // Passes the symptom title and its option list to the sheet; the third argument is
            // true for every symptom.
            dialog.setValue(titleArray.get(index), statusArray.get(index), true);
        }else if(view == status_16_bt){
            Dialog_Additional dialog = new Dialog_Additional(this);
            dialog.delegate = this;
            dialog.show();
        }
    }

    @Override
    public void callback_dialog_actionsheet(String name, String id, String parentId) {

    }

    @Override
    public void callback_dialog_actionsheet(String value) {

        // A null value means the selection was cleared, so the button returns to its unselected
        // look and its bare title.
        if(value == null){
            temp_bt.setActivated(false);
            temp_bt.setBackgroundResource(R.drawable.question_content_unactived_circle_button_style);
            Drawable drawable = getResources().getDrawable(R.drawable.robot_diagnose_result_status_how);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            temp_bt.setCompoundDrawables(drawable, null, null, null);
            temp_bt.setTextColor(Color.parseColor("#999999"));


            // The tag is parsed again here to look up the base title, because the button text may
            // still show the earlier "title：option" form.
            int index = Integer.valueOf((String) temp_bt.getTag());

            temp_bt.setText(titleArray.get(index));

            // Removal uses the raw tag string while put uses the parsed index turned back into a
            // string, so the two match only when the tag is written as a plain decimal such as "3"
            // rather than "03".
            descMap.remove((String) temp_bt.getTag());
            // Confirm is turned off once no symptom is selected; the free-text history alone does
            // not keep it on.
            if(descMap.size() < 1){
                confirm_bt.setEnabled(false);
            }

        }else{

            int index = Integer.valueOf((String) temp_bt.getTag());

            temp_bt.setActivated(true);
            temp_bt.setBackgroundResource(R.drawable.question_content_status4_circle_button_style);
            temp_bt.setTextColor(Color.parseColor("#ffffff"));
            temp_bt.setText(titleArray.get(index) + "：" + value);
            // Stores the whole label, for example title "X" with option "Y" gives "X：Y", so
            // confirm can send the labels as they are.
            descMap.put(index + "", temp_bt.getText().toString());

            Drawable drawable = getResources().getDrawable(R.drawable.confirm_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            temp_bt.setCompoundDrawables(drawable, null, null, null);

            // Any non-null selection turns confirm on, even when it follows a cleared state.
            confirm_bt.setEnabled(true);
        }
    }

    @Override
    public void callback_dialog_additional(String value) {
        // An empty or null reply is ignored, so earlier text and history are kept and cannot be
        // cleared through this callback.
        if(value == null || value.isEmpty())
            return;
        status_16_bt.setText(value);
        history = value;
    }
}
