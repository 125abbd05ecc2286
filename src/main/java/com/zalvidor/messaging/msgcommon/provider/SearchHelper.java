/*
 * Builds and runs the full-text message search used by the app's loaders and by the content
 * provider. On the client side, initLoaderForSearchInMessages packs the keyword and snippet length
 * into a Bundle and starts a loader under a fixed id. getCursorLoaderForSearchInMessages turns
 * that bundle into a CursorLoader whose URI has the encoded keyword and the snippet length
 * appended as path segments. On the provider side, the static entry points hand a keyword, or
 * none, to search. search URL-decodes the keyword and queries the messages/addresses view, newest
 * first, narrowed by an FTS MATCH subquery when a keyword is present.
 */
package com.zalvidor.messaging.msgcommon.provider;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalvidor.cs.internal.messaging.Messaging;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import roboguice.inject.ContextSingleton;

@ContextSingleton
public class SearchHelper
{
    /**
     * Loader id given to initLoader. initLoader reuses a loader already registered under an id, so
     * a second call with a new keyword does not restart the search by itself.
     */
    public static final int MESSAGES_SEARCH_LOADER = 18349;

    private static final Logger LOGGER = LoggerFactory.getLogger(SearchHelper.class);

    // When searching for a keyword in the messages, if the keyword is a single character, cap the results at 500
    private static final String SEARCH_LIMIT_SINGLE_CHARACTER_KEYWORD = "500";

    /**
     * Returns null when the bundle has no keyword or an empty one, since the default is "", and
     * also when UTF-8 encoding throws. Callers must allow for a null loader.
     */
    public Loader<Cursor> getCursorLoaderForSearchInMessages(Bundle bundle, Context context)
    {
        CursorLoader cursorLoader = null;
        String keyword = bundle.getString("keyword", "");
        if (keyword.length() != 0)
        {
            // A missing snippetLength becomes 0, and it is still appended as the last path
            // segment.
            int snippetLimit = bundle.getInt("snippetLength", 0);
            try
            {
                Uri uri = Messaging.Messages.SEARCH_URI;
                // Encoded twice: the provider decodes the segment and search() URL-decodes it again.
                uri = Uri.withAppendedPath(uri, Uri.encode(URLEncoder.encode(keyword, "UTF-8")));
                uri = Uri.withAppendedPath(uri, Integer.toString(snippetLimit));

                // Projection, selection and sort are all null, so columns, filtering and order are
                // left to the provider's handling of the search URI.
                cursorLoader = new CursorLoader(context, uri, null, null, null, null);
            }
            catch (UnsupportedEncodingException e)
            {
                LOGGER.error("Unable to create cursor loader: ", e);
            }
        }

        return cursorLoader;
    }

    public <T> void initLoaderForSearchInMessages(String keyword, int snippetLength, LoaderManager loaderManager,
                                                  LoaderManager.LoaderCallbacks<T> callback)
    {
        Bundle bundle = new Bundle();
        // These bundle keys must match the ones getCursorLoaderForSearchInMessages reads, or the
        // keyword falls back to "" and no loader is built.
        bundle.putInt("snippetLength", snippetLength);
        bundle.putString("keyword", keyword);

        loaderManager.initLoader(MESSAGES_SEARCH_LOADER, bundle, callback);
    }

    public static Cursor getSearchCursorWithDefaultSnippetLength(Uri uri, String[] projection, SQLiteDatabase db)
    {
        // Uses the URI's last path segment as the keyword; search then URL-decodes it again.
        String keyword = uri.getLastPathSegment();

        return search(projection, keyword, "message_date desc", db);
    }

    public static Cursor getSearchCursorWithDefaultSnippetLengthAndNoKeyword(String[] projection, SQLiteDatabase db)
    {
        return search(projection, null, "message_date desc", db);
    }

    private static Cursor search(String[] projection,
                                 String keyword,
                                 String sortOrder,
                                 SQLiteDatabase db)
    {
        String query;
        String[] args = null;

        // With no keyword, every row of the view is returned, sorted, without a limit or
        // arguments.
        if (TextUtils.isEmpty(keyword))
        {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("view_messages_addresses");
            query = queryBuilder.buildQuery(projection, null, null, null, sortOrder, null); // No limit for empty keyword
        }
        else
        {
            try
            {
                keyword = URLDecoder.decode(keyword, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                LOGGER.error("Unable to decode keyword ", e);
            }

            // The trailing * turns the term into an FTS prefix match, so "hel" finds "hello".
            args = new String[]{keyword + "*"};
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            // The subquery collects ids of fts_search rows whose body matches; the outer query
            // then keeps only view rows whose _id is in that set.
            query = "SELECT %s FROM %s WHERE %s MATCH ? collate nocase";
            query = String.format(query, "_id", "fts_search", "body");

            queryBuilder.setTables("view_messages_addresses");

            // The limit is chosen from the decoded keyword. For example, "a" gives "500", while
            // "ab" gives null, which means no LIMIT clause.
            String limit = getSearchLimitForKeyword(keyword);
            query = queryBuilder.buildQuery(projection, "_id in (" + query + ")", null, null, sortOrder, limit);
        }

        // args stays null in the no-keyword branch because that query has no ? placeholder.
        return db.rawQuery(query, args);
    }

    private static String getSearchLimitForKeyword(String keyword)
    {
        return !TextUtils.isEmpty(keyword) && keyword.length() == 1 ? SEARCH_LIMIT_SINGLE_CHARACTER_KEYWORD : null;
    }
}
