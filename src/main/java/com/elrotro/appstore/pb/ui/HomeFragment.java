/*
 * Builds the home screen as one RecyclerView in which a VirtualLayoutManager-driven
 * DelegateAdapter stacks a banner, a category grid, titled sections and a commodity list in a
 * fixed order. The first refresh reads a per-user cached HomeResponse on an IO thread, binds it on
 * the main thread, and then requests the page from the server. Later refreshes go straight to the
 * server. A server response with result 1 is written back under the same cache key and handed to
 * every section adapter. Clicks from the category grid and the section headers come back through
 * the listener methods and start other activities, using the category list kept from the last
 * bound response.
 */
package com.elrotro.appstore.pb.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ApiSubscriber;
import com.elrotro.appstore.pb.base.BaseFragment;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.home.HomeFunctions;
import com.elrotro.appstore.pb.model.Category;
import com.elrotro.appstore.pb.model.HomeResponse;
import com.elrotro.appstore.pb.ui.adapter.BannerAdapter;
import com.elrotro.appstore.pb.ui.adapter.BookListAdapter;
import com.elrotro.appstore.pb.ui.adapter.CommodityAdapter;
import com.elrotro.appstore.pb.ui.adapter.HomeFineQualityAdapter;
import com.elrotro.appstore.pb.ui.adapter.HomeFunctionAdapter;
import com.elrotro.appstore.pb.ui.adapter.HomeTitleAdapter;
import com.elrotro.appstore.pb.ui.adapter.SpecialTopAdapter;
import com.elrotro.appstore.pb.ui.h5.H5WebViewActivity;
import com.elrotro.appstore.pb.util.CacheUtils;
import com.elrotro.appstore.pb.util.DeviceInfo;
import com.elrotro.appstore.pb.util.MkbPreferences;
import com.elrotro.appstore.pb.view.MTRefreshHeaderView2;

import java.util.ArrayList;

/**
 * Implements two refresh-listener interfaces that share one onRefresh, so either refresh widget
 * drives the same loading path.
 */
public class HomeFragment extends BaseFragment implements com.aspsine.swipetoloadlayout.OnRefreshListener, RecyclerRefreshLayout.OnRefreshListener
		, HomeTitleAdapter.OnMoreClickListener, HomeFunctionAdapter.FunctionClickListener {

	private View rootView;
	private RecyclerRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private VirtualLayoutManager layoutManager;
	private DelegateAdapter delegateAdapter;
	private BannerAdapter rollBannerAdapter;
	private HomeFunctionAdapter categoryAdapter;

	/**
	 * Reassigned for each title adapter created in onCreateView, so after setup it refers to the
	 * last one, the weekly-topics header.
	 */
	private HomeTitleAdapter sectionAdapter;
	private BookListAdapter recommendAdapter;
	private HomeFineQualityAdapter adAdapter;
	private SpecialTopAdapter topicAdapter;
	private CommodityAdapter choicenessAdapter;

	/**
	 * Cleared by the first onRefresh, so the cached page is read at most once per fragment
	 * instance.
	 */
	private boolean firstLoad = true;
	/**
	 * Category list from the last bound response with result 1; it stays null until such a
	 * response arrives.
	 */
	ArrayList<Category> categories;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView outlives view recreation, so the adapters are built and the first load is
		// started once per fragment instance; later calls return the same view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_home, container, false);
			refreshLayout = (RecyclerRefreshLayout) rootView.findViewById(R.id.RecyclerRefreshLayout);
			refreshLayout.setRefreshView(new MTRefreshHeaderView2(MBKApplication.instance),
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			recyclerView = (RecyclerView) rootView.findViewById(R.id.RecyclerView);

			layoutManager = new VirtualLayoutManager(container.getContext());
			recyclerView.setLayoutManager(layoutManager);
			// Adapters appear on screen in the order they are added. The DelegateAdapter is
			// attached to recyclerView only in bindHomeData, so the list stays empty until data is
			// bound.
			delegateAdapter = new DelegateAdapter(layoutManager, false);
			delegateAdapter.addAdapter(rollBannerAdapter = new BannerAdapter(getActivity()));
			delegateAdapter.addAdapter(categoryAdapter = new HomeFunctionAdapter());
			categoryAdapter.setListener(this);
			delegateAdapter.addAdapter(sectionAdapter = new HomeTitleAdapter(HomeTitleAdapter.HomeSection.DAILY_RECOMMENDATION,
					"今日推荐", false));
			delegateAdapter.addAdapter(recommendAdapter = new BookListAdapter(getActivity()));
			delegateAdapter.addAdapter(sectionAdapter = new HomeTitleAdapter(HomeTitleAdapter.HomeSection.HIGH_QUALITY_GOODS_EARLY_EDUCATION,
					"精品早教", false));
			delegateAdapter.addAdapter(adAdapter = new HomeFineQualityAdapter(getActivity()));
			delegateAdapter.addAdapter(sectionAdapter = new HomeTitleAdapter(HomeTitleAdapter.HomeSection.THIS_WEEK_THE_PROJECTS,
					"本周专题", true));
			// Only this third title adapter gets the more-click listener; the two earlier headers
			// are created without one.
			sectionAdapter.setListener(this);
			delegateAdapter.addAdapter(topicAdapter = new SpecialTopAdapter(getActivity()));
			delegateAdapter.addAdapter(choicenessAdapter = new CommodityAdapter(getActivity(),
					LayoutInflater.from(getActivity()).inflate(R.layout.layout_home_mt_choiceness, container, false)));
			choicenessAdapter.setOnMoreClickListener(this);


			refreshLayout.setOnRefreshListener(this);
			// The spinner is switched on and onRefresh is called directly so loading starts with
			// the view; fetchHomeData's success callback switches it off.
			refreshLayout.setRefreshing(true);
			onRefresh();
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs on every view creation, unlike the list setup above, which runs once.
		view.findViewById(R.id.playButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MusicPlayActivity.launch(getActivity());
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner adapter exists only after onCreateView has built the view, hence the null
		// checks here and in onStop and onDestroy.
		if (rollBannerAdapter != null) {
			rollBannerAdapter.updateAutoPlay();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (rollBannerAdapter != null) {
			rollBannerAdapter.stopAutoPlay();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (rollBannerAdapter != null) {
			rollBannerAdapter.stopAutoPlay();
		}
	}

	@Override
	public void onRefresh() {
		// Show the cached home page first, then load it from the server
		if (firstLoad) {
			firstLoad = false;
			// The key is the stored user id plus "@homePage", so each user id has its own cached
			// page; fetchHomeData writes to the same key.
			rx.Observable.just(MkbPreferences.getString(MBKApplication.instance, "SP_KEY_USER_ID") + "@homePage")
					.observeOn(rx.schedulers.Schedulers.io())
					.map(new rx.functions.Func1<String, HomeResponse>() {
						@Override
						public HomeResponse call(String cacheKey) {
							// A failed cache read yields a new HomeResponse instead of an error,
							// so the chain still emits a value.
							try {
								return CacheUtils.readCache(cacheKey, HomeResponse.class);
							} catch (Exception e) {
								return new HomeResponse();
							}
						}
					})
					.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
					.subscribe(new ApiSubscriber<HomeResponse>(HomeResponse.class) {
						@Override
						public void onSuccess(HomeResponse data) {
							// Cached data is bound before the request starts, so it shows while
							// the request is in flight; the server result is bound later and
							// replaces it.
							bindHomeData(data);
							fetchHomeData();
						}
					});
		} else {
			fetchHomeData();
		}
	}

	void fetchHomeData() {
		// subscribeOn puts the request and the cache write on the IO scheduler; the observeOn to
		// the main thread below lets binding touch views.
		ApiClient.apiService.homePage(1, 18, 1)
				.observeOn(rx.schedulers.Schedulers.io())
				.subscribeOn(rx.schedulers.Schedulers.io())
				.map(new rx.functions.Func1<HomeResponse, HomeResponse>() {
					@Override
					public HomeResponse call(HomeResponse homeResponse) {
						// A response with result 1 is cached before it is bound, so the next first
						// load shows it; any other result leaves the cached page.
						if (1 == homeResponse.getResult()) {
							CacheUtils.writeCache(MkbPreferences.getString(MBKApplication.instance, "SP_KEY_USER_ID") + "@homePage", homeResponse);
						}
						return homeResponse;
					}
				})
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new ApiSubscriber<HomeResponse>(
						HomeResponse.class) {
					@Override
					public void onSuccess(HomeResponse data) {
						refreshLayout.setRefreshing(false);
						bindHomeData(data);
					}
				});
	}

	void bindHomeData(HomeResponse result) {
		// A response with any other result is ignored, so the previously bound data stays on
		// screen.
		if ((1 == result.getResult())) {
			categories = result.getInfo().getCategoryList();
			if (recyclerView.getAdapter() == null) {
				recyclerView.setAdapter(delegateAdapter);
			}
			// The category list is shared with MoreActivity through a static field and kept in
			// categories for the more-click.
			MoreActivity.cachedCategories = result.getInfo().getCategoryList();
			// Each section adapter receives its own list from the response; the recommend and
			// topic adapters also receive the category list.
			rollBannerAdapter.setBanners(result.getInfo().getRollTimeConfig().getRollPageList());
			categoryAdapter.setFunctions(result.getInfo().getCategoryList());
			recommendAdapter.setData(result.getInfo().getRecommendList(), result.getInfo().getCategoryList());
			topicAdapter.setData(result.getInfo().getTopicList(), result.getInfo().getCategoryList());
			choicenessAdapter.setCommodities(result.getInfo().getSkuList());
			adAdapter.setItems(result.getInfo().getAdList());
		}
	}

	@Override
	public void onFunctionSelected(HomeFunctions.FunctionId functionId, Category category) {
		// getActivity is null once the fragment is detached, and in that case the click is
		// dropped.
		if (getActivity() != null) {
			if (category != null) {
				// Categories with sortNo below 7 open picture-book details, the rest open audio
				// details: sortNo 6 goes to PictureBookDetailsActivity and sortNo 7 to
				// AudioDetailsActivity. A null category opens FunctionMoreActivity.
				if (category.getSortNo() < 7) {
					PictureBookDetailsActivity.start(getActivity(), category);
				} else {
					AudioDetailsActivity.start(getActivity(), category);
				}
			} else {
				FunctionMoreActivity.start(getActivity());
			}
		}
	}

	@Override
	public void onMoreClick(HomeTitleAdapter.HomeSection homeSection) {
		// The two topic sections open MoreActivity with the kept category list, MT_SELECTION opens
		// a web page with the common device parameters appended, and any other section does
		// nothing.
		if (HomeTitleAdapter.HomeSection.THIS_WEEK_THE_PROJECTS == homeSection
				||
				HomeTitleAdapter.HomeSection.PARENT_CHILD_TOPIC == homeSection) {
			// categories is null until a response with result 1 has been bound.
			MoreActivity.launch(getActivity(), homeSection, categories);
		} else if (HomeTitleAdapter.HomeSection.MT_SELECTION == homeSection) {
			H5WebViewActivity.start(getActivity(),
					DeviceInfo.appendCommonParams("http://www.shop.example:80/myhtml/shopMall/html/chosen.html"));
		}
	}

	/**
	 * Repeats the initial load sequence; because firstLoad is already false after the first
	 * refresh, this goes straight to the server.
	 */
	public void onRetry() {
		refreshLayout.setRefreshing(true);
		onRefresh();
	}
}
