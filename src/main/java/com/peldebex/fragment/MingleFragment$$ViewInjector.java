/*
 * Binds the eight view fields of a MingleFragment to views looked up by resource id in a given
 * source, and clears them again. The Finder passed to inject decides how the source is searched.
 * The two methods cover the same eight fields, so a field added to one must be added to the other.
 */
package com.peldebex.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.peldebex.tripple.R;

public class MingleFragment$$ViewInjector<T extends com.peldebex.fragment.MingleFragment> implements ButterKnife.Injector<T> {
  /**
   * Each field takes two steps: findRequiredView fails with the quoted field description if the id
   * is absent from the source, and castView then converts the found view to the field's declared
   * type. A layout missing any of these ids therefore stops the binding at that field.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_mingle_chat, "field 'mBtnChat'");
    target.mBtnChat = finder.castView(view, R.id.btn_mingle_chat, "field 'mBtnChat'");
    view = finder.findRequiredView(source, R.id.btn_mingle_discover, "field 'mBtnDiscover'");
    target.mBtnDiscover = finder.castView(view, R.id.btn_mingle_discover, "field 'mBtnDiscover'");
    view = finder.findRequiredView(source, R.id.view_mingle_discover, "field 'mMingleDiscoverView'");
    target.mMingleDiscoverView = finder.castView(view, R.id.view_mingle_discover, "field 'mMingleDiscoverView'");
    view = finder.findRequiredView(source, R.id.sv_mingle_discover, "field 'mSvMingleDiscover'");
    target.mSvMingleDiscover = finder.castView(view, R.id.sv_mingle_discover, "field 'mSvMingleDiscover'");
    view = finder.findRequiredView(source, R.id.layout_mingle_placeholder, "field 'mMinglePlaceholderView'");
    target.mMinglePlaceholderView = finder.castView(view, R.id.layout_mingle_placeholder, "field 'mMinglePlaceholderView'");
    view = finder.findRequiredView(source, R.id.tv_mingle_place_holder, "field 'mTvPlaceHolder'");
    target.mTvPlaceHolder = finder.castView(view, R.id.tv_mingle_place_holder, "field 'mTvPlaceHolder'");
    view = finder.findRequiredView(source, R.id.rv_list_chat_room, "field 'mRvChannelList'");
    target.mRvChannelList = finder.castView(view, R.id.rv_list_chat_room, "field 'mRvChannelList'");
    view = finder.findRequiredView(source, R.id.swipe_refresh_container, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_container, "field 'mSwipeRefreshLayout'");
  }

  /**
   * Nulls every field that inject set, so the target keeps no reference to the old views until
   * inject runs again.
   */
  @Override public void reset(T target) {
    target.mBtnChat = null;
    target.mBtnDiscover = null;
    target.mMingleDiscoverView = null;
    target.mSvMingleDiscover = null;
    target.mMinglePlaceholderView = null;
    target.mTvPlaceHolder = null;
    target.mRvChannelList = null;
    target.mSwipeRefreshLayout = null;
  }
}
