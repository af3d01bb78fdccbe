package com.alnedex.core.utils;

import android.util.Base64;

import java.nio.charset.Charset;

public class Base64Code {

    /** 把文本（UTF-8）转成 Base64（不换行）后上传 */
    public static String base64Encode(String str) {
        return Base64.encodeToString(str.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
