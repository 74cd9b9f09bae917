/*
 * Tests TagsActivity's tag picker. Taps on rows of the tagsList RecyclerView add tags as children
 * of selectTagsList. tagCopy puts the selection on the clipboard as space-joined hashtags, and
 * tagClean empties it. The first test reaches the screen from MainActivity's tagsBtn after a
 * login; the second builds the activity directly.
 */
package com.melbenor.kimbaktii;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TagsTest extends Host {

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so positions
     * must be among the rows shown after setup.
     */
    private static void tapTag(Activity tags, int position) {
        ((RecyclerView) tags.findViewById(R.id.tagsList)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void selectedTagsAreCopied() throws Exception {
        Activity main = login(launcher(), "ali", "secret");
        main.findViewById(R.id.tagsBtn).performClick();
        Activity tags = start(shadowOf(main).getNextStartedActivity());
        tapTag(tags, 0);
        tapTag(tags, 2);
        // A second tap on an already chosen row neither adds a copy nor removes it: taps on rows
        // 0, 2 and 0 leave two selected children.
        tapTag(tags, 0);
        assertEquals(2, ((ViewGroup) tags.findViewById(R.id.selectTagsList)).getChildCount());
        assertEquals(View.GONE, tags.findViewById(R.id.selectTagsListNoItem).getVisibility());
        tags.findViewById(R.id.tagCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) tags.getSystemService(Context.CLIPBOARD_SERVICE);
        // The tags are joined by single spaces in the order they were picked, row 0 before row 2.
        assertEquals("#love #photooftheday", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(tags.getString(R.string.copiedText), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unselectAndCleanEmptyTheSelection() {
        TagsActivity tags = Robolectric.buildActivity(TagsActivity.class).setup().get();
        ViewGroup selected = tags.findViewById(R.id.selectTagsList);
        tapTag(tags, 0);
        tapTag(tags, 1);
        // Tapping a selected child removes it: with rows 0 and 1 picked, removing the first leaves
        // only row 1's tag.
        selected.getChildAt(0).performClick();
        assertEquals("#instagood", tags.getTagListesi().getSelectTags());
        tags.findViewById(R.id.tagClean).performClick();
        assertEquals(0, selected.getChildCount());
        // An empty selection reads as the empty string, and the no-item placeholder comes back.
        assertEquals("", tags.getTagListesi().getSelectTags());
        assertEquals(View.VISIBLE, tags.findViewById(R.id.selectTagsListNoItem).getVisibility());
    }
}
