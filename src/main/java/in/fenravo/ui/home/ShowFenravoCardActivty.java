/*
 * Shows one FenravoItem full screen, and its fenravoType decides the layout: one zoomable photo,
 * nothing for type 5, or a swipeable pager of media pages. The launch intent carries the item and
 * may also carry a poster size, tab id, start index and sub-media list, and initData reads these
 * once in onCreate. In the pager, imageUrls, thumbUrls and fileUrls share one page index.
 * MediaPage objects attached to each page view handle loading and playback for that page, and
 * currentIndex tracks the selected page so save and share act on it.
 */
package in.fenravo.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import com.alsatec.fineadsdk.model.AdEntity;
import com.github.chrisbanes.photoview.PhotoView;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Subscriber;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import in.fenravo.App;
import in.fenravo.base.BaseActivity;
import in.fenravo.bean.FenravoItem;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.social.entities.ShareInfo;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.EventReporter;
import in.fenravo.utils.EventTracker;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.StoragePaths;
import in.fenravo.widget.LoadingIndicatorView;
import in.fenravo.widget.PhotoViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen viewer for one FenravoItem. Types 2, 3, 4, 12 and 13 use the single photo view, type 5
 * hides it, and types 7, 8, 10 and 11 use a pager of up to 9 media pages.
 */
@SuppressWarnings("deprecation")
public class ShowFenravoCardActivty extends BaseActivity {

	private FenravoItem item;
	private RelativeLayout bottomBar;
	private LoadingIndicatorView loadingView;
	private PhotoView photoView;
	private ImageView closeButton, saveButton, shareButton, shareMomentsButton;
	private List<String> labels = new ArrayList<>();
	/**
	 * Per-page URL lists for the pager. imageUrls is loaded for still pages and played for GIF
	 * pages, thumbUrls is shown on GIF pages before playback, and fileUrls is what save and share
	 * use and also decides whether a page is a GIF. They stay empty until initData fills them.
	 */
	private String[] imageUrls = new String[0];
	private String[] thumbUrls = new String[0];
	private String[] fileUrls = new String[0];
	/**
	 * Selected pager page. Save and share read it, and it is written only in onPageSelected.
	 */
	private int currentIndex = 0;
	private TextView descriptionText;
	private ViewStub multiViewStub;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private Context activityContext;
	private PhotoViewPager multiViewPager;
	/**
	 * It is -100 when the intent gives no tab. A value of -107 hides the save and share buttons.
	 */
	private int tabId = -100;
	private MediaPagerAdapter pagerAdapter;
	/**
	 * Tapping a pager page toggles it, and selecting any page resets it to true.
	 */
	private boolean showBottom = true;
	private Rect posterSize;

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityContext = this;
		setContentView(R.layout.au);
		initViews();
		initData();
	}

	/**
	 * Request code 102 makes onRequestCodeGranted call back here once storage permission is
	 * granted. Pager items save the file of the selected page; other types download
	 * mediaUrlOriginal.
	 */
	private void saveCurrentMedia() {
		if (EasyPermissions.hasPermissions(this, AppConstants.storagePermissions)) {
			if (isMultiMediaType()) {
				saveMediaAt(currentIndex);
			} else {
				downloadImage(item.mediaUrlOriginal);
			}
		} else {
			EasyPermissions.requestPermissions(this, getResources().getString(R.string.permisison_request_msg), 102, AppConstants.storagePermissions);
		}
	}
	/**
	 * Pager items share the selected page's file URL as both the shown and the saved image; other
	 * types share the preview URL and save the original.
	 */
	private ShareInfo getShareInfo() {
		ShareInfo info = new ShareInfo();
		info.setFenravoID(item.fenravoId);
		info.setContent(item.summary);
		if (isMultiMediaType()) {
			info.setImageUrl(fileUrls[currentIndex]);
			info.setSaveImageUrl(fileUrls[currentIndex]);
			Logger.d("getShareInfo url:" + fileUrls[currentIndex]);
		} else {
			info.setImageUrl(item.mediaPreUrlOriginal);
			info.setSaveImageUrl(item.mediaUrlOriginal);
		}
		info.setFenravoType(item.fenravoType);
		info.setTitle(item.title);
		info.setLabels(item.labels);
		info.setAuthorId(item.authorId);
		// With no logged-in user, or when the item belongs to another user, the link is the item's
		// shareUrl.
		if (SocialManager.getInstance().isLoggedIn()) {
			// 已经登陆，判断是否自己的图，自己则邀请
			final int userId = SocialManager.getInstance().getCachedUserInfo().getAccountId();
			if (info.getAuthorId() == userId) {
				info.setUrl(AppConstants.inviteUrl + info.getFenravoID());
			} else {
				info.setUrl(item.shareUrl);
			}
		} else {
			info.setUrl(item.shareUrl);
		}
		return info;
	}

	/**
	 * The video player gets the Back press first, and the activity closes only when backPress
	 * returns false.
	 */
	@Override
	public void onBackPressed() {
		if (fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.backPress()) {
			return;
		}
		super.onBackPressed();
	}

	public void rootLayouClick(View view) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MediaLoader.initialize();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases every player when the activity leaves the foreground, so video pages stop
		// playing.
		fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.releaseAllVideos();
	}

	/**
	 * State of one pager page. A GIF page shows its thumbnail and a play button first, and starts
	 * playback when tapped or when shown after loading; other pages load the full image. The
	 * loaded and shown flags together decide whether setPageVisible or onLoaded starts playback.
	 */
	private class MediaPage implements MediaLoader.LoadCallback {
		private ViewStub videoStub;
		private JCVideoPlayerStandard videoPlayer;
		private PhotoView photoView;
		private SmoothProgressBar progressBar;
		private ImageView playButton;
		private boolean isGif = false;
		private int pageIndex = 0;
		private boolean loaded = false;
		private boolean shown = false;
		private LoadingIndicatorView loadingIndicator;

		/**
		 * A GIF page plays on its own only when it is the visible page and the device is on Wi-Fi;
		 * otherwise the play button stays for a manual start.
		 */
		@Override
		public void onLoaded(Rect rect, Object object) {
			loadingIndicator.setVisibility(View.GONE);
			loaded = true;
			Logger.d("loadSucessed isGif:" + isGif);
			if (isGif && shown && App.getInstance().isWifiNetwork()) {
				startGifPlayback();
			}
		}

		/**
		 * On failure a GIF page shows the play button again so the user can still try the full
		 * media.
		 */
		@Override
		public void onLoadFailed() {
			loadingIndicator.setVisibility(View.GONE);
			playButton.setVisibility(isGif ? View.VISIBLE : View.GONE);
		}

		/**
		 * isGif and position are stored before loading starts because onLoaded, setPageVisible and
		 * startGifPlayback all read them.
		 */
		private View createPageView(final Context context, boolean isGif, int position) {
			this.isGif = isGif;
			this.pageIndex = position;
			View pageView = LayoutInflater.from(context).inflate(R.layout.hq, null);
			photoView = (PhotoView) pageView.findViewById(R.id.wr);
			photoView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Tapping any page toggles the bottom bar, which all pages share.
					showBottom = !showBottom;
					bottomBar.setVisibility(showBottom ? View.VISIBLE : View.GONE);
					Logger.d("photoView OnClickListener showBottom:" + showBottom);
				}

			});
			videoStub = (ViewStub) pageView.findViewById(R.id.adt);
			loadingIndicator = (LoadingIndicatorView) pageView.findViewById(R.id.wv);
			progressBar = (SmoothProgressBar) pageView.findViewById(R.id.ws);
			progressBar.setVisibility(View.GONE);
			playButton = (ImageView) pageView.findViewById(R.id.wu);
			playButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					progressBar.setVisibility(View.VISIBLE);
					playButton.setVisibility(View.GONE);
					startGifPlayback();
				}
			});
			// A GIF page starts from its still thumbnail, and only startGifPlayback loads the
			// animated source.
			if (isGif) {
				playButton.setVisibility(View.VISIBLE);
				loadImage(ShowFenravoCardActivty.this.thumbUrls[position]);
			} else {
				loadImage(ShowFenravoCardActivty.this.imageUrls[position]);
			}
			return pageView;
		}

		/**
		 * Loads the animated source into this page's photo view on the main thread. The progress
		 * bar is hidden when loading ends, and the play button comes back on failure.
		 */
		private void loadGif(final String url) {
			rx.Observable.just("").observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
				@Override
				public void onCompleted() {
					MediaLoader.loadSourceGif(getApplicationContext(), photoView, null, url, new MediaLoader.LoadCallback() {
						@Override
						public void onLoaded(Rect rect, Object object) {
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadFailed() {
							Logger.i("Gif loadFail");
							progressBar.setVisibility(View.GONE);
							playButton.setVisibility(View.VISIBLE);
						}
					});
				}

				@Override
				public void onError(Throwable e) {
					Logger.i("Gif onError e:" + e.getLocalizedMessage());
				}

				@Override
				public void onNext(String s) {
				}
			});
		}

		/**
		 * Shows this page's spinner. MediaPage itself is the callback, so onLoaded or onLoadFailed
		 * hides it.
		 */
		protected void loadImage(String url) {
			loadingIndicator.setVisibility(View.VISIBLE);
			MediaLoader.loadImageWithCallback(getApplicationContext(), photoView, url, MediaPage.this, 0, R.drawable.oz);
		}

		/**
		 * An empty Observable hops onto the main thread, and the work runs in onCompleted because
		 * onNext ignores the value. The URL picks the route: a .mp4 plays in the video player, and
		 * anything else loads as a GIF.
		 */
		private void startGifPlayback() {
			rx.Observable.just("").observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
				@Override
				public void onCompleted() {
					playButton.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					if (imageUrls[pageIndex].endsWith(".mp4")) {
						playVideo(imageUrls[pageIndex], thumbUrls[pageIndex]);
					} else {
						loadGif(imageUrls[pageIndex]);
					}
				}

				@Override
				public void onError(Throwable e) {
					Logger.i("Gif onError e:" + e.getLocalizedMessage());
				}

				@Override
				public void onNext(String s) {
				}
			});
			// Counted on every call, including the automatic starts from onLoaded and
			// setPageVisible.
			EventTracker.trackPlayGif(item.fenravoId);
		}

		/**
		 * Plays url through the app proxy and shows thumb as the player's thumbnail.
		 */
		public void playVideo(String url, String thumb) {
			Logger.i("playGifMp4:" + url);
			// The stub is inflated once per page and the player is then reused. If inflation
			// throws, the error is logged and nothing plays.
			if (videoPlayer == null) {
				try {
					videoPlayer = (JCVideoPlayerStandard) videoStub.inflate();
				} catch (Exception e) {
					common.util.log.Logger.error(e);
					return;
				}
				videoPlayer.setVideoListener(new fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.VideoListener() {
					@Override
					public void onSeek() {

					}

					@Override
					public void onDuration(int screen) {
					}

					@Override
					public void onEnterFullscreen() {
						Logger.d("enterFullscreen");
					}

					@Override
					public void onShare(int duration) {
					}

					@Override
					public void onStartPlay() {
						Logger.d("startPlayVideo");
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onClickVideo() {

					}

					@Override
					public void onAutoComplete() {

					}

					@Override
					public void onClickPlay() {

					}

					@Override
					public void onReplay() {

					}

					@Override
					public View onCreateInfoView(ViewGroup viewGroup) {
						return null;
					}
				});
			}
			videoPlayer.setUp(App.getProxyUrl(ShowFenravoCardActivty.this, url), true, 0, "");
			videoPlayer.startVideo();
			MediaLoader.loadThumbBitmap(getApplicationContext(), videoPlayer.thumbImageView, thumb, null, 0, 0, com.bumptech.glide.Priority.NORMAL);
		}

		/**
		 * Called through updatePageState when pages change. A GIF page starts playback only on its
		 * first appearance after loading, and when it leaves view it goes back to its thumbnail so
		 * it can start again later. A still page loads its image when it appears if no load has
		 * succeeded yet.
		 */
		public void setPageVisible(boolean visible) {
			if (isGif) {
				if (visible) {
					if (!shown && loaded) {
						startGifPlayback();
					}
					shown = true;
				} else {
					loadImage(ShowFenravoCardActivty.this.thumbUrls[pageIndex]);
					shown = false;
				}
			} else {
				if (pageIndex < ShowFenravoCardActivty.this.imageUrls.length && visible && !loaded) {
					loadImage(ShowFenravoCardActivty.this.imageUrls[pageIndex]);
				}
			}
		}
	}

	/**
	 * One listener serves every button and the single photo view, and it dispatches on the view
	 * id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ol:
				saveCurrentMedia();
				break;
			case R.id.ok:
				SocialManager.getInstance().share((Activity) activityContext, 1, getShareInfo());
				break;
			// This share target also closes the viewer right after the share starts.
			case R.id.om:
				SocialManager.getInstance().share((Activity) activityContext, 4, getShareInfo());
				finish();
				break;
			// The close button and a tap on the single photo view both close the viewer.
			case R.id.oi:
			case R.id.ow:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Hides the loading indicator of the single photo view whether the load succeeds or fails.
	 */
	private MediaLoader.LoadCallback posterCallback = new MediaLoader.LoadCallback() {
		@Override
		public void onLoaded(Rect rect, Object object) {
			loadingView.setVisibility(View.GONE);
		}

		@Override
		public void onLoadFailed() {
			loadingView.setVisibility(View.GONE);
		}
	};

	/**
	 * Types 7, 8, 10 and 11 are shown in the pager and use the per-page URL arrays.
	 */
	private boolean isMultiMediaType() {
		return 7 == item.fenravoType || 8 == item.fenravoType || 10 == item.fenravoType || 11 == item.fenravoType;
	}

	private void initViews() {
		applySystemBarStyle("", "");
		setViewPadding(findViewById(R.id.a5a), false, true);
		photoView = (PhotoView) findViewById(R.id.ow);
		photoView.setOnClickListener(clickListener);
		loadingView = (LoadingIndicatorView) findViewById(R.id.ox);
		multiViewStub = (ViewStub) findViewById(R.id.adr);
		bottomBar = (RelativeLayout) findViewById(R.id.oj);
		saveButton = (ImageView) findViewById(R.id.ol);
		saveButton.setOnClickListener(clickListener);
		shareButton = (ImageView) findViewById(R.id.ok);
		shareButton.setOnClickListener(clickListener);
		shareMomentsButton = (ImageView) findViewById(R.id.om);
		shareMomentsButton.setOnClickListener(clickListener);
		descriptionText = (TextView) findViewById(R.id.ww);
		descriptionText.setMovementMethod(ScrollingMovementMethod.getInstance());
		closeButton = (ImageView) findViewById(R.id.oi);
		closeButton.setOnClickListener(clickListener);
	}

	/**
	 * Reads the intent and sets up the view for the item's type, and a missing item closes the
	 * activity. Types 2, 4, 12 and 13 leave the switch and load mediaUrl into the single photo
	 * view. Types 3 and 5, the pager types and unknown types return early.
	 */
	@SuppressWarnings("ResourceType")
	private void initData() {
		if (getIntent() != null) {
			item = getIntent().getParcelableExtra("fenravo_item");
			tabId = getIntent().getIntExtra("fenravo_tab", -100);
			// Tab -107 hides save and share, and the pager applies this again on every page
			// change.
			if (-107 == tabId) {
				saveButton.setVisibility(View.GONE);
				shareButton.setVisibility(View.GONE);
				shareMomentsButton.setVisibility(View.GONE);
			}
			if (item == null) {
				finish();
				return;
			}
			// Type 11 sub-media arrive as a separate intent extra (see startAtIndex) and are
			// attached to the item here.
			if (item.fenravoType == 11) {
				item.subMedias = getIntent().getParcelableArrayListExtra("fenravo_sub_media");
			}
			switch (item.fenravoType) {
			case 5:
				photoView.setVisibility(View.GONE);
				return;
			case 2:
			case 12:
			case 13:
				break;
			case 3:
				photoView.setVisibility(View.VISIBLE);
				adjustPhotoViewHeight(photoView);
				return;
			// Type 4 sizes the view from the poster size, then loads the same way as types 2, 12
			// and 13.
			case 4:
				resizePhotoView(photoView);
				break;
			case 7:
			case 8:
			case 10:
			case 11:
				photoView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				// A ViewStub can be inflated only once, so the pager and its adapter are created
				// only on the first pass.
				if (multiViewPager == null) {
					multiViewPager = (PhotoViewPager) multiViewStub.inflate();
					pagerAdapter = new MediaPagerAdapter();
				}
				// Type 11 builds all three arrays and the labels from its sub-media. With no
				// sub-media the arrays stay empty and the pager has no pages.
				if (item.fenravoType == 11) {
					if (item.subMedias != null && item.subMedias.size() > 0) {
						imageUrls = new String[item.subMedias.size()];
						thumbUrls = new String[item.subMedias.size()];
						fileUrls = new String[item.subMedias.size()];
						labels.clear();
						for (int index = 0; index < item.subMedias.size(); index++) {
							imageUrls[index] = item.subMedias.get(index).getUrl();
							thumbUrls[index] = item.subMedias.get(index).getPreviewUrl();
							fileUrls[index] = item.subMedias.get(index).getMediaUrl();
							labels.add(item.subMedias.get(index).getSubTitle());
						}
					}
				} else {
					// Other pager types hold comma-separated lists that are matched by position;
					// for example, the second entry of each list belongs to page 2.
					imageUrls = item.mediaUrl.split(",");
					thumbUrls = item.mediaPreviewUrl.split(",");
					fileUrls = item.mediaUrlOriginal.split(",");
				}
				multiViewPager.setAdapter(pagerAdapter);
				pageChangeListener = new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
						// Builds a counter such as "3/5" for position 2 of five pages, and adds
						// the sub-title for type 11. A position past the URL list gets no text and
						// no save or share buttons.
						if (position < imageUrls.length) {
							String countDescription = String.format("%s/%s", position + 1, pagerAdapter.getMediaCount());
							String label = "";
							if (item.fenravoType == 11 && labels.size() > position) {
								label = " " + labels.get(position);
							}
							SpannableStringBuilder ssb = new SpannableStringBuilder(countDescription + label);
							// The style covers only the first character, which is the whole page
							// number while that number has one digit.
							ssb.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.nq), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							descriptionText.setText(ssb);
							saveButton.setVisibility(-107 == tabId ? View.GONE : View.VISIBLE);
							shareButton.setVisibility(-107 == tabId ? View.GONE : View.VISIBLE);
							shareMomentsButton.setVisibility(-107 == tabId ? View.GONE : View.VISIBLE);
						} else {
							descriptionText.setText("");
							saveButton.setVisibility(View.GONE);
							shareButton.setVisibility(View.GONE);
							shareMomentsButton.setVisibility(View.GONE);
						}
						bottomBar.setVisibility(View.VISIBLE);
						showBottom = true;
						// Marks the new page visible and the old one hidden, so a GIF that leaves
						// view goes back to its thumbnail.
						if (position != currentIndex) {
							updatePageState(true, position);
							updatePageState(false, currentIndex);
							currentIndex = position;
						}
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				};
				multiViewPager.addOnPageChangeListener(pageChangeListener);
				// Start page from the intent. It is 0 when the viewer was opened with start.
				int currentIndex = getIntent().getIntExtra("fenravo_multiple_index", 0);
				multiViewPager.setCurrentItem(currentIndex);
				if (currentIndex >= 0) {
					// After 200 ms, when the pages should exist, sets the counter for the current
					// page and marks it visible, because setCurrentItem need not call
					// onPageSelected for the starting page.
					multiViewPager.postDelayed(new Runnable() {
						@Override
						public void run() {
							int pos = multiViewPager.getCurrentItem();
							String countDescription = String.format("%s/%s", pos + 1, pagerAdapter.getMediaCount());
							String label = "";
							if (item.fenravoType == 11 && labels.size() > pos) {
								label = " " + labels.get(pos);
							}
							SpannableStringBuilder ssb = new SpannableStringBuilder(countDescription + label);
							ssb.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.nq), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							descriptionText.setText(ssb);
							updatePageState(true, pos);
						}
					}, 200);
				}
				return;
			default:
				return;
			}
			// Shared by types 2, 4, 12 and 13.
			photoView.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
			MediaLoader.loadImageWithCallback(getApplicationContext(), photoView, item.mediaUrl, posterCallback, 0, 0);
		}
	}

	/**
	 * Fits the view to screen width, keeps the poster's aspect ratio and caps the height at the
	 * sheet height. A 540x960 poster on a 1080-wide screen gives 1080/540*960 = 1920 before the
	 * cap. Needs the poster-size extra.
	 */
	private void adjustPhotoViewHeight(View imageView) {
		posterSize = getIntent().getParcelableExtra("fenravo_share_poster_size");
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		int screenWidth = CommonUtils.getScreenWidth();
		params.width = screenWidth;
		params.height = (int) ((params.width * 1.0f) / (posterSize.width() * 1.0f) * posterSize.height());
		params.height = Math.min(params.height, CommonUtils.getSheetHeight());
		imageView.setLayoutParams(params);
	}

	/**
	 * Same width fit and aspect ratio as adjustPhotoViewHeight, but with no height cap.
	 */
	private void resizePhotoView(View imageView) {
		posterSize = getIntent().getParcelableExtra("fenravo_share_poster_size");
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		int screenWidth = CommonUtils.getScreenWidth();
		params.width = screenWidth;
		params.height = (int) ((params.width * 1.0f) / (posterSize.width() * 1.0f) * posterSize.height());
		Logger.d("resizePhotoView params width:" + params.width + " height:" + params.height);
		imageView.setLayoutParams(params);
	}

	/**
	 * Ignores positions past the end of the list. GIF files go through saveGif and all other files
	 * through savePhoto.
	 */
	private void saveMediaAt(int position) {
		if (position < fileUrls.length) {
			if (fileUrls[position].endsWith(".gif")) {// 如果是gif则保存origin原图
				CommonUtils.saveGif(this, getContentRootView(), fileUrls[position], item.fenravoId);
			} else {
				CommonUtils.savePhoto(this, getContentRootView(), fileUrls[position], item.fenravoId);
			}
		}
	}

	/**
	 * Adapter for the pager pages. It counts at most 9 media pages, plus one more page when adView
	 * is set.
	 */
	private class MediaPagerAdapter extends PagerAdapter {
		private AdEntity adView;

		/**
		 * Counts media pages only, for the page counter.
		 */
		public int getMediaCount() {
			return Math.min(9, imageUrls.length);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object instanceof View) {
				container.removeView((View) object);
			}
		}

		@Override
		public int getCount() {
			return Math.min(9, imageUrls.length) + (adView != null ? 1 : 0);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			MediaPage page = new MediaPage();
			// Whether a page is a GIF is decided from its file URL, not from the URL it displays.
			boolean isGif = fileUrls[position].endsWith(".gif");
			View pageView = page.createPageView(activityContext, isGif, position);
			container.addView(pageView, params);
			// updatePageState finds a page through this position tag with findViewWithTag, and the
			// second tag holds the MediaPage for that view.
			pageView.setTag(position);
			pageView.setTag(R.id.wr, page);
			return pageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Opens the viewer without tab, index or sub-media extras, so the defaults -100 and 0 apply. A
	 * null activity does nothing.
	 */
	public static void start(Activity context, FenravoItem item, View view, Rect posterSize) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, ShowFenravoCardActivty.class);
		intent.putExtra("fenravo_item", item);
		intent.putExtra("fenravo_share_poster_size", posterSize);
		context.startActivity(intent);
	}

	/**
	 * Saves url into the app pictures folder and reports the result on the main thread, based on
	 * whether the file exists.
	 */
	private void downloadImage(String url) {
		if (url == null) {
			return;
		}
		final String photoName = CommonUtils.getFileName(url);
		if (photoName == null) {
			return;
		}
		// A .bpg name is saved as .jpg: "a.bpg" drops its last 3 characters to become "a." and
		// then gains "jpg".
		String temp = photoName;
		if (temp.endsWith(".bpg")) {
			temp = temp.substring(0, temp.length() - 3) + "jpg";
		}
		final String photoFileName = temp;
		MediaLoader.saveImageFromUrl(App.getInstance().getApplicationContext(), url, StoragePaths.fenravoPicturesDir, photoFileName).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
				file -> CommonUtils.showSaveResult(getContentRootView(), file.exists(), photoFileName),
				throwable -> common.util.log.Logger.error(throwable));
		// Tracking, the server report and the downloading message all run as soon as subscribe
		// returns, whatever the save result.
		EventTracker.trackDownloadImage(item.fenravoId);
		EventReporter.sendUserActionToServer(item.fenravoId, 32);
		App.getInstance().showMessage(this, R.string.image_downloading);
	}

	@Override
	public void onRequestCodeGranted(int requestCode) {
		Logger.d("permissionGrant requestCode:" + requestCode);
		// Matches the request code used in saveCurrentMedia.
		if (requestCode == 102) {
			saveCurrentMedia();
		}
	}

	/**
	 * Opens the viewer at a page index with a tab id. Type 11 also passes its sub-media, which
	 * initData reads back into the item.
	 */
	public static void startAtIndex(Context context, FenravoItem item, int index, int tabId) {
		Intent intent = new Intent(context, ShowFenravoCardActivty.class);
		intent.putExtra("fenravo_item", item);
		if (item.fenravoType == 11) {
			intent.putParcelableArrayListExtra("fenravo_sub_media", item.subMedias);
		}
		intent.putExtra("fenravo_multiple_index", index);
		intent.putExtra("fenravo_tab", tabId);
		context.startActivity(intent);
	}

	/**
	 * Looks up a pager page by its Integer position tag, and skips pages the pager has not created
	 * or has already destroyed.
	 */
	private void updatePageState(boolean visible, int index) {
		View view = multiViewPager.findViewWithTag(index);
		Logger.i("updateMultiViewState, postion:" + index + ", show:" + visible);
		if (view != null) {
			MediaPage page = (MediaPage) view.getTag(R.id.wr);
			if (page != null) {
				page.setPageVisible(visible);
			}
		}
	}
}
