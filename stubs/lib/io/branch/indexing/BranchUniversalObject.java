/*
 * Stand-in for Branch's shareable content object. Branch's link service can't be had here: the
 * served SDK is wired to its own servers, which are out of reach. Links are made on the device.
 */
package io.branch.indexing;

import android.content.Context;
import android.net.Uri;

import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A piece of content to share: a title and metadata. generateShortUrl makes a link that carries
 * them, which Branch.initSession reads back when the link opens the app.
 */
public class BranchUniversalObject {

    public enum CONTENT_INDEX_MODE {
        PUBLIC
    }

    private String title;
    private final Map<String, String> metadata = new LinkedHashMap<String, String>();

    public BranchUniversalObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE indexMode) {
        return this;
    }

    public BranchUniversalObject addContentMetadata(String key, String value) {
        metadata.put(key, value);
        return this;
    }

    /**
     * Calls the callback at once with "elraria://open?" plus the metadata, the title and the link
     * properties' channel and feature as URL-encoded query parameters.
     */
    public void generateShortUrl(Context context, LinkProperties linkProperties, Branch.BranchLinkCreateListener callback) {
        Uri.Builder link = new Uri.Builder().scheme(Branch.LINK_SCHEME).authority(Branch.LINK_HOST);
        for (Map.Entry<String, String> entry : metadata.entrySet()) {
            link.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        if (title != null) {
            link.appendQueryParameter("title", title);
        }
        if (linkProperties != null) {
            if (linkProperties.getChannel() != null) {
                link.appendQueryParameter("channel", linkProperties.getChannel());
            }
            if (linkProperties.getFeature() != null) {
                link.appendQueryParameter("feature", linkProperties.getFeature());
            }
        }
        callback.onLinkCreate(link.build().toString(), null);
    }
}
