package com.alnedex.se.config;

/**
 * se 模块常量
 */
public class Const {
	/**
	 * 应用版本号，升级检查 NewsApi.checkUpgrade 也用它
	 */
	public static final int VERSION = 726;
}
