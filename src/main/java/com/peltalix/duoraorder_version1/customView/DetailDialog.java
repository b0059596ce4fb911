/*
 * Shows one goods item in a centred dialog: name, spec, minimum-order line, price, a picture pager
 * and a plus/minus quantity control. The constructor inflates and binds the layout. A caller then
 * passes a GoodsBean to loadData and calls showDialog. Each plus or minus click changes the bean's
 * count, writes it through CacheDb at once and marks the dialog changed. On dismiss, notifyChanged
 * refreshes the opening activity chosen by the kind string and, for some kinds, posts a
 * ChangeCartMessage on EventBus.
 */
package com.peltalix.duoraorder_version1.customView;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.activity.home.GoodsListActivity;
import com.peltalix.duoraorder_version1.activity.home.KindDetailActivity;
import com.peltalix.duoraorder_version1.activity.my.SearchActivity;
import com.peltalix.duoraorder_version1.activity.shelf.ShelfDetailActivity;
import com.peltalix.duoraorder_version1.activity.zxing.ResultActivity;
import com.peltalix.duoraorder_version1.bean.GoodsBean;
import com.peltalix.duoraorder_version1.database.CacheDb;
import com.peltalix.duoraorder_version1.eventBus.messageEvent.ChangeCartMessage;
import com.ypy.eventbus.EventBus;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 产品详情弹出框
 * All widgets come from goods_detail_layout and are bound once in initView.
 */
public class DetailDialog extends Dialog implements View.OnClickListener {
    /**
     * Root of the inflated layout; every widget lookup searches inside it, and DialogViewPager is
     * given it to find the pager and dot row.
     */
    private View view;
    private ImageView bt_exit_detail;
    private TextView tv_name_detail;
    private TextView tv_price_detail;
    private TextView tv_count_dialog;
    private ImageView iv_add_dialog;
    private ImageView iv_remove_dialog;
    private TextView tv_describle_detail;
    private TextView tv_boxin_detail;
    /**
     * The bean being shown; loadData sets it and the click handlers change its count in place, so
     * any other holder of the same object sees the new count.
     */
    private GoodsBean goodsBean;
    private List<String> list_imag;
    /**
     * Picks the activity type notifyChanged casts the context to: "goods", "shelf", "search",
     * "goodsList" or "barcode".
     */
    private String kind;
    private DialogViewPager viewPager_pic;
    /**
     * Set by any plus or minus click and read on dismiss to decide whether the opener is
     * refreshed.
     */
    private boolean isChanged;
    /**
     * Cast to a concrete activity in notifyChanged, so it must be the activity that matches kind.
     */
    private FragmentActivity context;

    public DetailDialog(FragmentActivity context, String kind) {
        super(context);
        // Must run before setContentView below, because requesting a window feature after content
        // is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        this.context = context;
        this.kind = kind;
        view = getLayoutInflater().inflate(R.layout.goods_detail_layout, null);
        // Views are bound before addListener attaches the click handlers to them.
        initView();
        addListener();
        setContentView(view);
    }

    private void addListener() {
        bt_exit_detail.setOnClickListener(this);
        iv_add_dialog.setOnClickListener(this);
        iv_remove_dialog.setOnClickListener(this);

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isChanged)
                    notifyChanged();
            }
        });
    }

    private void initView() {
        bt_exit_detail = (ImageView) view.findViewById(R.id.iv_exit_dialog);
        tv_boxin_detail = (TextView) view.findViewById(R.id.tv_boxin_detail);
        tv_name_detail = (TextView) view.findViewById(R.id.tv_name_detail);
        tv_price_detail = (TextView) view.findViewById(R.id.tv_price_dialog);
        tv_count_dialog = (TextView) view.findViewById(R.id.tv_count_dialog);
        iv_remove_dialog = (ImageView) view.findViewById(R.id.iv_remove_detail);
        iv_add_dialog = (ImageView) view.findViewById(R.id.iv_add_detail);
        tv_describle_detail = (TextView) view.findViewById(R.id.tv_describle_detail);
    }

    /**
     * Must be called before any click, since the click handlers dereference goodsBean.
     */
    public void loadData(GoodsBean goodsBean) {
        this.goodsBean = goodsBean;
        tv_name_detail.setText(goodsBean.getName());
        tv_boxin_detail.setText(goodsBean.getSpecify() + " " + goodsBean.getBoxin());
        String batch = goodsBean.getBatch();
        // A batch of "1", null or the text "null" means no minimum order quantity, so the
        // minimum-order line is hidden.
        if (batch == null || "null".equals(batch) || batch.equals("1")) {
            tv_describle_detail.setVisibility(View.GONE);
        } else {
            tv_describle_detail.setVisibility(View.VISIBLE);
            tv_describle_detail.setText("满 " + goodsBean.getBatch() + "起送");
        }
        // One decimal place, e.g. a price of 8 prints as 8.0 and 12.5 as 12.5.
        DecimalFormat df = new DecimalFormat("0.0");

        String priceText = goodsBean.getPrice();

        // With an empty or null price the method stops here with no price shown, leaving pictures
        // and count unset.
        if (priceText == null || priceText.length() == 0) {
            tv_price_detail.setText("");
            return;
        }

        // Price text that is not a number throws NumberFormatException here.
        double price = Double.parseDouble(goodsBean.getPrice());

        // A zero or negative price counts as out of stock.
        if (price > 0) {
            tv_price_detail.setText("价格: ¥" + df.format(price));
            // The dialog is reused, so an out-of-stock goods shown before may have hidden it.
            iv_add_dialog.setVisibility(View.VISIBLE);

            list_imag = goodsBean.getPictures();
            // Each in-stock load builds a new pager over the same layout view, which clears the
            // previous item's dots.
            viewPager_pic = new DialogViewPager(view, context, list_imag);

            tv_count_dialog.setText(goodsBean.getNum() + "");
            // Count and minus button show only when the cart already holds at least one unit.
            setStatusRemove(goodsBean.getNum());
        } else {
            tv_price_detail.setText("缺货");

            iv_add_dialog.setVisibility(View.GONE);
            iv_remove_dialog.setVisibility(View.GONE);
            tv_count_dialog.setVisibility(View.GONE);
        }
    }

    /**
     * A count of zero or less hides the minus button and the count label; the plus button is left
     * as it is.
     */
    private void setStatusRemove(int num) {
        if (num < 1) {
            iv_remove_dialog.setVisibility(View.GONE);
            tv_count_dialog.setVisibility(View.GONE);
        } else {
            tv_count_dialog.setVisibility(View.VISIBLE);
            iv_remove_dialog.setVisibility(View.VISIBLE);
        }
    }

    public void showDialog(FragmentActivity activity) {
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        // An empty BitmapDrawable replaces the default dialog background, so only the layout's own
        // background shows.
        dialogWindow.setBackgroundDrawable(new BitmapDrawable());
        WindowManager m = activity.getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Size is a share of the screen: on a 1080×1920 display the dialog is 1248 px high
        // (0.65×1920) and 810 px wide (0.75×1080); the int cast drops any fraction.
        p.height = (int) (d.getHeight() * 0.65);
        p.width = (int) (d.getWidth() * 0.75);
        dialogWindow.setAttributes(p);
        show();
    }

    @Override
    public void onClick(View v) {
        // Both quantity buttons mark the dialog changed before writing, so the opener is refreshed
        // on dismiss even if a later click undoes the change.
        switch (v.getId()) {
            case R.id.iv_remove_detail:
                isChanged = true;
                remove2DB();
                break;
            case R.id.iv_add_detail:
                isChanged = true;
                addGood2DB();
                break;
            case R.id.iv_exit_dialog:
                dismiss();
                break;
        }
    }

    private void remove2DB() {
        // A count of one or less drops the whole row. Above one, a count at or below the batch
        // minimum also drops it: with batch 5, count 5 gives 0 and count 6 gives 5.
        if (goodsBean.getNum() > 1) {
            // A null batch, or the text "null", is no batch: one unit goes.
            String batch = goodsBean.getBatch();
            // A batch that is not an integer throws NumberFormatException here.
            if (batch != null && !"null".equals(batch) && goodsBean.getNum() <= Integer.parseInt(batch)) {
                CacheDb.remove2DB(context, goodsBean);
                goodsBean.setNum(0);
                setStatusRemove(goodsBean.getNum());
            } else {
                goodsBean.setNum(goodsBean.getNum() - 1);
                CacheDb.replace(context, goodsBean);
                tv_count_dialog.setText(goodsBean.getNum() + "");
            }
        } else {
            CacheDb.remove2DB(context, goodsBean);
            goodsBean.setNum(0);
            setStatusRemove(goodsBean.getNum());
        }
    }

    private void addGood2DB() {
        // With a minimum batch, the first add jumps straight to it; e.g. batch 5 from 0 gives 5,
        // later adds step by 1. A null batch, or the text "null", steps by 1 too.
        if (goodsBean.getBatch() != null && !"null".equals(goodsBean.getBatch()) && !goodsBean.getBatch().equals("1")) {
            int send_num = Integer.parseInt(goodsBean.getBatch());
            if (goodsBean.getNum() < send_num) {
                goodsBean.setNum(goodsBean.getNum() + send_num);
            } else {
                goodsBean.setNum(goodsBean.getNum() + 1);
            }
        } else {
            goodsBean.setNum(goodsBean.getNum() + 1);
        }
        // Brings back the minus button and count once the count leaves zero, before CacheDb stores
        // the new count and the label is updated.
        setStatusRemove(goodsBean.getNum());
        CacheDb.replace(context, goodsBean);
        tv_count_dialog.setText(goodsBean.getNum() + "");
    }


    //通知activity更新数据
    private void notifyChanged() {
        // Each branch casts context to the activity for that kind. An unknown kind does nothing,
        // and a mismatched activity throws ClassCastException.
        if (kind.equals("goods")) {
            ((KindDetailActivity) context).setCartStauts();
            ((KindDetailActivity) context).childCatograyAdapter.notifyDataSetChanged();
            ((KindDetailActivity) context).goodsAdapter.notifyDataSetChanged();
        } else if (kind.equals("shelf")) {
            ((ShelfDetailActivity) context).setCartStauts();
            ((ShelfDetailActivity) context).shelfAdapter.notifyDataSetChanged();
        } else if (kind.equals("search")) {
            ((SearchActivity) context).searchAdapter.notifyDataSetChanged();
            // Search and goods-list screens also broadcast the cart change so that other
            // subscribers can update.
            EventBus.getDefault().post(new ChangeCartMessage("changed"));
        } else if (kind.equals("goodsList")) {
            ((GoodsListActivity) context).setCartStauts();
            EventBus.getDefault().post(new ChangeCartMessage("changed"));
        } else if (kind.equals("barcode")) {
            ((ResultActivity) context).goodsAdapter.notifyDataSetChanged();
        }
    }
}
