package co.dorlevo.android.util;

import android.content.Context;

/**
 * Looks up resources by the names the data carries, e.g. "rule_title_" + rule.type.
 */
public class ResourceHelper {

    /**
     * The string resource of the app named name. A name with no such resource throws
     * Resources.NotFoundException.
     */
    public static String getResourceString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return context.getString(id);
    }
}
