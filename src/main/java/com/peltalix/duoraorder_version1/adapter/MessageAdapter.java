/*
 * Binds each Gson_Message.Result to a row showing its title, text and time. A ViewHolder stored as
 * the view tag avoids repeated view lookups. The time string is parsed to an int and formatted by
 * GetTimeUtil.getMessageTime.
 */
package com.peltalix.duoraorder_version1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.gson.Gson_Message;
import com.peltalix.duoraorder_version1.helper.GetTimeUtil;

import java.util.List;

/**
 * 消息列表适配器：每行显示标题、内容和时间
 */
public class MessageAdapter extends BasicAdapter<Gson_Message.Result> {

    public MessageAdapter(Context context, List<Gson_Message.Result> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
            holder = new ViewHolder();
            holder.tv_title_message = (TextView) view.findViewById(R.id.tv_title_message);
            holder.tv_text_message = (TextView) view.findViewById(R.id.tv_text_message);
            holder.tv_time_message = (TextView) view.findViewById(R.id.tv_time_message);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Gson_Message.Result message = list.get(position);
        holder.tv_title_message.setText(message.getTitle());
        holder.tv_text_message.setText(message.getText());
        // time 为秒级时间戳
        holder.tv_time_message.setText(GetTimeUtil.getMessageTime(Integer.parseInt(message.getTime())));
        return view;
    }

    class ViewHolder {
        TextView tv_title_message, tv_text_message, tv_time_message;
    }
}
