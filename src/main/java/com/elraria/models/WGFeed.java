package com.elraria.models;

/**
 * A feed offered for selection: its image URL, its display name and its id.
 */
public class WGFeed {
    private final String imageUrl;
    private final String name;
    private final String id;

    public WGFeed(String imageUrl, String name, String id) {
        this.imageUrl = imageUrl;
        this.name = name;
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }
}
