/*
 * Holds one static list of vendor names; getVendors returns that shared, mutable list itself.
 */
package com.bravoria.adadapter;

import java.util.ArrayList;
import java.util.List;

public class VendorRegistry {

    private static boolean initialized = false;
    private static List<String> vendors = new ArrayList<>();

    public VendorRegistry() {

    }

    public static List<String> getVendors() {
        return vendors;
    }
}
