/*
 * Stand-in for an outside library's obfuscated logger: it logs the text it is given.
 */
package com.b.a;

import android.util.Log;

public class a_2 {
    public static void a(String text) {
        Log.d("a_2", text);
    }
}
