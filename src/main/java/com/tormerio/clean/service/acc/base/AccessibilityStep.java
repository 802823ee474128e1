package com.tormerio.clean.service.acc.base;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

/**
 * One step of an accessibility flow. handleEvent answers false when the event is not for this
 * step, true when the step has finished the flow for the current package, and null otherwise.
 */
public abstract class AccessibilityStep {

    public abstract Boolean handleEvent(AccessibilityEvent event);

    protected abstract List<AccessibilityNodeInfo> findTargetNodes(AccessibilityEvent event);

    /** A window change that carries the window's content. */
    protected boolean isTargetEvent(AccessibilityEvent event) {
        if (event == null) {
            return false;
        }
        int type = event.getEventType();
        return (type == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                || type == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)
                && event.getSource() != null;
    }

    /** The node with the full view id (e.g. "android:id/button1") under root, or null. */
    protected AccessibilityNodeInfo findNodeByViewId(AccessibilityNodeInfo root, String viewId) {
        if (root == null) {
            return null;
        }
        List<AccessibilityNodeInfo> nodes = root.findAccessibilityNodeInfosByViewId(viewId);
        if (nodes != null && !nodes.isEmpty()) {
            return nodes.get(0);
        }
        return findNode(root, viewId, false);
    }

    /** The node whose view id has the entry name idName (any package), or null. */
    protected AccessibilityNodeInfo findNodeByIdName(AccessibilityNodeInfo root, String idName) {
        return findNode(root, idName, true);
    }

    private AccessibilityNodeInfo findNode(AccessibilityNodeInfo node, String id, boolean byName) {
        if (node == null) {
            return null;
        }
        String nodeId = node.getViewIdResourceName();
        if (nodeId != null && (byName ? nodeId.endsWith(":id/" + id) : nodeId.equals(id))) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findNode(node.getChild(i), id, byName);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
