/*
 * Shows a settings page where the user picks a lock type from a two-column grid of three tiles (0
 * pattern, 1 PIN, 2 none), with an optional full-width header that appears while the system lock
 * screen is enabled. Tapping a tile first tries to verify the current lock through a setup
 * activity; if no gesture lock is active, it opens the pattern or PIN setup directly, or saves
 * "none" on the spot. When onResume finds the saved type has changed, it checks usage access. If
 * access is missing, a dialog sends the user to system settings with a floating guide, and
 * dismissing the guide starts once-per-second polling on the handler. Once access is granted, the
 * page opens the intruder page or returns to the settings main page. The flag requestSetPassword,
 * loaded from the pending bundle in onStart, is shared by the resume check, the dialog's dismiss
 * listener and the handler.
 */
package com.jalmelor.lockscreen.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.jalmelor.lockscreen.EventLogger;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.util.GoogleAnalyticsUtils;
import com.jalmelor.lockscreen.util.LockScreenChecker;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.jalmelor.lockscreen.util.SystemUtils;
import com.jalmelor.lockscreen.util.UsageAccessUtils;
import com.jalmelor.lockscreen.view.FloatingWindow;
import com.jalmelor.lockscreen.view.GridSpacingDecoration;
import com.tormerio.app.framework.AppContext;
import com.tormerio.commons.log.Logger;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

public class PasswordSelectFragment extends Fragment {
    private static int defaultType = 2;

    private RecyclerView passwordList;
    private PasswordTypeAdapter adapter;

    private ViewGroup rootView;
    private View headerView;
    private Activity activity;
    /**
     * Set from outside through setPendingBundle and read again on every onStart; only
     * openIntruderPage clears it.
     */
    private Bundle pendingBundle;

    /**
     * Created lazily by showUsageGuide and set back to null by dismissUsageGuide, so the next
     * guide is inflated fresh.
     */
    private FloatingWindow guideWindow;

    // Polls once per second for the usage access grant, giving up after 60 tries.
    private Handler handler = new Handler() {
        // Reset to zero both on grant and on give-up, so each new poll chain gets its full number
        // of checks.
        int permissionCheckCount = 0;

        @Override
        public void handleMessage(Message msg) {
            if (100 == msg.what) {
                // Drops any queued duplicate so only one polling chain runs at a time.
                removeMessages(100);
                if (UsageAccessUtils.isUsageAccessGranted(AppContext.getContext())) {
                    Logger.debug("back to welcome");
                    permissionCheckCount = 0;
                    // The request flag was cleared when the dialog button was tapped, but onStart
                    // reloads it from pendingBundle when the fragment starts again after the
                    // settings screen. So here it can be true, and the intruder page takes
                    // priority over returning to the settings main page.
                    if (requestSetPassword) {
                        requestSetPassword = false;
                        openIntruderPage();
                    } else if (activity != null) {
                        Intent intent = new Intent(activity, SettingMainActivity.class);
                        intent.putExtra("page_index", 2);
                        // The intent is started from the application context rather than an
                        // activity, which requires FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                        AppContext.getContext().startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                    EventLogger.logEvent("Setting_ScreenLock_Usage_Granted", null, null);
                    GoogleAnalyticsUtils.trackEvent(254, "");
                } else {
                    Logger.debug("no permission count == " + permissionCheckCount);
                    // The counter is pre-incremented, so checks 1 through 59 reschedule and the
                    // 60th ends the chain, about one minute after the guide was dismissed.
                    if (60 > ++permissionCheckCount) {
                        sendEmptyMessageDelayed(100, 1000);
                    } else {
                        Logger.debug("user drop to give usage access permission !! ");
                        permissionCheckCount = 0;
                    }
                }
            }
        }
    };


    /**
     * Index of the selected tile, matching the adapter positions without the header. onResume
     * compares it with the saved preference to detect a type chosen in another activity.
     */
    private int passwordType = 2;
    /**
     * When true, the intruder page opens once usage access is confirmed. It is cleared whenever it
     * is consumed, when the hidden state changes, or when the usage dialog button is tapped.
     */
    private boolean requestSetPassword = false;
    /**
     * Becomes null if the pending bundle has no "from" entry, since getString returns null; it is
     * then passed on as is.
     */
    private String fromSource = "";

    /**
     * Mirrors whether the adapter currently holds the header, so updateHeader only notifies the
     * adapter when the state actually changes.
     */
    private boolean headerAdded = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_password_select_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taking this snapshot before the first onResume means onResume reacts only to changes
        // saved later, for example by the pattern or PIN setup screen.
        passwordType = LockScreenPrefs.getPasswordType();

        rootView = (ViewGroup) view;
        passwordList = (RecyclerView) view.findViewById(R.id.password_page);

        // Two columns, and the header spans both. With a header shown, row one is the header, row
        // two is pattern and PIN, and row three is none.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return PasswordSelectFragment.this.adapter.getItemViewType(position) == PasswordTypeAdapter.HEADER_VIEW ? 2 : 1;
            }
        });
        passwordList.setLayoutManager(layoutManager);
        passwordList.addItemDecoration(new GridSpacingDecoration(DisplayUtils.dpToPx(getContext(), 4f)));
        adapter = new PasswordTypeAdapter(getContext());

        // Only inflates the header; updateHeader inserts it into the adapter during onResume when
        // the system lock is enabled.
        setupHeader();
        passwordList.setAdapter(adapter);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Read on every start, not once, so the request flag comes back each time the fragment
        // restarts until openIntruderPage clears the bundle.
        if (pendingBundle != null) {
            requestSetPassword = pendingBundle.getBoolean("req_set_password", false);
            fromSource = pendingBundle.getString("from");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on both hiding and showing, so a pending intruder request never survives a page
        // switch.
        requestSetPassword = false;

    }

    /**
     * Takes effect only at the next onStart, so it must be called before the fragment starts.
     */
    public void setPendingBundle(Bundle bundle) {
        this.pendingBundle = bundle;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume so the header follows the system lock state, for example after
        // the user disables it through the guide.
        updateHeader();

        int pwdType = LockScreenPrefs.getPasswordType();
        // The saved type differs from the snapshot, meaning a setup screen saved a new type. Only
        // the first such save turns on intruder selfie.
        if (pwdType != passwordType) {
            if (LockScreenPrefs.isPasswordFirstTimeSet()) {
                LockScreenPrefs.setPasswordFirstTimeSet(false);
                LockScreenPrefs.setIntruderSelfieEnabled(true);
            }
            passwordType = pwdType;
            adapter.notifyDataSetChanged();

            // Posted so the usage check and any dialog run after onResume returns.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!UsageAccessUtils.isUsageAccessGranted(AppContext.getContext())) {
                        showUsageAccessDialog();
                    } else {
                        Logger.warn("go to intruder  == " + requestSetPassword);
                        if (requestSetPassword) {
                            requestSetPassword = false;
                            openIntruderPage();
                        }
                    }
                }
            });
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The header and its button both open the same system-lock guide and report the same result
     * code.
     */
    private void setupHeader() {
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_password_header, rootView, false);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.openCloseSysLockGuide(getContext(), "Password");
                ResultReporter.report(520, "", true);
            }
        });

        final Button button = (Button) headerView.findViewById(R.id.disable_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.openCloseSysLockGuide(getContext(), "Password");
                ResultReporter.report(520, "", true);
            }
        });
    }

    private void updateHeader() {
        if (LockScreenChecker.isSystemLockerEnabled()) {
            if (!headerAdded) {
                adapter.setHeaderView(headerView);
                // Scrolls to the top so the newly inserted header at position 0 is visible.
                passwordList.scrollToPosition(0);
                headerAdded = true;
                ResultReporter.report(521, "", true);
            }
        } else {
            if (headerAdded) {
                adapter.removeHeaderView();
                headerAdded = false;
            }
        }
    }


    @SuppressLint("InflateParams")
    private void showUsageGuide() {
        // An existing guide is reused. Any touch, or releasing the back key, dismisses it.
        if (null == guideWindow) {
            guideWindow = (FloatingWindow) LayoutInflater.from(AppContext.getContext()).inflate(R.layout.layout_usage_access_guide, null);
            guideWindow.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    dismissUsageGuide();
                    return true;
                }
            });
            guideWindow.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    boolean ret = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == event.getAction()) {
                        dismissUsageGuide();
                        ret = true;
                    }
                    return ret;
                }
            });
        }
        // The guide must hold focus for its key listener to receive the back key.
        guideWindow.setFocusableInTouchMode(true);
        guideWindow.requestFocus();
        guideWindow.show(500L, -1L);
    }

    private void dismissUsageGuide() {
        if (guideWindow != null) {
            guideWindow.hide();
            guideWindow.remove();
            guideWindow = null;
            // Dismissing the guide is what starts the usage-access polling. The null check means a
            // repeated dismiss cannot start a second chain.
            handler.sendEmptyMessageDelayed(100, 1000);
        }
    }

    @SuppressLint("InflateParams")
    private void showUsageAccessDialog() {
        // Uses the activity stored in onAttach, so the fragment must be attached.
        final Dialog dialog = new Dialog(activity, R.style.TransBackgroundDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_usage_access_dialog, null);
        view.findViewById(R.id.guide_usage_access_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before dismiss so the dismiss listener below does not open the intruder
                // page; in that case the intruder page waits for the polling to see access
                // granted. If the dialog is dismissed any other way, the listener opens the
                // intruder page at once when one is requested.
                requestSetPassword = false;
                dialog.dismiss();
                UsageAccessUtils.openUsageAccessSettings(activity);
                showUsageGuide();
                EventLogger.logEvent("Setting_ScreenLock_UsageAlert_Clicked", null, null);
                GoogleAnalyticsUtils.trackEvent(252, "");
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(view);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (requestSetPassword) {
                    requestSetPassword = false;
                    openIntruderPage();
                }
            }
        });
    }

    /**
     * Returns true whenever the gesture lock is active, telling the tile click to skip direct
     * setup. The screen of the current type (gesture for 0, PIN for 1) is opened with the tapped
     * index in setPasswdType.
     */
    private boolean openVerification(int setType) {
        boolean ret = true;
        if (LockScreenPrefs.isGestureLockActive()) {
            Intent intent = null;
            if (passwordType == 0) {
                intent = new Intent(getContext(), SettingGestureActivity.class);
            } else if (1 == passwordType) {
                intent = new Intent(getContext(), SettingPinActivity.class);
            }
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("request_verify", true);
                intent.putExtra("from", "Menu");
                intent.putExtra("setPasswdType", setType);
                startActivity(intent);
                if (getActivity() != null) {
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        } else {
            ret = false;
        }
        return ret;

    }

    private void openIntruderPage() {
        // Clearing the bundle stops onStart from restoring the request flag, so each bundle leads
        // to the intruder page only once.
        pendingBundle = null;
        Intent intent = new Intent(AppContext.getContext(), SettingIntruderActivity.class);
        // CLEAR_TOP together with BROUGHT_TO_FRONT reuses an existing intruder screen instead of
        // stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        AppContext.getContext().startActivity(intent);
        if (getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Holds three fixed tiles plus an optional header at position 0; with the header present,
     * every tile position shifts down by one.
     */
    class PasswordTypeAdapter extends RecyclerView.Adapter {
        public static final int HEADER_VIEW = 10000;
        public static final int ITEM_VIEW = 10001;
        private Context context;
        private View headerView;

        PasswordTypeAdapter(Context context) {
            this.context = context;
        }

        /**
         * The field is changed before notifying, so getItemCount already returns the new count of
         * 4 or 3 when RecyclerView asks.
         */
        private void setHeaderView(View header) {
            this.headerView = header;
            notifyItemInserted(0);
        }

        private void removeHeaderView() {
            this.headerView = null;
            notifyItemRemoved(0);
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 && headerView != null ? HEADER_VIEW : ITEM_VIEW;
        }

        @Override
        public int getItemCount() {
            // Example: with a header there are 4 rows, header at 0 and tiles at 1 to 3; without
            // one there are 3 rows, tiles at 0 to 2.
            return headerView != null ? 4 : 3;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((PasswordTypeHolder) holder, position);
        }

        /**
         * Header holders wrap the single shared headerView instead of inflating a new view.
         */
        public PasswordTypeHolder createItemHolder(ViewGroup parent, int viewType) {
            PasswordTypeHolder holder;
            if (viewType == HEADER_VIEW) {
                holder = new PasswordTypeHolder(headerView);
            } else {
                holder = new PasswordTypeHolder(LayoutInflater.from(context).inflate(R.layout.layout_password_item, parent, false));
            }
            return holder;
        }


        public void bindItemView(final PasswordTypeHolder holder, int position) {
            // Header rows are not bound here; their click handlers were attached in setupHeader.
            if (getItemViewType(position) != HEADER_VIEW) {
                if (headerView != null) {
                    // Maps the adapter position to a tile index. Example: with a header, position
                    // 3 becomes tile 2, "none".
                    position--;
                }
                switch (position) {
                    case 0:
                        // Each case hides the indicator first because holders are recycled; the
                        // indicator is shown again below only for the selected tile.
                        holder.selectIndicator.setVisibility(View.GONE);
                        holder.thumbnail.setImageResource(R.drawable.setting_screenlock_pattern_thumbnail);
                        holder.thumbnail.setBackgroundResource(R.drawable.password_background_pattern);
                        break;
                    case 1:
                        holder.selectIndicator.setVisibility(View.GONE);
                        holder.thumbnail.setImageResource(R.drawable.setting_screenlock_pin_thumbnail);
                        holder.thumbnail.setBackgroundResource(R.drawable.password_background_pin);
                        break;
                    case 2:
                        holder.selectIndicator.setVisibility(View.GONE);
                        holder.thumbnail.setImageResource(R.drawable.setting_screenlock_none_thumbnail);
                        holder.thumbnail.setBackgroundResource(R.drawable.password_background_none);
                        break;
                }
                if (position == passwordType) {
                    holder.selectIndicator.setVisibility(View.VISIBLE);
                }

                // Captures the tile index for the click listener, since position is reassigned
                // above.
                final int index = position;
                holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (index == 0) {
                            EventLogger.logEvent("Password_Type_Clicked", "FROM", "Pattern");
                            GoogleAnalyticsUtils.trackEvent(204, "Pattern");
                        } else if (index == 1) {
                            EventLogger.logEvent("Password_Type_Clicked", "FROM", "PIN");
                            GoogleAnalyticsUtils.trackEvent(204, "PIN");
                        } else if (index == 2) {
                            EventLogger.logEvent("Password_Type_Clicked", "FROM", "None");
                            GoogleAnalyticsUtils.trackEvent(204, "None");
                        }

                        // Verification of the current lock comes first; setup opens directly only
                        // when no gesture lock is active.
                        if (!openVerification(index)) {
                            Logger.info("onClick  == " + index);
                            switch (index) {
                                case 0:
                                    Intent intent = new Intent(AppContext.getContext(), SettingGestureActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("from", fromSource);
                                    startActivity(intent);
                                    if (activity != null) {
                                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    }
                                    break;
                                case 1:
                                    intent = new Intent(AppContext.getContext(), SettingPinActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("from", fromSource);
                                    startActivity(intent);
                                    if (activity != null) {
                                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    }
                                    break;
                                case 2:
                                    // "None" needs no setup screen, so it is saved here directly.
                                    // Because passwordType is updated too, the next onResume sees
                                    // no change and skips the usage-access check.
                                    LockScreenPrefs.setPasswordType(2);
                                    passwordType = 2;
                                    PasswordTypeAdapter.this.notifyDataSetChanged();
                                    String result = "None; From:" + fromSource;
                                    EventLogger.logEvent("Password_Type", "Result", result);
                                    GoogleAnalyticsUtils.trackEvent(220, result);
                                    break;
                                default:
                                    break;

                            }

                        }
                    }
                });
            }
        }


        /**
         * Shared by header and tile rows; the two image views are looked up in whichever view the
         * holder wraps.
         */
        class PasswordTypeHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            ImageView selectIndicator;

            PasswordTypeHolder(View itemView) {
                super(itemView);
                thumbnail = (ImageView) itemView.findViewById(R.id.password_item);
                selectIndicator = (ImageView) itemView.findViewById(R.id.password_select);
            }
        }

    }
}
