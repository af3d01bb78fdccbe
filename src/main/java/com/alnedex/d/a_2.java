package com.alnedex.d;

import com.alnedex.mata.R;

/**
 * 图片加载默认图（b_2，drawable）与默认底色（a_3，color）的资源 id
 */
public final class a_2 {

    public static final class b_2 {
        public static final int common_img_default0 = R.drawable.common_img_default0;
        public static final int common_img_default1 = R.drawable.common_img_default1;
        public static final int common_img_default2 = R.drawable.common_img_default2;
        public static final int common_img_default3 = R.drawable.common_img_default3;
        public static final int common_img_default4 = R.drawable.common_img_default4;
        public static final int common_img_big_default0 = R.drawable.common_img_big_default0;
        public static final int common_img_big_default1 = R.drawable.common_img_big_default1;
        public static final int common_img_big_default2 = R.drawable.common_img_big_default2;
        public static final int common_img_big_default3 = R.drawable.common_img_big_default3;
        public static final int common_img_big_default4 = R.drawable.common_img_big_default4;
    }

    public static final class a_3 {
        public static final int background_color1 = R.color.background_color1;
        public static final int background_color2 = R.color.background_color2;
        public static final int background_color3 = R.color.background_color3;
        public static final int background_color4 = R.color.background_color4;
        public static final int background_color5 = R.color.background_color5;
    }
}
