// Stand-in for the JPush client SDK's JPushInterface (cn.jpush.android, not served on Maven Central): a
// plain stand-in for the push service. The alias the app sets is kept in the app's preferences
// ("jpush", key "alias"); no push connection is made.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static final String PREFS = "jpush";

    public static void setAlias(Context context, int sequence, String alias) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
    }

    public static void deleteAlias(Context context, int sequence) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("alias").apply();
    }
}
