package com.alnedex.xiaozhi.application;

/**
 * Base of the screens that host support fragments (home, detail, search, offline, subscription).
 */
public class BaseFragmentActivity extends BaseActivity {
}
