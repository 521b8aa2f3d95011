/*
 * Shows the result of one robot-doctor case across three panels and lets the user send feedback on
 * it. The case id comes from the launching Intent, and on the first onStart networkActionDetail
 * posts a detail request. parseResponse then fills the program, ticket and record panels from the
 * reply. The panels call back through their delegates to swap which panel is visible. The record
 * panel's confirm button and the rating dialog each post a disease_record request, and a
 * disease_record reply shows a toast and closes the screen.
 */
package com.app.phoenix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.litesuits.http.data.NameValuePair;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the delegate interfaces of the three panels and of the rating dialog, so each of them
 * can report its clicks back to this activity.
 */
public class Activity_Robot_Diagnose_Result extends BaseActivity implements Robot_Diagnose_Result_Program.Delegate,Robot_Diagnose_Result_Ticket.Delegate,Robot_Diagnose_Result_Record.Delegate,Dialog_Evaluate.Delegate {
    
    private Button question_bt;
    private Button score_bt;
    
    /**
     * Case id read from the Intent extras and sent as disease_id by both the detail request and
     * the feedback requests. When it is null or empty, onStart skips the detail request.
     */
    private String id;
    /**
     * Rating taken from the last detail reply and handed to Dialog_Evaluate when the score button
     * is tapped. It stays null until a detail reply that contains score arrives.
     */
    private String score;
    
    
    private Robot_Diagnose_Result_Program program_layout;
    private Robot_Diagnose_Result_Ticket ticket_layout;
    private Robot_Diagnose_Result_Record record_layout;
    /**
     * Panel currently on screen. Each top-button callback hides it, shows the chosen panel, and
     * then stores the chosen panel here.
     */
    private View temp_Layout;
    
    /**
     * References to the panels' child text views are copied in initView, so parseResponse can
     * write to them directly.
     */
    private TextView result_text;
    private TextView etiology_text;
    private TextView program_text;
    
    private TextView patient_info_text;
    private TextView date_text;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot_diagnose_result);
        this.initView();
        // Set after initView so that the onStart that follows onCreate issues the detail request
        // once. Later onStart calls, such as after returning from another screen, do not reload
        // the case.
        this.isfirst = true;
    }
    private void initView(){
        ImageButton back_bt = (ImageButton)this.findViewById(R.id.back_bt);
        back_bt.setOnClickListener(this);
        TextView titlebar_title_text = (TextView)this.findViewById(R.id.titlebar_title_text);
        Bundle bd = this.getIntent().getExtras();
        if(bd != null){
            String title = bd.getString("title");
            if(title != null && !title.isEmpty())
            titlebar_title_text.setText(title);
            // The id may be absent here, which is why onStart checks it for null or empty before
            // using it.
            this.id = bd.getString("id");
        }
        this.question_bt = (Button)this.findViewById(R.id.question_bt);
        this.question_bt.setOnClickListener(this);
        this.score_bt = (Button)this.findViewById(R.id.score_bt);
        this.score_bt.setOnClickListener(this);
        
        // Each panel gets this activity as its delegate, so its top buttons can switch panels
        // through the callbacks below.
        this.program_layout = (Robot_Diagnose_Result_Program)this.findViewById(R.id.program_layout);
        this.program_layout.delegate = this;
        this.result_text = this.program_layout.result_text;
        this.etiology_text = this.program_layout.etiology_text;
        this.program_text = this.program_layout.program_text;
        
        this.ticket_layout = (Robot_Diagnose_Result_Ticket)this.findViewById(R.id.ticket_layout);
        this.ticket_layout.delegate = this;
        this.patient_info_text = this.ticket_layout.patient_info_text;
        this.date_text = this.ticket_layout.date_text;
        
        this.record_layout = (Robot_Diagnose_Result_Record)this.findViewById(R.id.record_layout);
        this.record_layout.delegate = this;
        
        // The program panel counts as the visible one at start, so the first tab switch hides it.
        this.temp_Layout = this.program_layout; 
    }
    protected void onStart() {
        super.onStart();
        // Only the first onStart requests the detail, and only when an id was supplied.
        if(this.isfirst){
            this.isfirst = false;
            if(this.id != null && !this.id.isEmpty()){
                this.networkActionDetail(this.id);
            }
        }
    }
    public void onClick(View view){
        if(view.getId() == R.id.back_bt){
            this.finish();
        }else if(view.getId() == R.id.question_bt){
            Intent intent = new Intent();
            intent.putExtra("title", "有问必答");
            intent.setClass(this, Activity_Question.class);
            this.startActivity(intent);
        }else if(view.getId() == R.id.score_bt){
            // The dialog receives the stored score, which is still null if no detail reply with a
            // score has arrived.
            Dialog_Evaluate dialog = new Dialog_Evaluate(this,this.score);
            dialog.delegate = this;
            dialog.show();
        }
    }
    @Override
    public void callBack_Top_Left_Button_Clicked() {
        // Hiding before showing matters. When the chosen panel is already the current one, the
        // show step makes it visible again instead of leaving it hidden.
        this.temp_Layout.setVisibility(View.GONE);
        this.program_layout.setVisibility(View.VISIBLE);
        this.temp_Layout = this.program_layout;
    }
    @Override
    public void callBack_Top_Middle_Button_Clicked() {
        this.temp_Layout.setVisibility(View.GONE);
        this.ticket_layout.setVisibility(View.VISIBLE);
        this.temp_Layout = this.ticket_layout;
    }
    @Override
    public void callBack_Top_Right_Button_Clicked() {
        this.temp_Layout.setVisibility(View.GONE);
        this.record_layout.setVisibility(View.VISIBLE);
        this.temp_Layout = this.record_layout;
    }
    /**
     * Posts the detail request for one case. The reply comes back through parseResponse under the
     * cmd get_robot_doctor_detail.
     */
    public void networkActionDetail(String case_id) {
        LinkedList<NameValuePair> pList = new LinkedList<NameValuePair>();
        pList.add(new NameValuePair("cmd", "get_robot_doctor_detail"));
        pList.add(new NameValuePair("usr_id", GlobalInfo.userId));
        pList.add(new NameValuePair("disease_id", case_id));
        this.networkWithPost(pList,"http://www.app-server.example:8090/robot_doctor/");
    }
    /**
     * Posts text feedback with a status for the current case. It shares the disease_record cmd
     * with the score overload, so a reply to either one closes the screen in parseResponse.
     */
    public void networkActionFeedBack(String content,String status) {
        LinkedList<NameValuePair> pList = new LinkedList<NameValuePair>();
        pList.add(new NameValuePair("cmd", "disease_record"));
        pList.add(new NameValuePair("usr_id", GlobalInfo.userId));
        pList.add(new NameValuePair("disease_id", this.id));
        pList.add(new NameValuePair("status", status));
        pList.add(new NameValuePair("content", content));
        this.networkWithPost(pList,"http://www.app-server.example:8090/robot_doctor/");
    }
    /**
     * Score-only variant of the feedback request, called from the rating dialog callback.
     */
    public void networkActionFeedBack(String score) {
        LinkedList<NameValuePair> pList = new LinkedList<NameValuePair>();
        pList.add(new NameValuePair("cmd", "disease_record"));
        pList.add(new NameValuePair("usr_id", GlobalInfo.userId));
        pList.add(new NameValuePair("disease_id", this.id));
        pList.add(new NameValuePair("score", score));
        this.networkWithPost(pList,"http://www.app-server.example:8090/robot_doctor/");
    }
    public void parseResponse(JSONObject json) throws JSONException{
        // The base class handles the reply first. This method then branches on the cmd that the
        // server echoes back.
        super.parseResponse(json);
        if(json.has("cmd")){
            String cmd = json.getString("cmd");
            if(cmd != null && cmd.equalsIgnoreCase("get_robot_doctor_detail")){
                // Stored for the rating dialog that the score button opens.
                if(json.has("score"))
                this.score =  json.getString("score");
                if(json.has("treatment")){
                    JSONObject treatment = json.getJSONObject("treatment");
                    if(treatment != null){
                        // Each field missing from treatment becomes an empty string, so its text
                        // view is set to empty text rather than skipped.
                        String diagnose_result = "",diagnose_reson = "",treatment_plan = "";
                        if(treatment.has("diagnose_result"))
                            diagnose_result = treatment.getString("diagnose_result");
                        if(treatment.has("diagnose_reson"))
                            diagnose_reson = treatment.getString("diagnose_reson");
                        if(treatment.has("treatment_plan"))
                            treatment_plan = treatment.getString("treatment_plan");
                        this.result_text.setText(diagnose_result);
                        this.etiology_text.setText(diagnose_reson);
                        this.program_text.setText(treatment_plan);
                    }
                }
                if(json.has("patient_msg")){
                    JSONObject patient_msg = json.getJSONObject("patient_msg");
                    if(patient_msg != null){
                        String create_time = "",gender = "",usr_name = "",age = "";
                        if(patient_msg.has("create_time"))
                            create_time = patient_msg.getString("create_time");
                        if(patient_msg.has("gender"))
                            gender = patient_msg.getString("gender");
                        if(patient_msg.has("usr_name"))
                            usr_name = patient_msg.getString("usr_name");
                        if(patient_msg.has("age"))
                            age = patient_msg.getString("age");
                        this.date_text.setText(create_time);
                        // Name, gender and age are joined with four spaces between them; for
                        // example N, M and 30 give "N    M    30".
                        this.patient_info_text.setText(usr_name+"    "+gender+"    "+age);
                    }
                }
                if(json.has("conditions")){
                    // The lists are created only when the array has entries, so an empty
                    // conditions array leaves the ticket panel unchanged.
                    ArrayList<String> nameArray = null,statusArray = null;
                    JSONArray conditions = json.getJSONArray("conditions");
                    if(conditions != null && conditions.length() > 0){
                        nameArray = new ArrayList<String>();
                        statusArray = new ArrayList<String>();
                        for(int i = 0;i < conditions.length();i ++){
                            JSONObject obj = conditions.getJSONObject(i);
                            if(obj != null){
                                String name = "",status = "";
                                if(obj.has("name")){
                                    name = obj.getString("name");
                                    // The literal text null counts as a missing value, the same as
                                    // an absent key.
                                    if(name.equalsIgnoreCase("null"))
                                        name = null;
                                }
                                if(obj.has("status")){
                                    status = obj.getString("status");
                                    if(status.equalsIgnoreCase("null"))
                                        status = null;
                                }
                                // A condition is kept only when both name and status are
                                // non-empty, which keeps the two lists the same length. For
                                // example, {name: cough, status: mild} and {name: null, status:
                                // high} yield one entry: cough followed by a full-width colon,
                                // paired with mild.
                                if(name != null && !name.isEmpty()){
                                    if(status != null && !status.isEmpty()){
                                        nameArray.add(name+"：");
                                        statusArray.add(status);
                                    }
                                }
                            }
                        }
                        this.ticket_layout.reloadContent(nameArray, statusArray);
                    }
                }
                if(json.has("records")){
                    // Unlike conditions, every record object is kept and its missing fields become
                    // empty strings, so the three lists stay parallel by index. The time key is
                    // read as create_tme exactly as spelled.
                    ArrayList<String> timeArray = null,statusArray = null,contentArray = null;
                    JSONArray records = json.getJSONArray("records");
                    // An empty records array creates no lists and does not call reloadRecords, so
                    // the record panel keeps its current rows.
                    if(records != null && records.length() > 0){
                        timeArray = new ArrayList<String>();
                        statusArray = new ArrayList<String>();
                        contentArray = new ArrayList<String>();
                        for(int i = 0;i < records.length();i ++){
                            JSONObject obj = records.getJSONObject(i);
                            if(obj != null){
                                String create_tme = "",status = "",content = "";
                                if(obj.has("create_tme"))
                                    create_tme = obj.getString("create_tme");
                                if(obj.has("status"))
                                    status = obj.getString("status");
                                if(obj.has("content"))
                                    content = obj.getString("content");
                                timeArray.add(create_tme);
                                statusArray.add(status);
                                contentArray.add(content);
                            }
                        }
                        this.record_layout.reloadRecords(timeArray, statusArray, contentArray);
                    }
                }
            }else if(cmd != null && cmd.equalsIgnoreCase("disease_record")){
                // Any disease_record reply, whether it answers text feedback or a score, shows the
                // toast and then ends the screen.
                Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
                this.finish();
            }
        }
    }
    @Override
    public void callBack_Confirm_Button_Clicked(String content,String status) {
        // Forwards the record panel's text and status straight to the feedback request for the
        // current case id.
        this.networkActionFeedBack(content,status);
    }
    @Override
    public void callback_dialog_evaluate(int star) {
        // The star count is sent as its decimal text; for example, 4 becomes "4".
        this.networkActionFeedBack(star+"");
    }
}
