/*
 * Shows the chosen quick-launch apps as five fixed slots in a five-column grid, where a tap on a
 * filled slot removes that app from the shared manager's set. While attached it keeps in step with
 * the picker through events: EVENT_QUICK_APP_SELECT reloads the whole list from the manager, and
 * EVENT_QUICK_APP_DESELECT removes the named package in place. Removals made here are broadcast as
 * EVENT_QUICK_APP_DESELECTED_IN_SELECTED_VIEW so the picker can hide that app's badge.
 */
package com.jalmelor.lockscreen.lockscreen.quickapp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalmelor.lockscreen.AppInfo;
import com.jalmelor.lockscreen.LockScreenAppManager;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.tormerio.commons.event.EventManager;
import com.tormerio.commons.event.Listener;
import com.tormerio.commons.log.Event;
import com.tormerio.commons.log.Logger;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.util.List;

public class QuickAppSelectedView extends RecyclerView implements Listener {

    private SelectedAdapter adapter = new SelectedAdapter(getContext());

    public QuickAppSelectedView(Context context) {
        this(context, null);
    }

    public QuickAppSelectedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickAppSelectedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        adapter.setData(LockScreenAppManager.getInstance().getQuickLaunchApps());
        setAdapter(adapter);
        // Five columns for the five slots, which gives a single row.
        setLayoutManager(new GridLayoutManager(getContext(), 5));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventManager.addListener("EVENT_QUICK_APP_SELECT", this);
        EventManager.addListener("EVENT_QUICK_APP_DESELECT", this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventManager.removeListener(this);
    }

    @Override
    public void onEvent(String eventName, Event event) {
        switch (eventName) {
            case "EVENT_QUICK_APP_SELECT":
                Logger.debug("quick app select added " + LockScreenAppManager.getInstance().getQuickLaunchApps());
                // A select can add anywhere in the list, so the list is reloaded and all slots are
                // rebound.
                adapter.setData(LockScreenAppManager.getInstance().getQuickLaunchApps());
                adapter.notifyDataSetChanged();
                break;
            case "EVENT_QUICK_APP_DESELECT":
                Logger.debug("quick app select removed " + event.getString("EVENT_QUICK_APP_DESELECT"));
                // Removal uses item-level notifications, so only the affected slots change.
                adapter.removeItem(event.getString("EVENT_QUICK_APP_DESELECT"));
                break;
        }
    }

    /**
     * Stops event delivery before detachment; detaching removes the listener too.
     */
    public void unregister() {
        EventManager.removeListener(this);
    }

    private class SelectedAdapter extends RecyclerView.Adapter {

        private List<AppInfo> items;
        private Context context;

        SelectedAdapter(Context context) {
            this.context = context;
        }

        public void setData(List<AppInfo> items) {
            this.items = items;
        }

        private void removeItem(String packageName) {
            // Finds the first entry with this package; if none matches, nothing changes. For
            // example, with A, B, C, removing B removes index 1 and inserts at index 4, leaving A,
            // C and three empty slots.
            int index = -1;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getPackageName().equals(packageName)) {
                    index = i;
                    break;
                }
            }

            if (index >= 0) {
                items.remove(index);
                notifyItemRemoved(index);
                // The slot count stays five: an empty slot comes in at the end.
                notifyItemInserted(getItemCount() - 1);
            }
        }

        @Override
        public int getItemCount() {
            // Always five slots; those at or past the list's size show as empty.
            return 5;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
            return createItemHolder(parent, itemType);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            bindItem((SelectedViewHolder) holder, position);
        }

        public SelectedViewHolder createItemHolder(ViewGroup parent, int itemType) {
            return new SelectedViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_shortcut_app, parent, false));
        }

        public void bindItem(final SelectedViewHolder holder, int position) {
            if (position < items.size()) {
                holder.icon.setVisibility(VISIBLE);
                Drawable raw = items.get(position).getIcon();
                // A null icon leaves the image as it was; otherwise any color filter on the
                // drawable is cleared before it is shown.
                if (raw != null) {
                    raw.clearColorFilter();
                    holder.icon.setImageDrawable(raw);
                }
                // The tag image shows only on filled slots.
                holder.tag.setVisibility(VISIBLE);

                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position is read at tap time. NO_POSITION (-1) and empty slots fail the
                        // check, which also covers an empty slot whose recycled holder still has
                        // an earlier click listener.
                        if (holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < items.size()) {
                            AppInfo info = items.get(holder.getAdapterPosition());
                            // The manager is updated first, then the picker is told, then the slot
                            // is removed locally.
                            LockScreenAppManager.getInstance().removeQuickLaunchPkg(info.getPackageName());
                            Event event = new Event();
                            event.put("EVENT_QUICK_APP_DESELECTED_IN_SELECTED_VIEW", info.getPackageName());
                            EventManager.sendEvent("EVENT_QUICK_APP_DESELECTED_IN_SELECTED_VIEW", event);
                            ResultReporter.report(119, info.getPackageName(), true);
                            // The same removal as a deselect event, which keeps the five slots.
                            removeItem(info.getPackageName());
                        }
                    }
                });
            } else {
                // Empty slots hide both images but keep their view, so the grid stays five wide.
                holder.icon.setVisibility(INVISIBLE);
                holder.tag.setVisibility(INVISIBLE);
            }
        }

        class SelectedViewHolder extends RecyclerView.ViewHolder {

            ImageView icon;
            ImageView tag;

            private SelectedViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.shortcut_app);
                tag = (ImageView) itemView.findViewById(R.id.shortcut_tag);

            }
        }
    }
}
