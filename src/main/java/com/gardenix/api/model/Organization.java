/*
 * Holds one store entry from a JSON list, with its id, name, label and distance all kept as
 * strings; Jackson fills it through the setters and drops keys that have no field.
 */
package com.gardenix.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 机构
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Organization implements Serializable {

    private static final long serialVersionUID = 1L;

    private String store_id;
    private String store_name;
    private String store_label;
    /**
     * Stored as the raw text received, so sorting or comparing by distance needs parsing first.
     */
    private String distance;

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getStore_label() {
        return store_label;
    }

    public void setStore_label(String store_label) {
        this.store_label = store_label;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

}
