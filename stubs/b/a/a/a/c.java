// Stand-in for the Fabric SDK entry point (io.fabric.sdk.android.Fabric, obfuscated as b.a.a.a.c):
// with(Context, Kit...) starts the given kits; here it only logs which kits it was handed.
package b.a.a.a;

import android.content.Context;
import android.util.Log;

public class c {
    public static void a(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.d("Fabric", "with " + kit.getClass().getName());
        }
    }
}
