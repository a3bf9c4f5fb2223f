package com.rendavel.chat;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.rendavel.chat.databinding.ChatActivityChatBinding;

/**
 * The data-binding mapper of the chat module: it binds the chat screen's layout, and answers as the
 * library's own mapper does for everything else.
 */
public class DataBinderMapperImpl extends androidx.databinding.library.baseAdapters.DataBinderMapperImpl {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.chat_activity_chat) {
            return new ChatActivityChatBinding(component, view);
        }
        return super.getDataBinder(component, view, layoutId);
    }
}
