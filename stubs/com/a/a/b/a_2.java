// Stand-in for the obfuscated Chinese text converter the app shipped: hands the work on to opencc4j.
package com.a.a.b;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

public final class a_2 {
    public static String a(String text, com.a.a.a.a_2 type) {
        return ZhConverterUtil.toSimple(text);
    }
}
