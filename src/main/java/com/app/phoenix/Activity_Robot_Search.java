/*
 * Lets the user search diseases by text and pick one to return to the calling screen. The search
 * button clears both lists and posts the query; parseResponse fills the name and id lists, or
 * hides the list and shows a tips panel when the reply has an empty data array. Tapping a row
 * stores that disease's id and name and posts a detail request. When the assist reply arrives, the
 * activity hands disease_id, illName and the assist array back as its result with code 1001 and
 * finishes. The tips button opens the question screen instead.
 */
package com.app.phoenix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.litesuits.http.data.NameValuePair;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Robot_Search extends BaseActivity {
    /**
     * nameArray is passed to the adapter; idArray runs parallel to it, so row i's id is
     * idArray.get(i).
     */
    private ArrayList<String> nameArray;
    private ArrayList<String> idArray;
    private ListView list;
    private EditText search_edit;
    private Robot_Ill_Adapter adapter;
    private boolean isfirst = true;
    /**
     * Saved when a row is tapped, so they can be put into the result when the assist reply
     * arrives; a second tap before that reply overwrites them.
     */
    private String disease_id;
    private String illName;
    private LinearLayout tips_layout;
    private Button tips_bt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot_search);
        initView();
    }

    private void initView() {
        search_edit = findViewById(R.id.search_edit);
        // A searchKey extra only pre-fills the text field; no search is sent until the search
        // button is pressed.
        Bundle bd = getIntent().getExtras();
        if(bd != null) {
            String searchKey = bd.getString("searchKey");
            if(searchKey != null && !searchKey.isEmpty()) {
                search_edit.setText(searchKey);
            }
        }

        Button cancel_bt = findViewById(R.id.cancel_bt);
        cancel_bt.setOnClickListener(this);
        ImageButton search_bt = findViewById(R.id.search_bt);
        search_bt.setOnClickListener(this);

        nameArray = new ArrayList<>();
        idArray = new ArrayList<>();
        list = findViewById(R.id.list);

        adapter = new Robot_Ill_Adapter(this,nameArray);
        list.setAdapter(adapter);

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if(scrollState == SCROLL_STATE_IDLE) {
                    view.getLastVisiblePosition();
                    view.getCount();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This list has no header, so the tapped position indexes the lists directly.
                if(idArray.size() > position) {
                    disease_id = idArray.get(position);
                    illName = nameArray.get(position);
                    networkActionWithDetail(disease_id);
                }
            }
        });
        tips_layout = findViewById(R.id.tips_layout);
        tips_bt = findViewById(R.id.tips_bt);
        tips_bt.setOnClickListener(this);
        // The tips panel stays hidden until a search returns an empty data array.
        tips_layout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if(isfirst) {
            isfirst = false;
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.cancel_bt) {
            finish();
        }else if(v.getId() == R.id.search_bt) {
            // Only an empty string is rejected; text made only of spaces is still sent as the
            // query.
            if(search_edit.getText().toString().isEmpty()) {
                Toast.makeText(this,"请输入您要搜索的内容",Toast.LENGTH_SHORT).show();
            }else {
                // Clearing first makes a new search replace the earlier results rather than append
                // to them.
                initValue();
                networkActionWithSearch();
            }

        }else if(v.getId() == R.id.tips_bt) {
            Intent intent = new Intent();
            intent.setClass(Activity_Robot_Search.this, Activity_Question.class);
            intent.putExtra("title","我的提问");
            startActivity(intent);
            // Finishing here means Back from the question screen does not return to this search.
            finish();
        }
    }

    private void initValue() {
        nameArray.clear();
        idArray.clear();
        adapter.notifyDataSetChanged();
    }

    private void networkActionWithSearch() {
        LinkedList<NameValuePair> pList = new LinkedList<>();
        pList.add(new NameValuePair("cmd", "robot_doc_search_disease"));
        pList.add(new NameValuePair("usr_id", GlobalInfo.userId));
        pList.add(new NameValuePair("query_string", search_edit.getText().toString()));
        networkWithPost(pList,"http://api.example:8090/search/");
    }

    private void networkActionWithDetail(String disease_id) {
        LinkedList<NameValuePair> pList = new LinkedList<>();
        pList.add(new NameValuePair("cmd", "get_robot_doctor_assist"));
        pList.add(new NameValuePair("usr_id", GlobalInfo.userId));
        pList.add(new NameValuePair("disease_id", disease_id));
        networkWithPost(pList,"http://api.example:8090/robot_doctor/");
    }

    @Override
    public void parseResponse(JSONObject json) throws JSONException {
        // BaseActivity's handling runs first; this method then matches cmd without regard to case.
        super.parseResponse(json);

        if(json.has("cmd")){
            String cmd = json.getString("cmd");
            if(cmd == null)
                return;

            if(cmd.equalsIgnoreCase("robot_doc_search_disease")) {
                if (json.has("data")) {
                    JSONArray array = json.getJSONArray("data");
                    // An empty data array swaps the list for the tips panel, while a reply with no
                    // data key changes nothing on screen.
                    if(array != null && array.length() > 0) {
                        list.setVisibility(View.VISIBLE);
                        tips_layout.setVisibility(View.INVISIBLE);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject info = array.getJSONObject(i);
                            if (info != null) {
                                // Missing fields become empty strings, so each entry still adds
                                // one name and one id and the lists stay aligned.
                                String name = "";
                                String id = "";
                                if (info.has("name")) {
                                    name = info.getString("name");
                                }
                                if (info.has("id")) {
                                    id = info.getString("id");
                                }

                                nameArray.add(name);
                                idArray.add(id);
                            }
                        }
                       adapter.notifyDataSetChanged();
                    }else {
                        list.setVisibility(View.INVISIBLE);
                        tips_layout.setVisibility(View.VISIBLE);
                    }
                }
            }else if(cmd.equalsIgnoreCase("get_robot_doctor_assist")) {
                if(json.has("assist")) {
                    JSONArray array = json.getJSONArray("assist");
                    if(array != null && array.length() > 0) {
                        // The caller receives the assist array as JSON text under "result" and
                        // must parse it; if assist is missing or empty, nothing happens and the
                        // screen stays open.
                        String result = array.toString();
                        Intent intent = new Intent();
                        intent.putExtra("disease_id",disease_id);
                        intent.putExtra("result",result);
                        intent.putExtra("illName",illName);
                        setResult(1001, intent);
                        finish();
                    }
                }
            }
        }
    }
}
