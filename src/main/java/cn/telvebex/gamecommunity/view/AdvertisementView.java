/*
 * Rotating ad banner: getAdvertisementList fetches ads, appends only the new ones and starts a
 * five-second timer. Each tick goes through mHandler to updateContent, which shows the next ad's
 * text, image or both. When an ad can be displayed and the view isn't shown, show() places the
 * view off-screen with a negative top margin. A background thread then raises that margin by 10
 * every 100 ms, and each step is applied on the handler. close() hides the view and stops the
 * timer. initView must run first, because it creates params and finds the child views.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telvebex.gamecommunity.callback.IHttpRsp;
import cn.telvebex.gamecommunity.resource.Advertisement;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AdvertisementView extends LinearLayout {

	private TextView mTvContent;
	private ImageView mIvAdImgSmall;
	private LinearLayout gcLnlClose;

	/**
	 * Index of the next ad to show. It wraps to 0 once it passes the end of the list.
	 */
	private int mCurrentAdIndex;
	private Context mContext;
	private List<Advertisement> mAdvertisementsList = new ArrayList<Advertisement>();
	private Timer mRefreshTimer;
	/**
	 * Target top margin, copied into params by updateBottomMargin. It is negative while the banner
	 * slides in.
	 */
	private int mTopMargin;

	private LinearLayout.LayoutParams params;

	public AdvertisementView(Context context) {
		super(context);
		this.mContext = context;
	}

	public AdvertisementView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	// 关闭广告
	public void close() {
		setVisibility(View.GONE);
		cancel();
	}

	/**
	 * An ad counts as already known when its content, image URL and detail URL all equal those of
	 * a listed ad. New ads' images download asynchronously, so a text-less ad is skipped by
	 * updateContent until its blob arrives. On failure, message 2 shows the error and then falls
	 * through to updateContent.
	 */
	public void getAdvertisementList() {
		Advertisement.getAdvertisementList(new Advertisement.ListCallback() {

			@Override
			public void onSuccess(List<Advertisement> result) {
				List<Advertisement> addition = new ArrayList<Advertisement>();
				for (Advertisement adNew : result) {
					boolean findSame = false;
					for (Advertisement adOld : mAdvertisementsList) {
						if (adOld.getContent().equals(adNew.getContent()) && adOld.getImgUrl().equals(adNew.getImgUrl()) && adOld.getDetailedUrl().equals(adNew.getDetailedUrl())) {
							findSame = true;
							break;
						}
					}

					if (!findSame) {
						addition.add(adNew);
					}
				}

				for (final Advertisement ad : addition) {
					if (ad.getImgBlob() == null && !TextUtils.isEmpty(ad.getImgUrl())) {
						Util.getBitmap(ad.getImgUrl(), new IHttpRsp() {
							@Override
							public void onSuccess(Object obj) {
								ad.setImgBlob(Util.getBytesFromBitmapRes((Bitmap) obj));
							}

							@Override
							public void onFailure(String error) {
							}
						});
					}
				}

				if (!addition.isEmpty()) {
					mAdvertisementsList.addAll(addition);
					// Message 0 starts the timer. startTimer does nothing while a timer exists, so
					// repeated fetches do not stack timers.
					mHandler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onFailure(String error) {
				mHandler.sendMessage(mHandler.obtainMessage(2, error));
			}
		});
	}

	public void initView() {
		// Height comes from the gc_ad_height dimension, and the view starts hidden.
		params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.height = mContext.getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("gc_ad_height"));
		params.topMargin = 0;
		mTopMargin = params.topMargin;
		this.setLayoutParams(params);
		this.setVisibility(View.GONE);

		mTvContent = (TextView) findViewById(ResourcesUtil.getId("gcTvAdContent"));
		mIvAdImgSmall = (ImageView) findViewById(ResourcesUtil.getId("gcIvAdImgSmall"));

		gcLnlClose = (LinearLayout) findViewById(ResourcesUtil.getId("gcLnlClose"));
		gcLnlClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});
	}

	public void setTopMargin(int topMargin) {
		this.mTopMargin = topMargin;
	}

	private void cancel() {
		// 取消计时器
		if (mRefreshTimer != null) {
			mRefreshTimer.cancel();
			mRefreshTimer = null;
		}
	}

	private void show() {
		if (!mAdvertisementsList.isEmpty()) {
			setVisibility(View.VISIBLE); // 显示广告
			// Starts one full height above its slot. Example: a height of 100 gives -100, which
			// reaches 0 after 10 steps, about one second.
			setTopMargin(-getLayoutParams().height);
			showAdWithAnimation();
		}
	}

	// 显示广告时逐步将上边距增加到0，使广告滑入
	private void showAdWithAnimation() {
		new Thread() {
			@Override
			public void run() {
				// A height that is not a multiple of 10 ends slightly positive. For example, -95
				// stops at 5.
				while (mTopMargin < 0) {
					mTopMargin = mTopMargin + 10;
					mHandler.sendEmptyMessage(1);

					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	// 启动计时器刷新图片或者文字
	private void startTimer() {
		if (mRefreshTimer == null) {
			mRefreshTimer = new Timer();
			// First tick after 5000 ms, then one every 5000 ms. TimerTask runs off the UI thread,
			// so it only posts message 3.
			mRefreshTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// 发送消息，刷新信息
					mHandler.sendEmptyMessage(3);
				}
			}, 5000, 5000);
		}
	}

	private void updateBottomMargin() {
		params.topMargin = mTopMargin;
		this.setLayoutParams(params);
	}

	// 更新图片或者文字
	private void updateContent() {
		if (!mAdvertisementsList.isEmpty()) {
			if (mCurrentAdIndex > mAdvertisementsList.size() - 1) {
				mCurrentAdIndex = 0;
			}

			final Advertisement ad = mAdvertisementsList.get(mCurrentAdIndex);
			// Ads with neither text nor image (yet) are skipped; the index moves on either way, so
			// the other ads keep rotating and a skipped one is checked again on its next turn.
			mCurrentAdIndex++;
			// A text ad shows a link-styled HTML anchor on the ad background, with the small image
			// if one is present. An image-only ad hides both children and uses the image as the
			// whole background.
			if (ad != null && (!TextUtils.isEmpty(ad.getContent()) || ad.getImgBlob() != null)) {
				if (!TextUtils.isEmpty(ad.getContent())) {
					mTvContent.setText(Html.fromHtml(String.format("<a href=\"%s\">%s</a>", ad.getDetailedUrl(), ad.getContent())));
					mTvContent.setVisibility(View.VISIBLE);

					if (ad.getImgBlob() != null) {
						mIvAdImgSmall.setImageBitmap(Util.getBitmapFromBytes(ad.getImgBlob()));
						mIvAdImgSmall.setVisibility(View.VISIBLE);
					} else {
						mIvAdImgSmall.setVisibility(View.GONE);
					}
					setBackgroundResource(ResourcesUtil.getColor("gc_bg_ad"));
				} else {
					mTvContent.setVisibility(View.INVISIBLE);
					mIvAdImgSmall.setVisibility(View.INVISIBLE);
					setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), Util.getBitmapFromBytes(ad.getImgBlob())));
				}

				setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Util.openUrl(mContext, ad.getDetailedUrl());
					}
				});

				// Only the first displayable ad, or the first one after the view becomes unshown,
				// starts the slide-in. Later rotations only swap the content.
				if (!this.isShown()) {
					show();
				}
			}
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 0 starts the timer, 1 applies the margin, 2 shows the error and falls through, and 3
			// and any other code update the content.
			switch (msg.what) {
			case 0:
				startTimer();
				break;
			case 1:
				updateBottomMargin();
				break;
			case 2:
				Util.showMessage(mContext, msg.obj.toString());
			default:
				updateContent();
				break;
			}
		}
	};
}
