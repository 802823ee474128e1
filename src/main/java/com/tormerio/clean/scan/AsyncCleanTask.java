package com.tormerio.clean.scan;

/**
 * Base of the workers that run one background task per request (cleaners and the file scanner).
 */
public abstract class AsyncCleanTask extends CleanTaskBase {
}
