/*
 * Static logging helpers that print to the Android log only when logging is enabled. While the
 * state is NOT_SET, enablement falls back to checkDebuggable. That method parses the app's first
 * signing certificate and treats an issuer containing "Android Debug" as a debug build. Once the
 * check has run with a context, initialized marks it done and later calls reuse the cached
 * debuggable value.
 */
package com.bravoria.commonutils.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Logger for debug info
 */
public class DebugLog {
    /**
     * Enable flag
     */
    private static LogState state = LogState.NOT_SET;
    /**
     * The certificate check runs only when this is non-null. While it is null, checkDebuggable
     * answers false without caching, so a later call can still run the check.
     */
    private static Context appContext;
    private static boolean initialized = false;
    private static boolean debuggable = false;

    public static void debug(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void info(String tag, String msg) {
        println(Log.INFO, tag, msg);
    }

    public static void error(String tag, String msg) {
        println(Log.ERROR, tag, msg);
    }

    /**
     * Print a debug log
     *
     * @param msg message
     */
    public static void debug(String msg) {
        println(Log.DEBUG, null, msg);
    }

    /**
     * Print a error log
     *
     * @param msg message
     */
    public static void error(String msg) {
        println(Log.ERROR, null, msg);
    }

    public static boolean isEnabled() {
        return state == LogState.NOT_SET ? checkDebuggable() : state == LogState.ENABLED;
    }

    /**
     * Print log
     *
     * @param priority log level
     * @param tag      log tag
     * @param msg      log message
     */
    private static void println(int priority, String tag, String msg) {
        if (isEnabled()) {
            Log.println(priority, tag, msg);
        }
    }

    /**
     * Returns whether the app is signed with a debug certificate.
     */
    public static boolean checkDebuggable() {
        if (initialized) {
            return debuggable;
        }
        if (appContext == null) {
            return false;
        }
        try {
            Signature[] signatures = appContext.getPackageManager()
                    .getPackageInfo(appContext.getPackageName(), PackageManager.GET_SIGNATURES)
                    .signatures;
            // Only the first signature is examined. An empty array throws
            // ArrayIndexOutOfBoundsException, which is caught below as a RuntimeException and
            // leaves debuggable false.
            byte[] cert = signatures[0].toByteArray();
            InputStream input = new ByteArrayInputStream(cert);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate c;
            c = (X509Certificate) cf.generateCertificate(input);
            debuggable = c.getIssuerDN().toString().contains("Android Debug");
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } finally {
            // Set in finally, so a failed lookup or parse is not retried and the false left in
            // debuggable is returned on every later call.
            initialized = true;
        }
        return debuggable;
    }

    private enum LogState {
        NOT_SET, ENABLED, DISABLED
    }
}
