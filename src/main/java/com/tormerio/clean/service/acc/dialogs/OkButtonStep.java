/*
 * Confirms a dialog by clicking its positive button. findTargetNodes tries the standard
 * android:id/button1 on API 18 and later, then a vendor's own button1 id, then the short id name
 * dlg_ok. handleEvent clicks the node it finds if that node is enabled and returns true. It
 * returns null when the node is disabled or missing, and false for events it does not target.
 */
package com.tormerio.clean.service.acc.dialogs;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.tormerio.clean.service.acc.base.AccessibilityStep;
import com.tormerio.clean.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class OkButtonStep extends AccessibilityStep {

	@Override
	public Boolean handleEvent(AccessibilityEvent event) {
		if(!isTargetEvent(event)){
			return false;
		}
		try {
			List<AccessibilityNodeInfo> ok_nodes = findTargetNodes(event);

			// findTargetNodes adds at most one node, so only index 0 is looked at.
			if (ok_nodes != null && !ok_nodes.isEmpty() && 0 < ok_nodes.size()) {
				AccessibilityNodeInfo okNode = ok_nodes.get(0);

				if (okNode.isEnabled()) {
					DebugLog.log("ok_nodes performAction " + okNode.getText());
					okNode.performAction(AccessibilityNodeInfo.ACTION_CLICK);
					okNode.recycle();
					return true;
				} else {
					// Unlike ForceStopStep, a disabled button here returns null rather than true.
					DebugLog.log("ok_nodes is inValid" + okNode.getText());
					okNode.recycle();
					return null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected List<AccessibilityNodeInfo> findTargetNodes(AccessibilityEvent event) {
		List<AccessibilityNodeInfo> ok_nodes = new ArrayList<AccessibilityNodeInfo>();
		
		if (isTargetEvent(event)) {

			AccessibilityNodeInfo source = event.getSource();

			// The ok button node.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				AccessibilityNodeInfo ok_node20 = findNodeByViewId(source, "android:id/button1");
				if (ok_node20 != null) {
					DebugLog.log("--- found ok node from id:android:id/button1");
					ok_nodes.add(ok_node20);
				}else {
					// HTC dialogs: com.htc:id/button1
					 ok_node20 = findNodeByViewId(source, "com.htc:id/button1");
					// The vendor id is tried only when the standard button1 lookup returns null.
					if (ok_node20 != null) {
						DebugLog.log("--- found ok node from id:com.htc:id/button1");
						ok_nodes.add(ok_node20);
					}
				}
			}
			// dlg_ok is tried on every API level, but only when no button1 node was found.
			if (ok_nodes.isEmpty()) {
				AccessibilityNodeInfo ok_node = findNodeByIdName(source, "dlg_ok");
				if (ok_node != null) {
					DebugLog.log("--- found ok node from id:dlg_ok");
					ok_nodes.add(ok_node);
				}
			}
		}
		return ok_nodes;
	}
}
