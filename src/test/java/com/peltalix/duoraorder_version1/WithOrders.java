package com.peltalix.duoraorder_version1;

import com.peltalix.duoraorder_version1.helper.ParamHelper;

/** Tests of the order screens: a shop with a logged-in user, and its orders sent as the cart sends them. */
public abstract class WithOrders extends WithServer {
    protected String hash;

    /** Logs the phone in and registers its shop. */
    protected void shop(String phone) throws Exception {
        // Kept for order(), which sends it with every order.
        hash = login(phone);
        post("/setting/signup", "hash", hash, "name", "便民小店", "location", "杭州市西湖区文三路1号");
    }

    /** Sends one order of these goods (id, count, id, count...), built by ParamHelper.getOrderJSON; its id. */
    protected String order(Object... idsAndNums) throws Exception {
        // The id is read back from the server's record of its last order, not from this answer.
        post("/order/ajax_send", "hash", hash, "orders", ParamHelper.getOrderJSON(goods(hash, idsAndNums)));
        return server.lastOrderId();
    }
}
