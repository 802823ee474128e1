package com.jalmelor.lockscreen.util;

import android.content.Context;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Gives the key an app name is sorted and grouped by: the name without accents, in upper case,
 * so "écran" files under "E".
 */
public class NameSortKeyGenerator {

    private final Locale locale;

    public NameSortKeyGenerator(Context context) {
        locale = context.getResources().getConfiguration().locale;
    }

    public String getSortKey(String name) {
        if (name == null) {
            return "";
        }
        String plain = Normalizer.normalize(name, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
        return plain.toUpperCase(locale == null ? Locale.ROOT : locale);
    }
}
