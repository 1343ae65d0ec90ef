/*
 * Runs a product search screen made of a keyword box, stored search history, server-recommended
 * keyword tags, a sort strip and a two-column paged product grid. A SearchPresenter, created on
 * first use, holds the search parameters (keyword, brand, categories, sorting). The view methods
 * set those parameters and then call goodsList.refresh(), which reloads from page 1. The presenter
 * reports back through onKeywordsLoaded, onSortsLoaded and onProductsLoaded. The screen shows one
 * of three states (hot tags with history, an empty prompt, or results), chosen by the input text
 * and by what the first page returns.
 */
package com.app.qizhuli.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.app.activity.QiBaseActivity;
import com.app.param.FilterParam;
import com.app.controller.AppController;
import com.app.presenter.BasePresenter;
import com.app.helper.ChatUtils;
import com.app.model.protocol.ProductsSearchP;
import com.app.model.protocol.bean.KeywordB;
import com.app.model.protocol.bean.ProductB;
import com.app.model.protocol.bean.SortB;
import com.app.qizhuli.category.OnCategorySelectedListener;
import com.app.qizhuli.category.adapter.ProductAdapter;
import com.app.qizhuli.category.adapter.SortAdapter;
import com.app.qizhuli.presenter.SearchPresenter;
import com.app.qizhuli.view.ProductSearchView;
import com.app.qzl.R;
import com.app.util.DeviceInfoUtil;
import com.app.util.PreferenceUtil;
import com.app.views.FlowLayout;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SearchProductsActivity extends QiBaseActivity implements TextWatcher, View.OnClickListener,
        TextView.OnEditorActionListener, ProductSearchView{

    /**
     * Preference key for the stored search history list.
     */
    public static final String SEARCH_KEY = "qzl_key_search";
    private View cancelView, promptView, productsContainer, hotContainer, deleteView, searchView,
            deleteHistoryView, historyContainer;
    private EditText keywordInput;
    private FlowLayout historyLayout, recommendLayout;
    private RecyclerView sortRecycler;
    private SearchPresenter presenter;

    private SortAdapter sortAdapter;
    private List<SortB> sortList;

    private XRecyclerView goodsList;
    private ProductAdapter productAdapter;
    private List<ProductB> products;
    /**
     * brandId and keyword come from the FilterParam passed in; itemWidth is the pixel width of one
     * grid cell.
     */
    private int brandId,itemWidth;
    private String keyword;

    @Override
    protected BasePresenter getPresenter() {
        // The base class and this screen share one presenter instance through obtainPresenter.
        return obtainPresenter();
    }


    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_products);
        super.onCreateContent(savedInstanceState);
        initViews();
    }

    protected SearchPresenter obtainPresenter(){
        // The presenter is created lazily, so callers made before initViews finishes still get an
        // instance.
        if(ChatUtils.isEmpty(presenter))
            presenter = new SearchPresenter(this);
        return presenter;
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        // Keywords are loaded after creation, and onKeywordsLoaded is where an incoming filter is
        // applied.
        obtainPresenter().reloadKeywords();
    }

    private void initViews(){

        deleteView = findViewById(R.id.v_delete);
        searchView = findViewById(R.id.v_search);
        keywordInput = (EditText) findViewById(R.id.et_search);
        cancelView =  findViewById(R.id.v_cancel);

        promptView =  findViewById(R.id.v_prompt);
        productsContainer =  findViewById(R.id.ll_products);
        hotContainer =  findViewById(R.id.ll_hot);
        historyContainer =  findViewById(R.id.ll_history);
        deleteHistoryView = findViewById(R.id.v_delete_history);

        recommendLayout = (FlowLayout) findViewById(R.id.flow_search_recommend);
        historyLayout = (FlowLayout) findViewById(R.id.flow_search_history);

        // Two cells share the screen width minus 33dp of spacing, with integer division. For
        // example, on a 1080px-wide screen where 33dp is 99px: (1080 - 99) / 2 = 490.
        itemWidth = (ChatUtils.getScreenSize(this)[0] - ChatUtils.dp2px(this,33))/2;

        initRecyclers();

        bindListeners();

    }

    private void initRecyclers(){

        sortRecycler = (RecyclerView) findViewById(R.id.rv_sort_type);
        goodsList = (XRecyclerView) findViewById(R.id.xrv_goods);

        sortList = new ArrayList<>();
        products = new ArrayList<>();
        // The default sort sits at index 0 and means no sorting; loaded sorts are appended after
        // it.
        SortB defaultSort = new SortB();
        defaultSort.setText("综合");
        sortList.add(defaultSort);

        sortRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        sortAdapter = new SortAdapter(sortList, new OnCategorySelectedListener() {
            @Override
            public void onCategorySelected(int index) {

                // Index 0 clears sorting. Any other index sends that entry's name plus the
                // adapter's selected position as sort type.
                if(index != 0) {
                    obtainPresenter().getSearchBean().setSorting(sortList.get(index).getName());
                    obtainPresenter().getSearchBean().setSort_type(sortAdapter.getSelectedPosition());
                }else{
                    obtainPresenter().getSearchBean().setSorting("");
                    obtainPresenter().getSearchBean().setSort_type(0);
                }

                // refresh() starts a pull-refresh, which calls onRefresh and so reloads products
                // from the first page with the new sorting.
                goodsList.refresh();

            }
        });
        sortRecycler.setAdapter(sortAdapter);

        goodsList.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
        productAdapter = new ProductAdapter(this, products, new OnCategorySelectedListener() {
            @Override
            public void onCategorySelected(int index) {

                // The index points into products, the same list the adapter shows.
                AppController.getInstance().openProductDetail(products.get(index).getId());
            }
        }, itemWidth);
        goodsList.setAdapter(productAdapter);

        goodsList.setPullRefreshEnabled(true);
        goodsList.setLoadingMoreEnabled(true);
        // A pull reloads from the first page; reaching the end asks the presenter for the next
        // page.
        goodsList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                obtainPresenter().reloadProducts();
            }

            @Override
            public void onLoadMore() {
                obtainPresenter().loadMoreProducts();
            }
        });

        obtainPresenter().loadSorts();

    }

    private void  bindListeners(){

        cancelView.setOnClickListener(this);
        searchView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        deleteHistoryView.setOnClickListener(this);

        keywordInput.addTextChangedListener(this);
        keywordInput.setOnEditorActionListener(this);
    }

    /**
     * Each name becomes a clickable tag 25dp tall, with 40px side padding and a 30px right margin;
     * its view id is its index in names.
     */
    private void addTags(FlowLayout container, List<String> names){

        for (int i = 0; i < names.size(); i++) {
            ViewGroup.MarginLayoutParams margin=new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,(int)DeviceInfoUtil.dpToPx(getActivity(),25));//这里的WRAP_CONTENT是我们需要设置的tag的宽度
            margin.setMargins(0, 0,30,0);//4个参数按顺序分别是左上右下

            final TextView tv = new TextView(getActivity());
            tv.setPadding(40,0,40,0);
            tv.setTextColor(Color.parseColor("#FF6B6B6B"));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv.setText(names.get(i));
            tv.setId(i);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setLines(1);
            tv.setBackgroundResource(R.drawable.shape_flow_layout_defalut);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a tag puts its text in the input, moves the cursor to the end and
                    // runs the search.
                    keywordInput.setText(tv.getText());
                    keywordInput.setSelection(keywordInput.getText().toString().length());
                    keywordInput.requestFocus();
                    ChatUtils.hideKeyboard(SearchProductsActivity.this);
                    doSearch();
                }
            });
            container.addView(tv,margin);
        }
    }

    private void showHistory(){

        List<String> datas = PreferenceUtil.getInstance().getStringList(SEARCH_KEY);
        // An empty or missing stored list hides the history block.
        if(ChatUtils.isEmpty(datas))
            historyContainer.setVisibility(View.GONE);
        else{
            historyContainer.setVisibility(View.VISIBLE);
            addTags(historyLayout,datas);
        }
    }

    private void doSearch(){

        // Blank input is ignored, and nothing is stored or searched.
        if(!ChatUtils.isBlank(keywordInput.getText().toString())){

            List<String> datas = PreferenceUtil.getInstance().getStringList(SEARCH_KEY);

            if(ChatUtils.isEmpty(datas)){
                datas = new ArrayList<>();
                datas.add(keywordInput.getText().toString());

            }else{

                // A repeated keyword is not added again and keeps its old position.
                if(! datas.contains(keywordInput.getText().toString()))
                    datas.add(keywordInput.getText().toString());
            }

            // At most one entry is added per call, so dropping the oldest once keeps the list at
            // six. For example, six stored words plus a new one gives seven, and the first is
            // removed.
            if(datas.size() > 6)
                datas.remove(0);

            // The history tags are rebuilt from the updated list before it is saved.
            historyLayout.removeAllViewsInLayout();
            addTags(historyLayout,datas);

            PreferenceUtil.getInstance().putStringList(SEARCH_KEY,datas);

            // The keyword goes into the presenter's search bean, and refresh reloads page 1 with
            // it.
            obtainPresenter().getSearchBean().setKeyword(keywordInput.getText().toString());
            goodsList.refresh();

        }
    }

    private void showHotState(){
        // Hot state: history shows only if it has tags; the prompt and results are hidden.
        historyContainer.setVisibility(historyLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        hotContainer.setVisibility(View.VISIBLE);
        promptView.setVisibility(View.GONE);
        productsContainer.setVisibility(View.GONE);
    }

    /**
     * Empty state: only the no-results prompt is visible.
     */
    private void showEmptyState(){
        historyContainer.setVisibility(View.GONE);
        hotContainer.setVisibility(View.GONE);
        promptView.setVisibility(View.VISIBLE);
        productsContainer.setVisibility(View.GONE);
    }

    /**
     * Result state: only the product list is visible.
     */
    private void showResultState(){
        historyContainer.setVisibility(View.GONE);
        hotContainer.setVisibility(View.GONE);
        promptView.setVisibility(View.GONE);
        productsContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing the input returns to the hot tags and drops the brand filter; the stored
        // keyword in the search bean is left as it was.
        if(s.toString().length() > 0){
            deleteView.setVisibility(View.VISIBLE);
        }else {
            showHotState();
            deleteView.setVisibility(View.GONE);
            obtainPresenter().getSearchBean().setBrand_id(0);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }


    @Override
    public void onKeywordsLoaded(boolean refresh, List<KeywordB> keywords) {

        List<String> names = new ArrayList<>();
        for(KeywordB item: keywords){
            names.add(item.getKeyword());
        }

        // When refresh is true the recommendations are replaced; otherwise new tags are appended.
        if(refresh){
            recommendLayout.removeAllViewsInLayout();
        }

        addTags(recommendLayout,names);

        // With a FilterParam, the keyword (if any) is put in the input and the brand id is
        // applied, with the category ids. A blank keyword with a brand or category reloads the list
        // without touching history. A non-blank keyword runs a full doSearch.
        FilterParam filter = (FilterParam) getParam();
        if(!ChatUtils.isEmpty(filter)) {

            brandId = filter.getBrandId();
            keyword = filter.getKeyword();
            if(!TextUtils.isEmpty(keyword)){
                keywordInput.setText(keyword);
            }
            obtainPresenter().getSearchBean().setBrand_id(brandId);
            obtainPresenter().getSearchBean().setFirst_cid(filter.getFirstCid());
            obtainPresenter().getSearchBean().setSecond_cid(filter.getSecondCid());
            if(ChatUtils.isBlank(keywordInput.getText().toString())) {
                if (brandId > 0 || filter.getFirstCid() > 0)
                    goodsList.refresh();
            }else {
                doSearch();
            }

        }else{
            showHistory();
            hotContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSortsLoaded(List<SortB> sorts) {

        if(!ChatUtils.isEmpty(sorts)){

            // Loaded sorts follow the default entry, which matches the index check in the sort
            // listener.
            sortList.addAll(sorts);
            sortAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onProductsLoaded(ProductsSearchP searchP) {

        // Page 1 replaces the list, and an empty first page shows the prompt instead of results.
        // Later pages append, and an empty later page changes nothing.
        if(searchP.getCurrent_page() == 1) {
            this.products.clear();
            if (ChatUtils.isEmpty(searchP.getProducts())) {
                showEmptyState();
            } else {
                this.products.addAll(searchP.getProducts());
                productAdapter.notifyDataSetChanged();
                showResultState();
            }
        }else {
            if(!ChatUtils.isEmpty(searchP.getProducts())) {
                this.products.addAll(searchP.getProducts());
                productAdapter.notifyDataSetChanged();
            }
        }

        ChatUtils.hideKeyboard(this);
    }

    @Override
    public void onFilterChanged(FilterParam filter) {
        // A non-empty filter opens ProductsDetailActivity with it.
        if(! ChatUtils.isEmpty(filter))
            goTo(ProductsDetailActivity.class,filter);
    }

    @Override
    public void requestDataFinish() {

        if (goodsList != null) {
            // Both indicators are stopped, since either a refresh or a load-more may have
            // triggered the request.
            goodsList.refreshComplete();
            goodsList.loadMoreComplete();
        }

        super.requestDataFinish();
    }

    @Override
    public void finish() {

        ChatUtils.hideKeyboard(this);
        super.finish();
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

        if (actionId == EditorInfo.IME_ACTION_SEARCH){

            doSearch();
        }
        // Returning false leaves the editor's default action handling in place.
        return false;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.v_cancel:
                finish();
                break;
            case R.id.v_search:

                doSearch();

                break;
            case R.id.v_delete:

                // Emptying the text also fires onTextChanged, which returns the screen to the hot
                // state.
                keywordInput.setText("");
                deleteView.setVisibility(View.GONE);
                obtainPresenter().getSearchBean().setBrand_id(0);
                ChatUtils.hideKeyboard(this);

                break;
            case R.id.v_delete_history:

                // Clears the stored list and the history tags.
                PreferenceUtil.getInstance().putStringList(SEARCH_KEY, new ArrayList<String>());
                historyLayout.removeAllViews();
                historyContainer.setVisibility(View.GONE);
                break;

        }
    }

}
