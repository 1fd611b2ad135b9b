/*
 * Carries one listed item's id, name, price and image reference as strings, bound from JSON by
 * Jackson through the setters, with unknown keys ignored.
 */
package com.gardenix.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 课程
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Goods implements Serializable {

    private static final long serialVersionUID = 1L;

    private String goods_id;
    private String goods_name;
    /**
     * Kept as the text received; any arithmetic on it must parse it first and handle a null or
     * non-numeric value.
     */
    private String goods_price;
    private String goods_image;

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

    public String getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(String goods_price) {
        this.goods_price = goods_price;
    }

    public String getGoods_image() {
        return goods_image;
    }

    public void setGoods_image(String goods_image) {
        this.goods_image = goods_image;
    }

}
