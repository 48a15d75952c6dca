/*
 * Groups a Handler, a Context and an untyped result in one holder.
 */
package com.galsara.util.bean;

import android.content.Context;
import android.os.Handler;

public class NetMessageObj {
    public Handler handler;
    public Context context;
    public Object result;
}
