/*
 * Runnable whose run builds an image-load failure message holding the response's HTTP return code
 * and d.c's value, and passes it to d.a along with the callback's a.
 */
package com.mbridge.msdk.foundation.same.c;

import com.mbridge.msdk.foundation.same.net.a.a;

final class ImageLoadFailureReport implements Runnable {

    final d$1 callback;

    final a response;

    ImageLoadFailureReport(d$1 callback, a response) {
        super();
        this.callback = callback;
        this.response = response;
    }

    @Override
    public final void run() {
        d.a(this.callback.a, d.c(this.callback.a),
                "load image from http faild because http return code: " + this.response.a + ".image url is " + d
                        .c(this.callback.a));
    }
}
