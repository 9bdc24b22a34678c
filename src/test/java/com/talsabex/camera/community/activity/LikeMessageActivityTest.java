/*
 * Tests for the screen that lists the likes the signed-in account's pictures received, paged from
 * the server. The rows helper unwraps the list's header-and-footer adapter so counts cover data
 * rows only. The likeRequests helper reads the server's request log to show which pages were asked
 * for. Other tests check that without an account the screen starts sign-in and finishes, and that
 * a network failure shows the network-error toast.
 */
package com.talsabex.camera.community.activity;

import static com.talsabex.camera.community.CommunityServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.community.CommunityServerRule;
import com.talsabex.camera.community.model.LikeItem;
import com.talsabex.camera.standin.SignInActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LikeMessageActivityTest {
    @Rule
    public CommunityServerRule server = new CommunityServerRule();

    private LikeMessageActivity start() {
        return Robolectric.buildActivity(LikeMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LikeMessageActivity.class)).setup().visible().get();
    }

    private static ListAdapter rows(LikeMessageActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.mu)).getAdapter();
        // A ListView with headers or footers wraps its adapter in a HeaderViewListAdapter;
        // unwrapping keeps the footer out of getCount.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private List<String> likeRequests() {
        List<String> pages = new ArrayList<String>();
        for (String request : server.server.requests) {
            if (request.startsWith("/community/likes")) {
                // The greedy ".*" strips everything up to the last "page=", so
                // "/community/likes?page=2" becomes "2".
                pages.add(request.replaceAll(".*page=", ""));
            }
        }
        return pages;
    }

    @Test
    public void pagesTheLikesMyPicturesReceivedAndStopsAtTheLastPage() throws Exception {
        server.signIn("Mia");
        final LikeMessageActivity activity = start();
        // The adapter is null until the first reply arrives, hence the null check; the first page
        // holds 10 rows, newest first.
        await(() -> rows(activity) != null && rows(activity).getCount() == 10);
        assertEquals("Zoe", ((LikeItem) rows(activity).getItem(0)).getUserName());
        // The animation on m_'s background has stopped once the first page is in.
        assertFalse(((Animatable) activity.findViewById(R.id.m_).getBackground()).isRunning());

        // A footer tap asks for page 2, which adds 2 rows for 12 in all.
        activity.findViewById(R.id.xlistview_footer).performClick();
        await(() -> rows(activity).getCount() == 12);
        assertEquals("Leo", ((LikeItem) rows(activity).getItem(11)).getUserName());

        activity.findViewById(R.id.xlistview_footer).performClick();
        // After the last page, a third tap must not send another request: after a short wait and
        // one idle round, the count is still 12 and only pages 1 and 2 were asked for.
        Thread.sleep(100);
        await(() -> true);
        assertEquals(12, rows(activity).getCount());
        assertEquals(List.of("1", "2"), likeRequests());
    }

    @Test
    public void withoutAnAccountStartsSignInAndFinishes() {
        LikeMessageActivity activity = start();
        // Without an account the screen finishes during setup and starts SignInActivity; that
        // intent is read from the application's shadow.
        assertTrue(activity.isFinishing());
        assertEquals(SignInActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // No likes page was requested before finishing.
        assertTrue(likeRequests().isEmpty());
    }

    @Test
    public void networkFailureShowsTheToast() throws Exception {
        server.signIn("Mia");
        // The account is saved before the server stops, so only the likes request fails.
        server.server.stop();
        start();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.community_network_error),
                ShadowToast.getTextOfLatestToast());
    }
}
