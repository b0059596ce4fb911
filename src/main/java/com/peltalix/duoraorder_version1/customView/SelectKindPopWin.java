/*
 * Shows a dropdown list of product categories under a button and reports the chosen one. The
 * constructor builds the window at five twelfths of the screen width. addNetData must then fill
 * the list from the category JSON held in ACache, keeping each entry as a map with a name and a
 * parent_id. showPopWin centres the window under the button and reveals the tv_bg_detail overlay,
 * and the dismiss listener hides it again. Picking a row writes its name into tv_kind, posts its
 * parent_id on the default EventBus, closes the window and recolours the visible rows.
 */
package com.peltalix.duoraorder_version1.customView;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.adapter.GroupAdapter;
import com.peltalix.duoraorder_version1.base.BaseConfig;
import com.peltalix.duoraorder_version1.eventBus.messageEvent.MessageEvent;
import com.peltalix.duoraorder_version1.gson.Gson_Category;
import com.peltalix.duoraorder_version1.helper.ACache;
import com.peltalix.duoraorder_version1.helper.GsonHelper;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectKindPopWin extends PopupWindow {
    private View mMenuView;
    private ListView listView;
    private FragmentActivity context;
    private TextView tv_kind;         //选择分类的按钮
    private TextView tv_bg_detail;
    /**
     * One map per category, holding its name and its id under the key parent_id; it stays null
     * until addNetData finds cached data, and list row positions index straight into it.
     */
    private List<Map<String, String>> groups_catogry;

    public SelectKindPopWin(FragmentActivity context, TextView tv_kind, TextView tv_bg_detail) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popwindow, null);
        listView = (ListView) mMenuView.findViewById(R.id.listview);
        this.tv_kind = tv_kind;
        this.context = context;
        this.tv_bg_detail = tv_bg_detail;
        addListener(listView, this);
        // 设置SelectPicPopupWindow的View
        this.setContentView(mMenuView);
        // Multiplying before dividing truncates only once: a 1080-pixel-wide screen gives
        // 5*1080/12 = 450 pixels.
        int mScreenWith = context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置SelectPicPopupWindow的宽
        this.setWidth( 5*mScreenWith / 12);
        // 设置SelectPicPopupWindow的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置SelectPicPopupWindow弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        //设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.bg_popupwindow));
    }


    public void addNetData() {
        //根据缓存内容来设置popupwindow的内容
        ACache aCache = ACache.get(context);
        String groupKind_json = aCache.getAsString(BaseConfig.HOME_GRID_DATA);
        // With no cached JSON the list and adapter are left as they were, so a window never filled
        // opens empty; each successful call builds a fresh list and adapter.
        if (groupKind_json != null) {
            Gson_Category categoryBean = GsonHelper.json2Object(groupKind_json, Gson_Category.class);
            groups_catogry = new ArrayList<>();
            for (int i = 0; i < categoryBean.getResult().size(); i++) {
                Map<String, String> map = new HashMap<>();
                map.put("name", categoryBean.getResult().get(i).getName());
                map.put("parent_id", categoryBean.getResult().get(i).getId());
                groups_catogry.add(map);
            }
            GroupAdapter groupAdapter = new GroupAdapter(context, groups_catogry, tv_kind);
            listView.setAdapter(groupAdapter);
        }
    }

    private void addListener(ListView listView, final SelectKindPopWin selectKindPopWin) {
        // ListView 中某项被选中后的逻辑
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The name written here is what resetTextColor compares rows against, so it must
                // be set before that call below.
                tv_kind.setText(groups_catogry.get(position).get("name"));
                EventBus.getDefault().post(new MessageEvent(groups_catogry.get(position).get("parent_id")));
                if (selectKindPopWin != null) {
                    selectKindPopWin.dismiss();
                }
                resetTextColor();
            }
        });
        // 设置popwnindow被关闭后的逻辑
        selectKindPopWin.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, whether it comes from a row click or from a touch
                // outside the window.
                tv_bg_detail.setVisibility(View.GONE);
            }
        });
    }


    private void resetTextColor() {
        for (int i = 0; i < listView.getChildCount(); i++) {
            // getChildAt indexes the rows on screen only, from the first visible position; rows off
            // screen take their colour from GroupAdapter when they are bound.
            TextView tv_item = (TextView) listView.getChildAt(i).findViewById(R.id.tv_item_popupwindow);
            // A row turns red only when its name equals the text now in tv_kind, so categories
            // that share a name would all turn red.
            if (groups_catogry.get(listView.getFirstVisiblePosition() + i).get("name").equals(tv_kind.getText().toString())) {
                tv_item.setTextColor(Color.RED);
            } else {
                tv_item.setTextColor(Color.BLACK);
            }
        }
    }

    public void showPopWin(View button) {
        int[] location = new int[2]; // 获取button的坐标
        button.getLocationOnScreen(location);
        // getWidth is the width set in the constructor, so with a 450-pixel window and a 200-pixel
        // button xPos = -225 + 100 = -125, which lines up the two centres.
        int xPos = -(getWidth() / 2) + button.getWidth() / 2;  //设置popupwindow居中显示
        // 设置popupwindow
        this.showAsDropDown(button, xPos, 4);
        // 如果popupwindow弹出,将遮罩层显示
        if (isShowing()) {
            tv_bg_detail.setVisibility(View.VISIBLE);
        }
    }


}
