/*
 * Drives the lock screen's swipeable notification list. An adapter mirrors NotificationManager's
 * lock items as cards of many GuideType kinds, and the panel handles swipe dismissal, clear-all
 * and showing or hiding the panel through NotificationAnimator. Changes from NotificationManager
 * or the NOTIFICATION_REFRESH_REQUEST event go through scheduleRefresh, which throttles
 * refreshList with a two-second marker message on refreshHandler. Swipes and clear-all both end in
 * DismissCallback, which removes items and reports them back through onDismiss, onOpen or the
 * RecentAppListener. The isClearingAll flag and clearCount, shared with clearAll, switch it
 * between single removal and batch mode, and music rows, plus charging rows in some states, count
 * as fixed and survive clear-all.
 */
package com.jalmelor.lockscreen.lockscreen.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelor.lockscreen.lockscreen.NotificationAnimator;
import com.jalmelor.lockscreen.lockscreen.NotificationManager;
import com.jalmelor.lockscreen.lockscreen.charging.ChargingItemLayout;
import com.jalmelor.lockscreen.lockscreen.LockScreenWindow;
import com.jalmelor.lockscreen.lockscreen.guide.AdCard;
import com.jalmelor.lockscreen.lockscreen.guide.ExtremeWeatherCard;
import com.jalmelor.lockscreen.lockscreen.guide.GuideInfo;
import com.jalmelor.lockscreen.lockscreen.guide.GuideType;
import com.jalmelor.lockscreen.lockscreen.guide.NotificationCard;
import com.jalmelor.lockscreen.lockscreen.guide.ThemeGuide;
import com.jalmelor.lockscreen.util.BitmapUtils;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.jalmelor.lockscreen.util.SystemUtils;
import com.tormerio.commons.log.Logger;
import com.nhaarman.listviewanimations.itemmanipulation.SwipeActionListView;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeItemLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Receives two event-bus names once registerEvents has run; the owner must call unregisterEvents
 * to detach the panel again.
 */
public class NotificationPanel implements com.tormerio.commons.event.Listener {

    /**
     * Message id whose handling runs refreshList; handling one also drops any other queued copies,
     * so bursts of changes collapse into one refresh.
     */
    private final static int UPDATE_NOTIFICATIONS = 100;
    /**
     * handleMessage never acts on this id: a pending message with it only marks a two-second
     * window in which scheduleRefresh delays new refreshes instead of sending them at once.
     */
    private final static int NOTIFICATION_SETTING_UPDATE_INFO = 101;

    private Context context;

    public SwipeActionListView listView;
    public NotificationAdapter adapter;
    private com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter swipeDismissAdapter;
    /**
     * One shared charging row, created lazily in getView and set back to null, after its state
     * listener is removed, whenever the charging item leaves the list; isFixedItem and the
     * dismissable manager read its front-charging state.
     */
    ChargingItemLayout chargingView;
    /**
     * Single music control frame, inflated once by createMusicControlView and handed out again for
     * every music row.
     */
    MusicControlFrame musicControlFrame;

    private DisplayImageOptions imageOptions ;

    /**
     * Receives cards acted on from the intruder and theme guide buttons and dismissible items
     * swiped with a negative position; it must be set before any of these can happen.
     */
    private MainFrame.RecentAppListener itemActionListener;


    /**
     * True from clearAll until the last clear-all dismissal arrives; DismissCallback reads it to
     * choose batch mode over single removal.
     */
    private boolean isClearingAll = false;
    /**
     * Items still expected in clear-all: it starts at the adapter count and each dismiss callback
     * lowers it, and the batch is done when it equals the fixed item count.
     */
    private int clearCount = 0;
    /**
     * Bound to the constructing thread's looper; clearAll posts its staggered dismissals here.
     */
    private Handler handler = new Handler();
    public View clearAllView;

    /**
     * Sorts items newest first by id; shared by full rebuilds and by the added items in
     * refreshList.
     */
    private NotificationComparator comparator;

    @Override
    public void onEvent(String eventName, com.tormerio.commons.log.Event event) {
        // A refresh request only schedules a refresh, so it obeys the same two-second throttle as
        // manager changes.
        switch (eventName) {
            case "NOTIFICATION_REFRESH_REQUEST":
                adapter.scheduleRefresh();
                break;
            case "EVENT_CLEAN_APP_DISMISS":
                if(adapter != null){
                    for(int i = 0 ; i < adapter.getCount(); i++){
                        // Each clean-apps row is dismissed through the list view, so it goes
                        // through the swipe animation and DismissCallback rather than being
                        // removed directly.
                        if(adapter.getItemViewType(i) == GuideType.TYPE_CLEAN_APPS.ordinal()){
                            listView.dismiss(i);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Registers the same listener for both names; unregisterEvents removes it with a single call.
     */
    public void registerEvents() {
        com.tormerio.commons.event.EventManager.addListener("NOTIFICATION_REFRESH_REQUEST", this);
        com.tormerio.commons.event.EventManager.addListener("EVENT_CLEAN_APP_DISMISS", this);
    }

    public void unregisterEvents() {
        com.tormerio.commons.event.EventManager.removeListener(this);
    }

    public NotificationPanel(MainFrame mainFrame) {
        context = mainFrame.getContext();
        View view = mainFrame;
        comparator = new NotificationComparator();
        // Passing null to setOnClickListener still marks the view clickable in Android, so taps on
        // the bar are consumed without an action; clearing happens only through image_clear_all.
        clearAllView = view.findViewById(R.id.notification_clear_all);
        clearAllView.setOnClickListener(null);
        listView = (SwipeActionListView) view.findViewById(R.id.notification_listview);
        View clearAll = view.findViewById(R.id.image_clear_all);
        clearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResultReporter.report(243, "", true);
                NotificationPanel.this.clearAll();
            }
        });
        // Creating the adapter also makes it NotificationManager's change listener, so refreshes
        // can start as soon as this constructor runs.
        adapter = new NotificationAdapter(context);
        // The same callback serves the wrapping dismiss adapter and the list's swipe handling, so
        // every removal path ends in DismissCallback.
        DismissCallback dismissCallback = new DismissCallback(adapter);
        swipeDismissAdapter = new com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter(adapter, dismissCallback);
        swipeDismissAdapter.setParentIsHorizontalScrollContainer();
        listView.setAdapter(swipeDismissAdapter);
        listView.enableSwipeToDismiss(dismissCallback);
        listView.setMinimumAlpha(1.0f);
        listView.setDismissableManager(new com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeActionDismissableManager(){

            @Override
            public boolean isDismissable(long itemId, int position) {
                // Positions past the item count are allowed; inside the list only rows that
                // isFixedItem rejects can be swiped away, so music and front-charging rows stay
                // put.
                return position >= getItemCount() || !adapter.isFixedItem(position);
            }

            @Override
            public boolean b(long itemId, int position) {
                // Here the answer comes from the item's own isDismissible flag rather than from
                // isFixedItem; positions past the count again return true.
                return position >= getItemCount() || adapter.getItem(position).isDismissible();
            }

            @Override
            public boolean a(int position) {
                // Because && binds tighter than ||, this reads: position in range and either (a
                // charging view exists, is not in front-charging mode and the row is the charging
                // item) or the row is the clean-apps item.
                return position < getItemCount() &&
                        (chargingView != null && !chargingView.isFrontCharging() && adapter.getItem(position).getType() == GuideType.TYPE_CHARGING_VIEW ||
                                adapter.getItem(position).getType() == GuideType.TYPE_CLEAN_APPS);
            }
        });

        // Shared display options for every image that createThemeGuideView loads through
        // ImageLoader.
        imageOptions = SystemUtils.defaultImageOptions();
    }

    /**
     * Releases the shared charging view, removes the first charging row only and hides the whole
     * panel if that left the list empty.
     */
    public void removeChargingView() {
        if (chargingView != null) {
            chargingView.removeStateListener();
            chargingView = null;
        }
        for (int i = 0; i < getItemCount(); ++i) {
            if (adapter.getItemViewType(i) == GuideType.TYPE_CHARGING_VIEW.ordinal()) {
                adapter.remove(i);
                adapter.notifyDataSetChanged();
                break;
            }
        }
        if (getItemCount() == 0) {
            NotificationAnimator.getInstance().hideNotification();
        }
    }

    public GuideInfo getNotificationAt(int position) {
        if (adapter != null && adapter.getCount() > position) {
            return adapter.getItem(position);
        } else {
            return null;
        }
    }

    public void setItemActionListener(MainFrame.RecentAppListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    /**
     * Clears every non-fixed item in two phases: off-screen rows are removed at once without
     * animation, then visible rows are dismissed one by one through the list view so they animate,
     * with DismissCallback in batch mode finishing the job.
     */
    public void clearAll() {
        isClearingAll = true;
        // Queues the same message id that scheduleRefresh checks, for two seconds, on the
        // adapter's refreshHandler, so scheduleRefresh holds back refreshes while clear-all runs.
        adapter.refreshHandler.sendEmptyMessageDelayed(NOTIFICATION_SETTING_UPDATE_INFO, 2000);
        // Only rows outside this visible range are removed silently; rows inside it are left for
        // the animated pass below.
        int firstPosition = listView.getFirstVisiblePosition();
        int lastPosition = listView.getLastVisiblePosition();
        Logger.error("notification clearAll clear " + firstPosition + " to " + lastPosition + " all is " + listView.getCount());
        // Runs from the end so that removing item i never shifts the indices of rows still to be
        // visited.
        for (int i = swipeDismissAdapter.getCount() - 1 ; i >= 0 ; i--) {
            if ((i < firstPosition || i > lastPosition) && !adapter.isFixedItem(i)) {
                Logger.info("notification remove item = " + i);
                // An off-screen charging row is released here the same way DismissCallback
                // releases one, and NotificationManager is told charging is no longer shown.
                if (adapter.getItem(i).getType() == GuideType.TYPE_CHARGING_VIEW) {
                    if (chargingView != null) {
                        chargingView.removeStateListener();
                        chargingView = null;
                        NotificationManager.getCurrentInstance().setChargingShown(false);
                    }
                }
                adapter.remove(i).onDismiss();
            }
        }
        // What is left now is the visible rows plus any fixed rows; each animated dismissal lowers
        // this count in DismissCallback until only the fixed ones remain.
        clearCount = adapter.getCount();
        // If only fixed rows remain, no animation will follow, so the batch ends right here and
        // the panel is hidden or its clear-all item faded out.
        if (clearCount == adapter.getFixedCount()) {
            isClearingAll = false;
            NotificationManager.getCurrentInstance().clearNotifications();
            if (adapter.getCount() == 0) {
                NotificationAnimator.getInstance().hideNotification();
            } else {
                NotificationAnimator.getInstance().fadeOutItem();
            }
        }
        // Dismissals are staggered 100 ms apart: with three rows left they fire at 0, 100 and 200
        // ms. During batch mode DismissCallback removes nothing until the end, so these indices
        // stay valid.
        for (int i = 0; i < adapter.getCount(); i++) {
            final int index = i;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Rechecked when the task runs, since the list may have shrunk or changed
                    // within the delay.
                    if (index < adapter.getCount() && !adapter.isFixedItem(index)) {
                        listView.dismiss(index);

                    }
                }
            }, i * 100);
        }
    }

    public int getItemCount() {
        return adapter.getCount();
    }

    /**
     * Child indices count from the first visible row, and getChildAt returns null past the last
     * child, hence the null check inside the loop.
     */
    public void closeSwipeItems() {
        if (listView != null) {
            for (int i = 0; i < getItemCount(); i++) {
                if (listView.getChildAt(i) != null) {
                    if (listView.getChildAt(i) instanceof SwipeItemLayout) {
                        ((SwipeItemLayout) listView.getChildAt(i)).g();
                    }
                }
            }
        }
    }

    /**
     * Yields zero while the clear-all view or the adapter is missing.
     */
    public int getDismissableCount() {
        return (clearAllView == null || adapter == null) ? 0 : adapter.getDismissableCount();
    }

    public void setViewPagerDisallowInterceptListener(LockScreenWindow.DisallowInterceptListener listener) {
        listView.setViewPagerRequestDisallowInterceptTouchEventListener(listener);
    }

    /**
     * Holds the GuideInfo items shown in the list and builds a view for each GuideType; charging
     * and music rows reuse single shared views, notification rows recycle through a ViewHolder,
     * and most guide cards are inflated fresh on each call.
     */
    private class NotificationAdapter extends com.nhaarman.listviewanimations.ArrayAdapter<GuideInfo> {

        private final Context context;
        private PackageManager packageManager;

        /**
         * Created with no looper argument, so it runs on the thread that builds the adapter, which
         * is the panel's constructor.
         */
        private Handler refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UPDATE_NOTIFICATIONS:
                        // Drops queued duplicates, then opens a new two-second window before
                        // refreshing, so a change arriving within two seconds of this refresh is
                        // delayed by two seconds.
                        removeMessages(UPDATE_NOTIFICATIONS);
                        refreshHandler.sendEmptyMessageDelayed(NOTIFICATION_SETTING_UPDATE_INFO, 2000);
                        refreshList();
                        break;
                }
            }
        };

        /**
         * Every manager change, whatever its reason flag, only schedules a refresh.
         */
        private NotificationManager.NotificationChangeListener notificationListener = new NotificationManager.NotificationChangeListener() {
            @Override
            public void onNotificationsChanged(boolean reason) {
                scheduleRefresh();
            }
        };

        NotificationAdapter(Context context) {
            this.context = context;
            // Replaces whatever change listener the manager held before with this adapter's.
            NotificationManager.getCurrentInstance().setChangeListener(notificationListener);
            packageManager = context.getPackageManager();
        }

        /**
         * Sends the refresh at once unless a two-second window is open. Example: a refresh at t=0
         * opens a window; a change at t=0.5 s is sent with a 2 s delay and runs at t=2.5 s.
         */
        protected void scheduleRefresh() {
            Message msg = Message.obtain();
            msg.what = UPDATE_NOTIFICATIONS;
            Logger.debug("notification changed and to refresh and set list view");
            if (refreshHandler.hasMessages(NOTIFICATION_SETTING_UPDATE_INFO)) {
                refreshHandler.sendMessageDelayed(msg, 2000);
            }else{
                refreshHandler.sendMessage(msg);
            }
        }

        /**
         * Rebuilds the list from NotificationManager's current lock items, either fully or by
         * diff, then adjusts the panel and its clear-all item with NotificationAnimator.
         */
        protected void refreshList() {
            List<GuideInfo> newNotificationItems = NotificationManager.getCurrentInstance().getLockItems();
            // With no items, or notifications switched off, only the panel is hidden; the adapter
            // keeps its current items.
            if(newNotificationItems.size() == 0 || !LockScreenPrefs.isNotificationEnabled()){
                NotificationAnimator.getInstance().hideNotification();
                return;
            }
            List<GuideInfo> oldNotificationItems = getItems();
            // Taken before any change so the fade checks at the end can tell whether dismissable
            // items appeared or disappeared.
            int count = getDismissableCount();
            // An empty adapter or a shrinking list is rebuilt wholesale in sorted order; otherwise
            // only the differences are applied.
            if (getCount() == 0 || getCount() > newNotificationItems.size()) {
                clear();
                Collections.sort(newNotificationItems, comparator);
                addAll(newNotificationItems);
            } else {
                // The argument order flips between the two calls: added holds new items missing
                // from the old list, removed holds old items missing from the new one.
                List<GuideInfo> addedItems = diffNotifications(oldNotificationItems, newNotificationItems);
                List<GuideInfo> removedItems = diffNotifications(newNotificationItems, oldNotificationItems);

                for (GuideInfo notification : removedItems) {
                    remove(notification);
                }
                // The diff comes back in hash order, so it is sorted newest first before
                // insertion.
                Collections.sort(addedItems, comparator);
                if(addedItems.size() > 0){
                    // Works from the oldest added item to the newest; each goes before the first
                    // old item with a smaller id. Example: old ids 9, 5, 2 and added id 7 give
                    // position 1, so the order becomes 9, 7, 5, 2.
                    for (int i = addedItems.size() - 1; i >= 0; i--) {
                        GuideInfo info = addedItems.get(i);
                        if(oldNotificationItems.size() != 0){
                            for (int j = 0; j < oldNotificationItems.size(); j++) {
                                if (addedItems.get(i).getId() > oldNotificationItems.get(j).getId()) {
                                    // Music and charging rows go straight into the adapter with
                                    // add, while other kinds are inserted through the list view.
                                    if(info.getType() == GuideType.TYPE_MUSIC_CONTROL || info.getType() == GuideType.TYPE_CHARGING_VIEW){
                                        Logger.info("doPack info == " + info);
                                        add(j, info);
                                        break;
                                    }
                                    listView.insert(j, info);
                                    break;
                                }
                                // No old item had a smaller id, so the item goes after the last
                                // one; for old ids 9, 5, 2 and added id 1 that is position 3.
                                if (j == oldNotificationItems.size() - 1) {
                                    if(info.getType() == GuideType.TYPE_MUSIC_CONTROL){
                                        Logger.info("doPack info == " + info);
                                        add(j + 1, info);
                                        break;
                                    }
                                    listView.insert(j + 1, info);
                                    break;
                                }
                            }
                        }else{
                            // With no old items every added item goes to position 0, still split
                            // between add and the list view's insert by type.
                            if(info.getType() == GuideType.TYPE_MUSIC_CONTROL || info.getType() == GuideType.TYPE_CHARGING_VIEW){
                                Logger.info("doPack info == " + info);
                                add(0, info);
                            }else {
                                listView.insert(0, info);
                            }
                        }
                    }
                }
            }
            // Shows the panel the first time items exist while it is hidden.
            if(getCount() > 0 && !NotificationAnimator.getInstance().isNotificationShown()){
                NotificationAnimator.getInstance().showNotification(true);
            }
            // Fades the clear-all item in when dismissable items now exist but none did before, or
            // the bar is currently gone.
            if ((count == 0 || clearAllView.getVisibility() == View.GONE ) && getDismissableCount() > 0) {
                NotificationAnimator.getInstance().fadeInItem();
            }
            // The reverse case: dismissable items existed, or the bar is showing, but none are
            // left.
            if ((count > 0 || clearAllView.getVisibility() == View.VISIBLE) && getDismissableCount() == 0) {
                NotificationAnimator.getInstance().fadeOutItem();
            }
        }

        /**
         * Returns the items of newList that are not in oldList; matching relies on GuideInfo's
         * equals and hashCode, and the result is in no particular order.
         */
        private List<GuideInfo> diffNotifications(List< GuideInfo> oldList, List<GuideInfo> newList) {
            Set<GuideInfo> oldNotificationSet = new HashSet<>(oldList);
            Set<GuideInfo> newNotificationSet = new HashSet<>(newList);
            newNotificationSet.removeAll(oldNotificationSet);
            return new ArrayList<>(newNotificationSet);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public int getViewTypeCount() {
            return GuideType.TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions past the end report type 0 instead of reading a missing item.
            if(position >= getCount()){
                return 0;
            }
            return getItem(position).getType().ordinal();
        }

        /**
         * Music rows are always fixed; a charging row is fixed while no charging view exists yet
         * or while it is in front-charging mode; every other type, and any position out of range,
         * is not fixed.
         */
        public boolean isFixedItem(int position) {
            boolean result = false;
            if (position < getCount() ) {
                GuideType type = getItem(position).getType();
                if (type == GuideType.TYPE_CHARGING_VIEW) {
                    result = chargingView == null || chargingView.isFrontCharging();
                }else if (type == GuideType.TYPE_MUSIC_CONTROL) {
                    result = true;
                }
            }
            return result;
        }

        /**
         * Scans the whole list on every call, and clear-all compares clearCount against it after
         * each dismissal.
         */
        public int getFixedCount(){
            int count = 0;
            for (int i = 0; i < getCount(); i++) {
                if (isFixedItem(i)) {
                    count++;
                }
            }
            return count;
        }

        public int getDismissableCount() {
            return getCount() - getFixedCount();
        }

        /**
         * True as soon as one ad row is found.
         */
        private boolean hasAdItem(){
            boolean result = false;
            for (int i = 0; i < getCount(); i++) {
                if (getItemViewType(i) == GuideType.TYPE_AD_VIEW.ordinal()) {
                    result = true;
                    break;
                }
            }
            return result;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if(position >= getCount() || position < 0){
                return view;
            }
            // Clear-all sets dismissed children's alpha to 0, so a recycled view is made opaque
            // again before reuse.
            if (convertView != null) {
                convertView.setAlpha(1.0f);
            }

            GuideInfo notificationListItem = getItem(position);
            GuideType viewType = notificationListItem.getType();
            switch (viewType) {
                case TYPE_NOTIFICATION:
                    view = bindNotificationView(convertView, parent, (NotificationCard) notificationListItem);
                    break;
                case TYPE_CHARGING_VIEW:
                    // Every charging row shares this one view, so it is created only if none
                    // exists.
                    if (chargingView == null) {
                        chargingView = new ChargingItemLayout(context);
                    }
                    view = chargingView;
                    // With exactly two rows and one of them an ad, the ad is left out of the
                    // count: charging plus ad gives 1, not 2.
                    if (hasAdItem() && getCount() == 2) {
                        chargingView.setNotificationCount(getCount() - 1);
                    } else {
                        chargingView.setNotificationCount(getCount());
                    }
                    break;
                case TYPE_AD_VIEW:
                    view = createAdView(convertView, (AdCard) notificationListItem);
                    break;
                case TYPE_CHARGE_GUIDE_VIEW:
                    view = createChargeGuideView(parent, notificationListItem);
                    break;
                case TYPE_CLOSE_SYS_LOCK_GUIDE:
                    view = createSystemLockGuideView(parent, notificationListItem);
                    break;
                case TYPE_INTRUDER_GUIDE:
                    view = createIntruderGuideView(parent, notificationListItem);
                    break;
                case TYPE_DAILY_WALLPAPER_GUIDE:
                    view = createWallpaperGuideView(parent, notificationListItem);
                    break;
                case TYPE_REMIND_THEME_GUIDE:
                case TYPE_NEW_THEME_GUIDE:
                    view = createThemeGuideView(parent, (ThemeGuide)notificationListItem);
                    break;
                case TYPE_MUSIC_CONTROL:
                    view = createMusicControlView(parent, notificationListItem);
                    break;
                case TYPE_EXTREME_WEATHER:
                    view = createWeatherView(parent, (ExtremeWeatherCard)notificationListItem);
                    break;
                case TYPE_LIGHT_SCROLLER:
                    view = createLightScrollerView(parent, notificationListItem);
                    break;
                case TYPE_CLEAN_APPS:
                    view = createCleanAppsView(parent,notificationListItem);
                    break;
                default:
                    // Types without a builder get no view.
                    view = null;
                    break;

            }
            return view;
        }

        /**
         * Always returns the same frame and refreshes its visibility and item count on each bind.
         */
        private View createMusicControlView(ViewGroup parent, GuideInfo notificationListItem) {
            if (musicControlFrame == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                musicControlFrame = (MusicControlFrame) inflater.inflate(R.layout.music_control_frame, parent, false);
            }
            musicControlFrame.setVisibility(View.VISIBLE);
            musicControlFrame.setNotificationCount(getCount());
            return musicControlFrame;
        }

        /**
         * Binds a system notification card, reusing a recycled view only when it carries a
         * ViewHolder tag; recycled guide cards have no tag, so they trigger a fresh inflation.
         */
        private View bindNotificationView(View convertView, ViewGroup parent, NotificationCard notificationListItem) {
            View root = convertView;
            ViewHolder holder;
            if (root == null || root.getTag() == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                root = inflater.inflate(R.layout.notification_item, parent, false);
                holder = new ViewHolder();
                holder.iconView = (ImageView) root.findViewById(R.id.icon);
                holder.titleView = (TextView) root.findViewById(R.id.title);
                holder.timeView = (DateTimeView) root.findViewById(R.id.time);
                holder.textView = (TextView) root.findViewById(R.id.text);
                holder.appIconView = (ImageView) root.findViewById(R.id.app_icon);
                root.setTag(holder);
                if (root instanceof SwipeItemLayout) {
                    ((SwipeItemLayout) root).setFrontViewId(R.id.content_front);
                    ((SwipeItemLayout) root).g();
                }
            } else {
                holder = (ViewHolder) root.getTag();
                // Clearing old icons and text first means a failed lookup below leaves the field
                // blank rather than showing the previous notification's content.
                holder.reset();

            }
            if (root instanceof SwipeItemLayout) {
                ((SwipeItemLayout) root).g();
            }
            // With a large icon the main image is that bitmap cropped to a circle of its own
            // width, and the small badge shows the posting app's icon; without one the app icon
            // becomes the main image.
            if (notificationListItem.notification.largeIcon != null) {
                try {
                    // On OutOfMemoryError the icon stays empty, as reset left it.
                    holder.iconView.setImageBitmap(BitmapUtils.toCircle(notificationListItem.notification.largeIcon, notificationListItem.notification.largeIcon.getWidth()));
                } catch (OutOfMemoryError error) {

                }
                // The badge is skipped for notifications posted by this app itself.
                if(!TextUtils.equals(notificationListItem.packageName, com.tormerio.app.framework.AppContext.getContext().getPackageName())){
                    try {
                        holder.appIconView.setImageDrawable(packageManager.getApplicationIcon(notificationListItem.packageName));
                    } catch (PackageManager.NameNotFoundException exception) {
                        exception.printStackTrace();
                    }
                }
            } else {
                try {
                    holder.iconView.setImageDrawable(packageManager.getApplicationIcon(notificationListItem.packageName));
                } catch (PackageManager.NameNotFoundException exception) {
                    exception.printStackTrace();
                }
            }
            // Privacy mode replaces title and body with the app's label and a fixed protection
            // string, hiding the notification's own text.
            if (LockScreenPrefs.isNotificationPrivacyProtectionEnabled()) {
                try {
                    holder.titleView.setText(packageManager.getApplicationLabel(packageManager.getApplicationInfo(notificationListItem.packageName, 0)));
                } catch (PackageManager.NameNotFoundException ignored) {
                    ignored.printStackTrace();
                }
                holder.textView.setText(context.getString(R.string.notification_privacy_protection_text));
            } else {
                // An empty title falls back to the app's label.
                if(!TextUtils.isEmpty(notificationListItem.title)){
                    holder.titleView.setText(notificationListItem.title);
                }else {
                    try {
                        holder.titleView.setText(packageManager.getApplicationLabel(packageManager.getApplicationInfo(notificationListItem.packageName, 0)));
                    } catch (PackageManager.NameNotFoundException exception) {
                        exception.printStackTrace();
                    }
                }

                // An empty body falls back to the notification's ticker text.
                if(!TextUtils.isEmpty(notificationListItem.text)){
                    holder.textView.setText(notificationListItem.text);
                }else {
                    holder.textView.setText(notificationListItem.notification.tickerText);
                }
            }
            holder.timeView.setTime(notificationListItem.notification.when);

            return root;
        }

        /**
         * Inflates a fresh card on every call, without recycling, and fills it from the weather
         * card's resources and values.
         */
        private View createWeatherView(ViewGroup parent, final ExtremeWeatherCard guideInfo) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_extreme_weather, parent, false);
            if (view instanceof SwipeItemLayout) {
                ((SwipeItemLayout) view).setFrontViewId(R.id.content_front);
                ((SwipeItemLayout) view).g();
            }
            view.findViewById(R.id.layout_detail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the detail removes the card first, then runs its open action and
                    // refreshes the list and panel state.
                    remove(guideInfo);
                    guideInfo.onOpen();
                    notifyDataSetChanged();
                    updateEmptyState();
                }
            });
            ImageView iconView = (ImageView) view.findViewById(R.id.iv_weather);
            iconView.setImageResource(guideInfo.iconRes);
            TextView weatherView = (TextView) view.findViewById(R.id.tv_type);
            weatherView.setText(context.getString(guideInfo.weatherCode));
            // Only the day of the month is compared, so the card reads as today whenever the day
            // numbers match. Example: hour 18 gives "18:00 " followed by the today or tomorrow
            // label.
            boolean isToday = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == guideInfo.day;
            TextView timeView = (TextView) view.findViewById(R.id.tv_time);
            timeView.setText(guideInfo.hour + ":00 " + (isToday ? context.getString(R.string.today) : context.getString(R.string.tomorrow)));
            ImageView tipIconView = (ImageView) view.findViewById(R.id.iv_tip);
            tipIconView.setImageResource(guideInfo.tipIconRes);
            TextView tipView = (TextView) view.findViewById(R.id.tv_tip);
            tipView.setText(context.getString(guideInfo.tipTextRes));
            TextView locationView = (TextView) view.findViewById(R.id.tv_city);
            locationView.setText(guideInfo.location);
            return view;
        }

        /**
         * Builds the speed-charging guide card from the shared guide layout, with its remind line
         * made visible.
         */
        private View createChargeGuideView(ViewGroup parent, final GuideInfo guideInfo) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_guide_item, parent, false);
            if (view instanceof SwipeItemLayout) {
                ((SwipeItemLayout) view).setFrontViewId(R.id.content_front);
                ((SwipeItemLayout) view).g();
            }
            ImageView itemIconImageView = (ImageView) view.findViewById(R.id.guide_item_icon);
            itemIconImageView.setImageResource(R.drawable.speed_charging_guide);
            TextView itemTitleTextView = (TextView) view.findViewById(R.id.guide_item_title);
            itemTitleTextView.setText(R.string.speed_charging_guide_item_title);
            TextView remindTextView = (TextView) view.findViewById(R.id.guide_item_remind_info);
            remindTextView.setVisibility(View.VISIBLE);
            TextView itemContentTextView = (TextView) view.findViewById(R.id.guide_item_content);
            itemContentTextView.setText(R.string.speed_charging_guide_item_content);
            Button enableButton = (Button) view.findViewById(R.id.guide_item_button);
            enableButton.setText(R.string.speed_charging_guide_item_enable);
            enableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The card is removed before its open action runs, after which the panel is
                    // hidden or its clear-all item faded out if needed.
                    remove(guideInfo);
                    guideInfo.onOpen();
                    updateEmptyState();
                }
            });
            return view;
        }


        /**
         * Same shared layout as the charge guide, with the system locker texts and a button that
         * removes the card and opens it.
         */
        private View createSystemLockGuideView(ViewGroup parent, final GuideInfo guideInfo) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_guide_item, parent, false);
            if (view instanceof SwipeItemLayout) {
                ((SwipeItemLayout) view).setFrontViewId(R.id.content_front);
                ((SwipeItemLayout) view).g();
            }
            Button tryButton = (Button) view.findViewById(R.id.guide_item_button);
            tryButton.setText(R.string.system_locker_guide_item_enable);
            tryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove(guideInfo);
                    guideInfo.onOpen();
                    notifyDataSetChanged();
                    updateEmptyState();
                }
            });
            ImageView systemGuideIconImageView = (ImageView) view.findViewById(R.id.guide_item_icon);
            systemGuideIconImageView.setImageResource(R.drawable.system_locker_guide);
            TextView systemGuideTitleTextView = (TextView) view.findViewById(R.id.guide_item_title);
            systemGuideTitleTextView.setText(R.string.system_locker_guide_item_title);
            TextView systemGuideContentTextView = (TextView) view.findViewById(R.id.guide_item_content);
            systemGuideContentTextView.setText(R.string.system_locker_guide_item_content);
            return view;
        }

        /**
         * Unlike most guides, the button leaves the card in the list and hands it to the item
         * action listener.
         */
        private View createIntruderGuideView(ViewGroup parent, final GuideInfo guideInfo) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_guide_item, parent, false);
            if (view instanceof SwipeItemLayout) {
                ((SwipeItemLayout) view).setFrontViewId(R.id.content_front);
                ((SwipeItemLayout) view).g();
            }
            Button tryButton = (Button) view.findViewById(R.id.guide_item_button);
            tryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemActionListener.onAppSelected(guideInfo);
                }
            });

            ImageView guideIconImageView = (ImageView) view.findViewById(R.id.guide_item_icon);
            guideIconImageView.setImageResource(R.drawable.guide_intruder_man);

            TextView guideTitleTextView = (TextView) view.findViewById(R.id.guide_item_title);
            guideTitleTextView.setText(R.string.intruder_guide_item_title);

            TextView guideContentTextView = (TextView) view.findViewById(R.id.guide_item_content);
            guideContentTextView.setText(R.string.intruder_guide_item_content);
            return view;
        }

        /**
         * Its button removes the card, runs its open action and refreshes the list.
         */
        private View createWallpaperGuideView(ViewGroup parent, final GuideInfo guideInfo) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_guide_item, parent, false);
            if (view instanceof SwipeItemLayout) {
                ((SwipeItemLayout) view).setFrontViewId(R.id.content_front);
                ((SwipeItemLayout) view).g();
            }
            ImageView guideIconImageView = (ImageView) view.findViewById(R.id.guide_item_icon);
            guideIconImageView.setImageResource(R.drawable.guide_wallpaper_daily);

            TextView guideTitleTextView = (TextView) view.findViewById(R.id.guide_item_title);
            guideTitleTextView.setText(R.string.daily_wallpaper_guide_item_title);

            TextView guideContentTextView = (TextView) view.findViewById(R.id.guide_item_content);
            guideContentTextView.setText(R.string.daily_wallpaper_guide_item_content);

            Button tryButton = (Button) view.findViewById(R.id.guide_item_button);
            tryButton.setText(R.string.daily_wallpaper_guide_item_yes);
            tryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove(guideInfo);
                    guideInfo.onOpen();
                    notifyDataSetChanged();
                    updateEmptyState();
                }
            });
            return view;
        }

        /**
         * Theme guide card: images load asynchronously through ImageLoader, and each view is
         * checked for null before use.
         */
        private View createThemeGuideView(ViewGroup parent, final ThemeGuide guide) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_theme_guide_item, parent, false);
            if (view instanceof SwipeItemLayout) {
                ((SwipeItemLayout) view).setFrontViewId(R.id.content_front);
                ((SwipeItemLayout) view).g();
            }
            final ImageView guideIconImageView = (ImageView) view.findViewById(R.id.guide_item_image);
            if (guideIconImageView != null) {
                ImageLoader.getInstance().displayImage(guide.getImageUrl(), guideIconImageView, imageOptions);
            }
            ImageView guideItemIcon = (ImageView) view.findViewById(R.id.guide_item_icon);
            // The small icon is loaded only when the guide has an icon URL.
            if (guideItemIcon != null && !TextUtils.isEmpty(guide.getIconUrl())) {
                ImageLoader.getInstance().displayImage(guide.getIconUrl(), guideItemIcon, imageOptions);
            }
            TextView titleView = (TextView) view.findViewById(R.id.guide_item_title);
            if (titleView != null) {
                titleView.setText(guide.getTitle());
            }
            TextView contentView = (TextView) view.findViewById(R.id.guide_item_content);
            // The content line is shown only when there is text for it.
            if (!TextUtils.isEmpty(guide.getContent()) && contentView != null) {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(guide.getContent());
            }
            Button tryButtion = (Button) view.findViewById(R.id.guide_item_button);
            if (tryButtion != null) {
                tryButtion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks go to the item action listener; the card itself stays in the
                        // list.
                        itemActionListener.onAppSelected(guide);
                    }
                });
            }
            return view;
        }

        /**
         * A bare card with no bindings; it leaves the list by swipe or through the
         * EVENT_CLEAN_APP_DISMISS event.
         */
        private View createCleanAppsView(ViewGroup parent, final GuideInfo guideInfo){
            View view = LayoutInflater.from(context).inflate(R.layout.layout_clean_apps, parent, false);
            if (view instanceof SwipeItemLayout) {
                ((SwipeItemLayout) view).setFrontViewId(R.id.content_front);
                ((SwipeItemLayout) view).g();
            }
            return view;
        }

        /**
         * Reuses the speed-charging icon with the light scroller texts.
         */
        private View createLightScrollerView(ViewGroup parent, final GuideInfo guideInfo) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_guide_item, parent, false);
            if (view instanceof SwipeItemLayout) {
                ((SwipeItemLayout) view).setFrontViewId(R.id.content_front);
                ((SwipeItemLayout) view).g();
            }
            ImageView itemIconImageView = (ImageView) view.findViewById(R.id.guide_item_icon);
            itemIconImageView.setImageResource(R.drawable.speed_charging_guide);
            TextView itemTitleTextView = (TextView) view.findViewById(R.id.guide_item_title);
            itemTitleTextView.setText(context.getString(R.string.light_scroller_title));
            TextView itemContentTextView = (TextView) view.findViewById(R.id.guide_item_content);
            itemContentTextView.setText(context.getString(R.string.light_scroller_tip));
            Button enableButton = (Button) view.findViewById(R.id.guide_item_button);
            enableButton.setText(context.getString(R.string.light_scroller_button_text));
            enableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs the open action without removing the card from the list.
                    guideInfo.onOpen();
                    updateEmptyState();
                }
            });
            return view;
        }

        /**
         * The ad's presenter builds or rebinds the view; with no presenter the recycled view is
         * returned unchanged, possibly null.
         */
        private View createAdView(View convertView, AdCard adCard) {
            if (adCard != null && adCard.getPresenter() != null) {
                return adCard.getPresenter().wrapView(context, convertView, new AdRenderListener() {
                });
            }
            return convertView;
        }

        /**
         * Hides the panel when the list is empty, or fades out the clear-all item when only fixed
         * rows remain.
         */
        private void updateEmptyState() {
            if (getCount() == 0) {
                NotificationAnimator.getInstance().hideNotification();
            } else if (getDismissableCount() == 0) {
                NotificationAnimator.getInstance().fadeOutItem();
            }
        }

        /**
         * Caches one notification row's views so a recycled row skips findViewById.
         */
        public class ViewHolder {
            ImageView iconView;
            TextView titleView;
            DateTimeView timeView;
            TextView textView;
            ImageView appIconView;

            /**
             * Empties both images and both texts; the time view is overwritten on every bind.
             */
            public void reset() {
                iconView.setImageBitmap(null);
                appIconView.setImageBitmap(null);
                titleView.setText("");
                textView.setText("");
            }
        }
    }

    /**
     * Raw Comparator that casts both sides to GuideInfo.
     */
    class NotificationComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareNotifications((GuideInfo) lhs, (GuideInfo) rhs);
        }

        public int compareNotifications(GuideInfo lhs, GuideInfo rhs) {
            long lhsTimeStamp = lhs.getId();
            long rhsTimeStamp = rhs.getId();
            // Orders by id, highest first: comparing ids 5 and 9 returns 1, so 9 sorts ahead of 5.
            return lhsTimeStamp > rhsTimeStamp ? -1 : lhsTimeStamp == rhsTimeStamp ? 0 : 1;
        }
    }

    /**
     * Receives the positions the swipe library reports as dismissed and removes the items, either
     * one by one or, in clear-all mode, as a batch once the last animation ends.
     */
    private class DismissCallback implements com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback {
        private final com.nhaarman.listviewanimations.ArrayAdapter<GuideInfo> adapter;

        DismissCallback(com.nhaarman.listviewanimations.ArrayAdapter<GuideInfo> adapter) {
            super();
            this.adapter = adapter;
        }

        @Override
        public void onDismiss(ViewGroup listView, int[] reverseSortedPositions) {
            // Taken before any removal so the end checks can detect the change from some items to
            // none.
            int lastCount = adapter.getCount();
            // Dismissable count before removal, used to fade out the clear-all item only on the
            // change to zero.
            int count = NotificationPanel.this.adapter.getDismissableCount();
            // Positions arrive sorted from high to low, so removing one never shifts those still
            // to be processed.
            if (!isClearingAll) {
                Logger.error("guide dismiss == " + reverseSortedPositions[0]);
                for (int position : reverseSortedPositions) {
                    // Negative positions stand for items swiped to trigger their action; -65536 stands for position 0
                    if (position < 0) {
                        int index;
                        if(position == -65536){
                            index = 0;
                        }else {
                            index = -position;
                        }
                        // An out-of-range index stops the whole loop, so any positions after it
                        // are skipped.
                        if(index >= adapter.getCount()){
                            break;
                        }
                        // Dismissible items go to the item action listener after removal; the
                        // others run their own open action.
                        if (adapter.getItem(index).isDismissible()) {
                            itemActionListener.onAppSelected(adapter.remove(index));
                        }else {
                            adapter.remove(index).onOpen();
                        }
                    } else {
                        // A plain swipe removes the row and calls its onDismiss; a charging row
                        // also releases the shared charging view first.
                        if(position < adapter.getCount()){
                            if (adapter.getItem(position).getType() == GuideType.TYPE_CHARGING_VIEW) {
                                if (chargingView != null) {
                                    chargingView.removeStateListener();
                                    chargingView = null;
                                    NotificationManager.getCurrentInstance().setChargingShown(false);
                                }
                            }
                            adapter.remove(position).onDismiss();
                        }
                    }
                }
                // Returns here, so normal mode never reaches the manager clear below.
                if (adapter.getCount() == 0 && lastCount > 0) {
                    NotificationAnimator.getInstance().hideNotification();
                } else if (NotificationPanel.this.adapter.getDismissableCount() == 0 && count > 0) {
                    NotificationAnimator.getInstance().fadeOutItem();
                }
                return;
            } else {
                // In batch mode nothing is removed yet: the count drops and the dismissed children
                // are made invisible, keeping the indices of the staggered dismissals in clearAll
                // valid.
                clearCount = clearCount - reverseSortedPositions.length;
                for (int pos : reverseSortedPositions) {
                    if (listView.getChildAt(pos) != null)
                        listView.getChildAt(pos).setAlpha(0.0f);
                }
                Logger.debug("notification dismiss position = " + reverseSortedPositions[0] + " and fixed item is " + NotificationPanel.this.adapter.getFixedCount() + " and size is " + NotificationPanel.this.adapter.getCount()
                        + " and clearSize is " + clearCount);
                // Once only the fixed count is left, every non-fixed item is removed at once, from
                // the end, each with its onDismiss.
                if (clearCount == NotificationPanel.this.adapter.getFixedCount()) {
                    isClearingAll = false;
                    for (int i = adapter.getCount() - 1; i >= 0 ; i--) {
                        if (!NotificationPanel.this.adapter.isFixedItem(i)) {
                            if (adapter.getItem(i).getType() == GuideType.TYPE_CHARGING_VIEW) {
                                if (chargingView != null) {
                                    chargingView.removeStateListener();
                                    chargingView = null;
                                    NotificationManager.getCurrentInstance().setChargingShown(false);
                                    ResultReporter.report(541, "Delete", true);
                                }
                            }
                            adapter.remove(i).onDismiss();
                        }
                    }
                }
            }
            // Reached only in clear-all mode, and after every callback of the batch, not just the
            // last one.
            NotificationManager.getCurrentInstance().clearNotifications();
            if (NotificationPanel.this.adapter.getCount() == 0) {
                NotificationAnimator.getInstance().hideNotification();
            } else if (NotificationPanel.this.adapter.getDismissableCount() == 0) {
                NotificationAnimator.getInstance().fadeOutItem();
            }
        }

    }

    /**
     * Empty interface; createAdView passes an anonymous instance to the ad presenter's wrapView.
     */
    public static interface AdRenderListener {

    }
}
