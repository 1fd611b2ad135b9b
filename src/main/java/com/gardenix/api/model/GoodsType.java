/*
 * Describes one item category by id, name and image reference, all plain strings bound from JSON
 * through the setters; keys without a field are ignored.
 */
package com.gardenix.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 课程分类
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GoodsType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String gc_id;
    private String gc_name;
    /**
     * Null whenever the response omits this key.
     */
    private String gc_image;

    public String getGc_id() {
        return gc_id;
    }

    public void setGc_id(String gc_id) {
        this.gc_id = gc_id;
    }

    public String getGc_name() {
        return gc_name;
    }

    public void setGc_name(String gc_name) {
        this.gc_name = gc_name;
    }

    public String getGc_image() {
        return gc_image;
    }

    public void setGc_image(String gc_image) {
        this.gc_image = gc_image;
    }

}
