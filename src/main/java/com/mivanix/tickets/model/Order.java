/*
 * Holds one order's id, total, gateway, status, post title and post date. fromJson fills it from a
 * JSON object, and Post.getOrder builds its orders that way.
 */
package com.mivanix.tickets.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Order {
    public int orderId ;
    public String total ;
    public String gateway ;
    public String orderStatus ;
    public String postTitle ;
    public String postDate ;

    public Order() {
        this.orderId = orderId;
        this.total = total ;
        this.gateway = gateway;
        this.orderStatus = orderStatus ;
        this.postTitle = postTitle;
        this.postDate = postDate;
    }

    /**
     * Sets each field only when its key is present and not JSON null, so absent keys leave orderId
     * at 0 and the strings null. Fields are read in order. A mistyped value such as order_id "abc"
     * throws and stops the remaining fields, yet the partly filled order is still returned, not
     * null.
     */
    public static Order fromJson(JSONObject json){
        Order order = new Order();
        try {
        if (!json.isNull("order_id")){
            order.orderId = json.getInt("order_id");
        }
        if (!json.isNull("total")){
            order.total = json.getString("total");
        }
        if (!json.isNull("gateway")){
            order.gateway = json.getString("gateway");
        }
        if (!json.isNull("order_status")){
            order.orderStatus = json.getString("order_status");
        }
        if (!json.isNull("post_title")){
            order.postTitle = json.getString("post_title");
        }
        if (!json.isNull("post_date")){
            order.postDate = json.getString("post_date");
        }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return order;
    }


}
