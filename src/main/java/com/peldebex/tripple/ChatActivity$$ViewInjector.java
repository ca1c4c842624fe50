package com.peldebex.tripple;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class ChatActivity$$ViewInjector<T extends ChatActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_chat_send, "field 'mBtnSend'");
    target.mBtnSend = (Button) finder.castView(view, R.id.btn_chat_send, "field 'mBtnSend'");
    view = finder.findRequiredView(source, R.id.et_chat_input, "field 'mEtTypedMessage'");
    target.mEtTypedMessage = (EditText) finder.castView(view, R.id.et_chat_input, "field 'mEtTypedMessage'");
    view = finder.findRequiredView(source, R.id.rv_message_list, "field 'mChatList'");
    target.mChatList = (RecyclerView) finder.castView(view, R.id.rv_message_list, "field 'mChatList'");
  }

  /**
   * Clears the bindings, so the fields are null afterwards.
   */
  @Override public void reset(T target) {
    target.mBtnSend = null;
    target.mEtTypedMessage = null;
    target.mChatList = null;
  }
}
