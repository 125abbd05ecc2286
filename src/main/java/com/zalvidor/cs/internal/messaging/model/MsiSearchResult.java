/*
 * Holds one message-search hit: the message id, its body and a snippet around the search term.
 * getFromCursor uses a stored snippet when the cursor has a "snippet" column; otherwise it builds
 * a regex from the term and "snippet_length", and getSnippet computes the snippet from the body on
 * first request and caches it.
 */
package com.zalvidor.cs.internal.messaging.model;

import android.database.Cursor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MsiSearchResult {
    private int mMessageId;
    private String mSnippet = null;
    private String mMessageBody = null;
    private Pattern mSnippetPattern = null;

    public MsiSearchResult(){}

    public String getSnippet(){
        // Computes only once; later calls return the cached value, including an empty string when
        // nothing matched.
        if (mSnippet == null){
            calculateSnippet();
        }
        return mSnippet;
    }

    private void calculateSnippet(){
        Matcher m = mSnippetPattern.matcher(mMessageBody);
        if (m.find()){
            // Joins the leading context, the matched term and the trailing context from the first
            // match in the body.
            mSnippet = m.group(1) + m.group(2) + m.group(3);
        } else {
            // No match in the message body: empty snippet
            mSnippet = "";
        }
    }

    public void setMessageBody(String messageBody) {
        mMessageBody = messageBody;
    }

    public int getMessageId() {
        return mMessageId;
    }

    public void setMessageId(int id) {
        this.mMessageId = id;
    }

    public void setSnippet(String mSnippet) {
        this.mSnippet = mSnippet;
    }

    public String getMessageBody() {
        return mMessageBody;
    }

    public void setSnippetPattern(Pattern mSnippetPattern) {
        this.mSnippetPattern = mSnippetPattern;
    }

    public static MsiSearchResult getFromCursor(final Cursor cursor, final int position, final String pattern) {
        cursor.moveToPosition(position);
        MsiSearchResult sr = null;

        final int bodyColumnIndex = cursor.getColumnIndex("body");
        final int idColumnIndex = cursor.getColumnIndex("_id");
        final int snippetColumnId = cursor.getColumnIndex("snippet");
        final int snippetLengthColumnId = cursor.getColumnIndex("snippet_length");
        // Returns null when the row has neither the snippet, id and body columns nor the body, id
        // and snippet_length columns.
        if (snippetColumnId != -1 && idColumnIndex != -1 && bodyColumnIndex != -1){
            sr = new MsiSearchResult();
            sr.setSnippet(cursor.getString(snippetColumnId));
            sr.setMessageBody(cursor.getString(bodyColumnIndex));
            sr.setMessageId(cursor.getInt(idColumnIndex));
        // Without a snippet column the snippet is computed lazily from the body
        } else if (bodyColumnIndex != -1 && idColumnIndex != -1 && snippetLengthColumnId != -1){
            sr = new MsiSearchResult();
            sr.setMessageId(cursor.getInt(idColumnIndex));
            sr.setMessageBody(cursor.getString(bodyColumnIndex));
            sr.setSnippetPattern(getSnippetPattern(pattern, cursor.getInt(snippetLengthColumnId)));
        }
        return sr;
    }

    private static Pattern getSnippetPattern(final String keyword, final int snippetLength) {
        // Prepare regex for snippet
        final int length = snippetLength / 2;
        return Pattern.compile(String.format("(.{0,%d})(%s)(.{0,%d})", length, keyword, length), Pattern.CASE_INSENSITIVE);
    }
}
