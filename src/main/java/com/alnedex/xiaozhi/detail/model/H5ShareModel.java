/*
 * Holds a share link, image address and title, all empty by default, with a readable toString.
 */
package com.alnedex.xiaozhi.detail.model;

public class H5ShareModel
{
	public String url = "";
	public String imgUrl = "";
	public String title = "";

	@Override
	public String toString() {
		return "H5ShareModel{" +
				"url='" + url + '\'' +
				", imgUrl='" + imgUrl + '\'' +
				", title='" + title + '\'' +
				'}';
	}
}
