/*
 * Jackson-mapped announcement that holds only its title. ignoreUnknown makes the parser skip any
 * other JSON fields instead of failing.
 */
package com.gardenix.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 公告
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Article implements Serializable {

    /**
     * A fixed id, so serialized instances do not depend on a computed one.
     */
    private static final long serialVersionUID = 1L;

    private String article_title;

    public String getArticle_title() {
        return article_title;
    }

    public void setArticle_title(String article_title) {
        this.article_title = article_title;
    }

}
