/*
 * Keeps one process-wide Context in a static field so code that has no Context of its own can
 * resolve strings and resources. setContext must have run first, because getString and
 * getResources call straight through the field.
 */
package com.gardatra.mobilewoniu.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

public final class ContextManager
{
    private static Context context = null;

    public static void setContext(Context _context)
    {
        if (_context != null && _context.getApplicationContext() != null)
        {
            // The first valid context is kept; after that, only an Activity can replace it.
            if (context == null || (_context instanceof Activity))
            {
                context = _context;
            }
        }

    }

    public static Context getContext()
    {
        return context;
    }

    public static String getString(int resId, Object... formatArgs)
    {
        return context.getString(resId, formatArgs);
    }

    public static Resources getResources()
    {
        return context.getResources();
    }
}
