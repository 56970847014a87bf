/*
 * Jackson bean for one media item: it maps the JSON key source_url to the sourceUrl field and
 * leaves null fields out when written.
 */
package com.solvitor.modules.onlineStoreModule.wordpress.data;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A WordPress media library item (wp/v2/media endpoint): its id and the address of the file.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class WPMedia {

    @JsonProperty("id")
    private Long id;
    @JsonProperty("source_url")
    private String sourceUrl;

    @JsonProperty("id")
    public Long getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(Long id) {
        this.id = id;
    }

    @JsonProperty("source_url")
    public String getSourceUrl() {
        return sourceUrl;
    }

    @JsonProperty("source_url")
    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    /**
     * Gives "[id] url", and unset values print as null, e.g. an id of 7 with no url gives "[7]
     * null".
     */
    @Override
    public String toString() {
        return "[" + id + "] " + sourceUrl;
    }
}
