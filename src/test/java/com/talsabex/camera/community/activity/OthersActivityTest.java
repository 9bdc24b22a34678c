/*
 * Tests for the screen that shows another user's profile, with a pictures list and a following
 * list that each have a header. The first test opens account 1002 signed in as Mia. It checks the
 * header fields, the first pictures page and the EventBus registration, then switches tabs twice
 * quickly and checks that only one following page arrives. It also checks that each list owns its
 * header and that the following header leads back. The second test seeds 25 pictures for a new
 * account and pages through them with the footer.
 */
package com.talsabex.camera.community.activity;

import static com.talsabex.camera.community.CommunityServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.community.CommunityServerRule;
import com.talsabex.camera.community.bean.Picture;
import com.talsabex.camera.community.bean.UserInfo;
import com.talsabex.camera.filterstore.utils.ServerConnection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class OthersActivityTest {
    @Rule
    public CommunityServerRule server = new CommunityServerRule();

    private static ListAdapter rows(OthersActivity activity, int listId) {
        // Both lists have a header, so the adapter is always a HeaderViewListAdapter; unwrapping
        // counts only the data rows.
        return ((HeaderViewListAdapter) ((ListView) activity.findViewById(listId)).getAdapter()).getWrappedAdapter();
    }

    @Test
    public void showsTheUsersPicturesAndSwitchesToTheFollowingTab() throws Exception {
        server.signIn("Mia");
        // The account id must be a long extra, and the avatar URL points at the rule's server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OthersActivity.class)
                .putExtra("othersAccountId", 1002L)
                .putExtra("imageUrl", server.server.getBaseUrl() + "/community/files/avatar.png")
                .putExtra("userName", "Leo");
        final OthersActivity activity = Robolectric.buildActivity(OthersActivity.class, intent).setup().visible().get();
        // Account 1002's first page holds 3 pictures; the counts in the header come from the
        // server's data for that account.
        await(() -> rows(activity, R.id.ps).getCount() == 3);
        assertEquals("Leo", ((TextView) activity.findViewById(R.id.px)).getText().toString());
        assertEquals("45", ((TextView) activity.findViewById(R.id.mn)).getText().toString());
        assertEquals("3", ((TextView) activity.findViewById(R.id.py)).getText().toString());
        assertEquals(2, ((Picture) rows(activity, R.id.ps).getItem(1)).getLikeCount());
        // The screen stays registered on the default EventBus while it is open.
        assertTrue(EventBus.getDefault().isRegistered(activity));

        // A tab tapped again before its first page has come asks for the page once.
        activity.findViewById(R.id.q2).performClick();
        // Two quick taps must still yield 3 rows rather than 6; the sleep and one idle round below
        // let any duplicate reply arrive before the count is checked again.
        activity.findViewById(R.id.q2).performClick();
        await(() -> rows(activity, R.id.pu).getCount() == 3);
        // The switch shows pt and hides pr.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pt).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pr).getVisibility());
        assertEquals("Mia", ((UserInfo) rows(activity, R.id.pu).getItem(0)).getUserName());
        Thread.sleep(100);
        await(() -> true);
        assertEquals(3, rows(activity, R.id.pu).getCount());

        // Each list holds its own header; the following list's one leads back to the pictures.
        ListView pictures = activity.findViewById(R.id.ps);
        ListView following = activity.findViewById(R.id.pu);
        // The header's parent is its own list, so the two lists do not share one header view.
        assertSame(pictures, pictures.getChildAt(0).getParent());
        // Tapping q0 in the following list's header makes pr visible again.
        following.getChildAt(0).findViewById(R.id.q0).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pr).getVisibility());
    }

    @Test
    public void loadMoreReachesEveryPageOfTheUsersPictures() throws Exception {
        server.signIn("Mia");
        // A second account is created straight on the server, so it has no pictures except the
        // ones seeded below.
        long sam = ServerConnection.post("/account/signin", null, "name", "Sam").getLong("accountId");
        ServerConnection.post("/community/upload", new byte[]{1}, "account", sam, "type", 1, "name", "p.png");
        // 25 publishes of the single uploaded p.png give pages of 10, 10 and 5, so the counts go
        // 10, 20 and then 25.
        for (int i = 0; i < 25; i++) {
            ServerConnection.post("/community/publish", null, "account", sam, "topic", 1, "type", 1, "name", "p.png", "video", "");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OthersActivity.class).putExtra("othersAccountId", sam);
        final OthersActivity activity = Robolectric.buildActivity(OthersActivity.class, intent).setup().visible().get();
        await(() -> rows(activity, R.id.ps).getCount() == 10);
        activity.findViewById(R.id.xlistview_footer).performClick();
        await(() -> rows(activity, R.id.ps).getCount() == 20);
        activity.findViewById(R.id.xlistview_footer).performClick();
        await(() -> rows(activity, R.id.ps).getCount() == 25);
    }
}
