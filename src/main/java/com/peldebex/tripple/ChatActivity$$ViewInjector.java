/*
 * Butter Knife binder that finds the send button, input field and message list of a ChatActivity
 * by id and assigns them to its fields; reset clears them again.
 */
package com.peldebex.tripple;

import android.view.View;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class ChatActivity$$ViewInjector<T extends ChatActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, so inject must run after the layout is set.
    view = finder.findRequiredView(source, R.id.btn_chat_send, "field 'mBtnSend'");
    target.mBtnSend = finder.castView(view, R.id.btn_chat_send, "field 'mBtnSend'");
    view = finder.findRequiredView(source, R.id.et_chat_input, "field 'mEtTypedMessage'");
    target.mEtTypedMessage = finder.castView(view, R.id.et_chat_input, "field 'mEtTypedMessage'");
    view = finder.findRequiredView(source, R.id.rv_message_list, "field 'mChatList'");
    target.mChatList = finder.castView(view, R.id.rv_message_list, "field 'mChatList'");
  }

  @Override public void reset(T target) {
    target.mBtnSend = null;
    target.mEtTypedMessage = null;
    target.mChatList = null;
  }
}
