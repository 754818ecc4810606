/*
 * Looks up a resource ID by name and type in the app's own package, returning RES_ERROR for a null
 * context or a thrown error.
 */
package com.talnenix.crosspromotelib.util;

import android.content.Context;

public class ResourceUtils {
    private static final String TAG = "ResourceUtils";

    // 资源不存在时返回
    public static final int RES_ERROR = -1;
    /**
     * Type names passed as the type argument to getRes.
     */
    public static final String RESOURCE_TYPE_LAYOUT = "layout";
    public static final String RESOURCE_TYPE_ID = "id";
    public static final String RESOURCE_TYPE_DRAWABLE = "drawable";
    public static final String RESOURCE_TYPE_COLOR = "color";
    public static final String RESOURCE_TYPE_STYLE = "style";
    public static final String RESOURCE_TYPE_ANIM = "anim";

    public static int getRes(Context context, String name, String type) {
        try {
            if (context == null) return RES_ERROR;
            // getIdentifier returns 0, not RES_ERROR, when no resource matches, so callers must
            // check for both.
            return context.getResources().getIdentifier(name, type, context.getPackageName());
        } catch (Throwable t) {
            t.printStackTrace();
            return RES_ERROR;
        }
    }
}
