package com.tormerio.clean.service.acc.dialogs;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.tormerio.clean.service.acc.base.AccessibilityStep;
import com.tormerio.clean.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Clicks the clear-cache button of an app's settings page; a disabled button means there is no
 * cache, which also ends the step.
 */
public class ClearCacheStep extends AccessibilityStep {

	@Override
	public Boolean handleEvent(AccessibilityEvent event) {
		if (!isTargetEvent(event)) {
			return false;
		}
		List<AccessibilityNodeInfo> nodes = findTargetNodes(event);
		if (nodes.isEmpty()) {
			return null;
		}
		AccessibilityNodeInfo node = nodes.get(0);
		if (node.isEnabled()) {
			DebugLog.log("clear cache performAction " + node.getText());
			node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
		}
		return true;
	}

	@Override
	protected List<AccessibilityNodeInfo> findTargetNodes(AccessibilityEvent event) {
		List<AccessibilityNodeInfo> nodes = new ArrayList<AccessibilityNodeInfo>();
		if (isTargetEvent(event)) {
			AccessibilityNodeInfo node = findNodeByViewId(event.getSource(), "com.android.settings:id/clear_cache_button");
			if (node == null) {
				node = findNodeByIdName(event.getSource(), "clear_cache_button");
			}
			if (node != null) {
				nodes.add(node);
			}
		}
		return nodes;
	}
}
