/*
 * Runs the lock screen settings screen. A bottom bar of four tabs (wallpaper, theme, password,
 * settings) swaps fragments in one container, and a navigation drawer holds actions that run only
 * once the drawer has finished closing. Every page change goes through switchPage. It animates the
 * old and new tab, passes the intent extras to the target page, and then hides and shows or adds
 * that page's fragment under a "page_N" tag, so restoreFragments can find it after recreation.
 * currentPage starts at -1 so the first switch always runs. A home-key broadcast receiver and an
 * event listener are registered in onCreate and removed in onDestroy.
 */
package com.jalmelor.lockscreen.setting;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmelor.lockscreen.DataSyncClient;
import com.jalmelor.lockscreen.EventLogger;
import com.jalmelor.lockscreen.LockService;
import com.jalmelor.lockscreen.feedback.SettingFeedbackActivity;
import com.jalmelor.lockscreen.setting.view.IndicatorView;
import com.jalmelor.lockscreen.setting.view.LockerEnableDialog;
import com.jalmelor.lockscreen.util.GoogleAnalyticsUtils;
import com.jalmelor.lockscreen.util.LockScreenChecker;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.jalmelor.lockscreen.util.SystemUtils;
import com.jalmelor.lockscreen.view.FloatingWindow;
import com.jalmelor.lockscreen.view.MessageDialog;
import com.tormerio.app.framework.AppContext;
import com.tormerio.commons.event.EventManager;
import com.tormerio.commons.event.Listener;
import com.tormerio.commons.log.Event;
import com.tormerio.commons.log.Logger;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

public class SettingMainActivity extends AppCompatActivity
		implements View.OnClickListener, Listener {

	/**
	 * Frame animations played when a tab becomes active, indexed by page number 0 to 3.
	 * TAB_ANIMS_REVERT below holds the matching animations for leaving a tab, so both must keep
	 * the same order as tabIcons.
	 */
	public static final int[] TAB_ANIMS = new int[] {
			R.drawable.setting_main_wallpaper_anim,
			R.drawable.setting_main_theme_anim,
			R.drawable.setting_main_password_anim,
			R.drawable.setting_main_setting_anim
	};
	public static final int[] TAB_ANIMS_REVERT = new int[] {
			R.drawable.setting_main_wallpaper_anim_revert,
			R.drawable.setting_main_theme_anim_revert,
			R.drawable.setting_main_password_anim_revert,
			R.drawable.setting_main_setting_anim_revert
	};

	private Toolbar toolbar;
	private NavigationView navigationView;
	private DrawerLayout drawerLayout;
	private LinearLayout localWallpaperItem;
	private ActionBarDrawerToggle drawerToggle;
	private IndicatorView tabIndicator;
	/**
	 * Tab views, icons and titles are indexed by page number (0 wallpaper, 1 theme, 2 password, 3
	 * settings) and are filled in initTabs.
	 */
	private View[] tabViews = new View[4];
	private View badgeSetting;
	private ImageView[] tabIcons = new ImageView[4];
	private TextView[] tabTitles = new TextView[4];
	/**
	 * The fragment now visible in frame_content. Each show*Page method hides it before showing or
	 * adding the next fragment, then points it at the new one.
	 */
	private Fragment currentFragment;
	private WallpaperFragment wallpaperFragment;
	private ThemeFragment themeFragment;
	private PasswordSelectFragment passwordFragment;
	private SettingFragment settingFragment;
	/**
	 * Stays -1 until the first switchPage, so that switching to page 0 is not skipped by the
	 * from==to check and deactivateTab has nothing to undo.
	 */
	private int currentPage = -1;
	/**
	 * Drawer actions wait in these flags until onDrawerClosed runs them. On each close only the
	 * first set flag, in the order review, feedback, update, disable, is handled and then cleared.
	 */
	private boolean pendingReview = false;
	private boolean pendingFeedback = false;
	private boolean pendingUpdate = false;
	private boolean pendingDisable = false;
	private TextView disableLockerText;

	/**
	 * Overlay shared by the rate guide and the notification guide. dismissFloatingWindow destroys
	 * it and nulls the field, so the next guide inflates a fresh one.
	 */
	private FloatingWindow floatingWindow;
	/**
	 * Created with the activity on the main thread. showNotificationGuide uses it to post finish()
	 * so that it runs after the current call returns.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Logger.isDebugging()) {
			b.a.a.a.c.a(this, new com.a.a.a_2());
		}
		setContentView(R.layout.layout_setting_main_activity);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		localWallpaperItem = (LinearLayout) findViewById(R.id.go_local_wallpaper);
		localWallpaperItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent localIntent = new Intent(SettingMainActivity.this, LocalActivity.class);
				startActivity(localIntent);
				SettingMainActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.nothing);
				if (currentPage == 0) {
					ResultReporter.report(231, "", true);
				} else {
					ResultReporter.report(372, "", true);
				}
			}
		});
		// The drawer must be set up before initNavigationHeader, which uses navigationView. The
		// tabs must be set up before handleIntent, because switchPage uses the tab arrays and the
		// indicator.
		initNavigationDrawer();
		initTabs();
		initNavigationHeader();

		// Fragments the fragment manager re-attached after recreation are picked up by tag before
		// the first switch, so the show methods reuse them instead of adding duplicates.
		restoreFragments();
		handleIntent(getIntent());

		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(closeDialogReceiver, intentFilter);

		EventManager.addListener("EVENT_LOCKER_ENABLED", this);

		ResultReporter.report(503, "", true);

		// The access guide opens only when the incremented launch count equals 2 and the
		// accessibility service is off. The counter is incremented on every create either way.
		if (LockScreenPrefs.incrementMainSettingsLaunched() == 2
				&& !SystemUtils.isAccessibilityServiceEnabled(this)) {
			showNotificationAccessGuide(1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The settings badge shows only while it has not been clicked and the system locker is
		// detected as enabled. It is recomputed on each resume because either can change while the
		// activity is in the background.
		if (!LockScreenPrefs.isBadgeClicked()
				&& LockScreenChecker.isSystemLockerEnabled()) {
			badgeSetting.setVisibility(View.VISIBLE);
		} else {
			badgeSetting.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeDialogReceiver);
		EventManager.removeListener("EVENT_LOCKER_ENABLED", this);
	}

	/**
	 * EVENT_LOCKER_ENABLED is the only registered event. It resets the drawer item to the disable
	 * label when the locker is turned on elsewhere.
	 */
	@Override
	public void onEvent(String s, Event data) {
		Logger.debug("MainSetting", "onReceive s == " + s);
		switch (s) {
			case "EVENT_LOCKER_ENABLED":
				disableLockerText.setText(getString(R.string.setting_disable_text));
				break;
		}
	}

	/**
	 * Picks the first page from the launching intent. A first launch goes to the wallpaper tab and
	 * shows the enable dialog if overlay permission is missing. Otherwise page_index selects the
	 * tab and defaults to 0. For example, page_index 3 calls switchPage(-1, 3, intent), which
	 * hands the extras to the settings page.
	 */
	private void handleIntent(Intent intent) {
		if (intent != null) {
			boolean isFirstLaunch = intent.getBooleanExtra("EXTRA_IS_FIRST_LAUNCH", false);
			if (isFirstLaunch) {
				switchPage(currentPage, 0, intent);
				if (!SystemUtils.hasOverlayPermission()) {
					LockerEnableDialog.showEnableDialog(this, null).show();
				}
			} else {
				int page = intent.getIntExtra("page_index", 0);
				deactivateTab(0);
				switchPage(currentPage, page, intent);
			}
		} else {
			switchPage(currentPage, 0, intent);
		}
		// The intent is cleared so that onPostResume, which runs later, does not switch again from
		// the same extras.
		setIntent(null);
	}

	/**
	 * A new intent is stored here rather than acted on; onPostResume later reads its page_index
	 * and switches. If the fragment found in frame_content is the settings fragment, it may also
	 * show its daily guide at once.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.error("setting main on new intent!");
		if (intent != null) {
			setIntent(intent);
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_content);
			if (fragment instanceof SettingFragment) {
				((SettingFragment) fragment).showDailyGuideIfRequested(intent);
			}
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

		if (getIntent() != null) {
			// Using currentPage as the default makes an intent without page_index a no-op. The
			// intent is consumed either way.
			int page = getIntent().getIntExtra("page_index", this.currentPage);
			if (page != this.currentPage) {
				switchPage(this.currentPage, page, getIntent());
			}
			setIntent(null);
		}
	}

	/**
	 * Recovers each previously added fragment by its page_N tag. The one that is not hidden
	 * becomes currentFragment, so the next switch hides it. On a fresh start all four are null and
	 * currentFragment stays null.
	 */
	private void restoreFragments() {
		wallpaperFragment = (WallpaperFragment) getSupportFragmentManager().findFragmentByTag("page_0");
		themeFragment = (ThemeFragment) getSupportFragmentManager().findFragmentByTag("page_1");
		passwordFragment = (PasswordSelectFragment) getSupportFragmentManager().findFragmentByTag("page_2");
		settingFragment = (SettingFragment) getSupportFragmentManager().findFragmentByTag("page_3");
		Fragment[] restored = {wallpaperFragment, themeFragment, passwordFragment, settingFragment};
		for (Fragment fragment : restored) {
			if (fragment != null && !fragment.isHidden()) {
				currentFragment = fragment;
			}
		}
	}

	private void initNavigationDrawer() {
		navigationView = (NavigationView) findViewById(R.id.navigation_view);
		// A null tint list keeps the menu icons in their own colours instead of the default tint.
		navigationView.setItemIconTintList(null);
		findViewById(R.id.navigation_item_review).setOnClickListener(this);
		findViewById(R.id.navigation_item_feedback).setOnClickListener(this);
		findViewById(R.id.navigation_item_update).setOnClickListener(this);
		findViewById(R.id.navigation_item_disable).setOnClickListener(this);
		disableLockerText = (TextView) findViewById(R.id.tv_drawer_disable_locker);
		// The layout's default text is the disable label; it is replaced while the locker is off.
		if (!LockScreenPrefs.isScreenLockerEnabled()) {
			disableLockerText.setText(getString(R.string.setting_enable_locker));
		}

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Ties the toolbar's drawer button to drawerLayout. The close callback runs the action a
		// drawer item asked for once the drawer is out of the way.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open,
				R.string.drawer_close) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				ResultReporter.report(363, "", true);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				if (pendingReview) {
					pendingReview = false;
					DataSyncClient.getInstance().openStorePage();
					ResultReporter.report(208, "", true);
					showRateGuide();
				} else if (pendingFeedback) {
					pendingFeedback = false;
					ResultReporter.report(209, "", true);
					Intent intent = new Intent(SettingMainActivity.this, SettingFeedbackActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("from", "FeedbackClick");
					startActivity(intent);
					SettingMainActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				} else if (pendingUpdate) {
					pendingUpdate = false;
					DataSyncClient.getInstance().openStorePage();
					ResultReporter.report(210, "", true);
				} else if (pendingDisable) {
					pendingDisable = false;
					// One drawer item serves as a toggle. When the locker is enabled it asks for
					// confirmation first. When it is disabled it re-enables the locker at once,
					// starts LockService and switches the label back.
					if (LockScreenPrefs.isScreenLockerEnabled()) {
						showDisableLockerDialog();
						ResultReporter.report(203, "", true);
					} else {
						LockScreenPrefs.setScreenLockerEnable(true);
						SettingMainActivity.this.startService(LockService.getStartIntent());
						MessageDialog.create(SettingMainActivity.this,
								getString(R.string.setting_locker_enable)).show();
						disableLockerText.setText(R.string.setting_disable_text);
						ResultReporter.report(551, "", true);
					}
				}
			}
		};
		drawerLayout.setDrawerListener(drawerToggle);
		// Matches the toolbar indicator to the drawer's current open or closed state.
		drawerToggle.syncState();
	}

	private void initTabs() {
		tabIndicator = (IndicatorView) findViewById(R.id.tab_indicator);
		badgeSetting = findViewById(R.id.badge_setting);
		tabViews[0] = findViewById(R.id.tab_wallpaper);
		tabViews[1] = findViewById(R.id.tab_theme);
		tabViews[2] = findViewById(R.id.tab_password);
		tabViews[3] = findViewById(R.id.tab_setting);
		// Every tab goes to this activity's onClick, which dispatches on the view id.
		for (View tab : tabViews) {
			tab.setOnClickListener(this);
		}
		tabIcons[0] = (ImageView) findViewById(R.id.tab_wallpaper_icon);
		tabIcons[1] = (ImageView) findViewById(R.id.tab_theme_icon);
		tabIcons[2] = (ImageView) findViewById(R.id.tab_password_icon);
		tabIcons[3] = (ImageView) findViewById(R.id.tab_setting_icon);

		tabTitles[0] = (TextView) findViewById(R.id.tab_wallpaper_title);
		tabTitles[1] = (TextView) findViewById(R.id.tab_theme_title);
		tabTitles[2] = (TextView) findViewById(R.id.tab_password_title);
		tabTitles[3] = (TextView) findViewById(R.id.tab_setting_title);

		// With a preset lock type the theme tab is removed from the bar.
		if (SystemUtils.isPresetLockType()) {
			tabViews[1].setVisibility(View.GONE);
		}
	}

	private void initNavigationHeader() {
		View header = navigationView.inflateHeaderView(R.layout.layout_setting_main_activity_navigation_header);
		if (header != null) {
			// Tapping the drawer header only closes the drawer.
			header.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					drawerLayout.closeDrawers();
				}
			});
		}
	}

	/**
	 * The wallpaper and theme tabs switch directly. The password and settings tabs switch only
	 * while the locker is active; otherwise the switch is wrapped in a Runnable and handed to
	 * LockerEnableDialog. Drawer items only set a pending flag and close the drawer. getIntent()
	 * is normally null here because handleIntent and onPostResume clear it, so taps pass on no
	 * extras.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tab_wallpaper:
				ResultReporter.report(502, "Wallpaper", true);
				switchPage(currentPage, 0, getIntent());
				break;
			case R.id.tab_theme:
				ResultReporter.report(502, "Theme", true);
				switchPage(currentPage, 1, getIntent());
				break;
			case R.id.tab_password:
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						ResultReporter.report(502, "Password", true);
						switchPage(currentPage, 2, getIntent());
					}
				};
				if (LockScreenPrefs.isScreenLockerActive()) {
					runnable.run();
				} else {
					LockerEnableDialog.showEnableDialog(this, runnable).show();
				}
				break;
			case R.id.tab_setting:
				Runnable runnable1 = new Runnable() {
					@Override
					public void run() {
						ResultReporter.report(502, "Setting", true);
						switchPage(currentPage, 3, getIntent());
						// Opening the settings tab clears the badge and saves that it was seen, so
						// onResume keeps it hidden.
						if (badgeSetting.getVisibility() == View.VISIBLE) {
							badgeSetting.setVisibility(View.GONE);
							LockScreenPrefs.setBadgeClicked(true);
						}
					}
				};
				if (LockScreenPrefs.isScreenLockerActive()) {
					runnable1.run();
				} else {
					LockerEnableDialog.showEnableDialog(this, runnable1).show();
				}
				break;
			case R.id.navigation_item_review:
				pendingReview = true;
				drawerLayout.closeDrawers();
				break;
			case R.id.navigation_item_feedback:
				pendingFeedback = true;
				drawerLayout.closeDrawers();
				break;
			case R.id.navigation_item_update:
				pendingUpdate = true;
				drawerLayout.closeDrawers();
				break;
			case R.id.navigation_item_disable:
				pendingDisable = true;
				drawerLayout.closeDrawers();
				break;
		}
	}

	/**
	 * Selecting the tab that is already current returns early. Otherwise the old tab is animated
	 * out and the new one in, the intent's extras (or null) go to the target page, and currentPage
	 * is updated last. The value of to must be 0 to 3, because activateTab indexes the four-entry
	 * arrays. Example: going from 0 to 2 plays TAB_ANIMS_REVERT[0] and TAB_ANIMS[2], fades title 0
	 * to 0.45 and title 2 to 1, then shows the password fragment.
	 */
	private void switchPage(final int from, final int to, Intent intent) {
		if (from==to) return;
		deactivateTab(from);
		activateTab(to);
		Bundle pendingArguments = null;
		if (intent != null) {
			pendingArguments = intent.getExtras();
		}
		switch (to) {
			case 0:
				showWallpaperPage();
				break;
			case 1:
				showThemePage(pendingArguments);
				break;
			case 2:
				showPasswordPage(pendingArguments);
				break;
			case 3:
				showSettingPage(pendingArguments);
				break;
		}
		currentPage = to;
	}

	private void deactivateTab(final int index) {
		// A negative index, the -1 before the first switch, skips everything. The icon drawable
		// set from the array must be an AnimationDrawable, or the cast fails.
		if (index>=0) {
			tabIcons[index].setImageResource(TAB_ANIMS_REVERT[index]);
			((AnimationDrawable) tabIcons[index].getDrawable()).start();

			// The title fades from alpha 1 to 0.45 over 300 ms; activateTab runs the reverse
			// range.
			ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0.45f);
			valueAnimator.setDuration(300);
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					tabTitles[index].setAlpha((Float) animation.getAnimatedValue());
				}
			});
			valueAnimator.start();
		}
	}

	private void activateTab(final int index) {
		// This method has no guard for negative values, so index must be a valid page.
		tabIndicator.selectTab(index);
		tabIcons[index].setImageResource(TAB_ANIMS[index]);
		((AnimationDrawable) tabIcons[index].getDrawable()).start();

		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.45f, 1f);
		valueAnimator.setDuration(300);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				tabTitles[index].setAlpha((Float) animation.getAnimatedValue());
			}
		});
		valueAnimator.start();
	}

	/**
	 * Creates the fragment lazily. If it is already added it is shown; otherwise it is added under
	 * tag page_0. The previous currentFragment is hidden when there is one.
	 * commitAllowingStateLoss lets the switch go through even after state has been saved, at the
	 * cost of that change possibly not being restored.
	 */
	private void showWallpaperPage() {
		if (wallpaperFragment == null) {
			wallpaperFragment = new WallpaperFragment();
		}
		showLocalWallpaperItem();
		if (wallpaperFragment.isAdded()) {
			getSupportFragmentManager().beginTransaction()
					.hide(currentFragment)
					.show(wallpaperFragment)
					.commitAllowingStateLoss();
		} else {
			if (currentFragment == null) {
				getSupportFragmentManager().beginTransaction()
						.add(R.id.frame_content, wallpaperFragment, "page_0")
						.commitAllowingStateLoss();
			} else {
				getSupportFragmentManager().beginTransaction()
						.hide(currentFragment)
						.add(R.id.frame_content, wallpaperFragment, "page_0")
						.commitAllowingStateLoss();
			}
		}
		currentFragment = wallpaperFragment;
	}

	/**
	 * Follows the showWallpaperPage pattern with tag page_1. The extras are handed over through
	 * setInitialArgs before showing, even when they are null.
	 */
	private void showThemePage(Bundle pendingArguments) {
		if (themeFragment == null) {
			themeFragment = new ThemeFragment();
		}
		themeFragment.setInitialArgs(pendingArguments);
		showLocalWallpaperItem();
		if (themeFragment.isAdded()) {
			getSupportFragmentManager().beginTransaction()
					.hide(currentFragment)
					.show(themeFragment)
					.commitAllowingStateLoss();
		} else {
			if (currentFragment == null) {
				getSupportFragmentManager().beginTransaction()
						.add(R.id.frame_content, themeFragment, "page_1")
						.commitAllowingStateLoss();
			} else {
				getSupportFragmentManager().beginTransaction()
						.hide(currentFragment)
						.add(R.id.frame_content, themeFragment, "page_1")
						.commitAllowingStateLoss();
			}
		}
		currentFragment = themeFragment;
	}

	/**
	 * Hides the local wallpaper entry, which only appears on the wallpaper and theme pages. The
	 * extras go to setPendingBundle every time, null included.
	 */
	private void showPasswordPage(Bundle pendingArguments) {
		if (passwordFragment == null) {
			passwordFragment = new PasswordSelectFragment();
		}
		passwordFragment.setPendingBundle(pendingArguments);
		hideLocalWallpaperItem();
		if (passwordFragment.isAdded()) {
			getSupportFragmentManager().beginTransaction()
					.hide(currentFragment)
					.show(passwordFragment)
					.commitAllowingStateLoss();
		} else {
			if (currentFragment == null) {
				getSupportFragmentManager().beginTransaction()
						.add(R.id.frame_content, passwordFragment, "page_2")
						.commitAllowingStateLoss();
			} else {
				getSupportFragmentManager().beginTransaction()
						.hide(currentFragment)
						.add(R.id.frame_content, passwordFragment, "page_2")
						.commitAllowingStateLoss();
			}
		}
		currentFragment = passwordFragment;
	}

	private void showSettingPage(Bundle pendingArguments) {
		if (settingFragment == null) {
			settingFragment = new SettingFragment();
		}
		// Unlike the theme and password pages, null extras are not passed on, so any arguments set
		// earlier are not overwritten.
		if (pendingArguments != null) {
			settingFragment.setPendingArguments(pendingArguments);
		}
		hideLocalWallpaperItem();
		if (settingFragment.isAdded()) {
			getSupportFragmentManager().beginTransaction()
					.hide(currentFragment)
					.show(settingFragment)
					.commitAllowingStateLoss();
		} else {
			if (currentFragment == null) {
				getSupportFragmentManager().beginTransaction()
						.add(R.id.frame_content, settingFragment, "page_3")
						.commitAllowingStateLoss();
			} else {
				getSupportFragmentManager().beginTransaction()
						.hide(currentFragment)
						.add(R.id.frame_content, settingFragment, "page_3")
						.commitAllowingStateLoss();
			}
		}
		currentFragment = settingFragment;
	}

	@Override
	public void onBackPressed() {
		// Back closes an open drawer first and otherwise finishes the activity without calling
		// super.
		if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
			drawerLayout.closeDrawer(Gravity.LEFT);
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 101 is looked at, and it just logs the result code together with the
		// current overlay permission state.
		if (requestCode == 101) {
			Logger.debug("MainSetting", "onActivityResult" + " " + " ret == " + resultCode + " " + " canDOL == "
					+ SystemUtils.hasOverlayPermission());
		}
	}

	/**
	 * Shows the rate-guide overlay after the store page has been opened. Any touch, or releasing
	 * the back key, dismisses and destroys it. Being focusable in touch mode and requesting focus
	 * lets the window receive that back key.
	 */
	private void showRateGuide() {
		if (floatingWindow == null) {
			floatingWindow = (FloatingWindow) LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.layout_rate_guide_view, null);
		}
		floatingWindow.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismissFloatingWindow();
				return true;
			}
		});
		floatingWindow.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == event.getAction()) {
					dismissFloatingWindow();
					return true;
				}
				return false;
			}
		});
		floatingWindow.setFocusableInTouchMode(true);
		floatingWindow.requestFocus();
		floatingWindow.show(-1);
	}

	private void dismissFloatingWindow() {
		if (floatingWindow != null) {
			floatingWindow.hide();
			floatingWindow.destroy();
			floatingWindow = null;
		}
	}

	/**
	 * Reports which page was open when the home key closes system dialogs; other reasons are
	 * ignored. On the wallpaper tab it reports the sub-page: getPageType 0 gives Daily, 1 gives
	 * Recommend and any other value gives Category. On the theme tab, page 0 gives Locker and
	 * anything else Launcher. With currentPage -1 the event stays null.
	 */
	private final BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra("reason");
				if (reason != null && reason.equals("homekey")) {
					String event = null;
					switch (currentPage) {
						case 0:
							if (wallpaperFragment == null) {
								event = "Wallpaper";
							} else {
								int position = wallpaperFragment.getPageType();
								event = position == 0 ? "Daily"
										: position == 1
										? "Recommend"
										: "Category";
							}
							break;
						case 1:
							if (themeFragment == null) {
								event = "Theme";
							} else {
								event = themeFragment.getCurrentPage() == 0
										? "Locker"
										: "Launcher";
							}
							break;
						case 2:
							event = "Password";
							break;
						case 3:
							event = "Settings";
							break;
					}
					ResultReporter.report(384, event, true);
				}
			}
		}
	};

	private void hideLocalWallpaperItem(){
		localWallpaperItem.setVisibility(View.GONE);
	}

	private void showLocalWallpaperItem(){
		localWallpaperItem.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds a dialog with a transparent background and cancel and disable buttons. Disable stops
	 * LockService, saves the locker as off, switches the drawer label and, if the password or
	 * settings tab is open, moves to the wallpaper tab. Those two tabs are otherwise only
	 * reachable while the locker is active.
	 */
	private void showDisableLockerDialog() {
		final Dialog dialog = new Dialog(this, R.style.TransBackgroundDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.layout_disable_locker_view, null);
		view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ResultReporter.report(364, "Cancel", true);
			}
		});
		view.findViewById(R.id.disable_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				stopService(LockService.getStartIntent());
				LockScreenPrefs.setScreenLockerEnable(false);
				disableLockerText.setText(R.string.setting_enable_locker);
				MessageDialog.create(SettingMainActivity.this,
						getString(R.string.setting_locker_disable)).show();
				if (currentPage >= 2) {
					// A null intent means no extras reach the wallpaper page.
					switchPage(currentPage, 0, null);
				}
				ResultReporter.report(364, "Disable", true);
			}
		});
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Opens the accessibility settings below API 18 and the notification listener settings from
	 * API 18 on, logs the event, then shows the guide overlay on top. If the settings screen
	 * cannot be started, or one of the caught exceptions is thrown, the rest of the step, logging
	 * included, is silently skipped.
	 */
	private void showNotificationAccessGuide(int from) {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				Intent accessibilityIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
				accessibilityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivityForResult(accessibilityIntent, 1000);
			} else {
				Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivityForResult(intent, 2000);
			}

			EventLogger.logEvent("Setting_Notification_Access_Shown", "FROM", "FirstOpen");
			GoogleAnalyticsUtils.trackEvent(244, "FirstOpen");

			Logger.error("showNotificationView" + (floatingWindow == null));
			showNotificationGuide(from);
		} catch (ActivityNotFoundException | SecurityException | NullPointerException ignored) {
		}
	}

	/**
	 * Saves the guide type with DataSyncClient first. On API 23 and up without overlay permission,
	 * no overlay is drawn and the activity finishes instead, posted so the finish runs after the
	 * current call completes.
	 */
	private void showNotificationGuide(int from) {
		Logger.error("showNotificationView" + (floatingWindow == null));
		DataSyncClient.getInstance().setPendingGuideType(from);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
				!Settings.canDrawOverlays(AppContext.getContext())) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
			return;
		}
		// A window that is already held is reused with its current listeners; a new one is
		// inflated and wired only when none exists.
		if (floatingWindow == null) {
			floatingWindow = (FloatingWindow) LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.layout_notification_guide, null);
			floatingWindow.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					dismissFloatingWindow();
					return true;
				}
			});
			floatingWindow.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == event.getAction()) {
						dismissFloatingWindow();
						return true;
					}
					return false;
				}
			});
		}
		floatingWindow.setFocusableInTouchMode(true);
		floatingWindow.requestFocus();
		floatingWindow.show(500, -1);
	}
}
