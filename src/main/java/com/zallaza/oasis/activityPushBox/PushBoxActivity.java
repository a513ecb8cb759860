/*
 * Shows the stored push messages as a list that grows in pages. It reads every message from
 * PushBoxManager, shows them ten at a time through PushBoxListAdapter, and handles the adapter's
 * callbacks through PushBoxClickListener. The activity owns pushList and visibleCount and pushes
 * both into the adapter, whose row count and footer row depend on them. onCreate must load the
 * messages before sizing the first page, and must size it before building the adapter. Tapping a
 * message that has a landing URL finishes the screen with that URL as the result, and the footer
 * button grows the page.
 */
package com.zallaza.oasis.activityPushBox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallaza.oasis.R;
import com.zallaza.oasis.base.BaseActivity;
import com.zallaza.oasis.database.PushBoxManager;
import com.zallaza.oasis.dto.PushDto;

import java.util.List;

@SuppressWarnings("ConstantConditions")
public class PushBoxActivity extends BaseActivity implements View.OnClickListener, PushBoxClickListener {

    /**
     * Page size for both the first page and each load-more step. The adapter also compares the
     * list size against it to decide whether a footer row exists.
     */
    public static final int PUSH_ITEM_LIST_NUMBER__DEFAULT_OR_MORE = 10;
    public static final String EXECUTE_INTENT_PUSHBOX_URL = "EXECUTE_INTENT_PUSHBOX_URL";

    /**
     * Number of messages currently shown. initVisibleCount and loadMore keep it between 0 and
     * pushList.size().
     */
    public int visibleCount;

    /**
     * Raw list from PushBoxManager. The adapter casts each entry to PushDto.
     */
    public List pushList;

    public PushBoxListAdapter adapter;
    public RecyclerView recyclerView;
    public TextView emptyView;

    // ************************************************************************
    // ****************************** Static Method ***************************
    // ************************************************************************

    public static Intent getLocalIntent(Context context) {
        Intent intent = new Intent(context, PushBoxActivity.class);
        // CLEAR_TOP together with SINGLE_TOP brings an existing push box instance to the top and
        // delivers the intent to it, so a second instance is not stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    // ************************************************************************
    // ****************************** Activity LifeCycle **********************
    // ************************************************************************

    @Override
    public void loadLaunchParam(Intent argumentIntent) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_box);
        setTopPadding(findViewById(android.R.id.content));

        // Views come first so that setupAdapter has a RecyclerView and updateEmptyState has both
        // views to toggle.
        initViews();

        loadPushMessages();

        // Reads the size of pushList, so it must run after loadPushMessages.
        initVisibleCount();

        setupAdapter();

        PushBoxManager.getInstance().updateAllPushStatus();

    }

    // ************************************************************************
    // ************************ Listener ImplementMethod **********************
    // ************************************************************************

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // 백버튼
            case R.id.imagebutton_back:
                finish();
                break;
        }
    }

    /**
     * Only messages with a landing URL do anything. The caller receives the URL under
     * EXECUTE_INTENT_PUSHBOX_URL with result code RESULT_CODE_EXECUTE_PUSH_BOX_URL.
     */
    @Override
    public void itemClickListener(PushDto pushDto) {
        if (!TextUtils.isEmpty(pushDto.getLandingUrl())) {
            Intent intent = new Intent();
            intent.putExtra(EXECUTE_INTENT_PUSHBOX_URL, pushDto.getLandingUrl());
            setResult(RESULT_CODE_EXECUTE_PUSH_BOX_URL, intent);
            finish();
        }
    }

    @Override
    public void moreItemClickListener() {
        loadMore();
    }

    public final void loadMore() {
        // Worked example with 25 messages and visibleCount 10: the first tap gives 20, and the
        // second gives 30, which is clamped to 25 and hides the footer's button.
        visibleCount += PUSH_ITEM_LIST_NUMBER__DEFAULT_OR_MORE;
        if (visibleCount >= pushList.size()) {
            visibleCount = pushList.size();
            setFooterHidden(true);
        }
        refreshList();
    }

    public final void refreshList() {
        // Reloads from PushBoxManager and hands the result to addItems, which keeps the first list
        // it received and appends to it on every later call.
        loadPushMessages();
        adapter.addItems(pushList);
        adapter.setVisibleCount(visibleCount);
    }

    // ************************************************************************
    // ****************************** Custom Method ***************************
    // ************************************************************************

    private void initViews() {
        findViewById(R.id.imagebutton_back).setOnClickListener(this); // 백버튼

        recyclerView = findViewById(R.id.pushbox_recyclerview);
        emptyView = findViewById(R.id.empty_view);
        TextView textTitle = findViewById(R.id.text_title);

        textTitle.setText(getString(R.string.string_pushbox));
    }

    public final void setupAdapter() {
        adapter = new PushBoxListAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter.setOnClicklisitener(this);
        adapter.addItems(pushList);
        adapter.setVisibleCount(visibleCount);

        // A null or empty list swaps the RecyclerView for the empty view.
        updateEmptyState(pushList == null || pushList.isEmpty());
    }

    public final void loadPushMessages() {
        pushList = PushBoxManager.getInstance().getAllPushMessage();
    }

    public final void updateEmptyState(Boolean isEmpty) {
        if (recyclerView != null) recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        if (emptyView != null) emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    public final void setFooterHidden(Boolean isHidden) {

        // Does nothing until setupAdapter has created the adapter.
        if (adapter == null) {
            return;
        }

        adapter.footerviewhidden = isHidden;
    }

    public final void initVisibleCount() {

        // Example: 25 messages start at 10 with the footer shown, and 7 messages show all 7 with
        // the footer hidden. A count of exactly 10 also takes the else branch.
        if (pushList.size() > PUSH_ITEM_LIST_NUMBER__DEFAULT_OR_MORE) {
            visibleCount = PUSH_ITEM_LIST_NUMBER__DEFAULT_OR_MORE;
            setFooterHidden(false);
        } else {
            visibleCount = pushList.size();
            setFooterHidden(true);
        }
    }

}
