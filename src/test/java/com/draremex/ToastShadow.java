/*
 * Gives every text toast a view holding its text, which is what AppHost reads to log toasts. The
 * text overload makes the toast through ShadowToast and inflates the system's
 * transient_notification layout. It then sets the text into that layout's android.R.id.message
 * TextView and makes the layout the toast's view. The resource-id overload looks up its string and
 * goes through the text overload.
 */
package com.draremex;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Android gives a text toast its view (the system's layout holding the text) to apps that target
 * an SDK before R; this app targets 22 and sizes that view's text, where Robolectric's shadow
 * gives a text toast no view on any SDK.
 */
@Implements(Toast.class)
public class ToastShadow extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        // getIdentifier returns 0 if the system resources hold no layout of that name.
        int layout = Resources.getSystem().getIdentifier("transient_notification", "layout", "android");
        View view = LayoutInflater.from(context).inflate(layout, null);
        ((TextView) view.findViewById(android.R.id.message)).setText(text);
        toast.setView(view);
        return toast;
    }

    @Implementation
    protected static Toast makeText(Context context, int resId, int duration) {
        // Resolved here so that both overloads end up with the same view.
        return makeText(context, context.getResources().getString(resId), duration);
    }
}
