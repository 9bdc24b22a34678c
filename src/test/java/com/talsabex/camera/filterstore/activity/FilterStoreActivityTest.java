package com.talsabex.camera.filterstore.activity;

import static com.talsabex.camera.community.CommunityServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mini.ygy.photo.four.R;
import com.sun.net.httpserver.HttpServer;
import com.talsabex.camera.community.CommunityServerRule;
import com.talsabex.camera.extra.util.ExtraUtils;
import com.talsabex.camera.filterstore.StoreTestSupport;
import com.talsabex.camera.filterstore.bean.FilterConstants;
import com.talsabex.camera.filterstore.download.FilterDownloadManager;
import com.talsabex.camera.filterstore.imageloade.BitmapSaver;
import com.talsabex.camera.filterstore.utils.ServerConnection;
import com.talsabex.camera.image.filter.FilterPresets;
import com.talsabex.camera.store.util.StoreNavigator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class FilterStoreActivityTest {
    @Rule
    public CommunityServerRule server = new CommunityServerRule();

    private final Activity camera = Robolectric.buildActivity(Activity.class).setup().get();

    /** The store as the camera's filter store button opens it. */
    private ActivityController<FilterStoreActivity> openFromCamera() {
        StoreNavigator.openFilterStore(camera, 1006, 1);
        Intent intent = shadowOf(camera).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(FilterStoreActivity.class, intent).setup();
    }

    private static Adapter rows(View page, int list) {
        Adapter adapter = ((ListView) page.findViewById(list)).getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static String name(Adapter rows, int position) {
        View row = rows.getView(position, null, null);
        return ((TextView) row.findViewById(R.id.store_item_name)).getText() + "/"
                + ((Button) row.findViewById(R.id.store_item_button)).getText();
    }

    @Test
    public void listsTheServersFiltersNewAndHotAndTheStickerAndThemePages() throws Exception {
        FilterStoreActivity store = openFromCamera().visible().get();
        await(() -> rows(store.getWindow().getDecorView(), R.id.um).getCount() == 4);
        assertEquals("Ember/Download", name(rows(store.getWindow().getDecorView(), R.id.um), 0));
        assertEquals("Dusk/Unlock", name(rows(store.getWindow().getDecorView(), R.id.um), 3));
        ViewGroup tabs = store.findViewById(R.id.ut);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View header = ((ViewGroup) tabs.getChildAt(i)).getChildAt(0);
            Rect shown = new Rect();
            assertTrue(header.getGlobalVisibleRect(shown) && shown.height() == header.getHeight());
        }

        ((android.view.ViewGroup) store.findViewById(R.id.ut)).getChildAt(1).performClick();
        await(() -> rows(store.getWindow().getDecorView(), R.id.uk).getCount() == 4);
        assertEquals("Mono/Download", name(rows(store.getWindow().getDecorView(), R.id.uk), 0));

        store.findViewById(R.id.v2).performClick();
        View stickers = store.findViewById(R.id.abj);
        await(() -> rows(stickers, R.id.store_page_list).getCount() == 4);
        assertEquals(View.VISIBLE, stickers.getVisibility());
        assertEquals("Dots/Download", name(rows(stickers, R.id.store_page_list), 0));
        assertEquals("Leaves/Unlock", name(rows(stickers, R.id.store_page_list), 2));
        rows(stickers, R.id.store_page_list).getView(0, null, null).findViewById(R.id.store_item_button).performClick();
        await(() -> name(rows(stickers, R.id.store_page_list), 0).equals("Dots/Apply"));

        store.findViewById(R.id.v6).performClick();
        View themes = store.findViewById(R.id.adu);
        await(() -> rows(themes, R.id.store_page_list).getCount() == 3);
        assertEquals("Night/Download", name(rows(themes, R.id.store_page_list), 0));
    }

    @Test
    public void aDownloadedFilterIsMarkedInstalledAndApplyingItReturnsItsNameToTheCamera() throws Exception {
        ActivityController<FilterStoreActivity> controller = openFromCamera();
        FilterStoreActivity store = controller.get();
        await(() -> rows(store.getWindow().getDecorView(), R.id.um).getCount() == 4);
        rows(store.getWindow().getDecorView(), R.id.um).getView(0, null, null).performClick();
        Intent open = shadowOf(store).getNextStartedActivityForResult().intent;
        FilterDetailsActivity details = Robolectric.buildActivity(FilterDetailsActivity.class, open).setup().get();
        Button button = details.findViewById(R.id.ty);
        button.performClick();
        await(() -> ExtraUtils.getInstance().isFilterInstalled("com.talsabex.filter.ember"));
        assertTrue(new File(BitmapSaver.getRootPath(), "com.talsabex.filter.ember/lookup.png").isFile());
        FilterConstants inCamera = FilterPresets.getFilters(store).get(FilterPresets.getFilters(store).size() - 1);
        assertEquals("Ember", inCamera.getName());
        assertNotNull(FilterPresets.newFilter(inCamera));

        controller.pause().resume();
        assertEquals("Ember/Apply", name(rows(store.getWindow().getDecorView(), R.id.um), 0));

        button.performClick();
        shadowOf(store).receiveResult(open, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        assertTrue(store.isFinishing());
        assertEquals(123, shadowOf(store).getResultCode());
        assertEquals("Ember", shadowOf(store).getResultIntent().getStringExtra("extra_name"));
        assertEquals("com.talsabex.filter.ember", shadowOf(store).getResultIntent().getStringExtra("extra_package_name"));
    }

    @Test
    public void theLocalPageDeletesAnInstalledFilterAndTheStoreOffersItForDownloadAgain() throws Exception {
        FilterDownloadManager.getInstance().startDownload(StoreTestSupport.filter(110), 2);
        await(() -> ExtraUtils.getInstance().isFilterInstalled("com.talsabex.filter.ember"));
        FilterStoreActivity store = openFromCamera().get();
        await(() -> rows(store.getWindow().getDecorView(), R.id.um).getCount() == 4);
        assertEquals("Ember/Apply", name(rows(store.getWindow().getDecorView(), R.id.um), 0));

        store.findViewById(R.id.ve).performClick();
        Intent open = shadowOf(store).getNextStartedActivityForResult().intent;
        LocalFilterActivity local = Robolectric.buildActivity(LocalFilterActivity.class, open).setup().get();
        ListView list = (ListView) ((ViewGroup) local.findViewById(android.R.id.content)).getChildAt(0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.store_item_button).performClick();
        assertEquals(0, list.getAdapter().getCount());
        local.finish();
        assertEquals(3002, shadowOf(local).getResultCode());
        shadowOf(store).receiveResult(open, shadowOf(local).getResultCode(), shadowOf(local).getResultIntent());
        assertEquals("Ember/Download", name(rows(store.getWindow().getDecorView(), R.id.um), 0));
        assertTrue(!new File(BitmapSaver.getRootPath(), "com.talsabex.filter.ember").exists());
    }

    @Test
    public void thePipPageOpensWhenTheServerListsOnlyThreeSections() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] reply = "{categories:[{subModules:[{moduleId:206},{moduleId:301},{moduleId:302}]}]}".getBytes("UTF-8");
        http.createContext("/store/categories", exchange -> {
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        http.start();
        ServerConnection.setBaseUrl(camera, "http://127.0.0.1:" + http.getAddress().getPort());
        FilterStoreActivity store = openFromCamera().get();
        store.findViewById(R.id.v_).performClick();
        View progress = store.findViewById(R.id.a9j).findViewById(R.id.store_page_progress);
        await(() -> progress.getVisibility() == View.GONE);
        http.stop(0);
        assertEquals(View.VISIBLE, store.findViewById(R.id.a9j).getVisibility());
    }
}
