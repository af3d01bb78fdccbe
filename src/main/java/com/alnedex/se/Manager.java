package com.alnedex.se;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;

import java.util.HashSet;
import java.util.Set;

/**
 * 按使用者登记的单例基类：每个使用者 register 一次，最后一个 unRegister 后调用 release 释放单例
 */
public abstract class Manager {
	protected CommonLog log = LogFactory.createLog();
	private final Set<String> owners = new HashSet<String>();

	public synchronized void register(String owner) {
		owners.add(owner);
	}

	public synchronized void unRegister(String owner) {
		// 未登记的使用者不触发释放
		if (owners.remove(owner) && owners.isEmpty()) {
			release();
		}
	}

	/**
	 * 清空所有登记并释放
	 */
	public synchronized void clearAllRegister() {
		owners.clear();
		release();
	}

	protected abstract void release();
}
