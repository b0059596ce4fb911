package com.peltalix.duoraorder_version1;

import com.google.gson.Gson;
import com.peltalix.duoraorder_version1.bean.GoodsBean;
import com.peltalix.duoraorder_version1.helper.ParamHelper;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** Tests of the order screens: a shop with a logged-in user, and its orders sent as the cart sends them. */
public abstract class WithOrders extends WithServer {
    protected String hash;

    /** Logs the phone in and registers its shop. */
    protected void shop(String phone) throws Exception {
        hash = login(phone);
        post("/setting/signup", "hash", hash, "name", "便民小店", "location", "杭州市西湖区文三路1号");
    }

    /** Sends one order of these goods (id, count, id, count...), built by ParamHelper.getOrderJSON; its id. */
    protected String order(Object... idsAndNums) throws Exception {
        String ids = "";
        for (int i = 0; i < idsAndNums.length; i += 2) {
            ids += (i == 0 ? "" : ",") + idsAndNums[i];
        }
        JSONArray found = post("/goods/getbyids", "hash", hash, "ids", ids).getJSONArray("result");
        List<GoodsBean> goods = new ArrayList<>();
        for (int i = 0; i < found.length(); i++) {
            GoodsBean g = new Gson().fromJson(found.getJSONObject(i).toString(), GoodsBean.class);
            g.setParent_id(found.getJSONObject(i).getString("cate_id"));
            g.setNum((Integer) idsAndNums[2 * i + 1]);
            goods.add(g);
        }
        post("/order/ajax_send", "hash", hash, "orders", ParamHelper.getOrderJSON(goods));
        return server.lastOrderId();
    }
}
