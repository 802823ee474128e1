package com.tormerio.clean.service.acc.base;

import java.util.List;

/**
 * The steps of one accessibility flow, offered each event in this order.
 */
public abstract class AccessibilityStepProvider {

    public abstract List<AccessibilityStep> getHandlers();
}
