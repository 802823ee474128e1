package com.jalmelor.lockscreen.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.jalmelor.lockscreen.setting.view.ItemEventListener;
import com.jalmelor.lockscreen.setting.view.WallpaperAdapter;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.view.GridSpacingDecoration;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.util.List;

/**
 * The wallpapers of one feature (extra "feature") or category (extra "category"); a tap opens
 * the preview on that list.
 */
public class WallpaperFeatureActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_feature);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final String feature = getIntent().getStringExtra("feature");
        final String category = getIntent().getStringExtra("category");
        List<WallpaperInfo> wallpapers;
        if (feature != null) {
            WallpaperGroup group = WallpaperManager.getInstance().findFeatureByName(feature);
            wallpapers = WallpaperManager.getInstance().getWallpapersOf(group);
            setTitle(group != null ? group.getTitle() : feature);
        } else {
            wallpapers = WallpaperManager.getInstance().getCategoryWallpapers(category);
            setTitle(category);
        }

        RecyclerView list = (RecyclerView) findViewById(R.id.wallpaper_list);
        WallpaperAdapter adapter = new WallpaperAdapter(this);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        list.addItemDecoration(new GridSpacingDecoration(DisplayUtils.dpToPx(this, 2.0F)));
        list.setAdapter(adapter);
        adapter.setItems(wallpapers);
        adapter.setItemListener(new ItemEventListener() {
            @Override
            public void onItemClick(int position, boolean editMode) {
                Intent intent = new Intent(WallpaperFeatureActivity.this, ViewWallpaperActivity.class);
                intent.putExtra("from", feature != null ? 100 : 3);
                intent.putExtra("feature", feature);
                intent.putExtra("category", category);
                intent.putExtra("index", position);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
