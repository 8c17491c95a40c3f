/*
 * Robolectric tests of the contacts screen, run against the Backend test server. Friends are made
 * by having other users open one of the current user's posts, and then the tests check the
 * screen's sections, alphabet index, search, placeholders and pick mode. setUp must run first: it
 * starts the backend and stores the current user's id in me, and befriend and the share test
 * derive the other users' ids from it. In the share test, a post link sent to MainActivity leads
 * to a ContactsActivity started for a result. That result is passed back to MainActivity, and each
 * friend's inbox is then checked on the server.
 */
package com.anchorfree.kaboom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.anchorfree.kaboom.activity.MainActivity;
import com.anchorfree.kaboom.activity.contacts.ContactsActivity;
import com.anchorfree.kaboom.core.Kaboom;
import com.anchorfree.kaboom.util.KaboomUrl;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    /**
     * Id of the app's own user, read once the backend is started; other test users are numbered
     * from it, so the first friend is me + 31.
     */
    private int me;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        me = Kaboom.getInstance().id();
        Backend.installed();
    }

    /** Friends made the way the server makes them: each opens one of this user's posts. */
    private void befriend(String... names) throws Exception {
        // One post serves every friend: each of them opens this same shortlink.
        String shortlink = Backend.postAs(me, "{\"text\":\"hi\",\"photos\":[]}");
        // Friend i gets id me + 31 + i, so four names give ids me + 31 to me + 34; each name is
        // set before that user opens the post.
        for (int i = 0; i < names.length; i++) {
            Backend.call(me + 31 + i, "POST", "/profile/name", "name=" + names[i]);
            Backend.call(me + 31 + i, "GET", "/posts/" + shortlink, null);
        }
    }

    /**
     * Builds the contacts screen from its own intent factory, passing pick for both boolean
     * arguments, and runs it through setup to the resumed state.
     */
    private ActivityController<ContactsActivity> contacts(boolean pick) {
        return Robolectric.buildActivity(ContactsActivity.class,
                ContactsActivity.getIntent(RuntimeEnvironment.getApplication(), pick, pick)).setup();
    }

    @Test
    public void friendsAreSortedInSectionsAndSearched() throws Exception {
        // The names mix lower case, a capital and a leading symbol: 'Alice' still sorts first, and
        // '#hash' goes under a '#' section that comes last.
        befriend("bob", "#hash", "Alice", "carl");
        ContactsActivity activity = contacts(false).get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Eight rows are the four section headers A, B, C and # plus the four friends.
        Backend.await(() -> list.getAdapter().getItemCount() == 8);
        // Each friend row shows the name exactly as it was set, so 'bob' keeps its lower case
        // while its header is the capital 'B'.
        assertEquals(java.util.Arrays.asList("A", "Alice", "B", "bob", "C", "carl", "#", "#hash"), rows(list));
        RecyclerView alphabet = activity.findViewById(R.id.alphabet);
        // The alphabet strip has one entry per section, which makes four here.
        assertEquals(4, alphabet.getAdapter().getItemCount());

        Backend.settle(50);
        MenuItem search = ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().findItem(R.id.action_search);
        // With search expanded, the fast scroller is hidden.
        search.expandActionView();
        assertEquals(View.GONE, activity.findViewById(R.id.fast_scroller).getVisibility());
        ((SearchView) search.getActionView()).setQuery("AR", false);
        // 'AR' matches only 'carl', ignoring case, and the filtered list carries no section
        // header, so a single row remains.
        Backend.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(java.util.Arrays.asList("carl"), rows(list));
    }

    @Test
    public void sectionsHoldUnderALocaleThatUpperCasesOtherwise() throws Exception {
        // Under the Turkish locale a plain upper-casing of 'i' gives a dotted capital, so this
        // checks that the section title is still the plain 'I'.
        befriend("ilker");
        java.util.Locale device = java.util.Locale.getDefault();
        java.util.Locale.setDefault(new java.util.Locale("tr"));
        try {
            RecyclerView list = contacts(false).get().findViewById(R.id.recyclerView);
            Backend.await(() -> list.getAdapter().getItemCount() == 2);
            assertEquals(java.util.Arrays.asList("I", "ilker"), rows(list));
        } finally {
            // The device locale is restored in finally, so later tests do not run under Turkish.
            java.util.Locale.setDefault(device);
        }
    }

    @Test
    public void noFriendsAndFailurePlaceholders() throws Exception {
        // With no friends at all, the placeholder shows the no-kaboomers title.
        ContactsActivity activity = contacts(false).get();
        TextView title = activity.findViewById(R.id.placeholder_title);
        Backend.await(() -> title.getText().length() > 0);
        assertEquals(activity.getString(R.string.no_kaboomers_yet), title.getText().toString());

        // With the server set to refuse, a second screen's load ends in the oops title instead.
        Backend.server.refuse(true);
        activity = contacts(false).get();
        TextView failed = activity.findViewById(R.id.placeholder_title);
        Backend.await(() -> failed.getText().length() > 0);
        assertEquals(activity.getString(R.string.oops), failed.getText().toString());
    }

    @Test
    public void aSharedPostLinkGoesToThePickedFriendsInboxes() throws Exception {
        befriend("Alice", "bob");
        // A second post of the current user, whose link is shared and passed on.
        String shortlink = Backend.postAs(me, "{\"text\":\"pass it on\",\"photos\":[]}");
        Intent shared = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, KaboomUrl.postFromShortlink(shortlink));
        // MainActivity receives a plain-text share of the post's link and is expected to start
        // ContactsActivity for a result.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shared).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ContactsActivity.class.getName(), pick.intent.getComponent().getClassName());

        // The picker is built from the exact intent MainActivity started, so it opens in the mode
        // MainActivity asked for.
        ActivityController<ContactsActivity> controller = Robolectric.buildActivity(ContactsActivity.class, pick.intent).setup();
        ContactsActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Four rows: the headers A and B, plus Alice and bob.
        Backend.await(() -> list.getAdapter().getItemCount() == 4);
        // Measuring and laying out at 320 by 480 creates the child views that row() searches and
        // clicks; bound holders alone are not attached to the list.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 480);
        View alice = row(list, "Alice");
        View bob = row(list, "bob");
        // Alice is clicked once and bob twice, so Alice ends checked and bob unchecked: each click
        // toggles the checkmark.
        alice.performClick();
        bob.performClick();
        Backend.settle(50);
        bob.performClick();
        Backend.settle(50);
        assertEquals(View.VISIBLE, row(list, "Alice").findViewById(R.id.checked).getVisibility());
        assertEquals(View.GONE, row(list, "bob").findViewById(R.id.checked).getVisibility());

        // Done finishes the picker with RESULT_OK, and its result intent is handed back to
        // MainActivity, which sends the post.
        shadowOf(activity).clickMenuItem(R.id.action_done);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        // Only Alice, id me + 31, receives the link; bob, id me + 32, has an empty inbox.
        Backend.await(() -> inbox(me + 31).contains(shortlink));
        assertTrue(inbox(me + 32).isEmpty());
        controller.pause().stop().destroy();
    }

    @Test
    public void otherSharedTextIsIgnored() {
        Intent shared = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "just words");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shared).setup().get();
        // Text that is not a post link starts no picker.
        assertEquals(null, shadowOf(main).getNextStartedActivityForResult());
    }

    /**
     * Collects the shortlinks from the posts array that the server returns for this user's inbox.
     */
    private static List<String> inbox(int user) throws Exception {
        List<String> shortlinks = new ArrayList<>();
        for (JsonElement post : Backend.call(user, "GET", "/posts?type=inbox", null).getAsJsonArray("posts")) {
            shortlinks.add(post.getAsJsonObject().get("shortlink").getAsString());
        }
        return shortlinks;
    }

    /**
     * Binds each adapter position into a fresh holder, independent of layout. It reads the name
     * view, or the section title for a header row that has no name view.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View name = holder.itemView.findViewById(R.id.name);
            rows.add(((TextView) (name != null ? name : holder.itemView.findViewById(R.id.section_title))).getText().toString());
        }
        return rows;
    }

    /**
     * Searches only the laid-out children, so the list must be measured and laid out first; it
     * fails the test when no child shows that name.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View name1 = list.getChildAt(i).findViewById(R.id.name);
            if (name1 != null && ((TextView) name1).getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }
}
