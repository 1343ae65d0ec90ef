/*
 * Lists the user's bank cards in a pull-to-refresh, load-more list and either manages them or,
 * when launched with pick mode 1, returns the tapped card to the caller. Each fetch goes through
 * AppDataController with bankCardsCallback; a later page is merged with the cards already shown,
 * and showBankCards appends an extra blank entry flagged with setHaved(true) before handing the
 * list to the adapter. The adapter hooks delete a card, make a non-default card the default after
 * a confirm dialog, or open BindBankActivity with request code 10010, and an OK result from it
 * reloads the list. After a successful delete or default change the cached user is refreshed 250
 * ms later.
 */
package com.app.qizhuli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.app.activity.QiBaseActivity;
import com.app.param.AddressParam;
import com.app.controller.DataCallback;
import com.app.controller.navigation.AppDataController;
import com.app.model.protocol.BankCardsP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.UserSimpleP;
import com.app.model.protocol.bean.BankCardsB;
import com.app.qizhuli.adapter.BankCardAdapter;
import com.app.qzl.R;
import com.app.widget.ConfirmDialog;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.Serializable;
import java.util.List;

public class BankCardsActivity extends QiBaseActivity implements View.OnClickListener {

    private View emptyView;
    private Button bindCardButton;
    private XRecyclerView recyclerView;
    private BankCardAdapter adapter;
    /**
     * Last successful response. Its banks list includes the extra entry appended by showBankCards;
     * it serves as the paging cursor for load-more and as the source of the card returned in pick
     * mode.
     */
    private BankCardsP bankCardsData;
    private AppDataController userController;
    private DataCallback<BankCardsP> bankCardsCallback;
    private DataCallback<GeneralResultP> deleteCallback;
    private DataCallback<GeneralResultP> setDefaultCallback;
    /**
     * Taken from AddressParam.type; 1 makes a tap return the card instead of offering to make it
     * the default.
     */
    private int pickMode;
    /**
     * Position of the card waiting for the default confirmation, read when the set-default
     * response arrives.
     */
    private int selectedIndex;

    /**
     * Created with the activity on the main thread, so the delayed user refreshes run there.
     */
    protected Handler handler = new Handler();

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bankcards);
        super.onCreateContent(savedInstanceState);
        userController = AppDataController.getInstance();
        AddressParam addressParam = (AddressParam) getParam();
        if (addressParam == null) {
            addressParam = new AddressParam();
        }
        pickMode = addressParam.type;
        // initViews ends by triggering a refresh that loads with bankCardsCallback, so the
        // callback is created first.
        initBankCardsCallback();
        initViews();
    }

    void initViews() {
        setTitle(getResString(R.string.bank_card_title));
        setLeftPic(R.drawable.icon_back_finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BankCardsActivity.this.finish();
            }
        });

        bindCardButton = (Button) findViewById(R.id.btn_bind_card);
        bindCardButton.setOnClickListener(this);

        emptyView = findViewById(R.id.layout_empty_view);
        recyclerView = (XRecyclerView) findViewById(R.id.xrecy_view);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setPullRefreshEnabled(true);
        adapter = new BankCardAdapter() {

            @Override
            protected void onRemoveCard(final int position, int cardId) {
                // deleteCallback is replaced before each request, so the field holds the callback
                // for the latest delete.
                initDeleteCallback();
                userController.deleteBankCard(cardId, deleteCallback);
            }

            @Override
            protected void onAddCardClick() {
                goToForResult(BindBankActivity.class, 10010);
            }

            @Override
            protected void onCardSelect(int position, final int cardId, int isDefault) {
                // In pick mode the card at this position in the last loaded list is returned under
                // the extra "param" with RESULT_OK. Otherwise only a card whose isDefault is not 1
                // opens the dialog, and tapping the current default does nothing.
                initSetDefaultCallback();
                if (pickMode == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("param", (Serializable) bankCardsData.getBanks().get(position));
                    setResult(Activity.RESULT_OK, intent);
                    BankCardsActivity.this.finish();
                } else if (isDefault != 1) {
                    // Saved before the dialog opens, because the set-default callback uses it to
                    // update the adapter.
                    selectedIndex = position;
                    ConfirmDialog.getInstance().show(BankCardsActivity.this,
                            "",
                            getResString(R.string.txt_hint_bind_default),
                            getResString(R.string.txt_cancel),
                            getResString(R.string.txt_confirm),
                            new ConfirmDialog.ConfirmDialogListener() {
                                @Override
                                public void onConfirm() {
                                    // The default is changed only on confirm; cancel leaves
                                    // everything as it was.
                                    userController.setDefaultBankCard(cardId, setDefaultCallback);
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onResult(Object object) {

                                }
                            });
                }
            }
        };
        recyclerView.setAdapter(adapter);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadBankCards();
            }

            @Override
            public void onLoadMore() {
                loadMoreBankCards();
            }
        });
        // Starts the first load through the refresh listener.
        recyclerView.refresh();
    }

    private void loadBankCards() {
        // Fetches without a previous response, unlike loadMoreBankCards, which passes the last
        // one.
        userController.getBankCards(null, bankCardsCallback);
    }

    private void loadMoreBankCards() {
        // Paging stops once current_page reaches total_page, for example page 3 of 3, and only the
        // loading indicator is ended. With no successful load yet, bankCardsData is null and the
        // request is sent with null, the same as a refresh.
        if (null != bankCardsData && (bankCardsData.getCurrent_page() >= bankCardsData.getTotal_page())) {
            requestDataFinish();
        } else {
            userController.getBankCards(bankCardsData, bankCardsCallback);
        }
    }


    /**
     * A successful response shows the server's reason text if there is any, reloads the list and
     * refreshes the cached user after 250 ms; a null or failed response changes nothing.
     */
    private void initDeleteCallback() {
        deleteCallback = new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP object) {
                onDeleteResult(object);
            }

            public void onDeleteResult(GeneralResultP response) {
                if (null != response && response.isErrorNone()) {
                    if (!TextUtils.isEmpty(response.getError_reason())) {
                        showToast(response.getError_reason());
                    }
                    loadBankCards();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            userController.refreshUser(new DataCallback<UserSimpleP>() {
                                @Override
                                public void dataCallback(UserSimpleP object) {
                                    onUserRefreshed(object);
                                }

                                public void onUserRefreshed(UserSimpleP user) {
                                }
                            });
                        }
                    }, 250);
                }
            }
        };
    }


    /**
     * A successful response marks the card at selectedIndex as the default in the adapter without
     * reloading the list, shows any reason text, then refreshes the cached user after 250 ms.
     */
    private void initSetDefaultCallback() {
        setDefaultCallback = new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP object) {
                onSetDefaultResult(object);
            }

            public void onSetDefaultResult(GeneralResultP response) {
                if (null != response && response.isErrorNone()) {
                    if (!TextUtils.isEmpty(response.getError_reason())) {
                        showToast(response.getError_reason());
                    }
                    // selectedIndex starts at 0 and is only ever set to a tapped position, so this
                    // check passes unless a negative position was passed in.
                    if (selectedIndex >= 0) {
                        adapter.setDefaultCard(selectedIndex);
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            userController.refreshUser(new DataCallback<UserSimpleP>() {
                                @Override
                                public void dataCallback(UserSimpleP object) {
                                    onUserRefreshed(object);
                                }

                                public void onUserRefreshed(UserSimpleP user) {
                                }
                            });
                        }
                    }, 250);
                }
            }
        };
    }

    private void initBankCardsCallback() {
        bankCardsCallback = new DataCallback<BankCardsP>() {
            @Override
            public void dataCallback(BankCardsP object) {
                onBankCardsResult(object);
            }

            public void onBankCardsResult(BankCardsP response) {
                // A null or failed response leaves the previous data and paging state as they
                // were; loading ends either way.
                if (null != response && response.isErrorNone()) {
                    // A further page follows the cards shown, without their add-card entry.
                    if (null != bankCardsData && response.getCurrent_page() > 1 && response.getBanks() != null) {
                        List<BankCardsB> shown = bankCardsData.getBanks();
                        // The last shown item is the extra entry, so it is dropped before
                        // prepending: shown [c1, c2, extra] plus page 2 [c3] gives [c1, c2, c3],
                        // and showBankCards then appends a new extra entry.
                        response.getBanks().addAll(0, shown.subList(0, shown.size() - 1));
                    }
                    // Stored even when its banks list is null, so the paging numbers still
                    // advance.
                    bankCardsData = response;
                    if (response.getBanks() != null) {
                        showBankCards(response.getBanks());
                    }
                }
                requestDataFinish();
            }
        };
    }

    /**
     * An empty list shows the empty view and a right-hand add-card button. A non-empty list clears
     * that button and appends the extra entry to the list passed in, which is the list held by
     * bankCardsData, so the next page merge expects it there.
     */
    private void showBankCards(List<BankCardsB> cards) {
        emptyView.setVisibility(cards.size() > 0 ? View.GONE : View.VISIBLE);
        recyclerView.setVisibility(cards.size() > 0 ? View.VISIBLE : View.GONE);
        if (cards.size() > 0) {
            setRightText("");
            BankCardsB addCard = new BankCardsB();
            addCard.setHaved(true);
            cards.add(addCard);
            adapter.setCards(cards);
        } else {
            setRightText(R.string.bank_card_addcard, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToForResult(BindBankActivity.class, 10010);
                }
            });
        }
    }

    @Override
    public void requestDataFinish() {
        if (null != recyclerView) {
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != recyclerView) {
            // Releases the XRecyclerView once the activity is destroyed.
            recyclerView.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_bind_card) {
            goToForResult(BindBankActivity.class, 10010);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10010) {
                loadBankCards();
            }
        }
    }
}
