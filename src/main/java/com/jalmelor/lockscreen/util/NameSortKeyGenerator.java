package com.jalmelor.lockscreen.util;

import android.content.Context;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Makes the key app names are sorted and bucketed by: the name upper-cased in the device's
 * locale with accents removed, e.g. "élan" gives "ELAN".
 */
public class NameSortKeyGenerator {

    private final Locale locale;

    public NameSortKeyGenerator(Context context) {
        this.locale = context.getResources().getConfiguration().locale;
    }

    public String getSortKey(String name) {
        if (name == null) {
            return "";
        }
        String plain = Normalizer.normalize(name, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
        return plain.toUpperCase(locale == null ? Locale.getDefault() : locale);
    }
}
