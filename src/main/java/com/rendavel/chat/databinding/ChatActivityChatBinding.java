/*
 * Binds the chat screen's layout by looking up each view once, in the constructor, from the root
 * that the chat module's DataBinderMapperImpl passes in; other code then reaches the views through
 * public final fields. findViewById returns null for an id the inflated layout lacks, so any field
 * can be null. The layout binds no variables, so nothing is set or re-run after construction.
 */
package com.rendavel.chat.databinding;

import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingComponent;

import com.obvalia.baselogic.databinding.ViewsBinding;

import cn.htjyb.ui.widget.queryview.view.BaseRefreshRecyclerView;
import cn.htjyb.ui.widget.queryview.view.LinearRecycleView;

import com.obvalia.baselogic.voice.VoiceRecordPressAndHoldView;
import com.rendavel.chat.R;

/**
 * The binding of the layout chat_activity_chat: its views by id. The layout binds no variables.
 */
public class ChatActivityChatBinding extends ViewsBinding {
    public final ViewGroup inputGroup;
    public final View nonInterStudentGroup;
    public final View itemVideo;
    public final View itemAlbum;
    public final View itemCamera;
    public final View itemDialogue;
    public final VoiceRecordPressAndHoldView voiceRecordView;
    /**
     * Only the BaseRefreshRecyclerView class is checked at run time; the LinearRecycleView type
     * argument is not.
     */
    public final BaseRefreshRecyclerView<LinearRecycleView> messageListView;
    public final View dialogPromotionTip;
    public final View extraItemsGroup;
    public final ViewGroup announcementContainer;

    /**
     * ViewsBinding takes the component and the root before the lookups below.
     */
    public ChatActivityChatBinding(DataBindingComponent component, View root) {
        super(component, root);
        inputGroup = root.findViewById(R.id.input_group);
        nonInterStudentGroup = root.findViewById(R.id.non_inter_student_group);
        itemVideo = root.findViewById(R.id.item_video);
        itemAlbum = root.findViewById(R.id.item_album);
        itemCamera = root.findViewById(R.id.item_camera);
        itemDialogue = root.findViewById(R.id.item_dialogue);
        voiceRecordView = root.findViewById(R.id.voice_record_view);
        messageListView = root.findViewById(R.id.message_list_view);
        dialogPromotionTip = root.findViewById(R.id.dialog_promotion_tip);
        extraItemsGroup = root.findViewById(R.id.extra_items_group);
        announcementContainer = root.findViewById(R.id.announcement_container);
    }
}
