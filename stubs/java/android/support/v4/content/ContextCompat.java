/*
 * Stand-in for the old Android support library's ContextCompat, which no reachable registry
 * serves: only getColor, answered by the framework.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int getColor(Context context, int id) {
        // Calls the API 23 method every time. The library falls back on older devices.
        return context.getColor(id);
    }
}
