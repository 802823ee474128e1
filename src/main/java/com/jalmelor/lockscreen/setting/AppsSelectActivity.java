/*
 * Lets the user choose which apps are in LockScreenAppManager's notify package set, shown as a
 * sorted list with one switch per app. Each onStart runs LoadAppsTask. The task reloads the saved
 * packages, copies and sorts the manager's app list off the main thread, and then refills appList
 * on the main thread. The adapter holds the same appList object, so refilling it and calling
 * notifyDataSetChanged is what updates the list. Flipping a row's switch, or tapping the row,
 * updates that AppInfo and adds or removes its package in the manager.
 */
package com.jalmelor.lockscreen.setting;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalmelor.lockscreen.AppInfo;
import com.jalmelor.lockscreen.LockScreenAppManager;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AppsSelectActivity extends AppCompatActivity {

    /**
     * Shared with AppsAdapter by reference. It is only changed on the main thread, in showApps.
     */
    private List<AppInfo> appList = new ArrayList<>();
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private AppsAdapter adapter;
    private AppComparator comparator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_notification_app_selection);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Only the toolbar navigation path reports 548. The back key and menu items finish
                // without reporting.
                ResultReporter.report(548, "", true);
            }
        });

        recyclerView = (RecyclerView)findViewById(R.id.select_apps_recycler);
        adapter = new AppsAdapter(appList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Dividers are 1dp tall.
        recyclerView.addItemDecoration(new DividerDecoration(DisplayUtils.dpToPx(this, 1)));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        progressBar = (ProgressBar) findViewById(R.id.loading);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);

        comparator = new AppComparator();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new task starts on every onStart, so returning to the screen reloads the list. The
        // Integer[] passed here becomes the params array that doInBackground casts.
        new LoadAppsTask().execute(new Integer[0]);
    }

    public class DividerDecoration extends RecyclerView.ItemDecoration {

        private final int dividerHeight;
        private Paint paint;

        DividerDecoration(int dividerHeight) {
            super();
            this.dividerHeight = dividerHeight;
            paint = new Paint();
            paint.setColor(1);
            paint.setColor(Color.argb(255, 230, 230, 230));
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            drawDividers(c, parent);
        }

        private void drawDividers(Canvas canvas, RecyclerView parent) {
            // Dividers start 72dp in from the list's left padding and run to its right padding
            // edge.
            int left = parent.getPaddingLeft() + DisplayUtils.dpToPx(AppsSelectActivity.this, 72f);
            int right = parent.getMeasuredWidth() - parent.getPaddingRight();
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // No item offsets are reserved. Each divider is painted starting at the child's
                // bottom plus its bottom margin, dividerHeight pixels tall.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + dividerHeight;
                canvas.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    class AppsAdapter extends RecyclerView.Adapter {

        private List<AppInfo> appList;

        AppsAdapter(List<AppInfo> appList) {
            super();
            this.appList = appList;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return appList == null ? 0 : appList.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AppViewHolder appViewHolder = (AppViewHolder) holder;

            AppInfo appInfo = appList.get(position);

            // The listener is replaced before setChecked, so a recycled holder's old listener is
            // not fired for a different app. Because of this order, binding still runs the new
            // listener whenever the switch state changes; the listener ignores a state that
            // already matches the app, so binding reports and re-applies nothing.
            appViewHolder.enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (appInfo.isSelectedFlag() == isChecked) return;

                    appInfo.setSelected(isChecked);
                    if (appInfo.isSelectedFlag()) {
                        ResultReporter.report(547, "Selected", true);
                        LockScreenAppManager.getInstance().addNotifyPkg(appInfo.getPackageName());
                    } else {
                        ResultReporter.report(547, "Unselected", true);
                        LockScreenAppManager.getInstance().removeNotifyPkg(appInfo.getPackageName());
                    }
                }
            });

            appViewHolder.enableSwitch.setChecked(appInfo.isSelectedFlag());
            appViewHolder.iconView.setImageDrawable(appInfo.getIcon());
            appViewHolder.nameView.setText(appInfo.getName());
            appViewHolder.nameView.setTextColor(Color.BLACK);

            // Tapping anywhere on the row flips the switch. That goes through the checked-change
            // listener above, so the change is saved the same way as a direct switch tap.
            appViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean checked = appViewHolder.enableSwitch.isChecked();
                    appViewHolder.enableSwitch.setChecked(!checked);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(AppsSelectActivity.this).inflate(R.layout.layout_app_select_item, null);
            return new AppViewHolder(view);
        }
    }

    class AppViewHolder extends RecyclerView.ViewHolder {

        private SwitchCompat enableSwitch;
        private ImageView iconView;
        private TextView nameView;

        AppViewHolder(View itemView) {
            super(itemView);
            enableSwitch = (SwitchCompat) itemView.findViewById(R.id.app_enable_button);
            iconView = (ImageView) itemView.findViewById(R.id.app_icon);
            nameView = (TextView) itemView.findViewById(R.id.app_name);
        }
    }

    class LoadAppsTask extends AsyncTask {

        private List<AppInfo> loadedApps;

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadApps((Integer[])objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showApps((String) o);
        }

        /**
         * Runs off the main thread and builds a separate list; appList, which the adapter reads,
         * is only refilled in onPostExecute together with notifyDataSetChanged.
         */
        protected String loadApps(Integer... params) {
            LockScreenAppManager.getInstance().loadNotifyPkgsFromPrefs();
            List<AppInfo> loaded;
            // Copies the manager's list while synchronized on the manager, then sorts only the
            // copy, leaving the manager's own list order untouched.
            synchronized (LockScreenAppManager.getInstance()) {
                loaded = new ArrayList<>(LockScreenAppManager.getInstance().loadAppsWithNotifyState());
            }
            Collections.sort(loaded, comparator);
            // Kept in a field because the task's result is null. onPostExecute reads it after this
            // method has returned.
            loadedApps = loaded;
            return null;
        }

        protected void showApps(final String result) {
            // Clearing and refilling in place keeps the adapter's list reference valid. The
            // progress bar hides only once the data is in.
            appList.clear();
            appList.addAll(loadedApps);
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
        }
    }

    class AppComparator implements Comparator {

        Collator collator;

        AppComparator() {
            super();
            // Only an exact match with Locale.CHINA picks Chinese collation. Every other locale,
            // including other Chinese variants, sorts with English rules.
            Locale locale = getResources().getConfiguration().locale;
            if (Locale.CHINA.equals(locale)) {
                collator = Collator.getInstance(Locale.CHINA);
            } else {
                collator = Collator.getInstance(Locale.ENGLISH);
            }
        }

        @Override
        public int compare(Object o, Object t1) {
            return compareItems((AppInfo) o, (AppInfo) t1);
        }

        /**
         * Compares only the first letters, so two apps with the same first letter compare as 0.
         * Collections.sort is stable, so such apps keep the order the manager returned.
         */
        public int compareItems(AppInfo app1, AppInfo app2) {
            char letter1 = app1.getFirstLetter();
            char letter2 = app2.getFirstLetter();
            return collator.compare(String.valueOf(letter1), String.valueOf(letter2));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes directly and so gets the slide transition applied in finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including home, closes the screen.
        this.finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // Every close path in this class goes through here, so each one applies the slide
        // transition.
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
