/*
 * Shows a fixed list of fourteen questions whose answers expand and collapse when tapped. initView
 * inflates the layout, sets the title and looks up each answer panel with its arrow icon. onClick
 * matches the tapped question row to its pair and hands both to setStatus, which flips the panel's
 * visibility and swaps the arrow. Each answer panel starts in whatever visibility the layout gives
 * it, and the back row finishes the screen through SwitchPageHelper.
 */
package com.peltalix.duoraorder_version1.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.base.BaseActivity;
import com.peltalix.duoraorder_version1.helper.SwitchPageHelper;

public class QuestionActivity extends BaseActivity
{
    /**
     * Panels and arrows come in numbered pairs: layout_answerN is always toggled together with
     * iv_questionN. Adding a question therefore needs both fields, both lookups in findViewByID
     * and a new case in onClick.
     */
    private LinearLayout layout_answer1;
    private ImageView iv_question1;
    private LinearLayout layout_answer2;
    private ImageView iv_question2;
    private LinearLayout layout_answer3;
    private ImageView iv_question3;
    private LinearLayout layout_answer4;
    private ImageView iv_question4;
    private LinearLayout layout_answer5;
    private ImageView iv_question5;
    private LinearLayout layout_answer6;
    private ImageView iv_question6;
    private LinearLayout layout_answer7;
    private ImageView iv_question7;
    private LinearLayout layout_answer8;
    private ImageView iv_question8;
    private LinearLayout layout_answer9;
    private ImageView iv_question9;
    private LinearLayout layout_answer10;
    private ImageView iv_question10;
    private LinearLayout layout_answer11;
    private ImageView iv_question11;
    private LinearLayout layout_answer12;
    private ImageView iv_question12;
    private LinearLayout layout_answer13;
    private ImageView iv_question13;
    private LinearLayout layout_answer14;
    private ImageView iv_question14;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView()
    {
        // The content view has to be set before findViewByID runs, because every lookup searches
        // this layout and would return null without it.
        setContentView(R.layout.activity_question);
        setTitleName();
        findViewByID();
    }

    private void setTitleName()
    {
        // The title view belongs to the title bar inside activity_question, and the text is set
        // from code here, not in the layout.
        TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_title_name.setText("常见问题");
    }

    private void findViewByID()
    {
        // Each cast assumes the id names a view of exactly that type in activity_question; any
        // other type throws ClassCastException when the screen opens.
        layout_answer1 = (LinearLayout) findViewById(R.id.layout_answer1);
        iv_question1 = (ImageView) findViewById(R.id.iv_question1);
        layout_answer2 = (LinearLayout) findViewById(R.id.layout_answer2);
        iv_question2 = (ImageView) findViewById(R.id.iv_question2);
        layout_answer3 = (LinearLayout) findViewById(R.id.layout_answer3);
        iv_question3 = (ImageView) findViewById(R.id.iv_question3);
        layout_answer4 = (LinearLayout) findViewById(R.id.layout_answer4);
        iv_question4 = (ImageView) findViewById(R.id.iv_question4);
        layout_answer5 = (LinearLayout) findViewById(R.id.layout_answer5);
        iv_question5 = (ImageView) findViewById(R.id.iv_question5);
        layout_answer6 = (LinearLayout) findViewById(R.id.layout_answer6);
        iv_question6 = (ImageView) findViewById(R.id.iv_question6);
        layout_answer7 = (LinearLayout) findViewById(R.id.layout_answer7);
        iv_question7 = (ImageView) findViewById(R.id.iv_question7);
        layout_answer8 = (LinearLayout) findViewById(R.id.layout_answer8);
        iv_question8 = (ImageView) findViewById(R.id.iv_question8);
        layout_answer9 = (LinearLayout) findViewById(R.id.layout_answer9);
        iv_question9 = (ImageView) findViewById(R.id.iv_question9);
        layout_answer10 = (LinearLayout) findViewById(R.id.layout_answer10);
        iv_question10 = (ImageView) findViewById(R.id.iv_question10);
        layout_answer11 = (LinearLayout) findViewById(R.id.layout_answer11);
        iv_question11 = (ImageView) findViewById(R.id.iv_question11);
        layout_answer12 = (LinearLayout) findViewById(R.id.layout_answer12);
        iv_question12 = (ImageView) findViewById(R.id.iv_question12);
        layout_answer13 = (LinearLayout) findViewById(R.id.layout_answer13);
        iv_question13 = (ImageView) findViewById(R.id.iv_question13);
        layout_answer14 = (LinearLayout) findViewById(R.id.layout_answer14);
        iv_question14 = (ImageView) findViewById(R.id.iv_question14);
    }

    /**
     * Nothing is loaded here, because the question and answer texts sit entirely in the layout.
     */
    @Override
    public void initData()
    {

    }

    @Override
    public void addListener()
    {

    }

    /**
     * Bound through android:onClick in activity_question.xml (each question row) and title_back.xml
     * (the back button); addListener registers nothing.
     */
    public void onClick(View v)
    {
        // Ids with no case here are ignored, so a view wired to onClick without a matching case
        // does nothing when tapped.
        switch (v.getId())
        {
            case R.id.layout_back_title:
                SwitchPageHelper.finishThisActivityOutRight(this);
                break;
            case R.id.layout_question1:
                setStatus(layout_answer1,iv_question1);
                break;
            case R.id.layout_question2:
                setStatus(layout_answer2,iv_question2);
                break;
            case R.id.layout_question3:
                setStatus(layout_answer3,iv_question3);
                break;
            case R.id.layout_question4:
                setStatus(layout_answer4,iv_question4);
                break;
            case R.id.layout_question5:
                setStatus(layout_answer5,iv_question5);
                break;
            case R.id.layout_question6:
                setStatus(layout_answer6,iv_question6);
                break;
            case R.id.layout_question7:
                setStatus(layout_answer7,iv_question7);
                break;
            case R.id.layout_question8:
                setStatus(layout_answer8,iv_question8);
                break;
            case R.id.layout_question9:
                setStatus(layout_answer9,iv_question9);
                break;
            case R.id.layout_question10:
                setStatus(layout_answer10,iv_question10);
                break;
            case R.id.layout_question11:
                setStatus(layout_answer11,iv_question11);
                break;
            case R.id.layout_question12:
                setStatus(layout_answer12,iv_question12);
                break;
            case R.id.layout_question13:
                setStatus(layout_answer13,iv_question13);
                break;
            case R.id.layout_question14:
                setStatus(layout_answer14,iv_question14);
                break;
        }
    }

    /**
     * Decides by reading the panel's current visibility. A VISIBLE panel becomes GONE with the
     * down arrow, and any other state, GONE or INVISIBLE, becomes VISIBLE with the up arrow.
     * Because the check reads the panel itself, the arrow matches the panel from the first tap on,
     * whatever state the layout started in.
     */
    private void setStatus(LinearLayout layout,ImageView imageView)
    {
        if (layout.getVisibility()==View.VISIBLE)
        {
            // GONE rather than INVISIBLE means the collapsed answer takes no space, so the next
            // question moves up under this one.
            layout.setVisibility(View.GONE);
            // The arrow is set as the background resource, not the image source, so any src set in
            // the layout would draw on top of it.
            imageView.setBackgroundResource(R.mipmap.iconfont_down);
        }else
        {
            layout.setVisibility(View.VISIBLE);
            imageView.setBackgroundResource(R.mipmap.iconfont_up);
        }
    }
}
