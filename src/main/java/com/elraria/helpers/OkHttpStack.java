package com.elraria.helpers;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

/**
 * A Volley stack whose connections come from OkHttp. The platform HttpURLConnection refuses
 * PATCH; OkHttp's connection sends it, so PATCH requests must go through this stack.
 */
public class OkHttpStack extends HurlStack {

    /**
     * One client for every stack, so all queues share its connection pool.
     */
    private static final OkHttpClient sharedClient = new OkHttpClient();

    private final OkUrlFactory urlFactory;

    public OkHttpStack() {
        this.urlFactory = new OkUrlFactory(sharedClient);
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        return urlFactory.open(url);
    }
}
