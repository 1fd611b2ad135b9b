/*
 * Converts server JSON to beans and back, mixing org.json for the envelope and arrays with a
 * Jackson ObjectMapper for each bean. The envelope readers demand "status" equal to 1 and throw
 * otherwise. The plain converters catch errors and return null, an empty string or a partial list.
 */
package com.gardenix.api.model;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Jackson JSON 工具
 * 
 */
public class Jackson {

    public static <T> List<T> getList(String jsonString, Class<T> clazz) throws Exception {
        JSONObject jsonObj = new JSONObject(jsonString);
        // Starts at -1, so a response without "status" goes to the error branch and throws.
        int status = -1;
        if (jsonObj.has("status")) {
            status = jsonObj.getInt("status");
        }

        List<T> list = new ArrayList<T>();

        // With status 1 but no "datas" key, the result is an empty list, not an exception.
        if (status == 1) {
            if (jsonObj.has("datas")) {
                list = getList(jsonObj.getJSONArray("datas"), clazz);
            }
        } else {

            // Used as the message only when the response has no "error" key.
            String msg = "连接服务器错误";
            if (jsonObj.has("error")) {
                msg = jsonObj.getString("error");
            }
            throw new Exception(msg);
        }

        return list;

    }

    public static <T> List<T> getList(JSONArray jsonArray, Class<T> clazz) throws Exception {
        List<T> list = new ArrayList<T>();
        ObjectMapper mapper = new ObjectMapper();

        for (int i = 0; i < jsonArray.length(); i++) {
            // Each element is read back as text and parsed on its own, so a single bad element
            // aborts the whole call.
            T bean = mapper.readValue(jsonArray.getString(i), clazz);
            list.add(bean);
        }

        return list;
    }

    public static <T> T getBean(String jsonString, String field, Class<T> clazz) throws Exception {
        JSONObject jsonObj = new JSONObject(jsonString);
        int status = -1;
        if (jsonObj.has("status")) {
            status = jsonObj.getInt("status");
        }

        T bean = null;

        if (status == 1) {
            // A missing field under status 1 returns null, while any other status throws with the
            // code in the message, for example status 0 gives a message ending in 0.
            if (jsonObj.has(field)) {
                ObjectMapper mapper = new ObjectMapper();
                bean = mapper.readValue(jsonObj.getString(field), clazz);
            }
        } else {
            throw new Exception("连接服务器错误，错误代码：" + status);
        }

        return bean;
    }

    public static <T> T getBean(String jsonString, Class<T> clazz) {
        T bean = null;
        ObjectMapper mapper = null;
        try {
            mapper = new ObjectMapper();

            // On an IOException the stack trace is printed and null is returned, so callers must
            // check for null.
            bean = mapper.readValue(jsonString, clazz);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            System.gc();
        }

        return bean;
    }

    public static String bean2JsonString(Object object) {

        String jsonString = "";

        // A null object gives an empty string instead of the JSON text "null".
        if (object == null) {
            return jsonString;
        }

        ObjectMapper mapper = null;
        try {
            mapper = new ObjectMapper();
            jsonString = mapper.writeValueAsString(object);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            System.gc();
        }

        return jsonString;
    }

    /**
     * Serializes through Jackson and then re-parses the text, so the result carries only what
     * Jackson writes and any failure is thrown to the caller.
     */
    public static JSONObject getJSONObject(Object object) throws Exception {
        StringWriter sw = new StringWriter();
        ObjectMapper mapper = new ObjectMapper();
        mapper.writeValue(sw, object);

        JSONObject jsonObj = new JSONObject(sw.toString());

        return jsonObj;
    }

    public static String list2JsonString(List<?> list) {

        String jsonString = "";

        ObjectMapper mapper = null;
        try {
            mapper = new ObjectMapper();
            jsonString = mapper.writeValueAsString(list);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            System.gc();
        }

        return jsonString;
    }

    public static <T> List<T> jsonString2list(String jsonString, Class<T> clazz) {

        List<T> list = new ArrayList<T>();

        ObjectMapper mapper = null;
        try {

            mapper = new ObjectMapper();

            JSONArray jsonArray = new JSONArray(jsonString);

            // If element 3 of 5 fails, the catch keeps elements 0 to 2, so the caller gets a
            // partial list and no error.
            for (int i = 0; i < jsonArray.length(); i++) {
                T bean = mapper.readValue(jsonArray.getString(i), clazz);
                list.add(bean);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.gc();
        }

        return list;
    }

    /**
     * Non-string elements come back as their text form. A failure stops the loop and keeps the
     * elements read so far.
     */
    public static List<String> jsonString2listString(String jsonString) {

        List<String> list = new ArrayList<String>();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.getString(i));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }
}
