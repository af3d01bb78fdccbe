/*
 * Builds the body of a news article as a vertical stack of child views from the paragraphs of a
 * FlowNewsinfo. bindNews walks the paragraphs in order, adding a text view per paragraph (with an
 * ad view spliced in at an embedded placeholder) and an image or GIF view per paragraph image,
 * then calls loadImages once the whole stack exists. appendImageItem fills imageViews and
 * imageList in step, so index i in one matches index i in the other; loadImages, loadPendingImage
 * and the image click handler all rely on that pairing. Text size, night-mode colors and the
 * latest ad view are kept as state so later calls can restyle or notify them.
 */
package com.alnedex.xiaozhi.detail.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.datasdk.model.Imgs;
import com.alnedex.datasdk.model.NewsDetailParagraph;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.application.AppSettingsPrefs;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.debug.TextConverter;
import com.alnedex.xiaozhi.detail.navigation.DetailNavigator;
import com.alnedex.xiaozhi.detail.presenter.NewsDetailPresenter;
import com.alnedex.xiaozhi.report.RequestTimeReporter;
import com.alnedex.xiaozhi.widget.GifView;
import com.alnedex.xiaozhi.widget.SelectionTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NewsDetailContent extends LinearLayout {
    private Context context;
	private ExecutorService executor;
	private NewsAdView adView;

    /**
     * Exact markup that appendContentWithAd looks for in a paragraph; the paragraph is split
     * around it and the ad view goes between the pieces.
     */
    public final String adPlaceholderHtml = "<div id=\"detail_center_ad\" style=\"display:none;\"></div>";
    /**
     * Value from AppSettingsPrefs.getFontSizePx, passed straight to setTextSize; it stays 0 until
     * bindNews sets it, and refreshTextSize compares against it to skip work when the setting has
     * not changed.
     */
    private int textSize;
    /**
     * Pixel metrics computed from dp in bindNews; they are 0 until then, so views built earlier
     * get no margins. imageWidth is the screen width minus both side margins.
     */
    int horizontalMargin = 0;
    int imageTopPadding = 0;
    int imageBottomMargin = 0;
    int imageTopMargin = 0;
    int imageWidth = 0;
    /**
     * Index into imageList and imageViews of the last tapped image, or -1 when no full-quality
     * load is pending.
     */
    private int clickedImageIndex = -1;
    /**
     * Every paragraph text view, kept so refreshTextSize can resize them all later.
     */
    private List<TextView> textViews = new ArrayList<>();
    private List<ImageView> imageViews = new ArrayList<>();
    /**
     * Image metadata in the same order as imageViews; it is handed to the photo viewer as
     * newsinfo.listImages.
     */
    private ArrayList<Imgs> imageList = new ArrayList<>();
    private ParagraphImageListener paragraphListener = null;
    /**
     * Reference time from setStartTime; the first image's load callbacks report the time elapsed
     * since it.
     */
    private long startTime = 0;

    public NewsDetailContent(Context context) {
        super(context);
        this.context = context;
        setupLayout();
    }

    public NewsDetailContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupLayout();
    }

    public NewsDetailContent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setupLayout();
    }

    /**
     * Renders the HTML to text, drops blank lines and joins the rest with one empty line between
     * them, e.g. rendered text "A\n \nB" becomes "A\n\nB". Empty input gives "", while HTML that
     * renders to no text gives null.
     */
    public static String htmlToPlainText(String html) {
        if (StringUtils.isEmpty(html)) return "";

        String raw = Html.fromHtml(html).toString();
        if (raw.length() == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        String[] splits = raw.split("\n");
        boolean first = true;
        for (int idx = 0; idx < splits.length; ++idx) {
            if (StringUtils.isEmptyOrAllBlank(splits[idx])) continue;
            if (first) {
                sb.append(splits[idx]);
                first = false;
            } else {
                sb.append("\n\n").append(splits[idx]);
            }

        }
        return sb.toString();
    }

    private void setupLayout() {
        setOrientation(LinearLayout.VERTICAL);
    }
    
    public void appendView(View view) {
    	addView(view);
    }
    
    /**
     * Adds the view and records it in imageViews; the matching Imgs must be added to imageList at
     * the same time so indexes stay aligned.
     */
    public void appendImage(ImageView image) {
    	addView(image);
    	imageViews.add(image);
    }
    
    /**
     * Skips empty HTML and HTML whose text is blank, so no empty view is added. The author goes to
     * the selection view as extra text, the color follows the application's night mode, and the
     * view is recorded in textViews for later size changes.
     */
    public void appendTextParagraph(String html, String author) {
        if (!StringUtils.isNotEmpty(html)) return;

        String p = htmlToPlainText(html);
        if (TextUtils.isEmpty(p)) return;

        SelectionTextView textView = new SelectionTextView(context);
        textView.setExtraText(author);
        if(((XZAplication)context.getApplicationContext()).nightMode){
        	textView.setTextColor(context.getResources().getColor(R.color.news_detail_content_text_night));
        }else{
        	textView.setTextColor(context.getResources().getColor(R.color.news_detail_content_text));
        } 
        // When translation is on, the text arrives later from a worker thread, so the view is
        // added while still empty.
        setTextWithTranslation(p, textView);
        textView.setTextSize(textSize);
        textView.setLineSpacing(8.0f, 1.2f);

        appendView(textView);
        textViews.add(textView);
    }

    /**
     * With TextConverter.translateEnabled, converts the text to Simplified Chinese on a lazily
     * created pool of three threads and posts the result back to the UI thread, where it is parsed
     * as HTML; otherwise the plain text is set at once. The post-back casts the context to
     * Activity. Conversion errors are printed and the view stays empty.
     */
    private void setTextWithTranslation(final String text, final SelectionTextView textView) {
        if(TextConverter.translateEnabled){
        	if(executor == null){
        		executor = Executors.newFixedThreadPool(3);
        	}
        	executor.execute(new Runnable() {
    			@Override
    			public void run() {
    				try{
    					final String converted = com.github.houbb.opencc4j.util.ZhConverterUtil.toSimple(text);
						if(context != null){
							((Activity)context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(textView != null){
										textView.setText(Html.fromHtml(converted));
									}
								}							
							});
						}
    				}catch(Exception e){
    					e.printStackTrace();
    				}
    			}
    		});
        } else {
            textView.setText(text);
        }
    }

    /**
     * Rereads the font size setting and, only when it differs from the cached value, applies it to
     * every recorded text view; image, GIF and ad views are not affected.
     */
    public void refreshTextSize() {
        int px = AppSettingsPrefs.getFontSizePx(context);
        if (px != textSize) {
            textSize = px;

            if (textViews != null) {
                int size = textViews.size();
                for (int idx = 0; idx < size; ++idx) {
                    TextView textView = textViews.get(idx);
                    if (textView != null) textView.setTextSize(px);
                }
            }
        }
    }

    /**
     * Receives the URL of a paragraph video; bindNews stops building the article as soon as it
     * calls this.
     */
    public interface ParagraphImageListener {
        void onParagraphImage(String cssUrl);
    }

    /**
     * Returns early without detail info; otherwise takes focus, computes pixel metrics from dp,
     * then builds views paragraph by paragraph. A paragraph with a video URL and a listener ends
     * binding at once, so later paragraphs, the flag merge and loadImages are all skipped. A
     * paragraph at position 1 is first tried for the ad placeholder, and each paragraph's image is
     * appended after its text.
     */
    public void bindNews(FlowNewsinfo newsinfo, ParagraphImageListener listener) {
    	
        if (newsinfo == null || newsinfo.newsDetailInfo == null) return;
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.requestFocus();
        this.requestFocusFromTouch();
        LogFactory.createLog().i("news content get focus");
        this.paragraphListener = listener;
        horizontalMargin = DensityUtils.dp2px(context, 15);
        imageTopPadding = DensityUtils.dp2px(context, 5);
        imageBottomMargin = DensityUtils.dp2px(context, 20);
        imageTopMargin = DensityUtils.dp2px(context, 10);
        // Example: a 1080 px screen at density 3 has 45 px margins, giving 1080 - 2*45 = 990 px of
        // image width.
        imageWidth = DeviceConfig.getDeviceWidth() - horizontalMargin * 2;
        textSize = AppSettingsPrefs.getFontSizePx(context);


        List<NewsDetailParagraph> ps = newsinfo.newsDetailInfo.paragraphs;
        if (ps != null) {
            for (int idx = 0; idx < ps.size(); ++idx) {
                NewsDetailParagraph p = ps.get(idx);
                if (p == null) continue;

                if (p.video != null && !TextUtils.isEmpty(p.video.url) && paragraphListener != null) {
                    paragraphListener.onParagraphImage(p.video.url);
                    return;
                } else if(p.position == 1) {
                	boolean exist = appendContentWithAd(p.text,newsinfo.newsDetailInfo.source,newsinfo);
                	LogFactory.createLog("@@").i("exist = "+exist);
                	// Falls back to the whole paragraph only when no placeholder split happened,
                	// so its text is never added twice.
                	if (!exist) {
                		appendTextParagraph(p.text, newsinfo.newsDetailInfo.source);
                	}
				} else {
					appendTextParagraph(p.text, newsinfo.newsDetailInfo.source);
				}

                appendImageItem(p.imgs,newsinfo);

            }
            // Copies the flag of each matching newsinfo.listImages entry onto the detail image
            // with the same imgId, removing matched entries so each is used at most once; the
            // outer loop stops once listImages runs empty. Afterwards listImages is replaced by
            // imageList so the photo viewer sees the page's order.
            for (int i =0; i<imageList.size() && newsinfo.listImages!=null&&newsinfo.listImages.size() > 0; i++) {
    			for (Iterator<Imgs> iterator = newsinfo.listImages.iterator(); iterator.hasNext();) {
    				Imgs listimage = iterator.next();
    				if(listimage!= null && listimage.imgId != null){
						if (listimage.imgId.equals(imageList.get(i).imgId)) {
							imageList.get(i).flag = listimage.flag;
							iterator.remove();
							break;
						}
					}
    			}
            }
            newsinfo.listImages = imageList;
            loadImages();
        }
    }

    /**
     * @return true 表示插入ad view；false 表示未插入广告view
     */
    private boolean appendContentWithAd(String content, String author, FlowNewsinfo newsinfo) {
    	// split takes a regex, but this placeholder has no regex metacharacters, so it matches
    	// literally. Trailing empty pieces are dropped: a placeholder at the end yields one piece
    	// and the ad goes last, while at the start the first piece is empty and
    	// appendTextParagraph skips it. Only the first two pieces are used. Content that is only
    	// the placeholder splits into zero pieces and returns false.
    	if(StringUtils.isNotEmpty(content)){
    		boolean contains = content.contains(adPlaceholderHtml);
    		if(contains){
    			String[] split = content.split(adPlaceholderHtml);
    			if(split != null && split.length > 0 ){
    				if(split.length == 1){
						//只有前半部分
						appendTextParagraph(split[0], author);
						appendAdView(newsinfo);
					}else{
						//前后都有
						appendTextParagraph(split[0], author);
						appendAdView(newsinfo);
						appendTextParagraph(split[1], author);
					}
    				return true;
    			}
    		}
    	}
    	return false;
	}

	/**
	 * Inflates the ad layout without attaching it, passes "14" and the article to loadAd, adds the
	 * view, then applies the image top and bottom margins, which are 0 if bindNews has not run.
	 */
	public void appendAdView(FlowNewsinfo newsinfo) {
    	NewsAdView newsAdView = (NewsAdView) ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.news_detail_item_ad, this,false);
		newsAdView.loadAd("14", newsinfo, null);
		addView(newsAdView);
		LinearLayout.LayoutParams params= (LayoutParams) newsAdView.getLayoutParams();
		params.setMargins(0, imageTopMargin, 0, imageBottomMargin);
		newsAdView.setLayoutParams(params);
		// Only the most recent ad view is kept; onAdShow and onAdHide do nothing until one
		// exists.
		adView = newsAdView;
	}

	/**
	 * Starts a load for each image view in order, stopping at the first view with no Imgs entry or
	 * no URL, so later images stay unloaded. Images with a known size go into their pre-sized view
	 * through loadOriginImage with a placeholder picked from the URL hash; images without a size
	 * are fetched as bitmaps, and their hidden view is sized and shown on arrival. Only index 0
	 * reports timing and first-image analytics.
	 */
	public void loadImages() {
    	for(int position = 0; position < imageViews.size(); position++){
    		final ImageView imageView = imageViews.get(position);
    		if(imageView != null){
                if (position >= imageList.size()) break;

                Imgs img = imageList.get(position);
                if (img == null || TextUtils.isEmpty(img.imgUrl)) break;
                final long startLoad = System.currentTimeMillis();
                if(img.height > 0 && img.width > 0 ){
                	imageView.invalidate();
                	final int index = position;
    				GlideImageLoader.loadOriginImage(context, imageView, img.imgUrl, GlideImageLoader.getBigPlaceholder(img.imgUrl != null ? img.imgUrl.hashCode() : 0), 0, img.flag,new RequestListener<String, GlideDrawable>() {
						@Override
						public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
							if(index == 0) {
								LogFactory.createLog("@@").i("2 Exception");
								AnalyticsReporter.trackEvent(context, "article_request_first_img_failed");
							}
							// Returning false lets Glide carry on with its normal handling of the
							// target.
							return false;
						}
						@Override
						public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean fromMemoryCache, boolean isFirstResource) {
							if (index == 0) {
								if(!fromMemoryCache) {
									AnalyticsReporter.trackEvent(context, "article_request_first_img");
									LogFactory.createLog("@@").i("02 isFromMemoryCache="+fromMemoryCache+"   isFirstResource="+isFirstResource);
								}
								// Time since setStartTime is reported only when
								// NewsDetailPresenter.requestSucceeded is set; the download time
								// since this load began is reported either way.
								if(NewsDetailPresenter.requestSucceeded) {
									RequestTimeReporter.reportRequestTime(context.getApplicationContext(), "loaded_detailpage_mobilenetwork", System.currentTimeMillis() - startTime);
								}
								RequestTimeReporter.reportRequestTime(context.getApplicationContext(), "download_detailpage_firstimg", System. currentTimeMillis() - startLoad);
							}
							return false;
						}
					});
    			}else{
    				final int index = position;
    				GlideImageLoader.getInstance().loadDetailImage(context, img.imgUrl, new GlideImageLoader.IGlideLoadListener() {
    					@Override
    					public void onLoadFinish(GlideImageLoader.GlideImg image) {
    						if (index == 0) {
    							if(NewsDetailPresenter.requestSucceeded) {
    								RequestTimeReporter.reportRequestTime(context.getApplicationContext(), "loaded_detailpage_mobilenetwork", System.currentTimeMillis() - startTime);
    							}
    							RequestTimeReporter.reportRequestTime(context.getApplicationContext(), "download_detailpage_firstimg", System. currentTimeMillis() - startLoad);
    						}
    						// Leaves the view untouched once the Activity is finishing; the
    						// context is cast to Activity here.
    						if (!((Activity) context).isFinishing()) {
    							LogFactory.createLog().i("load image on ready");
    							LayoutParams imageViewLayout = (LayoutParams) imageView.getLayoutParams();
    							imageViewLayout.width = imageWidth;
    							// Height keeps the aspect ratio at full image width, e.g. a
    							// 2000x1000 image with imageWidth 990 gets height 495.
    							imageViewLayout.height = (image.height * imageViewLayout.width / image.width);
    							imageViewLayout.setMargins(0, imageTopMargin, 0, imageBottomMargin);
    							Bitmap bitmap = image.bitmap;
    							// A bitmap more than three times the view size in either dimension
    							// is scaled to exactly three times the view size, e.g. 4000x2000
    							// for a 990x495 view becomes 2970x1485.
    							if (image.width > (imageViewLayout.width * 3)
    									|| image.height > (imageViewLayout.height * 3)) {
    								int width = imageViewLayout.width * 3;
    								int height = imageViewLayout.height * 3;
    								bitmap = Bitmap.createScaledBitmap(image.bitmap, width, height, false);
    							}
    							imageView.setLayoutParams(imageViewLayout);
    							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    							imageView.setPadding(0, imageTopPadding, 0, 0);
    							imageView.requestLayout();
    							imageView.setImageBitmap(bitmap);
    							imageView.setVisibility(VISIBLE);
    						}
    					}
    				},new RequestListener<String, GlideDrawable>() {
						@Override
						public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
							if(index == 0) {
								LogFactory.createLog("@@").i("1");
								AnalyticsReporter.trackEvent(context, "article_request_first_img_failed");
							}
							return false;
						}

						@Override
						public boolean onResourceReady(GlideDrawable resource, String model,
								Target<GlideDrawable> target, boolean fromMemoryCache, boolean isFirstResource) {
								if (index == 0 &&  !fromMemoryCache) {
									AnalyticsReporter.trackEvent(context, "article_request_first_img");
									LogFactory.createLog("@@").i("01 isFromMemoryCache="+fromMemoryCache+"   isFirstResource="+isFirstResource);
								}
							
							return false;
						}
					});
    			} 
    		}
    	}
    }

    /**
     * Loads the tapped image at full quality (flag true) into its view and clears the pending
     * index; does nothing when no tap is pending or the index is past imageList.
     */
    public void loadPendingImage(){
    	if(clickedImageIndex != -1 && imageList.size() > clickedImageIndex){
    		if(imageList.size() > clickedImageIndex){
    			ImageView imageView = imageViews.get(clickedImageIndex);
    			Imgs img = imageList.get(clickedImageIndex);
    			int placeholder = GlideImageLoader.getBigPlaceholder(img.imgUrl != null ? img.imgUrl.hashCode() : 0);
    			GlideImageLoader.loadOriginImage(context, imageView, img.imgUrl, placeholder,0,true, null);
    			clickedImageIndex = -1;
    		}
    	}
    }

    /**
     * GIFs with a known width get a GifView sized to imageWidth that stays out of imageViews and
     * imageList, so loadImages never loads it and it takes no image index. Other images get an
     * ImageView whose id is its future index in imageList, read before the add.
     */
    public void appendImageItem(Imgs imgs, final FlowNewsinfo newsinfo) {
        if (imgs == null) {
            LogFactory.createLog().i("images is null");
            return;
        }
        String url = imgs.imgUrl;
        int height = imgs.height;
        int width = imgs.width;
        if("gif".equalsIgnoreCase(imgs.format) && width > 0){
        	GifView gif = new GifView(context);
        	gif.initData(newsinfo, imgs,true);
        	// Height scales with width, e.g. a 600x300 GIF at imageWidth 990 gives 495, plus the
        	// top padding.
        	int h = imageWidth * height/width;
        	final LinearLayout.LayoutParams fillParentLayout = new LinearLayout.LayoutParams(imageWidth, h + imageTopPadding);
        	fillParentLayout.setMargins(0, imageTopMargin, 0, imageBottomMargin);
        	gif.setLayoutParams(fillParentLayout);
        	gif.setPadding(0, imageTopPadding, 0, 0);
        	appendView(gif);
        	return;
        }
        ImageView imageView = new ImageView(context);
        final int id = imageList.size();
        
        if(((XZAplication)context.getApplicationContext()).nightMode){
        	imageView.setAlpha(0.5f); 
        }
        
        // On tap, publishes imageList on newsinfo, marks this index pending, loads it at full
        // quality, then opens the photo viewer at the same index.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LogFactory.createLog().i("click image");
                newsinfo.listImages = imageList;
                clickedImageIndex = id;
                loadPendingImage();
                DetailNavigator.openPhotosViewer(context,newsinfo, id,false,false);
            }
        });

        // With a known size the view is sized now through computeImageSize; with only a URL it is
        // added hidden and sized later by loadImages; with neither, nothing is added and no index
        // is used.
        if (height > 0 && width > 0) {

            int h = imageWidth * height/width;
            int sizes[] =  computeImageSize(imageWidth,h+imageTopPadding,imgs.width,imgs.height);
            final LinearLayout.LayoutParams fillParentLayout = new LinearLayout.LayoutParams(sizes[0],sizes[1]);
            fillParentLayout.gravity = Gravity.CENTER_HORIZONTAL;
            fillParentLayout.setMargins(0, imageTopMargin, 0, imageBottomMargin);
            imageView.setLayoutParams(fillParentLayout);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setPadding(0, imageTopPadding, 0, 0);
            appendImage(imageView);
            imageList.add(imgs);

        } else {
            if (!TextUtils.isEmpty(url)) {
            	//没有有效宽高时 imageView隐藏
            	imageView.setVisibility(View.GONE);
                appendImage(imageView);
                imageList.add(imgs);
            }
        }
    }

	public void onAdShow(String adIndex) {
		if (adView != null) {
			adView.onItemShow(adIndex);
		}
	}
	
	public void onAdHide(String adIndex) {
		if (adView != null) {
			adView.onItemUnShow(adIndex);
		}
	}
	//p 等于图片宽度除以屏幕宽度
	//图片宽度大于等于200，并且小于等于360 时按 p 缩小
	/**
	 * @return 新的宽高
	 */
	private int[] computeImageSize(int needWidth,int needHeight,int picWidth,int picHeight){
		// Widths outside 200 to 360 keep the requested size. Inside that range the size halves
		// when p is under 0.3 on screens wider than 720 px, or under 0.4 otherwise. E.g. a 300 px
		// image on a 1080 px screen has p near 0.28, so 990x500 becomes 495x250; on a 720 px
		// screen p is near 0.42 and the size stays.
		int sizes[] = new int[2];
		float deviceWidth = DeviceConfig.getDeviceWidth();
		float p = picWidth/deviceWidth;
		if(picWidth >= 200 && picWidth <= 360){
			LogFactory.createLog("@@").i("1 pic 占屏幕比 p="+p+"  屏幕宽度="+deviceWidth+"   pw="+picWidth+"   ph="+picHeight);
			if(deviceWidth > 720){
				if(p < 0.3){
				sizes[0] = (int)(needWidth * 0.5);
				sizes[1] = (int)(needHeight * 0.5);
				}else{
					sizes[0] = needWidth;
					sizes[1] = needHeight;
				}
			}else{
				if(p < 0.4){
					sizes[0] = (int)(needWidth * 0.5);
					sizes[1] = (int)(needHeight * 0.5);
				}else{
					sizes[0] = needWidth;
					sizes[1] = needHeight;
				}
			}
		}else{
			sizes[0] = needWidth;
			sizes[1] = needHeight;
		}
		return sizes;
	}

	/**
	 * Sets the reference time for the first-image timing reports; a null argument throws when it
	 * is unboxed.
	 */
	public void setStartTime(Long currentTimeMillis) {
		startTime = currentTimeMillis;
	}


}
