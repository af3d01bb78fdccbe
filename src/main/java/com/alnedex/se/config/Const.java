package com.alnedex.se.config;

/**
 * se 模块常量
 */
public class Const {
	/**
	 * 应用版本号（与升级检查 getNewsListByType(726) 所用的一致）
	 */
	public static final int VERSION = 726;
}
