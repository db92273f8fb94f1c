/*
 * Shows the notes filed under one label in a one- or two-column list and loads them from
 * NoteManager one page at a time. onCreate reads the label from the launching intent, opens the
 * note and label managers, builds the list and its footer, and asks RefreshHandler to load the
 * first page. RefreshHandler runs database reads on worker threads and hands the results back as
 * messages on the main thread, where displayList is filled and the adapter is rebuilt or
 * refreshed. Scrolling the footer into view fetches the next page through loadMore, and the
 * loadReady flag lets only one fetch run at a time. A long press enters the base class's edit mode
 * for multi-select and delete, and finish reports RESULT_OK when this screen or a screen it opened
 * changed data.
 */
package com.snail.memo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.snail.memo.R;
import com.snail.memo.adapter.NoteListAdapter;
import com.snail.memo.activity.manager.NoteManageActivity;
import com.snail.memo.alarm.NoteAlarmReceiver;
import com.snail.memo.bean.LabelResult;
import com.snail.memo.bean.NoteResult;
import com.snail.memo.db.LabelManager;
import com.snail.memo.db.NoteManager;
import com.snail.memo.search.SearchActivity;
import com.snail.memo.ui.MultiColumnListView;
import com.snail.memo.ui.PLA_AbsListView;
import com.snail.memo.ui.PLA_AdapterView;
import com.snail.memo.util.ConfigUtil;
import com.snail.memo.util.EditTextUtil;
import com.snail.memo.util.LogUtil;
import com.snail.memo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签页
 */
public class LabelTabActivity2 extends EditableBaseActivity
{

    /** 标签名称 **/
    public static final String LABEL_NAME = "label_name";

    /** 标签 **/
    public static final String LABEL_POST_ID = "label_post_id";
    public static final String LABEL_ID = "label_id";

    private static final String TAG = "LabelTabActivity";

    /**
     * Value put under "memo_type" when a list item is opened in NewNoteActivity.
     */
    private static final int NO_FLAG = 0;
    /** 上下文 **/
    private Context context;

    /** 当前标签名称 **/
    private String labelName = "";

    /** 标签ID **/
    private String labelId;

    /** 标签 **/
    private LabelResult label;

    /** 便签管理类 **/
    private NoteManager noteManager;

    /** 标签管理类 **/
    private LabelManager labelManager;

    /** 标签名编辑时输入法 **/
    private InputMethodManager inputMethodManager;

    /** 编辑标签对话框 **/
    private AlertDialog pendingDialog;

    /** 便签推荐对话框 **/
    private AlertDialog recommendDialog;

    /** 便签列表为空时显示的提示 **/
    private View noMemoView;

    /** 标签下所有便签 **/
    private MultiColumnListView memoList;

    // ------------------------------
    // variables for Lazy Load Begin
    // ------------------------------

    /** 适配器 **/
    private NoteListAdapter adapter;

    /** 加载更多 **/
    private LinearLayout footerView;

    /** 是否有改动 **/
    private boolean changed = false;

    /** 数据是否有修改 **/
    private boolean dataChanged = false;

    /** 展示列表数据 **/
    private ArrayList<NoteResult> displayList = new ArrayList<NoteResult>();

    /** 更多列表数据 **/
    private ArrayList<NoteResult> moreList = null;

    /** 是否允许加载更多便签 **/
    private boolean loadReady = true;

    /** 页码 **/
    private int page = 1;

    /** 分页容量 **/
    private int pageSize = 12;

    /** 便签总数据量 **/
    private long totalCount = 0;

    /** 是否已无更多需要加载的 **/
    private boolean noMore = false;

    /** 异步消息处理 **/
    private RefreshHandler refreshHandler = new RefreshHandler();

    /** 是否双列 **/
    private boolean twoColumn = true;

    // ------------------------------
    // variables for Lazy Load End
    // ------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The column mode is read once here, and onResume compares the current setting against
        // this value to detect a change made on another screen.
        twoColumn = ConfigUtil.isTwoColumnMode();
        context = this;
        // 初始化输入法
        inputMethodManager =
            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // 获取标签ID
        if ( getIntent() != null )
        {
            // The launching intent must carry a LabelResult under LABEL_POST_ID. Its id, as a
            // string, keys every note query and the label update, and its content becomes the
            // title and the text prefilled in the rename dialog.
            label = (LabelResult) getIntent().getSerializableExtra(LABEL_POST_ID);
            labelId = String.valueOf(label.getId());
            labelName = label.getContent();
        }

        // The layout must be set before initListView looks up views. The first load is requested
        // last because the handler's show step uses memoList, noMemoView and footerView, which are
        // bound by then.
        setContentView(R.layout.label_tab_activity_2);
        initActionBar(true);
        setTitle(labelName);

        // 初始化管理类
        initManagers();

        // 初始化
        initPlaceholder();

        // 绑定列表View
        initListView();

        // 绑定事件
        bindListeners();

        // 加载数据
        resetPaging();
    }

    /**
     * 初始化管理类
     */
    private void initManagers()
    {
        // 便签管理类初始化
        noteManager = new NoteManager(this);
        // Both managers stay open for the activity's whole lifetime. onDestroy closes and nulls
        // them, and the first-page loader checks for null under the activity lock.
        noteManager.open();

        // 标签管理类初始化
        labelManager = new LabelManager(this);
        labelManager.open();
    }

    /**
     * 初始化占位
     */
    private void initPlaceholder()
    {
        // nothing to do
    }

    /**
     * 绑定列表View
     */
    private void initListView()
    {
        // 显示无便签提示
        noMemoView = findViewById(R.id.no_memo_fra);

        // 两列样式便签列表
        memoList = findViewById(R.id.memo_list);
        memoList.setDivider(null);
        memoList.setSelector(R.drawable.memo_list_item_top_selector);
        memoList.setDrawSelectorOnTop(true);

        // 设置列数
        memoList.setColumn(twoColumn ? 2 : 1);

        // padding
        Resources res = getResources();
        // The left padding dimension is used for both the left and right insets of the selector,
        // the top dimension for the top inset, and zero for the bottom.
        memoList.setSelectorInnerPadding(
            res.getDimensionPixelOffset(R.dimen.memo_list2_padding_left),
            res.getDimensionPixelOffset(R.dimen.memo_list2_padding_top),
            res.getDimensionPixelOffset(R.dimen.memo_list2_padding_left), 0);
        memoList.setColumnPadding(
            res.getDimensionPixelOffset(R.dimen.memo_list2_padding),
            res.getDimensionPixelOffset(R.dimen.memo_list2_padding));
        // The footer marks that more notes may follow. The scroll listener treats it reaching the
        // last visible position as the trigger for the next page, and it is set to GONE once
        // everything is loaded (see onLoadFinished, removeNote and the load-more message).
        footerView =
            (LinearLayout) getLayoutInflater().inflate(
                R.layout.listview_footer, null);
        footerView.setClickable(false);
        footerView.setLongClickable(false);
        memoList.addFooterView(footerView);
    }

    /**
     * 绑定事件
     */
    private void bindListeners()
    {
        // 便签列表项短按
        memoList
            .setOnItemClickListener(new MultiColumnListView.OnItemClickListener()
            {
                @Override
                public void onItemClick(PLA_AdapterView<?> parent, View view,
                    int position, long id)
                {
                    // The note is read from the adapter at the tapped position. In edit mode a tap
                    // only toggles that note's selection instead of opening it.
                    NoteResult item =
                        (NoteResult) memoList.getAdapter().getItem(position);
                    if ( onEditModeActive() )
                    {
                        setItemSelected(position, !item.selected());

                    }
                    else
                    {
                        // Opens the note with request code 105. onActivityResult reloads from page
                        // 1 for that result unless the returned "data_changed" extra is 3.
                        Bundle bundle = new Bundle();
                        bundle.putInt("memo_type", NO_FLAG);
                        bundle.putParcelable("memo_obj", item);
                        Intent intent =
                            new Intent(LabelTabActivity2.this,
                                NewNoteActivity.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 105);
                    }
                }

            });

        // 便签列表项长按
        memoList.setLongClickable(true);
        memoList
            .setOnItemLongClickListener(new MultiColumnListView.OnItemLongClickListener()
            {
                @Override
                public boolean onItemLongClick(PLA_AdapterView<?> parent,
                    View view, int position, long id)
                {
                    // A long press always enters edit mode and selects the pressed note, and it
                    // consumes the event by returning true.
                    view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    startEditMode();
                    setItemSelected(position, true);
                    return true;
                }
            });

        memoList.setOnScrollListener(new PLA_AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(PLA_AbsListView view,
                int scrollState)
            {
                // After a short page has been seen, scrolling never starts another fetch until
                // resetPaging clears noMore.
                if ( noMore )
                {
                    return;
                }
                boolean flag = false;

                // Any exception from the position lookup is treated as the footer not being
                // visible.
                try
                {
                    // 检测尾部加载更多是否到达可视区域
                    if ( view.getPositionForView(footerView) == view.getLastVisiblePosition() )
                    {
                        flag = true;
                    }
                }
                catch ( Exception e )
                {
                    flag = false;
                }

                // Loading continues only while the loaded notes fill every page fetched so far.
                // For example, with page 2 and pageSize 12, fewer than 24 notes in displayList
                // means the last fetch came back short.
                if ( displayList.size() < page * pageSize )
                {
                    return;
                }

                if ( flag )
                {
                    // The next page is queried on a worker thread. loadMore returns false when a
                    // fetch is already in progress, so only the call that claims the flag posts
                    // loadMoreMessage, which merges moreList on the main thread.
                    new Thread(){
                        @Override
                        public void run()
                        {
                            if ( loadMore() )
                            {
                                refreshHandler.requestLoadMore();
                            }
                        }

                    }.start();
                }
            }

            @Override
            public void onScroll(PLA_AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount)
            {

            }
        });
    }

    /**
     * 删除选项
     */
    private void deleteSelected()
    {
        // Selection is read from the adapter, but notes are taken from displayList at the same
        // index. The two must therefore list the same notes in the same order, as they do after
        // showAdapter(displayList).
        int count = adapter.getCount();

        // Selected notes are collected first and deleted afterward. removeNote removes each one
        // from displayList, and doing that during the scan would shift the indices still to be
        // checked.
        List<NoteResult> delList = new ArrayList<NoteResult>();
        // 遍历选中项,删除
        for ( int i = 0; i < count; i++ )
        {
            if ( ((NoteResult) adapter.getItem(i)).selected() )
            {
                if ( displayList.get(i) != null )
                {
                    displayList.get(i).setSelected(true);
                    delList.add(displayList.get(i));
                }
            }
        }

        int length = delList.size();
        if ( length > 0 )
        {
            for ( int i = 0; i < length; i++ )
            {
                removeNote(delList.get(i));
            }
        }

        // 更新视图
        if ( displayList.size() >= totalCount )
        {

            // When every note of the label is now in memory, the adapter is rebuilt over
            // displayList. Otherwise the existing adapter is only told its data changed.
            showAdapter(displayList);
        }
        else
        {
            adapter.notifyDataSetChanged();
        }
        // Resets the selected flag on every remaining item before the base class clears its own
        // selection state.
        clearSelection();
    }

    /**
     * 加载分页数据
     */
    private synchronized boolean loadMore()
    {
        // Only one page fetch runs at a time. A call made while loadReady is false returns false
        // with page and moreList unchanged. The flag is set back to true when the handler
        // processes the load-more message and in onLoadFinished.
        if ( loadReady )
        {
            loadReady = false;
            // page is advanced before the query so it names the page being fetched. After the
            // first page (1), the first load-more asks for page 2.
            page++ ;
        }
        else
        {
            return false;
        }

        if ( noteManager != null )
        {
            // The result goes into the shared moreList field for the loadMoreMessage handler to
            // append. This method touches no views, so it can run on the worker thread.
            moreList = noteManager.getNotesByLabel(labelId, page, pageSize);
        }
        return true;
    }

    /**
     * 弹出推荐框
     */
    private void showRecommendDialog()
    {

        // The prompt needs do_recommend (default true) to be set and the total note count, across
        // all labels, to equal the stored threshold (default 10).
        SharedPreferences sharedPreferences =
            getSharedPreferences("memo_share_pref", MODE_PRIVATE);
        boolean canRecommend =
            sharedPreferences.getBoolean("do_recommend", true);
        int memoCount =
            sharedPreferences.getInt("memo_count_when_recommend", 10);

        // 当便签数量达到设定值时提示用户推荐APP
        long currentMemoCount = noteManager.countNotes();

        // Only an exact match triggers the prompt. With a threshold of 10, it appears at 10 notes,
        // and the threshold is then stored as 15, so the next prompt waits for exactly 15.
        if ( !(canRecommend && (currentMemoCount == memoCount)) )
        {
            return;
        }
        // 记录推荐条件,下一次提示时的条件增加5
        sharedPreferences.edit()
            .putInt("memo_count_when_recommend", memoCount + 5).commit();

        // 设置选择列表
        CharSequence[] listContent =
            {getString(R.string.dialog_recommend_choice_now),
                getString(R.string.dialog_recommend_choice_latter),
                getString(R.string.dialog_recommend_choice_nolonger)};
        ArrayAdapter<CharSequence> contentAdapter =
            new ArrayAdapter<CharSequence>(this,
                R.layout.memo_recommend_list_item, listContent);
        View choiceView =
            getLayoutInflater().inflate(R.layout.memo_recommend_list_view,
                null);
        ListView list =
            choiceView.findViewById(R.id.recommend_choice);
        list.setAdapter(contentAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                int position, long id)
            {
                // Only the second entry keeps do_recommend true. The first entry and the third
                // entry both turn further prompts off, and only the first entry also opens a web
                // page.
                boolean recommendLater = position == 1;
                // 仅选择"稍后"时继续推荐
                getSharedPreferences("memo_share_pref", MODE_PRIVATE).edit()
                    .putBoolean("do_recommend", recommendLater).commit();
                if ( position == 0 )
                {
                    // ACTION_VIEW with a web URI hands the page to whatever app handles it.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://www.notes-app.example"));
                    startActivity(intent);
                }
                // The dialog is built with setCancelable(false), so tapping an entry is the way it
                // closes. recommendDialog is assigned from show() below before any tap can arrive.
                recommendDialog.dismiss();
            }
        });
        recommendDialog =
            new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.dialog_recommend_title)
                .setMessage(R.string.dialog_recommend_message)
                .setView(choiceView).show();

    }

    /**
     * 弹出编辑标签名对话框
     */
    private void showEditLabelDialog()
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.edit_label_dialog, null);
        final EditText editMemoLabel =
            view.findViewById(R.id.edit_memo_label);
        editMemoLabel.setText(labelName);
        final AlertDialog dialog =
            new AlertDialog.Builder(this)
                .setTitle(R.string.menu_tab_edit)
                .setView(view)
                .setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            String newLabelName =
                                editMemoLabel.getText().toString().trim();

                            // The rename is refused with a toast when findLabel returns a label
                            // for the new name. Otherwise the label row is updated.
                            if ( null != labelManager.findLabel(newLabelName) )
                            {
                                ToastUtil.show(
                                    R.string.memo_modify_label_notice);
                            }
                            else
                            {
                                // Only content and update time are set on a fresh LabelResult, and
                                // labelId picks the row that updateLabel changes. labelName is
                                // kept in step so a reopened dialog shows the new name.
                                LabelResult result =
                                    new LabelResult();
                                result.setContent(newLabelName);
                                result.setUpdate_time(System.currentTimeMillis());
                                labelManager.updateLabel(result, labelId);
                                labelName = newLabelName;
                            }
                            // The keyboard is hidden on both buttons because it was shown
                            // explicitly in the show listener.
                            inputMethodManager.hideSoftInputFromWindow(
                                editMemoLabel.getWindowToken(), 0);
                        }
                    })
                .setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            inputMethodManager.hideSoftInputFromWindow(
                                editMemoLabel.getWindowToken(), 0);
                        }
                    })
                .create();
        // The keyboard is requested once the dialog is on screen, after requestFocus below has
        // already focused the field.
        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            public void onShow(DialogInterface dialog)
            {

                inputMethodManager.showSoftInput(editMemoLabel, 0);

            }
        });

        dialog.show();
        // getButton only returns the button after show(), so it is disabled here. The watcher
        // below enables it once the trimmed text is non-empty, which keeps an empty or
        // whitespace-only name from being submitted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

        editMemoLabel.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                boolean state =
                    !TextUtils.isEmpty(editMemoLabel.getText().toString().trim());
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(state);

            }
        });
        editMemoLabel.requestFocus();
        // Limits the label name to 10 characters and passes the text-limit message to
        // EditTextUtil.
        EditTextUtil.limitLength(editMemoLabel, 10,
            getString(R.string.new_memo_text_limit));
    }

    /**
     * 删除便签
     * 
     * @param note 便签
     */
    private void removeNote(NoteResult note)
    {
        // Deleting a note also cancels its alarm. totalCount is read again from the database
        // instead of being decremented, so it stays correct however many notes one delete removes.
        noteManager.deleteNote(String.valueOf(note.getId()));
        NoteAlarmReceiver.updateAlarm(note.getId(), NoteAlarmReceiver.CANCEL);

        totalCount = noteManager.countNotesByLabel(labelId);
        dataChanged = true;
        // The note object came from displayList itself, so remove finds it even when other notes
        // have equal content.
        displayList.remove(note);

        // With every remaining note already loaded, the footer has nothing left to load.
        if ( displayList.size() >= totalCount )
        {
            footerView.setVisibility(View.GONE);
        }

        // 如果器标签无便签,显示无便签提示
        if ( totalCount == 0 )
        {
            noMemoView.setVisibility(View.VISIBLE);
            memoList.setVisibility(View.GONE);
        }
        else
        {
            noMemoView.setVisibility(View.GONE);
            memoList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化分页
     */
    private void resetPaging()
    {
        // 已是最后一页
        noMore = false;
        // 页码,第一页
        page = 1;
        // 加载数据
        refreshHandler.requestLoad();
    }

    @Override
    public void setItemSelected(int position, boolean select)
    {
        // position is an adapter index. Selected notes are recounted across the whole adapter on
        // each change, so the title stays correct after any mix of toggles.
        NoteResult item = (NoteResult) adapter.getItem(position);
        item.setSelected(select);

        if ( actionMode != null )
        {
            int count = adapter.getCount();
            int selectCount = 0;
            for ( int i = 0; i < count; i++ )
            {
                if ( ((NoteResult) adapter.getItem(i)).selected() )
                {
                    selectCount++ ;
                }
            }

            actionMode.setTitle(getString(R.string.edit_mode_select_items, selectCount));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 用于填充listview
     * 
     * @param list 便签集合
     */
    public void showAdapter(ArrayList<NoteResult> list)
    {
        // Called on every full refresh, so the current column mode is applied to each new adapter.
        adapter = new NoteListAdapter(this, list, null, null, "");
        adapter.setTwoColumn(twoColumn);
        memoList.setAdapter(adapter);
    }

    /**
     * 底部快捷"+"按钮被按下，通过intent到NewNoteActivity添加新便签
     * 
     * @param view View
     */
    public void addNewNote(View view)
    {
        Intent intent = new Intent();
        // Passes the current label so the new note can be filed under it. Result code 110 then
        // triggers a reload and the recommendation check.
        intent.putExtra(LABEL_POST_ID, label);
        intent.setClass(this, NewNoteActivity.class);
        this.startActivityForResult(intent, 110);
    }

    @Override
    public void selectAll(boolean allSelect)
    {
        allSelected = allSelect;
        LogUtil.info("Select", "allSelected:" + allSelected);
        int count = adapter.getCount();
        // The title uses the adapter count directly, because every item becomes selected, or 0
        // when clearing.
        actionMode.setTitle(getString(R.string.edit_mode_select_items,
            allSelect ? count : 0));

        for ( int i = 0; i < count; i++ )
        {
            NoteResult n = (NoteResult) adapter.getItem(i);
            n.setSelected(allSelect);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void finish()
    {

        // RESULT_OK tells the caller that notes changed here or in a screen opened from here. It
        // is set before super.finish so the result is delivered.
        if ( changed || dataChanged )
        {
            setResult(Activity.RESULT_OK);
        }
        else
        {
            setResult(Activity.RESULT_CANCELED);
        }

        super.finish();
    }

    @Override
    protected synchronized void onDestroy()
    {
        // onDestroy holds the same lock the first-page loader takes. A loader therefore either
        // finishes its query before the managers close, or sees null and stops.
        super.onDestroy();
        if ( noteManager != null )
        {
            noteManager.close();
            noteManager = null;
        }

        if ( labelManager != null )
        {
            labelManager.close();
            labelManager = null;
        }
    }

    /**
     * 跳转到搜索界面.
     * 
     * @param view View
     */
    public void gotoSearch(View view)
    {
        startActivity(new Intent(this, SearchActivity.class));
    }

    /**
     * 跳转到设置菜单.
     * 
     * @param view View
     */
    public void gotoSettings(View view)
    {
        Intent intent = new Intent(this, NoteManageActivity.class);
        // Opens the manage screen with code 106. Any result from it marks the screen as changed.
        startActivityForResult(intent, 106);
    }

    /** 显示列表 */
    private class RefreshHandler extends Handler
    {

        /** 加载第一页 */
        private final int loadFirstMessage = 0;

        /** 展示页面 */
        private final int showMessage = 1;

        /** 加载更多 */
        private final int loadMoreMessage = 2;

        /** 再次加载 */
        private final int reloadMessage = 3;

        // 加载完成
        private void onLoadFinished()
        {
            // Re-enables fetching. The footer is hidden when everything fits on the first page
            // (totalCount at most pageSize, for example 12 or fewer notes) or when a short page
            // has been seen.
            loadReady = true;
            // 如果已全部加载,隐藏底部按钮
            if ( displayList == null || totalCount <= pageSize || noMore )
            {
                footerView.setVisibility(View.GONE);
            }
        }

        // 加载第一页
        public void requestLoad()
        {
            // The request methods only post messages. The handler was created with the activity on
            // the main thread, so handleMessage and the view updates run there.
            sendEmptyMessage(loadFirstMessage);
        }

        // 展示首页
        public void requestShow()
        {
            sendEmptyMessage(showMessage);
        }

        // 加载更多
        public void requestLoadMore()
        {
            sendEmptyMessage(loadMoreMessage);
        }

        // 再次读取数据
        public void requestReload()
        {
            sendEmptyMessage(reloadMessage);
        }

        public void showList()
        {
            // The adapter is rebuilt on every show, which also applies a column mode changed in
            // onResume.
            showAdapter(displayList);

            // An empty list swaps the list for the no-notes view, so an empty label shows the
            // placeholder instead of a blank list.
            if ( displayList == null || displayList.size() == 0 )
            {
                noMemoView.setVisibility(View.VISIBLE);
                memoList.setVisibility(View.GONE);
            }
            else
            {
                noMemoView.setVisibility(View.GONE);
                memoList.setVisibility(View.VISIBLE);
            }

            onLoadFinished();
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch ( msg.what )
            {
            // 加载首页
                case loadFirstMessage:
                    // The count and the first page are read off the main thread. The page is
                    // posted back with the show message, which puts it in displayList.
                    new Thread(){
                        public void run()
                        {
                            // Results are collected in a local list and passed in msg.obj. This
                            // way displayList is replaced only on the main thread, by showMessage.
                            ArrayList<NoteResult> firstPage = new ArrayList<NoteResult>();
                            // onDestroy() closes the managers and nulls them under this lock, so a
                            // load that starts after that returns here instead of querying a
                            // closed manager.
                            synchronized ( LabelTabActivity2.this )
                            {
                                if ( noteManager == null )
                                {
                                    return;
                                }

                                // 查找标签下所有便签
                                totalCount = noteManager.countNotesByLabel(labelId);

                                // 第一页数据
                                ArrayList<NoteResult> noteResults =
                                    noteManager.getNotesByLabel(labelId, page, pageSize);
                                if ( noteResults != null )
                                {
                                    firstPage.addAll(noteResults);
                                }
                            }
                            LogUtil.debug(TAG, "totalCount = " + totalCount);
                            LogUtil.debug(TAG,
                                "firstPage.size() = " + firstPage.size());
                            // firstPage may be empty, for example when the managers were already
                            // closed or the label has no notes. showList then shows the
                            // empty-state view.
                            obtainMessage(showMessage, firstPage).sendToTarget();
                        }

                    }.start();
                    break;
                // 加载更多
                case loadMoreMessage:
                    // 允许再次加载
                    loadReady = true;
                    // With no fetch result available, the footer is hidden and the list is left as
                    // it is.
                    if ( moreList != null )
                    {
                        LogUtil.debug(TAG, "moreList.size() = " + moreList.size());
                        // 若不足一页,则不再翻页加载
                        if ( moreList.size() < pageSize )
                        {
                            noMore = true;
                        }
                        displayList.addAll(moreList);
                        adapter.notifyDataSetChanged();
                        if ( noMore || displayList.size() >= totalCount )
                        {
                            // The footer also goes when the in-memory count reaches totalCount,
                            // even if the last page happened to be full.
                            footerView.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        footerView.setVisibility(View.GONE);
                    }
                    break;
                // 显示内容
                case showMessage:
                    // A message without an object, such as the one posted by onResume or the
                    // reload path, keeps the current displayList and only rebuilds the adapter.
                    if ( msg.obj != null )
                    {
                        displayList.clear();
                        displayList.addAll((ArrayList<NoteResult>) msg.obj);
                    }
                    showList();
                    break;
                // 重新读取数据
                case reloadMessage:
                    // Fills displayList on the worker thread from queryNotes, then posts a show
                    // message with no object, so the show step keeps that list.
                    new Thread(){
                        public void run()
                        {
                            displayList.clear();
                            ArrayList<NoteResult> noteResults = noteManager.queryNotes("");
                            if ( noteResults != null )
                            {
                                displayList.addAll(noteResults);
                            }
                            LogUtil.debug(TAG,
                                "displayList.size() = " + displayList.size());
                            requestShow();
                        }

                    }.start();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Code 105 is a note opened from the list. A "data_changed" value of 3 marks the screen
        // changed without reloading; any other value also reloads from page 1.
        if ( requestCode == 105 && resultCode == Activity.RESULT_OK
            && data != null )
        {
            changed = true;
            if ( data.getIntExtra("data_changed", 0) != 3 )
            {
                resetPaging();
            }

        }
        // Any result from the manage screen marks the screen changed, even a cancel.
        if ( requestCode == 106 )
        {
            changed = true;
        }
        // Code 110 is a new note. The count used for the recommendation check already includes the
        // note just added.
        if ( requestCode == 110 && resultCode == Activity.RESULT_OK )
        {
            resetPaging();
            adapter.notifyDataSetChanged();
            dataChanged = true;
            showRecommendDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The string resource id doubles as the menu item id, and onOptionsItemSelected matches on
        // it.
        menu.add(Menu.NONE, R.string.menu_tab_edit, Menu.NONE, R.string.menu_tab_edit);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if ( item.getItemId() == R.string.menu_tab_edit )
        {
            showEditLabelDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The column setting may have changed on another screen. When it has, the list's column
        // count is updated and a show message rebuilds the adapter with the new mode.
        boolean twoCol = ConfigUtil.isTwoColumnMode();
        if ( twoCol != twoColumn )
        {
            twoColumn = twoCol;
            memoList.setColumn(twoColumn ? 2 : 1);
            refreshHandler.requestShow();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onEditStart()
    {
        super.onEditStart();
        // The adapter is told the base class's current column mode when edit mode starts, and
        // again when it ends.
        if ( adapter != null )
        {
            adapter.setTwoColumn(isTwoColumn());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onEditEnd()
    {
        super.onEditEnd();
        if ( adapter != null )
        {
            adapter.setTwoColumn(isTwoColumn());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void showDeleteConfirm()
    {
        // Notes are deleted only from the OK button. Cancel closes the dialog and leaves the
        // selection as it was.
        new AlertDialog.Builder(context)
            .setTitle(R.string.dialog_delete_memo_title)
            .setMessage(R.string.dialog_delete_memo_message)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        deleteSelected();
                    }
                })
            .create()
            .show();
    }

    @Override
    public void clearSelection()
    {
        allSelected = false;
        // Needs an adapter. Every item's selected flag is reset before the base class clears its
        // own state.
        int count = adapter.getCount();
        for ( int i = 0; i < count; i++ )
        {
            ((NoteResult) adapter.getItem(i)).setSelected(false);
        }
        super.clearSelection();
    }
}
