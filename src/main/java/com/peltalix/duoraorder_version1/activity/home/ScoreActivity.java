/*
 * Shows the reviews of one wholesaler with their count and average score. initView inflates the
 * layout, binds the views and sets the title from the "title_name" intent extra. initData reads
 * "wholesaler_id", binds an empty list to the adapter and then posts a Volley request. The
 * response callback refills that shared list, computes the count and average score, and switches
 * between the review layout and the empty layout.
 */
package com.peltalix.duoraorder_version1.activity.home;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.adapter.AppraisalAdapter;
import com.peltalix.duoraorder_version1.base.BaseActivity;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.customView.MyListView;
import com.peltalix.duoraorder_version1.customView.MyRatingBar;
import com.peltalix.duoraorder_version1.customView.ReboundScrollView;
import com.peltalix.duoraorder_version1.gson.Gson_Appraisal;
import com.peltalix.duoraorder_version1.helper.GsonHelper;
import com.peltalix.duoraorder_version1.helper.SwitchPageHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreActivity extends BaseActivity {

    /**
     * Backing list shared by reference with appraisalAdapter. Each map holds the keys phone,
     * creat_time, appraisal and score. It is cleared and refilled on each code-200 response.
     */
    private List<Map<String, String>> appraisal_list;

    private TextView tv_score;
    private MyRatingBar myRatingBar;
    private MyListView listView;
    private TextView tv_count_appraisal;
    private LinearLayout layout_empty_appraisal;
    private ReboundScrollView layout_appraisal;
    private AppraisalAdapter appraisalAdapter;

    /**
     * Read in initData and sent by getParams. Volley calls getParams when it builds the request,
     * so the value at that moment is the one sent.
     */
    private String wholesaler_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_score);
        findViewByID();
        setTitleName();
    }

    private void setTitleName() {
        // The launching intent must carry an extras bundle. If the "title_name" key is absent,
        // getString returns null and the title shows no text.
        String name  = getIntent().getExtras().getString("title_name");
        TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_title_name.setText(name);
    }

    private void findViewByID() {
        tv_score = (TextView) findViewById(R.id.tv_score_appraisal);
        myRatingBar = (MyRatingBar) findViewById(R.id.rb_starnum);
        listView = (MyListView) findViewById(R.id.list_appraisal);
        tv_count_appraisal = (TextView)findViewById(R.id.tv_count_appraisal);
        layout_appraisal = (ReboundScrollView)findViewById(R.id.layout_appraisal);
        layout_empty_appraisal = (LinearLayout)findViewById(R.id.layout_empty_appraisal);
    }

    @Override
    public void initData() {
        // This must be set before loadAppraisal queues the request. initListView must also come
        // first, because the response callback writes to appraisal_list and appraisalAdapter.
        wholesaler_id = getIntent().getExtras().getString("wholesaler_id");
        initListView();
        getSumAppraisal();
        loadAppraisal();
    }

    private void getSumAppraisal() {
    }


    private void initListView() {
        appraisal_list = new ArrayList<Map<String, String>>();
        // The adapter keeps this same list, so later clear/add calls followed by
        // notifyDataSetChanged refresh the rows without setting a new adapter.
        appraisalAdapter = new AppraisalAdapter(this,appraisal_list);
        listView.setAdapter(appraisalAdapter);
    }


    private void loadAppraisal() {

        // The POST body is form-encoded from getParams. Volley delivers the listener on the main
        // thread, which is why it can change views directly.
        StringRequest request = new StringRequest(
                Request.Method.POST,
                "https://api.shop.example/appraisal",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Only code 200 is handled. Any other code leaves the list and every
                            // view as it was. A missing "code" key throws JSONException, which is
                            // caught below.
                            if (obj.getInt("code") == 200) {
                                Log.i("test", "评分＝" + response);
                                // Clearing first means a repeated response replaces the rows
                                // instead of appending duplicates.
                                appraisal_list.clear();
                                Gson_Appraisal gson_appraisal = GsonHelper.json2Object(response, Gson_Appraisal.class);
                                if(gson_appraisal.getResult()!=null){
                                    List<Gson_Appraisal.Result> list = gson_appraisal.getResult();
                                    // Sum of the scores of the kept entries only. It is divided by
                                    // appraisal_list.size() below.
                                    double score=0.0;
                                    for (int i = 0; i < list.size(); i++) {

                                        Log.i("test",String.valueOf(list.get(i).getUser()));
                                        // Entries without a user are skipped and count in neither
                                        // the sum nor the divisor. Example: scores 5, 3 and 4
                                        // where the 3 has no user give 9 / 2 = 4.5.
                                        if( list.get(i).getUser()!=null){
                                            Map<String, String> map = new HashMap<>();
                                            map.put("phone",list.get(i).getUser().getPhone());
                                            map.put("creat_time",list.get(i).getUser().getCreate_time());
                                            map.put("appraisal",list.get(i).getAppraisal());
                                            map.put("score",list.get(i).getScore());
                                            // The score must be a numeric string.
                                            // Double.parseDouble throws NumberFormatException
                                            // otherwise, and the JSONException handler below does
                                            // not catch that.
                                            score+=Double.parseDouble(list.get(i).getScore());
                                            appraisal_list.add(map);
                                        }
                                    }
                                    // With nothing kept, the empty layout replaces the list. The
                                    // count, score text and rating bar keep their previous values.
                                    if(appraisal_list.size()<=0){
                                        layout_appraisal.setVisibility(View.GONE);
                                        layout_empty_appraisal.setVisibility(View.VISIBLE);
                                    }else{
                                        layout_appraisal.setVisibility(View.VISIBLE);
                                        layout_empty_appraisal.setVisibility(View.GONE);
                                        tv_count_appraisal.setText(appraisal_list.size()+"条评论");
                                        // Locale.US symbols force '.' as the decimal separator, so
                                        // Float.parseFloat below can read the formatted text.
                                        // Example: 5, 4, 4 gives 13 / 3 = 4.333…, which formats as
                                        // "4.3". DecimalFormat rounds half-even, so 4.25 becomes
                                        // "4.2".
                                        DecimalFormat df = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
                                        String avg_score = df.format(score/appraisal_list.size());
                                        tv_score.setText(avg_score+"分");
                                        // The rating is taken from the rounded string, so the
                                        // stars match the number shown.
                                        myRatingBar.setRating(Float.parseFloat(avg_score));
                                    }

                                    // Runs in both branches, so rows from an earlier response also
                                    // disappear when the new one keeps nothing.
                                    appraisalAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON only prints a stack trace and leaves the views
                            // unchanged.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // The session value comes from MyApplication's shared preferences under "hash" and
                // is sent together with the wholesaler id.
                Map<String, String> map = new HashMap<String, String>();
                map.put("hash", MyApplication.getSharePrefsData("hash"));
                map.put("wholesaler_id", wholesaler_id);
                return map;
            }
        };
        // Queued on the application-wide queue. The response arrives asynchronously, after
        // initData has returned.
        MyApplication.requestQueue.add(request);
    }

    @Override
    public void addListener() {

    }

    public void onClick(View v) {
        // Only the title bar's back layout is handled: it closes the screen through
        // SwitchPageHelper's slide-out-right transition. Any other id does nothing.
        switch (v.getId()) {
            case R.id.layout_back_title:
                SwitchPageHelper.finishThisActivityOutRight(this);
                break;

        }
    }


}
