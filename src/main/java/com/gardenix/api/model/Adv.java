/*
 * Holds one advertisement's position id, title and picture as Jackson reads them from server JSON,
 * and it can be serialized so it can be passed between components.
 */
package com.gardenix.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 广告
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Adv implements Serializable {

    /**
     * Fixed at 1, so serialized copies stay readable as long as the fields keep their shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Field names match the JSON keys, which is how Jackson maps them without annotations.
     */
    private String ap_id;
    private String adv_title;
    private String adv_pic;

    public String getAp_id() {
        return ap_id;
    }

    public void setAp_id(String ap_id) {
        this.ap_id = ap_id;
    }

    public String getAdv_title() {
        return adv_title;
    }

    public void setAdv_title(String adv_title) {
        this.adv_title = adv_title;
    }

    public String getAdv_pic() {
        return adv_pic;
    }

    public void setAdv_pic(String adv_pic) {
        this.adv_pic = adv_pic;
    }

}
