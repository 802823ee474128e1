package com.jalmelor.lockscreen.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.jalmelor.lockscreen.IntruderSelfieManager;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.util.List;

/**
 * Grid of the intruder selfies, newest first; a tap opens the photo in IntruderAlbumViewActivity.
 */
public class IntruderAlbumActivity extends Activity {

    private List<SelfieItem> selfies;
    private GridView grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_intruder_album);
        grid = (GridView) findViewById(R.id.intruder_album_grid);
        grid.setEmptyView(findViewById(R.id.intruder_album_empty));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(IntruderAlbumActivity.this, IntruderAlbumViewActivity.class);
                intent.putExtra("URL", selfies.get(position).getUrl());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        selfies = IntruderSelfieManager.getInstance().getSelfies();
        grid.setAdapter(new SelfieAdapter());
    }

    private class SelfieAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return selfies.size();
        }

        @Override
        public Object getItem(int position) {
            return selfies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(IntruderAlbumActivity.this);
            int size = parent.getWidth() / 3;
            imageView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, size > 0 ? size : 300));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(IntruderAlbumViewActivity.decode(selfies.get(position).getUrl(), 256));
            return imageView;
        }
    }
}
