package com.elravo.fzmobile;

import android.content.Context;

/**
 * The portal's own texts, kept as string resources named after their ids in lower case.
 */
public final class Localization {
    public enum StringId {
        FUNZAY_SHARE_TITLE
    }

    public static String getString(Context context, StringId id) {
        int resId = context.getResources().getIdentifier(id.name().toLowerCase(java.util.Locale.ROOT), "string",
                context.getPackageName());
        return context.getString(resId);
    }

    private Localization() {
    }
}
