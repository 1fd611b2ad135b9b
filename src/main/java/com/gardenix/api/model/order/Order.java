/*
 * Holds a single record that can describe either an order or a saved item. Besides the order id,
 * amount, state and payment serial it repeats the item fields of Goods, so one object carries both
 * the order data and the item's details. Jackson fills it through the setters and skips unknown
 * keys. Every field is a string that stays null when the bound JSON lacks that key.
 */
package com.gardenix.api.model.order;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 订单、收藏
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Order implements Serializable {

    private static final long serialVersionUID = 1L;

    private String order_id;
    private String goods_id;
    private String goods_name;
    private String goods_image;
    private String goods_price;
    /**
     * The order total as text, kept apart from goods_price; nothing here checks or computes either
     * one.
     */
    private String order_amount;
    /**
     * Raw state text; branch on it with equals, not ==.
     */
    private String state_type;
    private String pay_sn;
    /**
     * Filled only when the JSON holds this key, so it may be null even when order_id is set.
     */
    private String fav_id;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGoods_image() {
        return goods_image;
    }

    public void setGoods_image(String goods_image) {
        this.goods_image = goods_image;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(String goods_price) {
        this.goods_price = goods_price;
    }

    public String getOrder_amount() {
        return order_amount;
    }

    public void setOrder_amount(String order_amount) {
        this.order_amount = order_amount;
    }

    public String getState_type() {
        return state_type;
    }

    public void setState_type(String state_type) {
        this.state_type = state_type;
    }

    public String getPay_sn() {
        return pay_sn;
    }

    public void setPay_sn(String pay_sn) {
        this.pay_sn = pay_sn;
    }

    public String getFav_id() {
        return fav_id;
    }

    public void setFav_id(String fav_id) {
        this.fav_id = fav_id;
    }

}
