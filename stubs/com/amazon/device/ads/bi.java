// Stand-in for the Amazon ads SDK (APS/DTB, obfuscated): the bid loader. bi.a_2.a(context) makes one, a(bk) sets
// the size and slot, a(bh) asks for a bid (answered on the main thread: keywords naming the slot, or an error when
// the slot or the app key is empty), b() stops it.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class bi {
    public static class a_2 {
        public static bi a(Context context) {
            return new bi();
        }
    }

    private bk size;
    private bh callback;

    public void a(bk size) {
        this.size = size;
    }

    public void a(bh callback) {
        this.callback = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                bh cb = bi.this.callback;
                if (cb == null) {
                    return;
                }
                if (size == null || TextUtils.isEmpty(size.slotId) || TextUtils.isEmpty(s.appKey)) {
                    cb.a(new l("No bid for an empty slot"));
                } else {
                    cb.a(new bj("amzn_b:" + size.slotId + ",amzn_h:" + size.width + "x" + size.height));
                }
            }
        });
    }

    public void b() {
        callback = null;
    }
}
