/*
 * Builds the home screen: a pull-to-refresh, load-more list whose header holds a banner carousel
 * and a hot-brand grid, followed by per-category product sections. Pull-to-refresh reloads
 * banners, brands and categories through the HomePresenter, and load-more asks it for the next
 * page of category products. The presenter answers through onBannerLoaded, onHotBrandsLoaded and
 * onCategoriesLoaded. requestDataFinish ends both the refresh and load-more indicators. The
 * category product item width is computed once, so two items fit side by side.
 */
package com.app.qizhuli.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.activity.QiBaseFragment;
import com.app.controller.AppController;
import com.app.image.ImageConfig;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.helper.ChatUtils;
import com.app.model.RuntimeData;
import com.app.model.protocol.BannerP;
import com.app.model.protocol.bean.BannersB;
import com.app.model.protocol.bean.BrandsB;
import com.app.model.protocol.bean.CategoriesB;
import com.app.qizhuli.adapter.BrandGridAdapter;
import com.app.qizhuli.adapter.CategoryAdapter;
import com.app.qizhuli.presenter.HomePresenter;
import com.app.qizhuli.view.HomeView;
import com.app.qzl.R;
import com.app.widget.NoScrollGridView;
import com.app.widget.NoScrollListView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends QiBaseFragment implements View.OnClickListener, HomeView {
    /**
     * Set in onAttach and cleared in onDetach. initViews falls back to the context held by
     * RuntimeData when this is still null.
     */
    private Context context;
    private ImageLoader mImageLoader;
    private HomePresenter homePresenter;
    private XRecyclerView recyclerView;
    private View deleteView;
    private View messageView;
    private View brandsSection;
    private TextView brandNameText;
    private TextView brandMoreText;
    private TextView searchText;
    private Banner banner;
    private NoScrollListView brandList;
    private NoScrollGridView brandGrid;
    private ImageView backToTopImage;
    /**
     * Time in milliseconds of the last banner tap, used to drop taps that come within 200ms of the
     * previous one.
     */
    private long lastBannerClickTime;
    private BannerP bannerData = null;
    /**
     * Local copy of the hot brands, cleared and refilled on each brand load.
     */
    private List<BrandsB> brands = new ArrayList<>();

    private BrandGridAdapter brandAdapter;
    private CategoryAdapter categoriesAdapter;
    private int itemWidth;

    public HomeFragment() {
        mImageLoader = new ImageLoader(0);
    }

    @Override
    public BasePresenter getPresenter() {
        return getHomePresenter();
    }

    /**
     * Creates the presenter lazily. The refresh listener reads the homePresenter field directly,
     * so this must have run before a refresh fires.
     */
    public HomePresenter getHomePresenter() {
        if (ChatUtils.isEmpty(homePresenter))
            homePresenter = new HomePresenter(this);
        return homePresenter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null)
            this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_homepage, container, false);
        setRootView(v);
        initViews();
        return v;
    }

    private void initViews() {
        if (context == null) {
            context = RuntimeData.getInstance().getContext();
        }
        backToTopImage = (ImageView) findViewById(R.id.img_placed_top);
        recyclerView = (XRecyclerView) findViewById(R.id.prs_v_home);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // 刷新首页：banner/推荐品牌/分类
                homePresenter.loadBanners();
                homePresenter.loadBrands();
                homePresenter.loadCategories();
            }

            @Override
            public void onLoadMore() {
                //一级分类商品 翻页
                homePresenter.loadMore();
            }
        });
        View topView = LayoutInflater.from(context).inflate(R.layout.layout_home_top, null);
        bindTopViews(topView);
        // As a header, the top view sits above all adapter items, so category sections follow the
        // banner and brand grid.
        recyclerView.addHeaderView(topView);
        //计算分类商品宽度
        itemWidth = (ChatUtils.getScreenSize(getActivity())[0] - ChatUtils.dp2px(getActivity(), 33.0F)) / 2;
        categoriesAdapter = new CategoryAdapter(context, itemWidth);
        recyclerView.setAdapter(categoriesAdapter);
        searchText = (TextView) findViewById(R.id.tv_search);
        deleteView = findViewById(R.id.v_delete);
        messageView = findViewById(R.id.v_message);
        // Fires the refresh listener, so the first load of banners, brands and categories starts
        // here, after the adapter is set.
        recyclerView.refresh();
        bindClicks();
        searchText.clearFocus();
    }

    private void bindTopViews(View topView) {
        banner = (Banner) topView.findViewById(R.id.v_banner);
        banner.setBannerStyle(1);
        banner.setIndicatorGravity(6);
        brandsSection = topView.findViewById(R.id.rl_brand);
        brandNameText = (TextView) topView.findViewById(R.id.tv_brand_name);
        brandMoreText = (TextView) topView.findViewById(R.id.tv_brand_more);
        brandGrid = (NoScrollGridView) topView.findViewById(R.id.gv_brands);
    }

    private void bindClicks() {
        deleteView.setOnClickListener(this);
        messageView.setOnClickListener(this);
        brandMoreText.setOnClickListener(this);
        findViewById(R.id.ll_search).setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
        backToTopImage.setOnClickListener(this);
    }

    private void showBanners(BannerP bannerP) {
        final List<String> imgs = new ArrayList<>();
        final List<String> urls = new ArrayList<>();
        // Walks the scroll banners in order, so urls and imgs stay index-aligned for the click
        // handler.
        for (BannersB banner : bannerP.getScroll_banners()) {
            urls.add(banner.getUrl());
            imgs.add(banner.getImage_url());
        }
        if (banner != null) {
            // Auto-play only with more than one image; a single banner stays still.
            if (imgs.size() > 1)
                banner.isAutoPlay(true);
            else
                banner.isAutoPlay(false);
            // Five seconds between slides.
            banner.setDelayTime(5000);
            banner.setImages(imgs, new Banner.OnLoadImageListener() {
                @Override
                public void OnLoadImage(ImageView imageView, Object o) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    mImageLoader.display((String) o, imageView, 10, ImageConfig.CacheType.ALL, R.drawable.img_banner_default, null);
                }
            });
            banner.setOnBannerClickListener(new Banner.OnBannerClickListener() {
                @Override
                public void OnBannerClick(View view, int position) {
                    // 忽略 200ms 内的重复点击
                    if (System.currentTimeMillis() - lastBannerClickTime > 200) {
                        // Click positions are treated as 1-based, hence the subtraction: tapping
                        // the first slide reads urls.get(0). A slide whose URL is empty opens
                        // nothing.
                        if (!TextUtils.isEmpty(urls.get(position - 1))) {
                            AppController.getInstance().openWebPage(urls.get(position - 1));
                        }
                    }
                    // Updated on every tap, including dropped ones, so a rapid series of taps
                    // stays ignored until a gap of more than 200ms.
                    lastBannerClickTime = System.currentTimeMillis();
                }
            });
        }
    }

    @Override
    public void onBannerLoaded(BannerP bannerP) {
        bannerData = bannerP;
        showBanners(bannerP);
    }

    @Override
    public void onHotBrandsLoaded(List<BrandsB> hotBrands) {
        if (brands.size() > 0) {
            brands.clear();
        }
        brands.addAll(hotBrands);
        // The first load creates the adapter and reveals the brand section. Later loads hand the
        // new list to the existing adapter.
        if (ChatUtils.isEmpty(brandAdapter)) {
            // The adapter gets hotBrands itself, not the brands copy.
            brandAdapter = new BrandGridAdapter(getContext(), hotBrands);
            brandGrid.setAdapter(brandAdapter);
            brandsSection.setVisibility(View.VISIBLE);
        } else {
            brandAdapter.setBrands(hotBrands);
        }
    }

    @Override
    public void onCategoriesLoaded(boolean isFirst, List<CategoriesB> categories) {
        // Categories with no products are removed from the caller's list in place before it
        // reaches the adapter. isFirst passes through unchanged.
        removeEmptyCategories(categories);
        categoriesAdapter.updateCategories(isFirst, categories);
    }

    /**
     * Collects first and removes afterwards, so the list isn't changed while it is being indexed.
     * Example: [A (3 products), B (0), C (2)] becomes [A, C].
     */
    private void removeEmptyCategories(List<CategoriesB> categories) {
        List<CategoriesB> temp = new ArrayList<>();
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getProducts().size() == 0) {
                temp.add(categories.get(i));
            }
        }
        if (temp.size() > 0) {
            categories.removeAll(temp);
        }
    }

    @Override
    public void requestDataFinish() {
        // One callback serves both refresh and load-more, so both indicators are ended whichever
        // one was active.
        super.requestDataFinish();
        if (recyclerView != null) {
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The brand grid goes with the view; the next view's grid gets a new adapter.
        brandAdapter = null;
        if (recyclerView != null)
            recyclerView.destroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search:
            case R.id.tv_search:
                AppController.getInstance().openSearch(null);
                break;
            case R.id.v_delete:
                // Only clears the search text; no search is started.
                searchText.setText("");
                break;
            case R.id.v_message:
                AppController.getInstance().openMessage();
                break;
            case R.id.tv_brand_more:
                AppController.getInstance().openBrandList();
                break;
            case R.id.img_placed_top:
                if (recyclerView != null)
                    recyclerView.smoothScrollToPosition(0);
                break;
        }
    }
}
