/*
 * Wraps its own children in a four-state screen: loading, error, empty and content. The
 * constructor inflates a loading, an error and an empty view, marks each with a private tag and
 * adds it to the layout. Every other child that reaches addView is recorded as content, including
 * children inflated from XML. switchState shows the one overlay that matches the state and shows
 * or hides the content views, leaving alone any whose id is in skipIds. A click on the error
 * view's load_again button is passed to the optional ClickListener.
 */
package com.torlatec.producer.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.ProgressHelper;
import cn.pedant.SweetAlert.ProgressWheel;

import com.torlatec.producer.R;
import com.torlatec.producer.util.ScreenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaseLayout extends LinearLayout implements View.OnClickListener{

    /**
     * The three tags let addView tell its own overlay views apart from content, comparing the tag
     * with equals.
     */
    private static final String TAG_ERROR = "BaseLayout.TAG_ERROR";

    private static final String TAG_EMPTY = "BaseLayout.TAG_EMPTY";

    private static final String TAG_LOADING = "BaseLayout.TAG_LOADING";

    /**
     * Holds each added child whose tag is null or is not one of the three overlay tags, in the
     * order they were added.
     */
    private List<View> mContentViews = new ArrayList<View>();

    private View mErrorView;

    private View mEmptyView;

    private View mLoadingView;
    
    private ProgressHelper helper ;

    /**
     * Starts as LOADING, and onFinishInflate applies it again once the XML children exist.
     */
    private State mState = State.LOADING;

    // 四种状态：加载内容、正在加载、错误提示、空数据
    public static enum State {
        CONTENT, LOADING, ERROR, EMPTY
    };
    
    public interface ClickListener{
        void onErrorClick();
    }
    
    private ClickListener listener;
    
    public BaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseLayout(Context context) {
        super(context);
        init(context);
    }

    /**
     * Children from XML are added after init's showLoading, so the state is applied to them here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        switchState(mState);
    }

    /**
     * One LayoutParams object, full size with top and bottom margins from ScreenHelper, is shared
     * by all three overlay views.
     */
    public void init(Context context) {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;// 居中效果
        lp.topMargin = ScreenHelper.init(getContext()).dip2pix(10);
        lp.bottomMargin = ScreenHelper.init(getContext()).dip2pix(10);
        // 添加加载中进度条
        mLoadingView = LayoutInflater.from(getContext()).inflate(
                R.layout.loading_layout, null);
        helper = new ProgressHelper(getContext());
        ProgressWheel progressWheel = (ProgressWheel) mLoadingView.findViewById(R.id.progressWheel);
        // The wheel's existing params object is changed in place, so the new width and height take
        // effect at the next layout pass without a setLayoutParams call.
        ViewGroup.LayoutParams params = progressWheel.getLayoutParams();
        params.width = ScreenHelper.init(getContext()).getBestLength(80);
        params.height = ScreenHelper.init(getContext()).getBestLength(80);
        // The helper keeps the wheel so that showLoading(int) can recolour it later.
        helper.setProgressWheel(progressWheel);
        // Each tag must be set before addView, or the override would record the overlay view as a
        // content view and hide or show it with the content.
        mLoadingView.setTag(TAG_LOADING);
        addView(mLoadingView, lp);

        mErrorView = LayoutInflater.from(getContext()).inflate(
                R.layout.error_layout, null);
        mErrorView.setTag(TAG_ERROR);
        mErrorView.findViewById(R.id.load_again).setOnClickListener(this);
        addView(mErrorView, lp);

        mEmptyView = LayoutInflater.from(getContext()).inflate(
                R.layout.empty_layout, null);
        mEmptyView.setTag(TAG_EMPTY);
        addView(mEmptyView, lp);
        
        // When the layout is built in code no content views exist yet, so this only shows the
        // loading view.
        showLoading();
    }
    
    public void setListener(ClickListener listener){
        this.listener = listener;
    }

    /**
     * The other addView overloads and XML inflation all end up in this three-argument form, so
     * every child passes through the content check.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        if (child.getTag() == null
                || (!child.getTag().equals(TAG_LOADING)
                        && !child.getTag().equals(TAG_ERROR)
                        && !child.getTag().equals(TAG_EMPTY))) {
            mContentViews.add(child);
        }
    }

    public void showLoading() {
        switchState(State.LOADING, null, Collections.<Integer> emptyList());
    }
    
    /**
     * The colour stays on the helper, so later showLoading() calls keep it.
     */
    public void showLoading(int barColor){
        helper.setBarColor(barColor);
        switchState(State.LOADING, null, Collections.<Integer> emptyList());
    }

    /**
     * Content views whose ids are listed keep their current visibility, for example a header that
     * should stay on screen while loading.
     */
    public void showLoading(List<Integer> skipIds) {
        switchState(State.LOADING, null, skipIds);
    }

    public void showError() {
        switchState(State.ERROR, null, Collections.<Integer> emptyList());
    }

    public void showError(List<Integer> skipIds) {
        switchState(State.ERROR, null, skipIds);
    }

    public void showEmpty() {
        switchState(State.EMPTY, null, Collections.<Integer> emptyList());
    }

    public void showEmpty(List<Integer> skipIds) {
        switchState(State.EMPTY, null, skipIds);
    }

    /**
     * Sets the empty message before showing the empty view. The text remains for later showEmpty()
     * calls, because a null or empty text leaves it unchanged.
     */
    public void showEmpty(String emptyText) {
        switchState(State.EMPTY, emptyText, Collections.<Integer> emptyList());
    }

    public void showEmpty(String emptyText, List<Integer> skipIds) {
        switchState(State.EMPTY, emptyText, skipIds);
    }

    public void showContent() {
        switchState(State.CONTENT, null, Collections.<Integer> emptyList());
    }

    public void showContent(List<Integer> skipIds) {
        switchState(State.CONTENT, null, skipIds);
    }

    public void switchState(State state) {
        switchState(state, null, Collections.<Integer> emptyList());
    }

    /**
     * The message is used only when state is EMPTY and is ignored for the other three states.
     */
    public void switchState(State state, String message) {
        switchState(state, message, Collections.<Integer> emptyList());
    }

    public void switchState(State state, List<Integer> skipIds) {
        switchState(state, null, skipIds);
    }

    /**
     * mState is set first, so the isX getters report the new state even before the views change.
     * emptyText is applied only in the EMPTY case, and TextUtils.isEmpty treats both null and ""
     * as no text.
     */
    public void switchState(State state, String emptyText, List<Integer> skipIds) {
        mState = state;

        switch (state) {
        case CONTENT:
            mErrorView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
            setContentVisibility(true, skipIds);
            break;

        case EMPTY:
            if (!TextUtils.isEmpty(emptyText))
                ((TextView) mEmptyView.findViewById(R.id.empty_message))
                        .setText(emptyText);

            mEmptyView.setVisibility(View.VISIBLE);
            mErrorView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
            setContentVisibility(false, skipIds);
            break;

        case ERROR:
            mErrorView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
            setContentVisibility(false, skipIds);
            break;

        case LOADING:
            mEmptyView.setVisibility(View.GONE);
            mErrorView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
            setContentVisibility(false, skipIds);
            break;
        }
    }

    public State getState() {
        return mState;
    }

    public boolean isLoading() {
        return mState == State.LOADING;
    }

    public boolean isContent() {
        return mState == State.CONTENT;
    }

    public boolean isError() {
        return mState == State.ERROR;
    }

    public boolean isEmpty() {
        return mState == State.EMPTY;
    }

    /**
     * skipIds must not be null, because contains is called on it for each content view. A view
     * without an id reports View.NO_ID, so it is skipped only if that value is in the list.
     */
    private void setContentVisibility(boolean visible, List<Integer> skipIds) {
        for (View view : mContentViews) {
            if (!skipIds.contains(view.getId()))
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only the load_again button in the error view is registered with this listener, if one is set.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onErrorClick();
        }
    }

}
