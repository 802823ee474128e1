/*
 * Shows the quick-launch apps as one row of five fixed slots in a five-column grid. The slots are
 * filled from the shared app manager's list when the view is built, and again whenever
 * EVENT_REFRESH_DISPLAY_VIEW arrives while it is attached. Slots before the end of the list show
 * app icons, the first slot after them shows an add button, and any further slots stay blank. Taps
 * are not handled here but sent out as events: a tap on an app sends EVENT_START_QUICK_APP, while
 * a long press on an app or a tap on the add button sends EVENT_SHOW_QUICK_APP_EDIT.
 */
package com.jalmelor.lockscreen.lockscreen.quickapp;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalmelor.lockscreen.AppInfo;
import com.jalmelor.lockscreen.LockScreenAppManager;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.tormerio.commons.event.EventManager;
import com.tormerio.commons.event.Listener;
import com.tormerio.commons.log.Event;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.util.List;

public class QuickAppDisplayView extends RecyclerView implements Listener {

    /**
     * Created during field initialization, which runs after the RecyclerView constructor, so
     * getContext() already returns the context passed in.
     */
    private ShortcutAdapter adapter = new ShortcutAdapter(getContext());

    public QuickAppDisplayView(Context context) {
        this(context, null);
    }

    public QuickAppDisplayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickAppDisplayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The data is set before the adapter is attached, so the first bind has a list to read.
        adapter.setData(LockScreenAppManager.getInstance().getQuickLaunchApps());
        setAdapter(adapter);
        // Five columns for the five slots getItemCount reports, which gives a single row.
        setLayoutManager(new GridLayoutManager(getContext(), 5));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listens only while attached; onDetachedFromWindow removes this listener again, so a
        // detached view gets no refresh events.
        EventManager.addListener("EVENT_REFRESH_DISPLAY_VIEW", this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventManager.removeListener(this);
    }

    @Override
    public void onEvent(String eventName, Event event) {
        switch (eventName) {
            case "EVENT_REFRESH_DISPLAY_VIEW":
                // Re-reads the whole list and rebinds all five slots, so additions, removals and
                // reorders all show.
                adapter.setData(LockScreenAppManager.getInstance().getQuickLaunchApps());
                adapter.notifyDataSetChanged();
                break;
        }
    }


    private class ShortcutAdapter extends RecyclerView.Adapter {

        private List<AppInfo> items;
        private Context context;

        ShortcutAdapter(Context context) {
            this.context = context;
        }

        public void setData(List<AppInfo> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // Always five slots, whatever the list size. With three apps, slots 0 to 2 show apps,
            // slot 3 the add button and slot 4 stays blank. With five or more apps only the first
            // five show and no add button appears.
            return 5;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
            return createShortcutHolder(parent, itemType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindShortcut((ShortcutViewHolder) holder, position);
        }

        public ShortcutViewHolder createShortcutHolder(ViewGroup parent, int itemType) {
            return new ShortcutViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_shortcut_app, parent, false));
        }

        public void bindShortcut(final ShortcutViewHolder holder, final int position) {
            if (position < items.size()) {
                Drawable raw = items.get(position).getIcon();
                // RippleDrawable exists from Lollipop on; it draws the icon with a gray ripple on
                // press and no mask. Older versions wrap the icon in PressTintDrawable instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    final RippleDrawable ripple = new RippleDrawable(ColorStateList.valueOf(Color.GRAY), raw, null);
                    holder.icon.setImageDrawable(ripple);
                } else {
                    holder.icon.setImageDrawable(new PressTintDrawable(raw));
                }
                holder.icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read again at tap time, because the bound position can
                        // be stale after a data change; NO_POSITION or an index past the list's
                        // end sends nothing.
                        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION && holder.getAdapterPosition() < items.size()) {
                            Event event = new Event();
                            // Stores the entry's getLaunchIntent() value under the
                            // QUICK_APP_PACKAGE_NAME key for the handler of EVENT_START_QUICK_APP.
                            event.put("QUICK_APP_PACKAGE_NAME", items.get(holder.getAdapterPosition()).getLaunchIntent());
                            EventManager.sendEvent("EVENT_START_QUICK_APP", event);
                        }
                    }
                });
                holder.icon.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Pulses the icon to 1.3 times its size and back on both axes over 300 ms
                        // as feedback before the edit request goes out.
                        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(holder.icon,
                                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.3f, 1.0f),
                                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.3f, 1.0f));
                        animator.setDuration(300);
                        animator.start();
                        showEditor();

                        ResultReporter.report(117, "", true);
                        // Returning true consumes the long press, so the click listener does not
                        // also fire on release.
                        return true;
                    }
                });
            } else if (position == items.size()) {
                // First free slot shows the "add" button
                holder.icon.setImageResource(R.drawable.main_apps_add);
                // Dims the add button to 40% opacity while pressed and restores it on release or
                // cancel; returning false leaves the touch unconsumed, so the click listener still
                // runs.
                holder.icon.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                holder.icon.setAlpha(0.4f);
                                break;

                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                holder.icon.setAlpha(1.0f);
                                break;
                        }
                        return false;
                    }
                });
                holder.icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEditor();
                        ResultReporter.report(116, "", true);
                    }
                });
                // Consumes long presses on the add button so they do nothing.
                holder.icon.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
            } else {
                // A blank slot clears its image and swaps in a do-nothing click handler and a
                // consumed long-click handler, so a recycled holder does not keep an earlier app's
                // launch and edit handlers.
                holder.icon.setImageDrawable(null);
                holder.icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                holder.icon.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
            }
        }


        /**
         * Only broadcasts the request; this view opens nothing itself.
         */
        private void showEditor() {
            EventManager.sendEvent("EVENT_SHOW_QUICK_APP_EDIT");
        }

        class ShortcutViewHolder extends RecyclerView.ViewHolder {

            ImageView icon;
            ImageView tag;

            ShortcutViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.shortcut_app);
                tag = (ImageView) itemView.findViewById(R.id.shortcut_tag);

            }
        }
    }
}
