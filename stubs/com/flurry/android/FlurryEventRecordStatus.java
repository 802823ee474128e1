// Stand-in for the Flurry Analytics SDK's event record status (com.flurry.android.FlurryEventRecordStatus).
package com.flurry.android;

public enum FlurryEventRecordStatus {
    kFlurryEventFailed,
    kFlurryEventRecorded
}
