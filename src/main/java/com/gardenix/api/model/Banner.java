/*
 * Jackson-mapped banner that holds only the image URI that BannerAdapter loads. Unknown JSON
 * fields are ignored.
 */
package com.gardenix.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 首页轮播图
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Banner implements Serializable {

    private static final long serialVersionUID = 1L;

    private String adv_pic;

    public String getAdv_pic() {
        return adv_pic;
    }

    public void setAdv_pic(String adv_pic) {
        this.adv_pic = adv_pic;
    }

}
