package com.elraria.helpers;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.google.common.base.Function;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Small view, unit and network helpers shared by the screens.
 */
public class Utils {

    /**
     * Converts dp to whole pixels for this context's screen density.
     */
    public static int dpToPx(int dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Status, headers and body of a network response as text for logs. A null response, which is
     * what a timeout or a failed connection leaves, gives "no network response".
     */
    public static String dumpNetworkResponse(com.android.volley.NetworkResponse response) {
        if (response == null) {
            return "no network response";
        }
        StringBuilder text = new StringBuilder();
        text.append("status=").append(response.statusCode);
        if (response.headers != null) {
            for (Map.Entry<String, String> header : response.headers.entrySet()) {
                text.append('\n').append(header.getKey()).append(": ").append(header.getValue());
            }
        }
        if (response.data != null) {
            text.append("\n\n").append(new String(response.data, Charset.forName("UTF-8")));
        }
        return text.toString();
    }

    /**
     * Fills a plain ViewGroup with every view of the adapter, in order, replacing what it held.
     */
    public static void setAdapter(ViewGroup group, Adapter adapter) {
        group.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            group.addView(adapter.getView(i, null, group));
        }
    }

    /**
     * A tap on child i of the group calls onItemClick.apply(i). Only the children present now get
     * a listener, so call this after setAdapter.
     */
    public static void setOnItemClickListener(ViewGroup group, final Function<Integer, Void> onItemClick) {
        for (int i = 0; i < group.getChildCount(); i++) {
            final int position = i;
            group.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick.apply(position);
                }
            });
        }
    }

    /**
     * The nearest parent fragment of the given type, else the hosting activity if it has that
     * type, else null.
     */
    public static <T> T getFragmentParentAs(Fragment fragment, Class<T> type) {
        Fragment parent = fragment.getParentFragment();
        while (parent != null) {
            if (type.isInstance(parent)) {
                return type.cast(parent);
            }
            parent = parent.getParentFragment();
        }
        Activity activity = fragment.getActivity();
        if (type.isInstance(activity)) {
            return type.cast(activity);
        }
        return null;
    }
}
