/*
 * Plain stand-in for Facebook's deferred app link service (its served SDK can't be resolved by
 * Maven). There is no Facebook server here: a fetch answers null, no deferred link, unless a test
 * has handed one over with setDeferredAppLinkData; that one is delivered once.
 */
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private static AppLinkData deferred;

    private final Uri targetUri;

    public AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public static void setDeferredAppLinkData(AppLinkData data) {
        deferred = data;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        AppLinkData data = deferred;
        deferred = null;
        // Runs synchronously here, unlike the SDK's asynchronous network fetch.
        handler.onDeferredAppLinkDataFetched(data);
    }
}
