/*
 * Forwards content-provider change notifications for configuration paths to a single
 * ValuesChangedObserver. init registers one shared ContentObserver for every given path, and
 * deinit unregisters it and drops the callback.
 */
package com.zalvidor.cs.internal.ww.configuration;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.List;

public class ContentProviderObserverImpl implements ContentProviderObserver
{
    private ValuesChangedObserver callback = null;
    private ContentObserver contentObserver;
    private final WeakReference<Context> context;
    
    public ContentProviderObserverImpl (Context ctx)
    {
        Context appContext = ctx.getApplicationContext();
        // Falls back to the given context when it has no application context.
        this.context = new WeakReference<Context>(appContext != null ? appContext : ctx);
    }

    /**
     * Observes changes in preferences for given paths. When a change occurs, given callback is notified.
     * @param queries paths appended to the base configuration URI to select certain setting values.
     * @param observer must not be null.
     */
    @Override
    public void init(List<String> queries, ValuesChangedObserver observer)
    {
        this.callback = observer;
        // The main-looper handler makes onChange, and so the callback, run on the main thread.
        this.contentObserver = new ContentChangeObserver(new Handler(Looper.getMainLooper()));

        ContentResolver resolver = context.get().getApplicationContext().getContentResolver();
        for (String path : queries)
        {
            Uri uriToRegister = Uri.withAppendedPath(ConfigurationConstants.BASE_CONFIGURATION_URI, path);
            // With notifyForDescendants true, a namespace path such as watcher also reports
            // changes to URIs beneath it.
            resolver.registerContentObserver(uriToRegister, true, contentObserver);
        }
    }

    @Override
    public void deinit()
    {
        context.get().getApplicationContext().getContentResolver().unregisterContentObserver(contentObserver);
        contentObserver = null;
        // Once the callback is cleared, a notification that arrives after deinit does nothing.
        callback = null;
    }

    private class ContentChangeObserver extends ContentObserver
    {
        public ContentChangeObserver(Handler handler)
        {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri)
        {
            // Only the last path segment is passed on; a URI ending in values/common.UserName
            // yields common.UserName.
            String lastSegment = uri.getLastPathSegment();

            if (callback != null)
            {
                callback.preferencesChanged(lastSegment);
            }
        }
    }
}
