/*
 * Tests the search screen. A query typed into the action bar's SearchView fills the pages of a
 * ViewPager, and rows() collects the first text of each row across all pages. Message hits are
 * checked for the highlighted span over the matched text. A query containing a percent sign is run
 * both through the screen and through SearchHelper's cursor loader directly. Up navigation is
 * checked against the parent activity the manifest declares.
 */
package com.zalvidor.messaging.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.zalvidor.harness.DeviceHarness;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.msgcommon.provider.SearchHelper;
import com.zalvidor.messaging.ui.main.MainActivity;

import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DeviceHarness harness;

    @Before
    public void startHost() throws IOException {
        harness = DeviceHarness.start().load(new FileReader("stubs/sample-host.json"));
    }

    @After
    public void stopHost() {
        harness.stop();
    }

    /** The first text view of each row of the three pages: a name, or a message's body. */
    private static List<CharSequence> rows(SearchActivity activity) {
        List<CharSequence> rows = new ArrayList<>();
        ViewGroup pages = activity.findViewById(R.id.search_pages);
        for (int page = 0; page < pages.getChildCount(); page++) {
            ListView list = pages.getChildAt(page).findViewById(android.R.id.list);
            // Pages whose list has no adapter yet add no rows.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                // Message rows carry item_content, so their body (with its spans) is taken; other
                // rows give their display_name.
                TextView text = row.findViewById(row.findViewById(R.id.item_content) != null ? R.id.item_content : R.id.display_name);
                rows.add(text.getText());
            }
        }
        return rows;
    }

    private void search(SearchActivity activity, String query) {
        ((SearchView) activity.getActionBar().getCustomView().findViewById(R.id.search_bar)).setQuery(query, false);
        harness.settle();
    }

    @Test
    public void oneQueryFillsThreePagesAndUpLeadsToTheMainScreen() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                new Intent(app, SearchActivity.class)).setup().get();
        harness.settle();
        search(activity, "ba");
        // Across all pages this query yields a single row: one contact's name.
        assertEquals(List.of("Bob Baker"), rows(activity).stream().map(CharSequence::toString).collect(Collectors.toList()));

        ((ViewPager) activity.findViewById(R.id.search_pages)).setCurrentItem(2, false);
        search(activity, "today");
        List<CharSequence> found = rows(activity);
        assertEquals(1, found.size());
        Spanned body = (Spanned) found.get(0);
        // The first ForegroundColorSpan must cover exactly the query text within the body.
        ForegroundColorSpan[] marks = body.getSpans(0, body.length(), ForegroundColorSpan.class);
        assertEquals("today", body.subSequence(body.getSpanStart(marks[0]), body.getSpanEnd(marks[0])).toString());

        // Up goes to the parent that the manifest names (Robolectric performs no navigateUpTo).
        assertTrue(activity.onNavigateUp());
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
    }

    @Test
    public void aSearchForPercentFindsTheMessage() {
        // A message whose body contains a percent sign, added on top of the sample data.
        harness.load(new StringReader("{\"messages\": [{\"jid\": \"bob@example.org\", \"body\": \"50% done\", \"date\": 1700000200000}]}"));
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                new Intent(app, SearchActivity.class)).setup().get();
        harness.settle();
        ((ViewPager) activity.findViewById(R.id.search_pages)).setCurrentItem(2, false);
        search(activity, "50%");
        assertEquals(List.of("50% done"), rows(activity).stream().map(CharSequence::toString).collect(Collectors.toList()));

        // The same search through the library's loader, which also sends a snippet length.
        Bundle keyword = new Bundle();
        keyword.putString("keyword", "50%");
        // loadInBackground runs the loader's query on the test thread. try-with-resources closes
        // the cursor.
        try (Cursor found = ((CursorLoader) new SearchHelper().getCursorLoaderForSearchInMessages(keyword, app)).loadInBackground()) {
            assertEquals(1, found.getCount());
        }
    }
}
