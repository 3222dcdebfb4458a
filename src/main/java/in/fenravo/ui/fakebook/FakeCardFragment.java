/*
 * Loads one label's templates through a FakebookPresenter into a three-column grid and opens a
 * templet screen when a cell is tapped. The label id and custom flag come from the host activity's
 * intent in onCreate, and the load starts in onCreateView only when the network is up. showLoading
 * and onLoadFinished show and hide a shared loading dialog. Of the content callbacks, only
 * showFeedItem does any work, setting the activity title and the grid's data. A successful templet
 * result is passed up and the card screen then closes.
 */
package in.fenravo.ui.fakebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import common.util.log.Logger;

import in.fenravo.App;
import in.fenravo.base.BaseFragment;
import in.fenravo.data.network.entity.FakeLabel;
import in.fenravo.data.network.entity.FontInfo;
import in.fenravo.data.network.entity.ImageTemplate;
import in.fenravo.data.network.entity.RecommendList;
import in.fenravo.gp.R;
import in.fenravo.utils.CommonUtils;
import in.fenravo.widget.LoadingDialog;
import in.fenravo.widget.SpacingItemDecoration2;

import java.util.List;

public class FakeCardFragment extends BaseFragment implements FakebookView,
		CategoryAdapter.CategoryClickListener {

	private int labelId;
	private int isCustom;
	private LoadingDialog loadingView;
	private RecyclerView recyclerView;
	private CategoryAdapter adapter;
	private FakebookPresenter presenter;
	
	public FakeCardFragment() {}
	
	public static FakeCardFragment newInstance() {
		return new FakeCardFragment();
	}
	
	private void initView(View view) {

		recyclerView = (RecyclerView) view.findViewById(R.id.a1m);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration2(CommonUtils.dpToPx(5.0F), 0, CommonUtils.dpToPx(5.0F), CommonUtils.dpToPx(10.0F)));
        adapter = new CategoryAdapter(getContext());
        recyclerView.setAdapter(adapter);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment is attached by onCreate, so the host activity and its intent are available
		// here.
		labelId = getActivity().getIntent().getIntExtra("label_id", -1);
		isCustom = getActivity().getIntent().getIntExtra("is_custom", 0);
		Logger.info("onCreate labelId:" + labelId + " isCustom:" + isCustom);
		
		if (presenter != null) {
			presenter.reset();
		}

		presenter = new FakebookPresenterImpl();
		presenter.register(this);
		presenter.register(FakebookRemoteDataSource.getInstance());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.e1, container, false);
		
		initView(view);
		
		if (isReady()) {
            presenter.loadFeedItem(labelId, isCustom);
		} else {
            this.release();
        }
		
		return view;
	}

	@Override
	public void showLoading() {
		// The dialog is created on first use and reused on later loads.
		if (loadingView == null) {
            loadingView = new LoadingDialog(getContext());
		}
		loadingView.show();
	}

	@Override
	public boolean isReady() {
		return CommonUtils.isNetworkConnected(getContext());
	}
	
	@Override
	public void onLoadFinished(boolean result) {
		if (loadingView != null) {
            loadingView.hide();
		}
		if (recyclerView != null) {
			if (result) {
                recyclerView.setVisibility(View.VISIBLE);
			} else {
				recyclerView.setVisibility(View.GONE);
				// The application context is used so the toast does not depend on the fragment
				// still being attached.
				Toast.makeText(App.getInstance().getApplicationContext(), R.string.load_fail, Toast.LENGTH_SHORT).show();
			}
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
		
	}

	@Override
	public void showFonts(List<FontInfo> fonts) {
		
	}

	@Override
	public void showBanner(RecommendList list) {
		
	}

	@Override
	public void showFeedDetail(ImageTemplate detail) {
		
	}

	@Override
	public void onCategoryClick(int templetId, String templetName) {
		FakeTempletActivity.start(this, templetId, templetName);
	}

	@Override
	public void showFeedItem(FakeLabel item) {
		 // The cast needs the host to be FakeCardActivity; an empty label name keeps the current
		 // title.
		 if (!TextUtils.isEmpty(item.getLabelName()) && getActivity() != null) {
			 ((FakeCardActivity) getActivity()).setTitle(item.getLabelName());
         }
		 adapter.setData(item.getTemplates(), this);
         adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d("onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
        // Only templet results (100) are handled; finishing here sends RESULT_OK back to
        // FakeBookFragment under request 500, which passes it up again.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (getActivity() != null) {
            	getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
	}
}
