/*
 * Holds the signed-in user's id, username, password, cid and token as strings behind plain getters
 * and setters. Unlike the other models here it has no ignoreUnknown annotation, so it does not
 * itself tell Jackson to skip unknown keys. Each field stays null until a setter is called.
 */
package com.gardenix.api.model;

import java.io.Serializable;

/**
 * 登录用户
 *
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userid;
    private String username;
    private String password;
    private String cid;
    private String token;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
