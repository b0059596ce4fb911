/*
 * Backs a list of goods in which each row shows the name, spec, price, a crossed-out original
 * price, a minimum-order hint and the quantity already in the cart, and lets the user add or
 * remove units. getView binds a recycled row through a holder. It first loads the stored cart
 * quantity into the GoodsBean, then attaches the click handlers, then shows or hides the minus
 * button from that quantity. The add and remove handlers change the bean's num by the batch rules,
 * write the bean through CacheDb, and call back into the hosting KindDetailActivity to animate or
 * to refresh the cart status. The bean list is shared with the caller and changed in place.
 */
package com.peltalix.duoraorder_version1.adapter;

import android.graphics.Paint;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.activity.home.KindDetailActivity;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.bean.GoodsBean;
import com.peltalix.duoraorder_version1.customView.DetailDialog;
import com.peltalix.duoraorder_version1.database.CacheDb;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

public class GoodsAdapter extends BaseAdapter {
    private FragmentActivity context;
    private List<GoodsBean> list;
    /**
     * Created on the first picture tap and reused for every later tap.
     */
    private DetailDialog detailDialog;

    /**
     * Keeps the row's child views so that a recycled row skips findViewById; findViewByID fills it
     * once, when the row is inflated.
     */
    class Viewholder{
        ImageView pic,iv_add,iv_remove;
        LinearLayout layout_add_goods,layout_remove_goods;
        TextView tv_name,tv_desc,tv_price,tv_count_right,tv_describle,tv_max_price;
    }
    /**
     * The context must be a KindDetailActivity, because the click handlers cast it to that type to
     * animate and to refresh the cart.
     */
    public GoodsAdapter(FragmentActivity context,List<GoodsBean> list){
        super();
        this.context=context;
        this.list=list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view=convertView;
        final Viewholder viewholder;
        // Only a new row is inflated and searched for its children; a recycled row brings its
        // holder back through the tag.
        if(view==null){
            view=LayoutInflater.from(context).inflate(R.layout.right_listview,null);
            viewholder=new Viewholder();
            findViewByID(viewholder, view);
            view.setTag(viewholder);
        }else {
            viewholder=(Viewholder)view.getTag();
        }
        // setDataToView must run before showRemoveImage, because it overwrites num with the stored
        // cart quantity that the visibility check reads. The listeners are attached again on every
        // bind, so they capture this position and not the one the recycled row had before.
        setDataToView(viewholder,position);
        addListener(viewholder,position);
        showRemoveImage( viewholder, position );
        return view;
    }
    //显示是否添加了商品，是则显示-号，否则不显示
    private void showRemoveImage( Viewholder viewholder, int position ) {
        if (list.get( position ).getNum()<=0){
            viewholder.tv_count_right.setVisibility( View.INVISIBLE );
            viewholder.iv_remove.setVisibility( View.INVISIBLE );
        }else {
            viewholder.tv_count_right.setVisibility( View.VISIBLE );
            viewholder.iv_remove.setVisibility( View.VISIBLE );
        }
    }

    private void addListener(final Viewholder viewholder,final  int position) {
        //加入购物车
        viewholder.layout_add_goods.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Looks up the plus icon inside the clicked layout so that the animation starts
                // from where that icon sits on screen.
                View bt_add=v.findViewById( R.id.iv_add );
                // The order matters here: the count must rise before the bean is saved and before
                // the count text is redrawn from it.
                countAdd( position );//当前商品数量加一
                saveData2DB(position);//数据保存进数据库
                showView( viewholder, position );//显示所选的商品
                startAnimation(bt_add);//启动动画
            }
        } );
        //逐个减少其数量
        viewholder.layout_remove_goods.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Lowers num first, so that removeData2DB reads the new value when it chooses
                // between deleting and updating.
                countRemove( position, viewholder );

                removeData2DB(position);//数据保存进数据库
            }
        } );
        //点击图片显示详情dialog
        viewholder.pic.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                showDetailDialog(position);
            }
        } );


    }

    private void showDetailDialog( int position ) {

        if (detailDialog==null){
            detailDialog=new DetailDialog( context,"goods" );
        }
        // A tap while the dialog is already open is ignored, so its content is not swapped while
        // it is in view.
        if (!detailDialog.isShowing()){
            detailDialog.loadData( list.get( position ) );
            detailDialog.showDialog( context );
        }

    }

    //当减到0时，把此条数据从购物车中删除
    private void removeData2DB( int position ) {
        GoodsBean good=list.get( position );
        // Example: with batch 5 and num 5, one tap leaves 0, so the row is deleted; with num 6 the
        // tap leaves 5 and the row is rewritten.
        if (list.get( position ).getNum()<=0){
            CacheDb.remove2DB( context,good );
        }else {
            CacheDb.replace( context,good );
        }
        ((KindDetailActivity)context).setCartStauts();
    }
    //将商品加入数据库中
    private void saveData2DB( int position ) {
            GoodsBean good=list.get( position );
            Log.i( "test",good.toString() );
            // replace writes the whole bean, so the stored quantity equals the count that countAdd
            // just set.
            CacheDb.replace( context, good );
    }
    //减少数量，当减到0时，不显示数量文本和数量减少的图片
    private void countRemove( int position, Viewholder viewholder ) {
        int count=list.get( position ).getNum();
        //处理批量问题
        String batch=list.get( position ).getBatch();
        // The text "null" is no batch, like null.
        if (batch!=null&&!"null".equals( batch )){
            // At or below the batch size, the whole batch comes off at once; above it, units come
            // off one at a time. Example: with batch 6, num 8 goes 8 → 7 → 6, and the next tap
            // gives 0.
            if (count<=Integer.parseInt( batch )){
                count=count-Integer.parseInt( batch );
            }else {
                count--;
            }
        }else {
            count--;
        }

        // The new count is kept in the shared bean. When it reaches zero or less, the count text
        // is hidden instead of being updated.
        list.get( position ).setNum( count );
        if (count<=0){
            viewholder.tv_count_right.setVisibility( View.INVISIBLE );
            viewholder.iv_remove.setVisibility( View.INVISIBLE );
        }else {
            viewholder.tv_count_right.setText( ""+list.get( position ).getNum() );//重新设置列表显示的数量
        }
    }
    //显示所添加的商品
    private void showView( Viewholder viewholder, int position ) {
        // This runs right after an add, so both views are made visible without checking num.
        viewholder.tv_count_right.setVisibility( View.VISIBLE );
        viewholder.iv_remove.setVisibility( View.VISIBLE );
        viewholder.tv_count_right.setText( ""+list.get( position ).getNum() );//重新设置列表显示的数量
    }
    //动画效果
    private void startAnimation(View v) {
        int [] startLocation=new int[2];
        // The window coordinates of the plus icon are the start point that the activity's setAnim
        // receives together with the dot image.
        v.getLocationInWindow( startLocation );
        ImageView ball=new ImageView( context );
        ball.setImageResource( R.mipmap.dot_order );
        ((KindDetailActivity)context).setAnim( ball,startLocation );
    }
    //计数增加，批量加
    private void countAdd( int position ) {
        int count=list.get( position ).getNum();
        // A null batch or the text "null" adds one, like "1".
        String batch=list.get( position ).getBatch();
        // With no batch, or with batch "1", each tap adds one unit.
        if (batch==null||"null".equals( batch )||batch.equals( "1" )){
            count+=1;
        }else {
            int send_num=Integer.parseInt( list.get( position ).getBatch() );
            // Below the batch size, the first tap jumps straight to the batch size; from there
            // each tap adds one. Example: with batch 5, num goes 0 → 5 → 6 → 7.
            if (count>=send_num){
                count+=1;
            }else {
                count+=send_num;
            }
        }
        list.get( position ).setNum( count );
    }

    private void setDataToView(Viewholder viewholder, int position) {
        viewholder.tv_name.setText( list.get( position ).getName() );
        viewholder.tv_desc.setText(list.get( position ).getSpecify()+" "+list.get( position ).getBoxin());
        Log.i( "test","batch="+list.get( position ).getBatch() );
        // The batch field can hold the text "null", so that is taken as no batch like a real
        // null, and the minimum-order hint is hidden.
        if (list.get( position ).getBatch()!=null&&!"null".equals( list.get( position ).getBatch() )){
            // A batch of 1 means there is no minimum, so the hint is hidden; any other value is
            // shown, for example "满 6件起送" for 6.
            int permit_num=Integer.parseInt( list.get( position ).getBatch() );
            if (permit_num==1){
                viewholder.tv_describle.setVisibility( View.GONE );
            }else {
                viewholder.tv_describle.setVisibility( View.VISIBLE );
                viewholder.tv_describle.setText( "满 "+permit_num+"件起送" );
            }
        }else {
            viewholder.tv_describle.setVisibility( View.GONE );
        }
        //设置价格精确到小数点后一位
        DecimalFormat df=new DecimalFormat( "0.0" );
        // The price is stored as a string; for example "12" shows as ¥12.0 and "3.456" as ¥3.5.
        viewholder.tv_price.setText( "¥"+ df.format(Double.parseDouble( list.get( position ).getPrice() )));
        //加上原来的价格
        String price=list.get( position ).getPrice();
        String max_price=list.get( position ).getMax_price();
        // A null max_price fails the equals test and is caught by the second check, so the
        // crossed-out price is hidden when it is missing or equal to the current price.
        if (price.equals( max_price )||max_price==null){
            viewholder.tv_max_price.setVisibility( View.GONE );
        }else {
            viewholder.tv_max_price.setVisibility( View.VISIBLE );
            viewholder.tv_max_price.setText( "¥"+df.format( Double.parseDouble( max_price ) ) );
            viewholder.tv_max_price.setPaintFlags( Paint.STRIKE_THRU_TEXT_FLAG );//加中划线
            viewholder.tv_max_price.getPaint().setAntiAlias( true );//设置抗锯齿
        }
        //从购物车获取各个宝贝所添加的数量
        int num=CacheDb.queryNum( context,"select num from tb_cart where id=? and phone=?",new String[]{list.get( position ).getId(), MyApplication.getSharePrefsData( "phone" )} );
        list.get( position ).setNum( num );
        viewholder.tv_count_right.setText( ""+list.get( position ).getNum() );
        // A fixed suffix is added to the logo URL; the app icon shows while the image loads and if
        // loading fails.
        Picasso.with( context ).load( list.get( position ).getLogo() + "_2w60h60" ).placeholder( R.mipmap.app_icon ).error( R.mipmap.app_icon ).into( viewholder.pic );
    }
    private void findViewByID(Viewholder viewholder, View view) {
        viewholder.pic=(ImageView) view.findViewById( R.id.iv_pic );
        viewholder.tv_name=(TextView)view.findViewById( R.id.tv_name );
        viewholder.tv_desc=(TextView)view.findViewById( R.id.tv_desc );
        viewholder.tv_price=(TextView)view.findViewById( R.id.tv_price );
        viewholder.iv_add=(ImageView)view.findViewById( R.id.iv_add );
        viewholder.iv_remove=(ImageView)view.findViewById( R.id.iv_remove );
        viewholder.tv_count_right=(TextView)view.findViewById( R.id.tv_count_right );
        viewholder.tv_describle=(TextView)view.findViewById( R.id.tv_describle );
        viewholder.layout_add_goods=(LinearLayout)view.findViewById( R.id.layout_add_goods );
        viewholder.layout_remove_goods=(LinearLayout)view.findViewById( R.id.layout_remove_goods );
        viewholder.tv_max_price=(TextView)view.findViewById( R.id.tv_max_price );
    }
}
