/*
 * Links the settings tab bar to the app bar inside a CoordinatorLayout. Each time the app bar
 * moves, the tabs are disabled while the app bar sits above its expanded top. They are shown or
 * hidden depending on the direction of movement relative to the midpoint between the expanded and
 * collapsed tops. The first callback only records the positions.
 */
package com.jalmelor.lockscreen.setting;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.jalmelor.lockscreen.setting.view.SettingMainTabView;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.tormerio.app.framework.AppContext;

public class SettingMainTabBehavior extends CoordinatorLayout.Behavior {

	/**
	 * Static, so shared by every instance. The collapsed top is the expanded top minus 56 dp.
	 */
	private static int expandedAppBarTop;
	private static int collapsedAppBarTop;

	// 10000 marks that no app bar position has been recorded yet
	private int lastAppBarTop = 10000;

	@Override
	public boolean layoutDependsOn(CoordinatorLayout parent, View child,
	                               View dependency) {
		return isAppBarDependency(parent, (SettingMainTabView) child, dependency);
	}

	@Override
	public boolean onDependentViewChanged(CoordinatorLayout parent, View child,
	                                      View dependency) {
		return onAppBarOffsetChanged(parent, (SettingMainTabView) child, dependency);
	}

	public SettingMainTabBehavior() {
		super();
	}

	public SettingMainTabBehavior(Context context,
	                              AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isAppBarDependency(CoordinatorLayout parent, SettingMainTabView settingMainTabView,
	                                  View dependency) {
		return dependency instanceof AppBarLayout;
	}

	public boolean onAppBarOffsetChanged(CoordinatorLayout parent, SettingMainTabView settingMainTabView,
	                                     View dependency) {
		if (lastAppBarTop == 10000) {
			lastAppBarTop = dependency.getTop();
			expandedAppBarTop = dependency.getTop();
			collapsedAppBarTop = expandedAppBarTop - DisplayUtils.dpToPx(
					AppContext.getContext(), 56.0F);
		} else {
			if (dependency.getTop() < expandedAppBarTop) {
				settingMainTabView.disableTabs();
			} else {
				settingMainTabView.enableTabs();
			}
			// Example: an expanded top of 0 and a collapsed top of -168 px (56 dp at density 3)
			// give a midpoint of -84. Moving from -100 to -50 shows the tabs, moving from -50 to
			// -100 hides them, and moving from -10 to -20, still above the midpoint, changes
			// nothing.
			if (dependency.getTop() > lastAppBarTop
					&& dependency.getTop() > (expandedAppBarTop + collapsedAppBarTop) / 2) {
				settingMainTabView.show();
			} else if (dependency.getTop() < lastAppBarTop
					&& dependency.getTop() < (expandedAppBarTop + collapsedAppBarTop) / 2) {
				settingMainTabView.hide();
			}
			lastAppBarTop = dependency.getTop();
		}
		// Returns false because this behavior never moves the child itself.
		return false;
	}
}
