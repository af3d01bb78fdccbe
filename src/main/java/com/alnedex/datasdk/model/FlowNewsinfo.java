/*
 * Holds one feed item and its ad data, which FlowNewsinfoJsonParser builds from a server JSON
 * object: parse reads the fields, derives newsId from contentId and then calls fillDefaults so the
 * listed strings are never null. Instances travel between Android components through writeToParcel
 * and the Parcel constructor, which must read and write fields in the same order after
 * BaseDetail's own data. The numeric display style picks the layout predicates and decides what
 * checkValid requires, and checkValid reports failed checks through DataReporter. The collected
 * flag is kept in step with newsDetailInfo whenever that detail object is present.
 */
package com.alnedex.datasdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.DataReporter;
import com.alnedex.datasdk.SdkConfig;
import com.alnedex.datasdk.parser.NewsDetailParser;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serializable and Cloneable sit beside the Parcel support inherited from BaseDetail, and clone is
 * routed through copy.
 */
public class FlowNewsinfo extends BaseDetail implements Serializable,Cloneable {
	private static final long serialVersionUID = 5471607912559474963L;
	/**
	 * Set by parse with Long.valueOf(contentId), so it stays 0 when contentId is not a number.
	 */
	public long newsId;//系统唯一ID。
	public String desc;//新闻摘要
	public int ifRead;//是否已读
	public String label;//文件夹名字
	public String labelUrl;//文件夹封面链接
	/**
	 * Kept private so reads go through isCollected, which first refreshes it from newsDetailInfo.
	 */
	private boolean collected = false;//用户是否收藏
	public String scenario;//场景
	public String contentId;//新闻id
	public int contentType;//新闻类型
	public String title;//标题
	public String translationTitle;//翻译的标题
	public String summary;//新闻摘要
	public String publishTime;//新闻发布时间
	public long serverTime;//收到的服务器时间
	/**
	 * Parsed as hexadecimal from displayStr, so "d", "0xD" and "0XD" all give 13, while "13" gives
	 * 19.
	 */
	public int display = 0;//新闻样式
	public String displayStr;//新闻样式字符串
	public ArrayList<Imgs> listImages;//图片列表
	public String source;//来源
	public String url;//新闻链接
	public String link;//新闻链接
	public String originalUrl;//原文链接
	public int linkType;//链接类型
	public String linkTypeText;
	public int flag;
	public int top;//置顶
	public int clickCount;//浏览量
	public int likeCount;//点赞数量
	public int liked;//是否已点赞
	public int commentCount;//评论/回复数量
	public String cpack;
	public String shareUrl;//分享链接
	public int isDisplayAd;//是否显示广告

	public NewsDetailInfo newsDetailInfo;	//新闻详情
	public VideoInfo video;	
	public String tSource;
	public String logoUrl;	

	public int loadingListPage;
	public int labelSwitch;//开关控制
	public int displayCount;//展示该新闻的次数

	public boolean offline = false;//是否离线
	public boolean isPush;//是否是推送新闻
	
	public String videoId;//视频id
	public SubscriptionStatus subscriptionStatus;//订阅信息

	/**
	 * Transient keeps it out of Java serialization, but writeToParcel still writes it.
	 */
	public transient String scenarioTarget;
	
	public String adKey;//广告Key
	public String adHolder;//广告占位
	public long adBindTime;//广告绑定到流的时间
	public int adspacePosition;//广告占用的流位置
	public String adDemandToken;//广告信息流相关的token
	public int displayAdMalac;

	// 以下字段只在客户端内使用，不写入 Parcel
	public String imageUrl;//广告或推送的图片链接
	public String clickUrl;//广告点击链接
	public String buttonText;//广告按钮文字
	public String adData;//广告原始数据
	public String requestId;//广告请求id
	public int adSlotId;//Malacca 广告位id
	public int mediaType;//缓存推送资讯的媒体类型：2 视频，1 图片/GIF
	public int newsType;//1 表示缓存的推送资讯
	public int videoType;
	public int openType;//19 表示用内置浏览器打开
	public int jumpType;
	public int downloadType;//加载时的模式，2 为 Wi-Fi（见 SdkConfig.getMode）
	public int readProgress;//阅读进度
	public int maxReadProgress;//最大阅读进度
	public int state;
	public boolean clickReported;//点击是否已上报
	public boolean subscriptionDisabled;//是否禁用订阅
	
	/**
	 * Running fillDefaults here means a new instance starts with empty strings rather than nulls;
	 * the Parcel constructor does not do this.
	 */
	public FlowNewsinfo() {
		super();
		FlowNewsinfoJsonParser.fillDefaults(this);
	}
	
	public boolean isCollected() {

		// When a detail object is attached, its isCollected value (1 means collected) wins over
		// the local flag.
		if(newsDetailInfo != null) {
			this.collected = newsDetailInfo.isCollected == 1;
		}

		return collected;
	}

	/**
	 * 设置是否收藏标识
	 */
	public void setCollected(boolean collected) {
		// Writes both copies so a later isCollected call cannot overwrite the new value with a
		// stale detail value.
		this.collected = collected;
		if(newsDetailInfo != null) {
			newsDetailInfo.isCollected = collected? 1:0;
		}
	}
	
	/**
	 * 是否是列表显示形式
	 */
	public boolean isListDisplay() {
		// Decimal and hexadecimal labels share one switch; every listed value returns true and any
		// other value falls through to false.
		switch (display) {

			case 7:
			case 9:
			case 11:
			case 15:
			case 17:
			case 21:
			case 23:

			case 27:
			case 29:
			case 31:
			case 35:
			case 33:
			case 37:
			case 0x27:
			case 0x29:
			case 0x2B:
			case 0x2D:
			case 0x2F:
			case 0x31:
				return true;
		}

		return false;
	}

	/**
	 * 是否是大卡显示形式
	 */
	public boolean isBigCardDisplay() {
		// 0xD is also the only value for isSpecialDisplay, so a special item always counts as a
		// big card too.
		return display == 0xD//0xD
				|| display == 0x13
				|| display == 0x19
				|| display == 0x39;
	}

	/**
	 * 是否是视频或者广告
	 */
	public boolean isVideoOrAdDisplay() {
		return display == 0x08
				|| display == 0x1000;
	}

	/**
	 * 是否当做特殊处理
	 */
	public boolean isSpecialDisplay() {
		return display == 0xD;
	}

	/**
	 * 获取展示链接
	 */
	public String getDisplayUrl() {
		// Falls back to originalUrl only when url is null or empty; the result can still be empty
		// if both are.
		return TextUtils.isEmpty(url) ? originalUrl : url;		
	}
	
	/**
	 * 是否是广告位（有广告占位）
	 */
	public boolean isAd() {
		// fillDefaults turns a null adHolder into "", so parsed items with no holder report false
		// here.
		return !TextUtils.isEmpty(adHolder);
	}

	/**
	 * 是否存在广告Key
	 * @return 是否存在广告Key
	 */
	public boolean hasAdKey() {
		return !TextUtils.isEmpty(adKey);
	}
	
	/**
	 * 检查有效性
	 * @return 是否有效
	 */
	boolean checkValid(boolean checkDisplayStyle) {
		// The local named invalid ends up true when the item passes the check for its display, and
		// that value is returned. When a check fails and checkDisplayStyle is set, a
		// NewsInfo_Invalid event is reported with contentId and details. Display values without a
		// case always pass.
		boolean invalid = false;

		/*
		1.数据基本判断
		  2 单图模式，8 视频模式  图库：1024，专题：2048 => 断言必须有第1张图
		  1 单文字模式 => 断言标题存在
		  4 三图模式 => 断言必须有前3张图
		4096 => 判断是否存在视频id
		*/

		switch (display) {
			case 1: {
				// Style 1 passes only with a non-empty title.
				invalid = !TextUtils.isEmpty(title);
				if(!invalid && checkDisplayStyle) {
					DataReporter.reportCustomStringEvent("NewsInfo_Invalid", String.format("contentId:%s,error:title lost", contentId), null);
				}
			} break;

			case 2:
			case 8:
			case 1024:
			case 0x800: {
				// These styles need a first image with a non-empty imgUrl; 0x800 is 2048.
				invalid = hasEnoughImages(1);
				if(!invalid && checkDisplayStyle) {
					// The display is reported as an 8-digit hex string built by
					// StringUtils.intToHexString.
					DataReporter.reportCustomStringEvent("NewsInfo_Invalid", String.format("contentId:%s,error:img lost,display:%s", contentId,  StringUtils.intToHexString(display, 8)), null);
				}
			} break;
			case 4: {
				// Style 4 needs the first three images, each with a URL; two images fail even if
				// both have URLs.
				invalid = hasEnoughImages(3);
				if(!invalid && checkDisplayStyle) {
					DataReporter.reportCustomStringEvent("NewsInfo_Invalid", String.format("contentId:%s,error:img lost,display:%s", contentId,  StringUtils.intToHexString(display, 8)), null);
				}
			} break;
			case 0x1000: {
				// 0x1000 checks video.videoId rather than the top-level videoId field.
				invalid = (video != null && !TextUtils.isEmpty(video.videoId));
				if(!invalid && checkDisplayStyle) {
					DataReporter.reportCustomStringEvent("NewsInfo_Invalid", String.format("contentId:%s,error:videoId lost", contentId), null);
				}
			} break;
			default: {
				invalid = true;
			}

		}
		
		return invalid;
	}
	
	/**
	 * Returns true for count of zero or less. Otherwise the list must hold at least count entries
	 * and each of the first count must have a non-empty imgUrl. For example, with two images where
	 * only the first has a URL, count 1 gives true and count 2 gives false.
	 */
	private boolean hasEnoughImages(int count) {
		if(count <= 0) {
			return true;
		}		
		else if(listImages == null || listImages.size() < count) {
			return false;
		}
		else {
			for(int i = 0; i < count; ++i) {
				if(TextUtils.isEmpty(listImages.get(i).imgUrl)) {
					return false;
				}
			}
			return true;
		}
	}
	
	/**
	 * Returns null if cloning throws CloneNotSupportedException, so callers of copy or clone must
	 * handle null.
	 */
	public FlowNewsinfo copy() {
		FlowNewsinfo obj = null;
		try {
			obj = (FlowNewsinfo)super.clone();
			if(listImages != null) {
				// ArrayList.clone is shallow: the copy gets its own list, so adding or removing
				// entries leaves the original list alone, but the Imgs objects are shared.
				obj.listImages = (ArrayList<Imgs>) listImages.clone();
			}				
		}
		catch(CloneNotSupportedException e) {
			obj = null;
		}
		return obj;
	}


	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Delegates to copy, so a failed clone returns null instead of throwing.
		return copy();
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// BaseDetail's data goes first, and every field after it must keep the exact order the
		// Parcel constructor reads. Adding a field means adding it in the same place on both
		// sides.
		super.writeToParcel(parcel, flags);
		parcel.writeLong(newsId);
		parcel.writeString(desc);
		parcel.writeInt(ifRead);
		parcel.writeString(label);
		parcel.writeString(labelUrl);
		// Booleans go across as one byte, 1 or 0, and are read back as nonzero.
		parcel.writeByte((byte) (collected ? 1 : 0));
		parcel.writeString(scenario);
		parcel.writeString(contentId);
		parcel.writeInt(contentType);
		parcel.writeString(title);
		parcel.writeString(translationTitle);
		parcel.writeString(summary);
		parcel.writeString(publishTime);
		parcel.writeLong(serverTime);
		parcel.writeInt(display);
		parcel.writeString(displayStr);
		// writeTypedList handles a null list, and createTypedArrayList in the constructor reads it
		// back as null.
		parcel.writeTypedList(listImages);
		parcel.writeString(source);
		parcel.writeString(url);
		parcel.writeString(link);
		parcel.writeString(originalUrl);
		parcel.writeInt(linkType);
		parcel.writeString(linkTypeText);
		parcel.writeInt(flag);
		parcel.writeInt(top);
		parcel.writeInt(clickCount);
		parcel.writeInt(likeCount);
		parcel.writeInt(liked);
		parcel.writeInt(commentCount);
		parcel.writeString(cpack);
		parcel.writeString(shareUrl);
		parcel.writeParcelable(newsDetailInfo, flags);
		parcel.writeParcelable(video, flags);
		parcel.writeString(tSource);
		parcel.writeString(logoUrl);
		parcel.writeInt(loadingListPage);
		parcel.writeInt(labelSwitch);
		parcel.writeInt(displayCount);
		parcel.writeByte((byte) (offline ? 1 : 0));
		parcel.writeByte((byte) (isPush ? 1 : 0));
		parcel.writeString(videoId);
		parcel.writeParcelable(subscriptionStatus, flags);
		parcel.writeString(adKey);
		parcel.writeString(adHolder);
		parcel.writeLong(adBindTime);
		parcel.writeInt(adspacePosition);
		parcel.writeString(adDemandToken);
		parcel.writeInt(displayAdMalac);
		// The last two fields were written after the ad fields; the constructor must read them
		// last in this order.
		parcel.writeString(scenarioTarget);
		parcel.writeInt(isDisplayAd);
	}

	/**
	 * Creator必须为public static final的，不能为protected
	 */
	public static final Creator<FlowNewsinfo> CREATOR = new Creator() {
		// The raw Creator type makes the overrides return Object; they forward to the typed
		// helpers below. Android finds this field by the name CREATOR.
		@Override
		public Object createFromParcel(Parcel source) {
			return fromParcel(source);
		}

		@Override
		public Object[] newArray(int size) {
			return arrayOf(size);
		}

		public FlowNewsinfo fromParcel(Parcel source) {
			return new FlowNewsinfo(source);
		}

		public FlowNewsinfo[] arrayOf(int size) {
			return new FlowNewsinfo[size];
		}
	};
	
	/**
	 * Mirrors writeToParcel field by field after super(other); a single mismatch shifts every
	 * later read. Strings read here can be null, since fillDefaults is not called.
	 */
	protected FlowNewsinfo(Parcel other) {
		super(other);
		newsId = other.readLong();
		desc = other.readString();
		ifRead = other.readInt();
		label = other.readString();
		labelUrl = other.readString();
		collected = other.readByte() != 0;
		scenario = other.readString();
		contentId = other.readString();
		contentType = other.readInt();
		title = other.readString();
		translationTitle = other.readString();
		summary = other.readString();
		publishTime = other.readString();
		serverTime = other.readLong();
		display = other.readInt();
		displayStr = other.readString();
		listImages = other.createTypedArrayList(Imgs.CREATOR);
		source = other.readString();
		url = other.readString();
		link = other.readString();
		originalUrl = other.readString();
		linkType = other.readInt();
		linkTypeText = other.readString();
		flag = other.readInt();
		top = other.readInt();
		clickCount = other.readInt();
		likeCount = other.readInt();
		liked = other.readInt();
		commentCount = other.readInt();
		cpack = other.readString();
		shareUrl = other.readString();
		// Each nested Parcelable is read with its own class's loader so its CREATOR can be found.
		newsDetailInfo = other.readParcelable(NewsDetailInfo.class.getClassLoader());
		video = other.readParcelable(VideoInfo.class.getClassLoader());
		tSource = other.readString();
		logoUrl = other.readString();
		loadingListPage = other.readInt();
		labelSwitch = other.readInt();
		displayCount = other.readInt();
		offline = other.readByte() != 0;
		isPush = other.readByte() != 0;
		videoId = other.readString();
		subscriptionStatus = other.readParcelable(SubscriptionStatus.class.getClassLoader());
		adKey = other.readString();
		adHolder = other.readString();
		adBindTime = other.readLong();
		adspacePosition = other.readInt();
		adDemandToken = other.readString();
		displayAdMalac = other.readInt();
		scenarioTarget = other.readString();
		isDisplayAd = other.readInt();
	}

	@Override
	public String toString() {
		// Labels follow the JSON keys where one exists; isDisplayAd and the client-only fields are
		// left out.
		return "FlowNewsinfo{" +
				"id=" + newsId +
				", desc='" + desc + '\'' +
				", ifread=" + ifRead +
				", label='" + label + '\'' +
				", labelUrl='" + labelUrl + '\'' +
				", isCollected=" + collected +
				", scenario='" + scenario + '\'' +
				", content_id='" + contentId + '\'' +
				", content_type=" + contentType +
				", title='" + title + '\'' +
				", translationTitle='" + translationTitle + '\'' +
				", summary='" + summary + '\'' +
				", publish_time='" + publishTime + '\'' +
				", server_time=" + serverTime +
				", display=" + display +
				", displayStr='" + displayStr + '\'' +
				", list_images=" + listImages +
				", source='" + source + '\'' +
				", url='" + url + '\'' +
				", link='" + link + '\'' +
				", originalurl='" + originalUrl + '\'' +
				", link_type=" + linkType +
				", linkType='" + linkTypeText + '\'' +
				", flag=" + flag +
				", top=" + top +
				", click_count=" + clickCount +
				", like_count=" + likeCount +
				", is_liked=" + liked +
				", comment_count=" + commentCount +
				", cpack='" + cpack + '\'' +
				", share_url='" + shareUrl + '\'' +
				", newsDetailInfo=" + newsDetailInfo +
				", list_video=" + video +
				", t_source='" + tSource + '\'' +
				", logourl='" + logoUrl + '\'' +
				", loading_list_page=" + loadingListPage +
				", label_switch=" + labelSwitch +
				", displayCount=" + displayCount +
				", isOffline=" + offline +
				", isPush=" + isPush +
				", scenario_target='" + scenarioTarget + '\'' +
				", videoId='" + videoId + '\'' +
				", subscriptionStatus=" + subscriptionStatus +
				", adKey='" + adKey + '\'' +
				", adHolder='" + adHolder + '\'' +
				", adBindTime=" + adBindTime +
				", adspace_position=" + adspacePosition +
				", adDemandToken='" + adDemandToken + '\'' +
				", displayAdMalac=" + displayAdMalac +
				'}';
	}

	/**
	 * Converts server JSON into FlowNewsinfo and Imgs-backed objects, with fillDefaults also used
	 * by the public constructor.
	 */
	public static final class FlowNewsinfoJsonParser {
		
		public static FlowNewsinfo parse(JSONObject json) {
			// The constructor has already filled default strings, so fields skipped after an
			// exception stay empty rather than null.
			FlowNewsinfo flowNewsinfo = new FlowNewsinfo();

			try {
				flowNewsinfo.contentId = json.optString("content_id", "");

				// optString returns "" when the key is missing; the optLong fallback then gives 0,
				// so contentId becomes "0" and newsId later 0.
				if (StringUtils.isEmpty(flowNewsinfo.contentId)) {
					flowNewsinfo.contentId = "" + json.optLong("content_id");
				}

				// content_type, display, link_type and label_switch all arrive as hex strings and
				// pass through parseHexInt.
				flowNewsinfo.contentType = parseHexInt(json.optString("content_type", ""));
				flowNewsinfo.title = json.optString("title", "");
				flowNewsinfo.translationTitle = json.optString("translation_title", "");
				flowNewsinfo.summary = json.optString("summary", "");
				flowNewsinfo.publishTime = json.optString("publish_time", "");
				flowNewsinfo.serverTime = json.optLong("server_time");

				//显示风格
				flowNewsinfo.displayStr = json.optString("display", "");
				flowNewsinfo.display = parseHexInt(flowNewsinfo.displayStr);

				JSONArray listImagesArray = null;
				// getJSONArray and getJSONObject throw on wrong types, which ends the whole try
				// block and leaves the fields after it unset. An empty array leaves listImages
				// null.
				if (json.has("list_images")) {
					listImagesArray = json.getJSONArray("list_images");
					int length = listImagesArray.length();

					if (length > 0) {
						flowNewsinfo.listImages = new ArrayList<>(length);
						JSONObject itemImage = null;
						Imgs imgs = null;
						for (int j = 0; j < length; ++j) {
							itemImage = listImagesArray.getJSONObject(j);
							imgs = Imgs.ImgsJsonParser.parse(itemImage);
							// Null results from the image parser are skipped, so the list can be
							// shorter than the JSON array.
							if (imgs != null) {
								flowNewsinfo.listImages.add(imgs);
							}
						}
					}
				}

				flowNewsinfo.source = json.optString("source", ""); //媒体来源
				flowNewsinfo.url = json.optString("url", "");
				flowNewsinfo.link = json.optString("link", "");
				flowNewsinfo.originalUrl = json.optString("origin_url", ""); //第三方地址
				flowNewsinfo.linkType = parseHexInt(json.optString("link_type", ""));
				flowNewsinfo.flag = json.optInt("flag");
				flowNewsinfo.top = json.optInt("top");
				flowNewsinfo.clickCount = json.optInt("click_count");
				flowNewsinfo.likeCount = json.optInt("like_count");
				flowNewsinfo.liked = json.optInt("is_liked");
				flowNewsinfo.commentCount = json.optInt("comment_count");
				flowNewsinfo.cpack = json.optString("cpack", "");
				flowNewsinfo.shareUrl = json.optString("share_url", "");
				flowNewsinfo.labelSwitch = parseHexInt(json.optString("label_switch", ""));
				flowNewsinfo.tSource = json.optString("t_source", "");
				flowNewsinfo.logoUrl = json.optString("logourl", "");
				// The detail object is parsed from the same item JSON, so the collected state
				// starts from whatever that parser reads.
				flowNewsinfo.newsDetailInfo = NewsDetailParser.parseDetail(null, json);
				flowNewsinfo.video = VideoInfo.VideoInfoParser.fromJson(json.optJSONObject("list_video"));
				flowNewsinfo.scenario = json.optString("scenario", "");//场景

				// 粉丝订阅信息
				if (json.has("subscription_info")) {
					// Only called when the key exists; parse can still return null, for example
					// when subscribing is not allowed.
					flowNewsinfo.subscriptionStatus = SubscriptionStatus.parse(json.optJSONObject("subscription_info"));
				}
				
				// Defaults to 1 when the key is missing, so ads show unless the server sends
				// another value.
				flowNewsinfo.isDisplayAd = json.optInt("is_display_ad", 1); //是否显示广告，默认为1
				// Records the SDK's current mode at parse time; the field comment names 2 as
				// Wi-Fi.
				flowNewsinfo.downloadType = SdkConfig.getInstance().getMode();

			} catch (Exception e) {
				// Parsing errors are only printed; the item is still returned with whatever fields
				// were set.
				e.printStackTrace();
			}

			try {
				// A non-numeric contentId throws here, which is caught and leaves newsId at 0.
				flowNewsinfo.newsId = Long.valueOf(flowNewsinfo.contentId);
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			// Runs again to replace any null strings left by the optString calls.
			fillDefaults(flowNewsinfo);

			return flowNewsinfo;
		}
		
		/**
		 * Removes every "0x" and "0X" and reads the rest as base 16, so "0x1F" gives 31 and "800"
		 * gives 2048. Empty, null or unparseable input returns 0, and so does anything above
		 * Integer.MAX_VALUE, such as "FFFFFFFF", because Integer.valueOf throws on it.
		 */
		public static int parseHexInt(String value) {
			if (!TextUtils.isEmpty(value)) {
				try {
					return Integer.valueOf(value.replace("0x", "").replace("0X", ""), 16);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return 0;
		}
		
		/**
		 * Does nothing for null. It only covers the strings listed here, so displayStr,
		 * linkTypeText, adDemandToken and the client-only strings can still be null.
		 */
		public static void fillDefaults(FlowNewsinfo flowNewsinfo) {
			if(flowNewsinfo != null) {
								
				if(flowNewsinfo.scenario == null) {
					flowNewsinfo.scenario = "";
				}
				
				if(flowNewsinfo.contentId == null) {
					flowNewsinfo.contentId = "";
				}
				
				if(flowNewsinfo.title == null) {
					flowNewsinfo.title = "";
				}
				
				if(flowNewsinfo.translationTitle == null) {
					flowNewsinfo.translationTitle = "";
				}

				
				if(flowNewsinfo.summary == null) {
					flowNewsinfo.summary = "";
				}
				
				if(flowNewsinfo.publishTime == null) {
					flowNewsinfo.publishTime = "";
				}				
				
				if(flowNewsinfo.source == null) {
					flowNewsinfo.source = "";
				}
				
				if(flowNewsinfo.url == null) {
					flowNewsinfo.url = "";
				}
				
				if(flowNewsinfo.link == null) {
					flowNewsinfo.link = "";
				}
				
				if(flowNewsinfo.originalUrl == null) {
					flowNewsinfo.originalUrl = "";
				}
				
				if(flowNewsinfo.cpack == null) {
					flowNewsinfo.cpack = "";
				}

				if(flowNewsinfo.desc == null) {
					flowNewsinfo.desc = "";
				}

				if(flowNewsinfo.label == null) {
					flowNewsinfo.label = "";
				}
				 		
				if(flowNewsinfo.labelUrl == null) {
					flowNewsinfo.labelUrl = "";
				}
				
				if(flowNewsinfo.shareUrl == null) {
					flowNewsinfo.shareUrl = "";
				}
				
				if(flowNewsinfo.tSource == null) {
					flowNewsinfo.tSource = "";
				}
				
				if(flowNewsinfo.logoUrl == null) {
					flowNewsinfo.logoUrl = "";
				}
				
				if(flowNewsinfo.scenarioTarget == null) {
					flowNewsinfo.scenarioTarget = "";
				}
				
				if(flowNewsinfo.videoId == null) {
					flowNewsinfo.videoId = "";
				}
				
				if(flowNewsinfo.adKey == null) {
					flowNewsinfo.adKey = "";
				}
				
				if(flowNewsinfo.adHolder == null) {
					flowNewsinfo.adHolder = "";
				}
			}
		}
	}
}
