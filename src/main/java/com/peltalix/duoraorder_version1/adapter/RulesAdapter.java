/*
 * Shows a list of question-and-answer rules. Context and list come from BasicAdapter. Each item is
 * cast to Gson_rules, and its question and answer are shown with "Q " and "A " prefixes. The
 * prefix letter is coloured red with a ForegroundColorSpan. Row views are cached in a ViewHolder
 * stored as the row's tag.
 */
package com.peltalix.duoraorder_version1.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.gson.Gson_rules;

import java.util.List;

public class RulesAdapter extends BasicAdapter {

    public RulesAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_rules_voucher, viewGroup, false);
            holder = new ViewHolder();
            holder.tv_answer = (TextView) view.findViewById(R.id.tv_anwser);
            holder.tv_question = (TextView) view.findViewById(R.id.tv_question);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        setData2View(holder, i);
        return view;
    }

    private void setData2View(ViewHolder holder, int i) {
        // The list is raw, so every element must be a Gson_rules or this cast throws
        // ClassCastException.
        Gson_rules rules = (Gson_rules) list.get(i);
        //设置问题的style风格
        String question_str = "Q " + rules.getQuestion();

        SpannableStringBuilder style = new SpannableStringBuilder(question_str);
        // The string starts with "Q", so the span runs from index 0 to 1 and covers only the
        // prefix letter.
        int fstart = question_str.indexOf("Q");
        int fend = fstart + "Q".length();
        style.setSpan(new ForegroundColorSpan(Color.RED), fstart, fend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        holder.tv_question.setText(style);

        //设置回答的style风格
        String answer_str = "A " + rules.getAnswer();
        // Both the start here and fstart are 0, because each string begins with its prefix letter.
        // The answer span therefore also covers index 0 to 1.
        int sstart = answer_str.indexOf("A");
        int send = fstart + "A".length();
        SpannableStringBuilder style2 = new SpannableStringBuilder(answer_str);
        style2.setSpan(new ForegroundColorSpan(Color.RED), sstart, send, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        holder.tv_answer.setText(style2);
    }

    class ViewHolder {
        TextView tv_question, tv_answer;
    }
}
