/*
 * Builds the step list for the stop flow: a new ForceStopStep followed by a new OkButtonStep, with
 * fresh instances on every call.
 */
package com.tormerio.clean.service.acc.dialogs;

import com.tormerio.clean.service.acc.base.AccessibilityStep;
import com.tormerio.clean.service.acc.base.AccessibilityStepProvider;

import java.util.ArrayList;
import java.util.List;

public class StopFlowProvider extends AccessibilityStepProvider {

	@Override
	public List<AccessibilityStep> getHandlers() {
		List<AccessibilityStep> handlers = new ArrayList<AccessibilityStep>();
		
		handlers.add(new ForceStopStep());
		handlers.add(new OkButtonStep());
		
		return handlers;
	}

}
