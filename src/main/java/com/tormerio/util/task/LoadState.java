package com.tormerio.util.task;

/**
 * The states of a task or a load: INIT until started, RUNNING, then one of SUCCESS, FAILED or
 * CANCELED.
 */
public enum LoadState {
    INIT, RUNNING, SUCCESS, FAILED, CANCELED
}
