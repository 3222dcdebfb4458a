/*
 * Shows the fake labels of one home tab in a list, driven by a FakebookPresenter that answers
 * through the FakebookView callbacks. onCreate builds a fresh presenter bound to this view and the
 * remote data source. onCreateView builds the list and, if the network is up, asks for a recommend
 * banner and the feeds; otherwise it shows a toast. showFeeds fills the adapter and starts the
 * one-time font request, whose result showFonts uses to download missing font files, while
 * onLoadFinished switches between the list and the empty text. Taps open the card or templet
 * screens for a result, and a success is passed up to the hosting activity.
 */
package in.fenravo.ui.fakebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import common.util.log.Logger;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.fenravo.base.BaseFragment;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.data.network.entity.FakeLabel;
import in.fenravo.data.network.entity.FontInfo;
import in.fenravo.data.network.entity.ImageTemplate;
import in.fenravo.data.network.entity.RecommendConfig;
import in.fenravo.data.network.entity.RecommendList;
import in.fenravo.gp.R;
import in.fenravo.ui.home.HomeDataManager;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.utils.StoragePaths;
import in.fenravo.widget.CustomLinearLayoutManager;
import in.fenravo.widget.SpacingItemDecoration2;

import java.io.File;
import java.util.List;

public class FakeBookFragment extends BaseFragment implements FakebookView,
		FakebookAdapter.FakebookClickListener {
	
	private FenravoHomeTab tab;
	private XRecyclerView recyclerView;
	private TextView emptyView;
	private FakebookAdapter adapter;
	private FakebookPresenter presenter;
	/**
	 * Starts true so checkShowGuide, which may run before onCreateView, still reads the
	 * preference; once false it is not re-read there.
	 */
	private boolean showFakeGuide = true;
	
	public FakeBookFragment() {}
	
	/**
	 * CommonUtils.fontsRequested is static, so fonts are requested at most once per process,
	 * across all fragment instances. The flag is set when the request is made, not when it
	 * succeeds, so a failed load is not retried.
	 */
	private void loadFontsOnce() {
		if (!CommonUtils.fontsRequested) {
			presenter.loadFonts();
			CommonUtils.fontsRequested = true;
		}
    }

	private void initView(View view) {

		recyclerView = (XRecyclerView) view.findViewById(R.id.a1m);
        CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration2(0, 0, 0, CommonUtils.dpToPx(3.0F)));
        adapter = new FakebookAdapter(getActivity());
        // Loading more is turned off, so the list shows a single load of feeds.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setAdapter(adapter);
        // The empty listener consumes taps on the fragment's background so they do not reach views
        // behind it.
        view.setOnClickListener((v) ->  { });
        
        emptyView = (TextView) view.findViewById(R.id.l0);
	}
	
	/**
	 * The tab is held only in a field; while it is null, checkInsertRecommend does nothing.
	 */
	public static FakeBookFragment newInstance(FenravoHomeTab tab) {
		FakeBookFragment fragment = new FakeBookFragment();
		fragment.setTab(tab);
		return fragment;
	}
	
	/**
	 * Example: configs with sections 3, 7, 7 and a tab id of 7 load only the banner of the second
	 * config, then the loop stops.
	 */
	void checkInsertRecommend() {
		List<RecommendConfig> configs = HomeDataManager.getInstance().getRcmdItemConfigs();
		if (configs.size() > 0 && this.tab != null) {
			Logger.d("checkInsertRcmdItem tab:" + this.tab.tabId);
			// Only the first config that belongs to this tab is used
			for(RecommendConfig config : configs) {
				if (config.getSection() == this.tab.tabId) {
					Logger.d("checkInsertRcmdItem Config:" + config.getId());
					presenter.loadBanner(config.getId(), config.getPlace());
                    break;
				}
			}
		}
	}
	
	public void showEmptyView() {
		recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

	@Override
	public void showLoading() {
		Logger.info("showLoadingView");
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (presenter != null) {
			presenter.reset();
		}

		presenter = new FakebookPresenterImpl();
		presenter.register(this);
		// Both the view and the data source are registered here, before onCreateView makes any
		// load call.
		presenter.register(FakebookRemoteDataSource.getInstance());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.e4, container, false);
		
		initView(view);
		
		if (this.isReady()) {
			checkInsertRecommend();
            presenter.loadFeeds();
		} else {
            this.release();
        }
		// Defaults to true when the key is absent, so a first visit shows the guide.
		showFakeGuide = SharedPrefsUtils.getBoolean3(getContext(), "fenravo_prefs", "first_show_fakebook", true);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (recyclerView != null) {
			recyclerView.destroy();
			recyclerView = null;
		}
	}

	@Override
	public boolean isReady() {
		return CommonUtils.isNetworkConnected(getContext());
	}
	
	public FenravoHomeTab getTab() {
		return tab;
	}
	
	void setTab(FenravoHomeTab tab) {
		this.tab = tab;
	}

	@Override
	public void onLoadFinished(boolean result) {
		Logger.info("showLoadResult result:" + result);
		// Results can arrive after the fragment is detached; returning here keeps the views from
		// being touched then.
		if (!this.isAdded()) {
            return;
        }
		
		// Ends any pull-refresh indicator before the list or empty text is chosen.
		recyclerView.refreshComplete();

        if (result) {
            // A success with nothing in the adapter, such as an empty first feed list, still shows
            // the empty text.
            if (adapter.getItemCount() == 0) {
                showEmptyView();
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setPullRefreshEnabled(false);
                emptyView.setVisibility(View.GONE);
            }
        } else {
            // A failure hides the list even when the adapter already holds items.
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
	}

	@Override
	public void prepare() {
	}

	@Override
	public void release() {
		Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showFeeds(List<FakeLabel> fakeLabels) {
		Logger.info("putFakeBookItems fakeLabels size:" + fakeLabels.size());
		if (recyclerView == null || !this.isAdded()) {
            return;
        }

        // An empty list keeps whatever the adapter already holds, but fonts are still requested.
        if (fakeLabels.size() > 0) {
            adapter.setData(fakeLabels, this);
            adapter.notifyDataSetChanged();
        }

        loadFontsOnce();
	}

	@Override
	public void showFonts(List<FontInfo> fonts) {
		if (recyclerView == null || !this.isAdded()) {
			return;
		}
		
		if (fonts != null && fonts.size() != 0) {
            File fontDir = new File(StoragePaths.fontDir);
            if (!fontDir.exists() && !fontDir.mkdirs()) {
                return;
            }

            // Download every font that is not yet in the font directory
            for (FontInfo font : fonts) {
            	// The file name is the part of the URL after the last slash, so ".../fonts/a.ttf"
            	// gives "a.ttf"; with no slash, lastIndexOf gives -1 and the whole URL is used.
            	int index = font.getFontUrl().lastIndexOf("/");
				String fileName = font.getFontUrl().substring(index + 1);
				if (fileName != null && !hasFile(fontDir, fileName)) {
					// The file is saved under the same name in the font directory, so a later call
					// finds it with hasFile and skips it.
					CommonUtils.downloadFileToSdcard(getContext(), font.getFontUrl(), StoragePaths.fontDir, fileName, null);
				}
            }
        }
	}
	
	/**
	 * Scans a fresh listing of the directory for each call; a null listing, as for a path that is
	 * not a readable directory, counts as not found.
	 */
	private boolean hasFile(File file, String fileName) {
		File[] fileArray = file.listFiles();
		if (fileArray != null && fileArray.length > 0) {
			for (File f : fileArray) {
				if(f.getName().equals(fileName)) {
				    return true;
                }
			}
		}

		return false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (adapter != null) {
			// Auto-scroll runs only while the fragment is resumed, started again in onResume.
			adapter.stopAutoScroll();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.startAutoScroll();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d("onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
		// 100 is the request code of FakeTempletActivity.start and 500 that of
		// FakeCardActivity.start, so a success from either screen marks the hosting activity
		// RESULT_OK.
		if ((requestCode == 100 || requestCode == 500) && resultCode == Activity.RESULT_OK) {
			if (getActivity() != null) {
				getActivity().setResult(Activity.RESULT_OK);
			}
        }
	}

	@Override
	public void showBanner(RecommendList list) {
		// A null or empty banner list leaves the adapter unchanged.
		if(list != null && list.getDataList().size() > 0) { 
			adapter.setBanner(list);
		}
	}

	@Override
	public void showFeedDetail(ImageTemplate detail) {
		
	}

	@Override
	public void onLinkClick(int templetId, String templetName) {
		FakeTempletActivity.start(this, templetId, templetName);
	}

	@Override
	public void onItemClick(FakeLabel label) {
		FakeCardActivity.start(this, label);
	}

	@Override
	public void showFeedItem(FakeLabel item) {
		
	}
	
	public void checkShowGuide(Context context) {
		if (showFakeGuide) {
            showFakeGuide = SharedPrefsUtils.getBoolean3(context, "fenravo_prefs", "first_show_fakebook", true);
		}
		Logger.d("checkShowFakeGuide, " + showFakeGuide);
		// The activity check keeps the dialog from being shown on a missing or closing activity;
		// the guide cannot be cancelled and is tagged "gameGuide".
		if (showFakeGuide && getActivity() != null && !getActivity().isFinishing()) {
            FenravoGuideFragment guideFragment = new FenravoGuideFragment();
            guideFragment.setGuideType(7);
            guideFragment.setShowsDialog(true);
            guideFragment.setCancelable(false);
            guideFragment.show(getFragmentManager(), "gameGuide");
		}
	}
}
