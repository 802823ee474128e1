/*
 * Loads resources and calls methods across package boundaries for themes that ship as separate
 * packages. inflateThemeView opens a theme package's context, code included, only when that
 * package is signed with the same certificate as this app, and then inflates a named layout from
 * it. loadThemeWallpaper reads a wallpaper image from a package's assets. The invoke helpers call
 * public methods by name through reflection, so callers can drive theme views whose classes come
 * from another class loader. They print and swallow reflection errors and return null.
 */
package com.jalmelor.lockscreen.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.jalmelor.lockscreen.util.BitmapUtils;
import com.tormerio.app.framework.AppContext;

/**
 * Theme Utilities
 */
public class ThemeUtils {

    public static View inflateThemeView(String packageName, String layoutName, ViewGroup rootView) {
        Context themedContext = null;
        Context appContext = AppContext.getContext();
        if (hasMatchingSignature(appContext, packageName)) {
            try {
                // CONTEXT_INCLUDE_CODE lets the inflater load custom view classes that are
                // declared in the theme package's layouts.
                themedContext = appContext.createPackageContext(
                        packageName, Context.CONTEXT_INCLUDE_CODE
                                | Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        View inflatedView = null;
        if (themedContext != null) {
            int id = themedContext.getResources().getIdentifier(layoutName, "layout", packageName);
            LayoutInflater themedInflater = LayoutInflater.from(themedContext);
            // Returns null when the signature check fails, when the package is not installed, or
            // when getIdentifier finds no layout of that name and gives 0. Passing the root with
            // attachToRoot false applies its layout params without adding the view, which leaves
            // the caller to add it.
            inflatedView = id == 0 ? null : themedInflater.inflate(id, rootView, false);
        }
        return inflatedView;
    }

    public static Bitmap loadThemeWallpaper(String pkgName) {
        Context themedContext = null;
        try {
            // Flags 0 give access to the package's resources and assets without its code, and no
            // signature check is made here.
            themedContext = AppContext.getContext().createPackageContext(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = null;
        if (themedContext != null) {
            try {
                InputStream ins = themedContext.getAssets().open("wallpaper.jpg");
                if (ins != null) {
                    Drawable d = Drawable.createFromStream(ins, null);
                    ins.close();
                    bitmap = BitmapUtils.drawableToBitmap(d);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    private static boolean hasMatchingSignature(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        return pm.checkSignatures(context.getPackageName(), packageName) == PackageManager.SIGNATURE_MATCH;
    }

    public static void invokeSetReportHandler(Object object, Handler handler) {
        invokeMethod(object, "setReportHandler", new Class[]{Handler.class}, new Object[]{handler});
    }

    public static Object invokeNoArgMethod(Object object, String methodName) {
        if (object != null) {
            try {
                final Method method = object.getClass().getMethod(methodName);
                // Void methods also return null, so a null result does not by itself mean the call
                // failed.
                return method.invoke(object);
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            } catch (InvocationTargetException e1) {
                e1.printStackTrace();
            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    public static Object invokeMethod(Object object, String methodName, Class[] paramClasses, Object[] params) {
        try {
            // getMethod finds only public methods, inherited ones included, whose parameter types
            // match paramClasses exactly.
            Method method = object.getClass().getMethod(methodName, paramClasses);
            return method.invoke(object, params);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }
}
