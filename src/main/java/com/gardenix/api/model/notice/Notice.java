/*
 * Holds one notification record, with its id, type, open flag, title and body all kept as strings
 * exactly as received. Jackson fills it through the setters and skips unknown keys. No field is
 * checked or converted, so callers must handle null or unexpected values themselves.
 */
package com.gardenix.api.model.notice;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 通知消息
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Notice implements Serializable {

    private static final long serialVersionUID = 1L;

    private String message_id;
    private String message_type;
    /**
     * Raw text; compare it with equals, since no boolean is derived from it here.
     */
    private String message_open;
    private String message_title;
    private String message_body;

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getMessage_type() {
        return message_type;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    public String getMessage_open() {
        return message_open;
    }

    public void setMessage_open(String message_open) {
        this.message_open = message_open;
    }

    public String getMessage_title() {
        return message_title;
    }

    public void setMessage_title(String message_title) {
        this.message_title = message_title;
    }

    public String getMessage_body() {
        return message_body;
    }

    public void setMessage_body(String message_body) {
        this.message_body = message_body;
    }

}
