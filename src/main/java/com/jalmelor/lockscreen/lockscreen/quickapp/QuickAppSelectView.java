/*
 * Lists the installed apps the manager loads, sorted and grouped under letter headers in a
 * four-column grid, and lets the user toggle each one in or out of the manager's quick-launch set.
 * A visible select badge marks a row as chosen. A tap on an unchosen app adds it only while fewer
 * than five are chosen, and a tap on a chosen one removes it. Each change is written to the
 * manager and broadcast as EVENT_QUICK_APP_SELECT or EVENT_QUICK_APP_DESELECT. Removals made
 * elsewhere arrive as EVENT_QUICK_APP_DESELECTED_IN_SELECTED_VIEW and hide the matching badge.
 */
package com.jalmelor.lockscreen.lockscreen.quickapp;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelor.lockscreen.AppInfo;
import com.jalmelor.lockscreen.LockScreenAppManager;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.jalmelor.lockscreen.lockscreen.view.ThemeAppliedToast;
import com.tormerio.commons.event.EventManager;
import com.tormerio.commons.event.Listener;
import com.tormerio.commons.log.Event;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuickAppSelectView extends RecyclerView implements Listener {

    /**
     * Package names treated as chosen when a row is bound; refreshed from the manager on each
     * deselect event from the selected view.
     */
    private List<String> selectedPackages;
    private AppAdapter adapter;

    public QuickAppSelectView(Context context) {
        this(context, null);
    }

    public QuickAppSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickAppSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        List<ListItem> allItems;
        // Holds the manager's lock across loading and list building, so code synchronizing on the
        // same manager instance waits until the list is built.
        synchronized (LockScreenAppManager.getInstance()) {
            allItems = buildItemList(LockScreenAppManager.getInstance().loadInstalledApps());
        }
        selectedPackages = LockScreenAppManager.getInstance().getQuickLaunchPkgs();
        adapter = new AppAdapter(getContext(), allItems);
        setAdapter(adapter);
        final GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Headers span the full row
                switch (adapter.getItemViewType(i)) {
                    case ListItem.ITEM_VIEW_TYPE_HEADER:
                        // 4 equals the grid's span count, so a header fills its row and the next
                        // app starts a new row.
                        return 4;
                    default:
                        return 1;
                }
            }
        });
        setLayoutManager(manager);
        setVerticalFadingEdgeEnabled(true);
        // Fades the top and bottom edges over 25 dp, converted to pixels for this display.
        setFadingEdgeLength(DisplayUtils.dpToPx(getContext(), 25.0F));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only this event is heard here; changes made in this view update their badges directly in
        // the click handler.
        EventManager.addListener("EVENT_QUICK_APP_DESELECTED_IN_SELECTED_VIEW", this);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventManager.removeListener(this);
    }

    @Override
    public void onEvent(String eventName, Event event) {
        switch (eventName) {
            case "EVENT_QUICK_APP_DESELECTED_IN_SELECTED_VIEW": {
                // The package name is stored under a key equal to the event name.
                String pkg = event.getString("EVENT_QUICK_APP_DESELECTED_IN_SELECTED_VIEW");
                selectedPackages = LockScreenAppManager.getInstance().getQuickLaunchPkgs();
                // Matches the badge tagged with this package in onBindViewHolder. Rows off screen
                // are not found, but they get the right state when rebound, because
                // selectedPackages was refreshed first.
                if (findViewWithTag(pkg) != null) {
                    findViewWithTag(pkg).setVisibility(INVISIBLE);
                }
                break;
            }
        }
    }

    // Sorts the apps and inserts a letter header before each group sharing a first letter
    private List<ListItem> buildItemList(List<AppInfo> items) {
        List<ListItem> result = new ArrayList<>();
        List<QuickAppEntry> temp = new ArrayList<>();
        for (AppInfo app : items) {
            temp.add(new QuickAppEntry(app));
        }
        // SortKeyComparator orders the wrapped entries; an empty input gives an empty result.
        Collections.sort(temp, new SortKeyComparator());
        // Starts at '/', so the first entry always gets a header unless its first letter is '/'.
        char currentLetter = '/';
        for (int i = 0; i < temp.size(); i++) {
            QuickAppEntry app = temp.get(i);
            // A header goes in whenever the letter differs from the previous entry's, so grouping
            // relies on the sort keeping equal letters together. For example, sorted Apple, Atlas,
            // Book gives [A, Apple, Atlas, B, Book].
            if (app.getFirstLetter() != currentLetter) {
                HeaderItem item = new HeaderItem();
                item.setLetter(app.getFirstLetter());
                result.add(item);
                result.add(app);

            } else {
                result.add(app);
            }
            currentLetter = app.getFirstLetter();
        }
        return result;
    }

    /**
     * Stops event delivery without waiting for detachment; detaching removes the listener as well.
     */
    public void unregister() {
        EventManager.removeListener(this);
    }

    private class AppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private List<ListItem> items;

        AppAdapter(Context context, List<ListItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Each row reports its own type; headers give ITEM_VIEW_TYPE_HEADER.
            return items.get(position).getViewType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any type other than the header type gets the app row layout.
            return viewType == ListItem.ITEM_VIEW_TYPE_HEADER ? new DividerViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_quick_app_select_divider, parent, false))
                    : new AppViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_apps_item_view, parent, false));
        }


        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == ListItem.ITEM_VIEW_TYPE_HEADER) {
                DividerViewHolder divider = (DividerViewHolder) holder;
                final HeaderItem item = (HeaderItem) items.get(position);
                divider.indexer.setText(item.getLetter().toString());
            } else {
                // The badge is tagged with the package name so onEvent can find it with
                // findViewWithTag.
                final QuickAppEntry entry = (QuickAppEntry) items.get(position);
                ((AppViewHolder) holder).icon.setImageDrawable(entry.getIcon());
                ((AppViewHolder) holder).name.setText(entry.getName());
                ((AppViewHolder) holder).selectBadge.setTag(entry.getPackageName());
                // Both visibilities are set because holders are recycled and may carry the badge
                // state of another app.
                if (!selectedPackages.contains(entry.getPackageName())) {
                    ((AppViewHolder) holder).selectBadge.setVisibility(INVISIBLE);
                } else {
                    ((AppViewHolder) holder).selectBadge.setVisibility(VISIBLE);
                }
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The badge's visibility serves as this row's chosen state at tap time.
                        if (((AppViewHolder) holder).selectBadge.getVisibility() == INVISIBLE) {
                            // Five is the cap, matching the five slots of the display and selected
                            // grids; the count is read from the manager at tap time, not from
                            // selectedPackages.
                            if (LockScreenAppManager.getInstance().getQuickLaunchPkgs().size() < 5) {
                                LockScreenAppManager.getInstance().addQuickLaunchPkg(entry.getPackageName());
                                // QuickAppSelectedView reloads its list on this event.
                                EventManager.sendEvent("EVENT_QUICK_APP_SELECT");
                                ResultReporter.report(118, entry.getPackageName(), true);
                                ((AppViewHolder) holder).selectBadge.setVisibility(VISIBLE);

                            } else {
                                // With five already chosen, shows the apps-full string in a
                                // ThemeAppliedToast, reports code 531 and adds nothing.
                                ThemeAppliedToast.makeText(getContext(), getContext().getString(R.string.quick_app_apps_full), 1500).show();
                                ResultReporter.report(531, "", true);
                            }
                        } else {
                            // The package travels under a key equal to the event name;
                            // QuickAppSelectedView drops that package from its slots on this
                            // event.
                            Event event = new Event();
                            event.put("EVENT_QUICK_APP_DESELECT", entry.getPackageName());
                            EventManager.sendEvent("EVENT_QUICK_APP_DESELECT", event);
                            ResultReporter.report(119, entry.getPackageName(), true);
                            // The manager entry is removed after the event is sent, and the badge
                            // is then hidden.
                            LockScreenAppManager.getInstance().removeQuickLaunchPkg(entry.getPackageName());
                            ((AppViewHolder) holder).selectBadge.setVisibility(INVISIBLE);

                        }

                    }
                });
            }
        }

        private class AppViewHolder extends RecyclerView.ViewHolder {

            ImageView icon;
            ImageView selectBadge;
            TextView name;

            AppViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.item_app_icon);
                selectBadge = (ImageView) itemView.findViewById(R.id.item_app_select);
                name = (TextView) itemView.findViewById(R.id.item_app_name);

            }
        }


        private class DividerViewHolder extends RecyclerView.ViewHolder {

            TextView indexer;

            DividerViewHolder(View itemView) {
                super(itemView);
                indexer = (TextView) itemView.findViewById(R.id.indexer);
            }
        }
    }
}
