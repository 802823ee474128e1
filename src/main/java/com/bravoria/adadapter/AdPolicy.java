/*
 * Parses the policy section of a config map into two modes, read from policybreaking.mode and
 * adCorner.mode. Both are matched case-insensitively, and missing or unknown text falls back to
 * NONE and POLICY. Instances come only from fromMap, which returns null for a null map, so callers
 * must allow a null policy.
 */
package com.bravoria.adadapter;

import com.tormerio.commons.utils.MapUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AdPolicy
{
    public static enum PolicyMode
    {
        TOAST, MIDDLEPAGE, NONE;

        /**
         * Keyed by the uppercase constant name, so fromString("toast") finds TOAST and
         * "Middlepage" finds MIDDLEPAGE.
         */
        private static final HashMap<String, PolicyMode> lookup;

        static
        {
            lookup = new HashMap<String, PolicyMode>();
            for (PolicyMode policyMode : PolicyMode.values())
            {
                lookup.put(policyMode.toString().toUpperCase(), policyMode);
            }
        }

        public static PolicyMode fromString(String policy)
        {
            PolicyMode real = PolicyMode.NONE;
            if (policy != null)
            {
                real = lookup.get(policy.toUpperCase(Locale.US));
                real = real == null ? PolicyMode.NONE : real;
            }
            return real;
        }
    }

    public static enum CornerMode
    {
        POLICY, ALLSHOW, ALLHIDE;

        private static final HashMap<String, CornerMode> lookup;

        static
        {
            lookup = new HashMap<String, CornerMode>();
            for (CornerMode cornerMode : CornerMode.values())
            {
                lookup.put(cornerMode.toString().toUpperCase(), cornerMode);
            }
        }

        public static CornerMode fromString(String cornerMode)
        {
            CornerMode real = POLICY;
            if (cornerMode != null)
            {
                real = lookup.get(cornerMode.toUpperCase(Locale.US));
                real = real == null ? POLICY : real;
            }
            return real;
        }
    }

    private PolicyMode policyMode = PolicyMode.NONE;
    private CornerMode cornerMode = CornerMode.POLICY;

    /**
     * Private so that fromMap, with its null check, is the only way to build one; missing keys
     * read as empty text and so give the defaults.
     */
    private AdPolicy(Map<String, ?> policy)
    {
        policyMode = PolicyMode.fromString(MapUtils.optString(policy, "", "policybreaking", "mode"));
        cornerMode = CornerMode.fromString(MapUtils.optString(policy, "", "adCorner", "mode"));

    }

    public PolicyMode getPolicyMode()
    {
        return policyMode;
    }

    public CornerMode getCornerMode() {
        return cornerMode;
    }

    public static AdPolicy fromMap(Map<String, ?> policy)
    {
        return policy == null ? null : new AdPolicy(policy);
    }

    @Override
    public String toString()
    {
        return super.toString() + String.format(": { \n\tpolicyMode=%s\n\tadCornerShow=%s\n}", policyMode.toString(), cornerMode.toString());
    }
}
