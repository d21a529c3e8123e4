/*
 * Tests the search bar's handling of query text, placeholder and submit through the SearchView it
 * wraps. startBar adds the bar, enables its events with reference 7, and picks out the SearchView
 * and its inner text field by platform resource id. getText__N returns the last text the bar
 * accepted, while the SearchView's query is cleared once a search is submitted. Text made only of
 * blanks is neither taken nor submitted.
 */
package com.garvavex.sprat;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;

public class SpSearchBarTest extends PageFixture {

    SpSearchBar bar;
    SearchView search;
    TextView field;

    SpSearchBar startBar() {
        bar = add(new SpSearchBar(app));
        bar.setPosition__N(10, 20, 300, 60, 0, 0);
        bar.enableEvent__N(7, 141);
        idle();
        search = (SearchView) bar.getChildAt(0);
        // The inner EditText has no public getter, so it is looked up by its platform id.
        field = search.findViewById(app.getResources().getIdentifier("android:id/search_src_text", null, null));
        return bar;
    }

    @Test
    public void searchBarShowsTheQueryAndReportsFocusTextAndSubmit() {
        startBar().setQueryText__N("news");
        idle();
        assertEquals("news", search.getQuery().toString());
        assertEquals("news", bar.getText__N());
        takeEvents();

        // The search button opens the bar and makes the text field visible.
        search.findViewById(app.getResources().getIdentifier("android:id/search_button", null, null)).performClick();
        assertEquals(View.VISIBLE, field.getVisibility());
        field.setText("goal");
        assertEquals("goal", bar.getText__N());
        // Submitting from the keyboard runs the bar's submit handling.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        // The events sent while the field was opened, typed in and submitted, each with reference
        // 7.
        assertEquals("[141 7, 143 7, 142 7, 67 7]", takeEvents());
        assertEquals("goal", bar.getText__N());
        // The submitted text is still returned by getText__N though the query box is now empty.
        assertEquals("submitted, the bar closes", "", search.getQuery().toString());
    }

    @Test
    public void blankTextIsNeitherTakenNorSubmitted() {
        startBar().setQueryText__N("news");
        idle();
        takeEvents();
        // Blank input sends no events and leaves the accepted text at "news".
        field.setText("   ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A null query clears the box without sending an event.
        bar.setQueryText__N(null);
        idle();
        assertEquals("[]", takeEvents());
        assertEquals("news", bar.getText__N());
        assertEquals("", search.getQuery().toString());

        bar.setPlaceHolderString__N("Search");
        assertEquals("Search", search.getQueryHint().toString());
        bar.setPlaceHolderString__N(null);
        // A null placeholder leaves an empty hint rather than the old one.
        assertEquals("", search.getQueryHint().toString());
    }
}
