/*
 * Treats null and zero-length text, judged by toString, as empty.
 */
package co.dorlevo.android.util;

public class Strings {

    public static boolean isEmpty(CharSequence str) {
        return (str == null || str.toString().isEmpty()) ? true : false;
    }

}
