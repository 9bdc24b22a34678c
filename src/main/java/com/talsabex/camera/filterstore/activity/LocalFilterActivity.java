/*
 * Lists the installed packs of one store, lets the person delete them or pick one, and reports
 * both back to the caller. onCreate picks the pip store or the filter store from the intent, then
 * an ArrayAdapter over that store's current list binds store_item rows. Deleting removes the
 * pack's files and record at once and keeps the pack in a list that finish returns. Picking sets
 * its own result and ends the screen past this class's finish, so that result is not replaced.
 */
package com.talsabex.camera.filterstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.filterstore.bean.FilterConstants;
import com.talsabex.camera.filterstore.db.LocalFilterStore;
import com.talsabex.camera.filterstore.db.PipFilterStore;
import com.talsabex.camera.filterstore.imageloade.KPNetworkImageView;

import java.util.ArrayList;

/**
 * The store's installed filters, or pip frames when opened on the pip page (extra_first_page 3).
 * A row's tap applies it (result 123 with "extra_name" and "extra_package_name", as the details
 * screen answers); its button deletes it. On leaving, the deleted ones go back in
 * "mDeleteLocalFilterList" (result 3002, or 3003 for pip).
 */
public class LocalFilterActivity extends AppCompatActivity {
    /**
     * The packs deleted while the screen is open; FilterConstants is Serializable, so the list can
     * go into the result intent.
     */
    private final ArrayList<FilterConstants> deleted = new ArrayList<FilterConstants>();
    private boolean pip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pip = getIntent().getIntExtra("extra_first_page", 0) == 3;
        // Both stores share the LocalFilterStore methods; only the kind, the folder and the main
        // file differ.
        final LocalFilterStore store = pip ? PipFilterStore.getInstance() : LocalFilterStore.getInstance();
        ListView list = new ListView(this);
        setContentView(list);
        // The layout id 0 is never inflated, because getView inflates the rows itself.
        list.setAdapter(new ArrayAdapter<FilterConstants>(this, 0, store.getLocalFilters()) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                // Recycled rows keep their old views, but both listeners below are set again on
                // every bind, so they always act on this position's pack.
                if (row == null) {
                    row = LayoutInflater.from(getContext()).inflate(R.layout.store_item, parent, false);
                }
                final FilterConstants pack = getItem(position);
                ((KPNetworkImageView) row.findViewById(R.id.store_item_icon)).setImageUrl(pack.getIconUrl());
                ((TextView) row.findViewById(R.id.store_item_name)).setText(pack.getName());
                Button delete = row.findViewById(R.id.store_item_button);
                delete.setText(R.string.store_delete);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Files and record go at once, not on leaving; remove(pack) then drops the
                        // row from the adapter, which refreshes the list.
                        store.remove(pack.getPackageName());
                        deleted.add(pack);
                        remove(pack);
                    }
                });
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(123, new Intent().putExtra("extra_name", pack.getName())
                                .putExtra("extra_package_name", pack.getPackageName()));
                        // super.finish skips this class's finish, which would overwrite result 123
                        // with the deletion result; deletions made before a pick are therefore not
                        // reported.
                        LocalFilterActivity.super.finish();
                    }
                });
                return row;
            }
        });
    }

    @Override
    public void finish() {
        // Reached on back as well as on any other finish call; an empty list is sent when nothing
        // was deleted.
        setResult(pip ? 3003 : 3002, new Intent().putExtra("mDeleteLocalFilterList", deleted));
        super.finish();
    }
}
