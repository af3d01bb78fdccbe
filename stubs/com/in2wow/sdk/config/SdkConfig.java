// Stand-in for the in2wow SDK's SdkConfig (its debug-log switch).
package com.in2wow.sdk.config;

public class SdkConfig {
    public static boolean debug = false;
}
