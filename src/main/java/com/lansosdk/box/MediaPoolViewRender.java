/*
 * Adds no behaviour; only passes the context and output size to ViewRenderBase.
 */
package com.lansosdk.box;

import android.content.Context;

public class MediaPoolViewRender extends ViewRenderBase {

    public MediaPoolViewRender(Context context,int dstWidth,int dstHeight) {
        super(context, dstWidth, dstHeight);
    }
}
