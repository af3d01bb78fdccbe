// Stand-in for the obfuscated conversion-type enum of the Chinese text converter library the app shipped.
package com.a.a.a;

public enum a_2 {
    CHINESE_SIMPLIFIED
}
