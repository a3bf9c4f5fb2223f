package com.rendavel.chat.message

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.collection.LongSparseArray
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.htjyb.ui.widget.queryview.view.BaseRefreshRecyclerView
import cn.htjyb.ui.widget.queryview.view.LinearRecycleView
import cn.weldalor.im.chat.Chat
import cn.weldalor.im.chat.ChatInfo
import cn.weldalor.im.chat.ChatManager
import cn.weldalor.im.chat.ChatMessage
import cn.weldalor.im.chat.data.ChatEventType
import cn.weldalor.im.chat.data.ChatType
import cn.weldalor.im.chat.group.GroupManager
import cn.weldalor.im.chat.utils.ExcellentTeacherDataUpdate
import cn.weldalor.im.chat.utils.ExcellentTeacherManager
import cn.weldalor.im.util.NotificationBuilder
import cn.weldalor.im.voice.VoiceMessageContent
import com.alibaba.android.arouter.facade.annotation.Route
import com.rendavel.chat.R
import com.rendavel.chat.databinding.ChatActivityChatBinding
import com.rendavel.chat.dialog.StartDialogueDialog
import com.rendavel.chat.group.GroupInfoActivity
import com.rendavel.chat.groupannouncement.util.setCurrentGroupOwnerId
import com.rendavel.chat.groupannouncement.viewmodel.GroupAnnouncementViewModel
import com.rendavel.chat.groupannouncement.widget.GroupAnnouncementCard
import com.rendavel.chat.message.at.AtMemberListActivity
import com.rendavel.chat.message.model.ChatMessageItemList
import com.rendavel.chat.message.model.Type
import com.rendavel.chat.message.utils.MessageUtils
import com.rendavel.chat.official.OfficialAccountManager
import com.rendavel.chat.operation.ChatOperation
import com.obvalia.account.image.MemberInfo
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.baselogic.activity.RendaVelBaseActivity
import com.obvalia.baselogic.arse.InterStudentHelper
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.constants.NoteEventType
import com.obvalia.baselogic.share.RendaVelShareContent
import com.obvalia.baselogic.utils.LocalPictureSelectUtils
import com.obvalia.baselogic.utils.permission.PermissionUtil
import com.obvalia.baselogic.voice.VoiceRecordPressAndHoldView
import com.obvalia.course.model.PrepareConfig
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.log.Param
import com.obvalia.log.TKLog
import com.obvalia.network.data.list.BaseList
import com.obvalia.talk.baseservice.picture.EventTypePicture
import com.obvalia.talk.baseservice.picture.Picture
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.utils.voice.VoicePlayer
import com.obvalia.talk.baseui.utils.voice.VoicePlayerStatus
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.Event
import com.obvalia.utils.LogEx
import com.obvalia.utils.dialog.SDAlertDlg
import com.obvalia.utils.storage.AppKeyValueStore
import com.obvalia.utils.storage.AppStoragePaths
import me.jessyan.autosize.internal.CustomAdapt
import java.io.File
import kotlin.math.abs

/**
 * Registered with ARouter under this path, so other screens open it by route and pass their data
 * as intent extras such as "chat_info", "share_content", "ability", "show_history" and "confirm".
 */
@Route(path = "/message/activity/chat")
class ChatActivity : BaseBindingActivity<RendaVelViewModel, ChatActivityChatBinding>(),
    View.OnClickListener, BaseList.OnListUpdateListener,
    View.OnTouchListener, VoiceRecordPressAndHoldView.OnStatusChangeListener,
    GroupManager.GroupInfoUpdateListener, ExcellentTeacherDataUpdate,
    CustomAdapt, BaseRefreshRecyclerView.OnRefreshListener<LinearRecycleView> {
    /**
     * Request codes let onActivityResult tell results apart. The album and the camera share
     * REQUEST_MESSAGE_SELECT_IMAGE, and the video picker uses REQUEST_MESSAGE_SELECT_REMOTE_IMAGE.
     */
    companion object {
        private const val REQUEST_MESSAGE_SELECT_IMAGE = 1000
        private const val REQUEST_SELECT_MEMBER_INFO = 1001
        private const val REQUEST_MESSAGE_SELECT_REMOTE_IMAGE = 1002
    }

    override fun getLayoutResId(): Int {
        return R.layout.chat_activity_chat
    }

    /**
     * In portrait, AutoSize scales the layout against a 375dp width. In landscape this returns
     * false, so the same 375dp is applied to the height instead.
     */
    override fun isBaseOnWidth(): Boolean = isScreenLandscape().not()

    override fun getSizeInDp(): Float = 375f

    /**
     * Forwards to the CustomAdapt answers, so both adaptation hooks agree on the axis and the
     * design size.
     */
    override fun checkIsBaseOnWidth(): Boolean {
        return isBaseOnWidth()
    }

    override fun getBaseSizeInDP(): Float {
        return getSizeInDp()
    }

    private var inputEditText: EditText? = null
    private var sendButton: Button? = null
    private var holdToTalkButton: Button? = null
    private var voiceInputView: View? = null
    private var extraActionIcon: ImageView? = null
    private var voiceToggleIcon: ImageView? = null
    private var chat: Chat? = null
    private var chatInfo: ChatInfo? = null
    private var messageList: ChatMessageItemList? = null
    private var messageAdapter: ChatMessageRecyclerAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * True while the newest message is in view. It is set on the first list update, when the
     * keyboard opens and when scrolling stops at the last item, and while it holds, every list
     * update scrolls to the end.
     */
    private var stickToBottom: Boolean = false
    /**
     * Mirrors the persisted "note_draft" flag, so the note-draft dialog in onEventMainThread
     * appears at most once across launches.
     */
    private var _hasNoteDraft = false
    private var _activityStartTime: Long = 0

    private var mShareContent: RendaVelShareContent? = null

    private var mPrepareAbility: PrepareConfig.PrepareAbility? = null

    /**
     * Mentioned members keyed by member id. The whole map is passed along with the text on each
     * send, and it is emptied whenever a group chat's input becomes empty.
     */
    private val atMembers = LongSparseArray<MemberInfo>()
    private var _announcementCard: GroupAnnouncementCard? = null
    private var chatManager: ChatManager? = null

    /**
     * Set just before a programmatic setText so the TextWatcher ignores that one change.
     * afterTextChanged clears it again, so the next edit is watched normally.
     */
    private var _skipTextWatch: Boolean = false

    /**
     * Index just after an '@' the user typed. toggleAtMember inserts the chosen nickname here, or
     * deletes the '@' at cursorPosition - 1 if that member is already mentioned.
     */
    private var cursorPosition = 0

    /**
     * Lazy, so the view model is only obtained once observeGroupAnnouncement or
     * refreshAnnouncement touches it, and both run only for group chats.
     */
    private val announcementViewModel by lazy {
        RendaVelViewModel.obtain(BaseApp.instance(), this, GroupAnnouncementViewModel::class.java, this)
    }

    /**
     * Item count saved just before a pull-down load of older messages. -1 means no load is waiting
     * for its scroll correction.
     */
    private var pendingScrollPosition: Int = -1
    private var firstListUpdate: Boolean = true

    /**
     * The input controls sit inside the inputGroup layout, so they are looked up by id there
     * rather than read as binding fields.
     */
    override fun getViews() {
        inputEditText = mBindingView.inputGroup.findViewById(R.id.et_input)
        sendButton = mBindingView.inputGroup.findViewById(R.id.bn_send)
        holdToTalkButton = mBindingView.inputGroup.findViewById(R.id.bn_hold_to_talk)
        voiceInputView = mBindingView.inputGroup.findViewById(R.id.vg_voice_input)
        extraActionIcon = mBindingView.inputGroup.findViewById(R.id.iv_extra)
        voiceToggleIcon = mBindingView.inputGroup.findViewById(R.id.iv_voice_switch)
    }

    /**
     * Returns false when the "chat_info" extra is missing or is not a ChatInfo, or when
     * ChatManager has no Chat for it. In that case chatManager or chat stays null, and the rest of
     * the screen's setup relies on the true result.
     */
    override fun initData(): Boolean {
        var chatInfo = intent.getSerializableExtra("chat_info") as? ChatInfo
        if (chatInfo != null) {
            chatManager = ChatManager.instance()
            chat = chatManager?.getChat(chatInfo)
        }

        this.chatInfo = chatInfo
        if (chat == null) {
            return false
        }

        OfficialAccountManager.fetchProfiles()
        ChatOperation.onChatOpened(this, this.chatInfo!!)

        // Defaults to false, so the note-draft dialog can show on a fresh install.
        _hasNoteDraft = AppKeyValueStore.getBoolean("note_draft", false)
        // The start time doubles as this screen's id for RendaVelBaseActivity.currentActivityId.
        _activityStartTime = System.currentTimeMillis()
        RendaVelBaseActivity.setCurrentActivityId(_activityStartTime)
        mShareContent = intent.getSerializableExtra("share_content") as? RendaVelShareContent
        mPrepareAbility =
            intent.getSerializableExtra("ability") as? PrepareConfig.PrepareAbility
        _skipTextWatch = false

        // The "show_history" extra, true by default, is passed to the list here and also gates
        // pull-down refresh in initViews.
        messageList = ChatMessageItemList(
            chat,
            intent.getBooleanExtra("show_history", true)
        )
        return true
    }

    override fun initViews() {

        mBindingView.inputGroup.setFitsSystemWindows(false)
        mBindingView.inputGroup.setPadding(
            mBindingView.inputGroup.paddingLeft,
            mBindingView.inputGroup.paddingTop,
            mBindingView.inputGroup.paddingRight,
            0
        )

        // For a group chat the owner id comes from GroupManager and announcements are observed.
        // Single chats set 0L instead of keeping the previous value.
        if (chatInfo?.chatType == ChatType.kGroupChat) {
            val group = GroupManager.instance()
                .getGroup(chat!!.chatId())

            setCurrentGroupOwnerId(group.ownerId)

            observeGroupAnnouncement()
        } else {
            setCurrentGroupOwnerId(0L)
        }

        mBindingView.nonInterStudentGroup.visibility =
            if (InterStudentHelper.isInterStudent()) View.GONE else View.VISIBLE

        // The appointment assistant chat has no input bar
        mBindingView.inputGroup.visibility = if (chat?.chatId() == 3L) {
            // Reports the opening with the time in whole seconds and flushes the log at once.
            val param = Param()
            param.put("time", (System.currentTimeMillis() / 1000L))
            TKLog.report("open_appointment_assistant", param)
            TKLog.flush()
            View.GONE
        } else {
            View.VISIBLE
        }

        extraActionIcon?.setImageResource(R.drawable.chat_icon_extra)

        // In a single chat, the video item appears at once for a shown official profile. In the
        // teacher app it is set later by an asynchronous check. Otherwise it keeps its layout
        // default.
        if (chatInfo?.chatType == ChatType.kSingleChat) {
            val account = OfficialAccountManager.findProfile(chat!!.chatId())
            if (account != null && account.show) {
                mBindingView.itemVideo.visibility = View.VISIBLE
            } else if (BaseApp.isTeacherApp()) {
                ChatOperation.checkOfficialAccount(this, chat!!.chatId()) { isOfficialAccount ->
                    mBindingView.itemVideo.visibility =
                        if (isOfficialAccount) View.VISIBLE else View.INVISIBLE
                }
            }
        }

        // When the cached group's id differs from the chat id, the info is fetched again. The nav
        // bar icon and title are then set in onGroupInfoUpdate once the fetch reports back.
        if (chatInfo?.chatType == ChatType.kGroupChat) {
            val group = GroupManager.instance()
                .getGroup(chatInfo!!.id)

            val groupId = group.id
            if (groupId == chatInfo!!.id) {
                if (group.isMember) {
                    mNavBarNew?.setRightImageResource(R.mipmap.chat_icon_group_info)
                }
            } else {
                GroupManager.instance().fetchGroupInfo(chatInfo!!.id, true)
            }
        }

        // The record view asks before recording. With RECORD_AUDIO already granted, its callback
        // runs with (false, ""). Otherwise a dialog is shown, and the callback runs with true and
        // a hint only if the user confirms. If the user declines, the callback is never run.
        mBindingView.voiceRecordView.setShowPermissionDialog {
            if (PermissionUtil.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                it.invoke(false, "")
            } else {
                val permissionDlg = SDAlertDlg.showDlg(
                    getString(R.string.permission_title),
                    getString(R.string.record_audio_permission_message),
                    this
                ) { result ->
                    if (result)
                        it.invoke(
                            true, if (AndroidPlatformUtil.isChinese()) "用于录制语音消息" else ""
                        )
                }
                // showDlg may return null, so it is styled only when a dialog was created.
                permissionDlg?.run {
                    setMessageGravity(Gravity.CENTER)
                    setTitleGravity(Gravity.CENTER)
                    setConfirmText(getString(R.string.permission_confirm))
                    setCancelable(false)
                }

            }
        }
        mBindingView.voiceRecordView.setShowTip(false)

        messageAdapter = ChatMessageRecyclerAdapter(
            this,
            messageList!!, Type.kInChat
        )
        messageAdapter!!.setActivity(this)

        layoutManager = LinearLayoutManager(this)
        // Stacks items from the bottom, so a short conversation sits just above the input bar.
        layoutManager!!.stackFromEnd = true
        mBindingView.messageListView.refreshableView.setLayoutManager(layoutManager)
        mBindingView.messageListView.refreshableView.setAdapter(messageAdapter)
        mBindingView.messageListView.refreshableView.setNestedScrollingEnabled(true)
        // Pull-down is enabled only when the chat reports older messages and history display was
        // requested.
        mBindingView.messageListView.refreshView.setEnableRefresh(
            (chat?.hasMoreMessages() ?: false) && intent.getBooleanExtra(
                "show_history",
                true
            )
        )
        mBindingView.messageListView.refreshView.setEnableLoadMore(false)

        // Posted so that it runs after the first layout pass, when itemCount reflects the bound
        // list.
        mBindingView.messageListView.post {
            if (messageAdapter!!.itemCount > 0) {
                scrollMessageListToPosition(
                    messageAdapter!!.itemCount - 1,
                    0
                )
                stickToBottom = true
            }
        }
        inputEditText!!.addTextChangedListener(object : TextWatcher {

            private var deleteMemberAtIndex = -1

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                if (_skipTextWatch) {
                    return
                }
                s ?: return
                if (TextUtils.isEmpty(s)) {
                    return
                }
                // count == 1 with after == 0 means exactly one character was removed and nothing
                // was inserted, as with a backspace.
                if (after == 0 && count == 1) {
                    val checked = s[start]
                    if ('\u2005' ==
                        checked
                    ) {
                        deleteMemberAtIndex = start
                    }

                }
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                if (_skipTextWatch) {
                    return
                }
                s ?: return
                if (TextUtils.isEmpty(s)) {
                    return
                }
                if (chatInfo!!.chatType == ChatType.kGroupChat) {
                    // before == 0 with count == 1 means one character was typed, not pasted. The
                    // picker's result returns through onActivityResult with
                    // REQUEST_SELECT_MEMBER_INFO.
                    if (before == 0 && count == 1) {
                        if ('@' ==
                            s[start]
                        ) {
                            cursorPosition = start + 1
                            AtMemberListActivity.open(
                                this@ChatActivity, chatInfo!!.id, REQUEST_SELECT_MEMBER_INFO
                            )
                        }
                    }
                }

            }

            override fun afterTextChanged(s: Editable?) {
                // Both a restored draft and the mention-insertion path end here. For the draft,
                // the skip flag also leaves the send-button state unchanged.
                if (_skipTextWatch) {
                    _skipTextWatch = false
                    return
                }

                if (!TextUtils.isEmpty(s)) {
                    sendButton?.visibility = View.VISIBLE
                    extraActionIcon?.visibility = View.GONE
                    if (deleteMemberAtIndex >= 0 && deleteMemberAtIndex <= s!!.length) {
                        val text = s.substring(0, deleteMemberAtIndex)
                        val memberAtPrefixIndex = text.lastIndexOf("@")
                        // Reset before the delete, which runs this watcher again, so the cleanup
                        // runs once per deletion.
                        val deletedIndex = deleteMemberAtIndex
                        deleteMemberAtIndex = -1
                        if (memberAtPrefixIndex in 0..deletedIndex) {
                            // The deleted mention's member leaves the mentions too.
                            val nickname = text.substring(memberAtPrefixIndex + 1)
                            (0 until atMembers.size()).firstOrNull { atMembers.valueAt(it).nickname == nickname }?.let { atMembers.removeAt(it) }
                            inputEditText?.text?.delete(
                                memberAtPrefixIndex,
                                deletedIndex
                            )
                        }
                    }
                } else {
                    // With empty input, the send button stays visible only when the prepare
                    // ability allows text. The extra icon comes back only when no ability was
                    // passed.
                    sendButton?.visibility = if (mPrepareAbility == null) {
                        View.GONE
                    } else {
                        if (mPrepareAbility == PrepareConfig.PrepareAbility.kText ||
                            mPrepareAbility == PrepareConfig.PrepareAbility.kVoiceAndText
                        ) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    }
                    if (mPrepareAbility == null) {
                        extraActionIcon?.visibility = View.VISIBLE
                    }

                    // An empty group input drops every mention, so a later message does not carry
                    // members whose names were erased.
                    if (chatInfo?.chatType == ChatType.kGroupChat) {
                        atMembers.clear()
                    }
                }

                // The tip depends on the extra icon's visibility, which the branches above have
                // just updated, so it must be checked after them.
                if (shouldShowDialogPromotion()) {
                    mBindingView.dialogPromotionTip.visibility = View.VISIBLE
                    return
                }
                mBindingView.dialogPromotionTip.visibility = View.GONE
            }

        })
        // A non-empty saved draft is restored with the skip flag set, so the whole watcher ignores
        // this one change.
        if (!TextUtils.isEmpty(chatInfo!!.draft)) {
            _skipTextWatch = true
            inputEditText!!.setText(chatInfo!!.draft)
        }
        // Returning false lets the EditText still handle the touch, placing the cursor and opening
        // the keyboard, after the extra panel is hidden.
        inputEditText?.setOnTouchListener { _: View?, _: MotionEvent? ->
            mBindingView.extraItemsGroup.visibility =
                View.GONE
            false
        }
        // Shared content is sent as a typed message on open. With the "confirm" extra it is sent
        // only after the user accepts the dialog, and nothing is sent if they decline.
        if (mShareContent != null) {
            if (intent.getBooleanExtra("confirm", false)) {
                SDAlertDlg.showMessageDlg(
                    getString(R.string.share_confirm_message),
                    this
                ) { result ->
                    if (result) {
                        chat!!.sendTypedMessage(
                            mShareContent!!.messageType(),
                            mShareContent!!.isRichText(),
                            mShareContent!!.content(),
                            1
                        )

                    }
                }
            } else {
                chat!!.sendTypedMessage(
                    mShareContent!!.messageType(),
                    mShareContent!!.isRichText(),
                    mShareContent!!.content(),
                    1
                )
            }
        }
    }

    override fun needMonitorKeyboard(): Boolean {
        return true
    }

    /**
     * Opening the keyboard shrinks the list, so the view pins to the newest message and keeps
     * following new ones.
     */
    override fun onKeyboardStateChange(isShowing: Boolean) {
        super.onKeyboardStateChange(isShowing)

        if (isShowing) {
            stickToBottom = true
            scrollMessageListToPosition(messageAdapter!!.itemCount - 1, 0)
        }
    }

    override fun registerListeners() {
        sendButton?.setOnClickListener(this)
        messageList?.registerOnListUpdateListener(this)
        mBindingView.messageListView.setOnRefreshListener(this)

        // When scrolling stops, stickToBottom becomes true only if the last item is visible. With
        // 20 items and the last visible position 19 it is true; at 17 it is false. An empty list
        // gives -1 + 1 == 0, which is true.
        mBindingView.messageListView.refreshableView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val lastVisiblePosition = layoutManager?.findLastVisibleItemPosition() ?: -1
                    stickToBottom = lastVisiblePosition + 1 == (messageAdapter?.itemCount ?: 0)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Movements of 10 pixels or less are ignored. A real scroll hides the keyboard and
                // closes the extra panel.
                if (abs(dy) > 10) {
                    if (mIsKeyboardShowing || mBindingView.extraItemsGroup.visibility == View.VISIBLE
                    ) {
                        AndroidPlatformUtil.hideSoftInput(this@ChatActivity)
                        mBindingView.extraItemsGroup.visibility =
                            View.GONE
                    }
                }
            }
        })

        extraActionIcon?.setOnClickListener(this)
        voiceToggleIcon?.setOnClickListener(this)
        mBindingView.messageListView.refreshableView.setOnTouchListener(this)

        // Both the voice area and the hold button forward their touches to the record view, which
        // reports progress through onStatusChange.
        voiceInputView?.setOnTouchListener(mBindingView.voiceRecordView)
        holdToTalkButton?.setOnTouchListener(mBindingView.voiceRecordView)
        mBindingView.voiceRecordView.setOnStatusChangeListener(this)
        mBindingView.itemAlbum.setOnClickListener(this)
        mBindingView.itemVideo.setOnClickListener(this)
        mBindingView.itemCamera.setOnClickListener(this)
        mBindingView.itemDialogue.setOnClickListener(this)
        // Registered only for group chats; onDestroy unregisters under the same condition.
        if (chatInfo!!.chatType == ChatType.kGroupChat) {
            GroupManager.instance().registerGroupInfoUpdateListener(this)

        }

        // The student app opens in voice mode, unless the chat allows text only. The visibility
        // check stops the click from toggling back to the keyboard.
        if (BaseApp.isStudentApp() && mPrepareAbility != PrepareConfig.PrepareAbility.kText) {
            if (voiceInputView?.visibility != View.VISIBLE) {
                voiceToggleIcon?.performClick()
            }
        }

        // kText hides the voice toggle. kVoice forces voice mode and then hides the toggle, so the
        // user cannot switch back. kVoiceAndText keeps the send button shown. No ability leaves
        // the defaults.
        when (mPrepareAbility) {
            PrepareConfig.PrepareAbility.kText -> {
                voiceToggleIcon?.visibility = View.GONE
                sendButton?.visibility = View.VISIBLE
            }
            PrepareConfig.PrepareAbility.kVoice -> {
                if (voiceInputView?.visibility != View.VISIBLE) {
                    voiceToggleIcon?.performClick()
                }
                voiceToggleIcon?.visibility = View.GONE
            }
            PrepareConfig.PrepareAbility.kVoiceAndText -> {
                sendButton?.visibility = View.VISIBLE
            }
            else -> {

            }
        }

        mBindingView.dialogPromotionTip.visibility =
            if (shouldShowDialogPromotion()) View.VISIBLE else View.GONE

        // Both registrations are undone at the start of onDestroy.
        ExcellentTeacherManager.register(this)
        OfficialAccountManager.addListener(officialAccountsUpdateListener)
    }

    /**
     * Load-more is disabled in initViews, so any pull-up only stops its indicator.
     */
    override fun onPullUpToRefresh(refreshView: BaseRefreshRecyclerView<*>?) {
        mBindingView.messageListView.post { mBindingView.messageListView.refreshView.finishLoadMore() }
    }

    /**
     * Saves the current count so onListUpdate can keep the same message in view once older ones
     * are prepended. The callback stops the spinner and turns refresh off when no older messages
     * remain.
     */
    override fun onPullDownToRefresh(refreshView: BaseRefreshRecyclerView<*>?) {
        pendingScrollPosition = messageAdapter?.itemCount ?: 0

        // A null list counts as not started. When loadMore returns false, the callback is taken
        // not to run, so the cleanup below is done here.
        val loadMoreStarted = messageList?.loadMore {
            mBindingView.messageListView.post {
                mBindingView.messageListView.refreshView.finishRefresh()
                if (chat?.hasMoreMessages() == false) {
                    mBindingView.messageListView.refreshView.setEnableRefresh(false)
                }
                // This clears the saved count once the load's update is shown, so a later list
                // update does not scroll to an old position.
                pendingScrollPosition = -1
            }
        } ?: false

        // Nothing is loading: the saved count is dropped and pull-down is disabled.
        if (!loadMoreStarted) {
            pendingScrollPosition = -1
            mBindingView.messageListView.post {
                mBindingView.messageListView.refreshView.finishRefresh()
                mBindingView.messageListView.refreshView.setEnableRefresh(false)
            }
        }
    }

    /**
     * Creates the card once and reuses it for later values. A null announcement empties the
     * container but keeps the card, and the next non-null value updates that card without adding
     * it to the container again.
     */
    private fun observeGroupAnnouncement() {
        announcementViewModel.announcementLiveData.observe(this) { announcement ->
            if (announcement != null) {
                if (_announcementCard == null) {
                    _announcementCard = GroupAnnouncementCard(this).apply {
                        setOnAnnouncementClickListener {
                            // Reads the latest value when the card is clicked, so the detail page
                            // and the read mark use the current announcement rather than the one
                            // first shown.
                            val currentAnnouncement = announcementViewModel.announcementLiveData.value
                            if (currentAnnouncement != null) {
                                chat?.chatId()?.let { gid ->
                                    RouterConstants.openActivity(
                                        this@ChatActivity,
                                        "/message/activity/group/announcement/detail",
                                        Param().apply {
                                            put(
                                                "announcement",
                                                currentAnnouncement
                                            )
                                            put(
                                                "user",
                                                announcementViewModel.userLiveData.value
                                            )
                                        }
                                    )
                                    // Marks the announcement read for this group. Success and
                                    // failure are both ignored here.
                                    announcementViewModel.markAnnouncementRead(
                                        gid,
                                        currentAnnouncement.id,
                                        onSuccess = {
                                        },
                                        onError = { errorMsg ->
                                        }
                                    )
                                }
                            }
                        }
                    }
                    mBindingView.announcementContainer.removeAllViews()
                    mBindingView.announcementContainer.addView(_announcementCard)
                }
                _announcementCard?.setAnnouncement(announcement)
            } else {
                mBindingView.announcementContainer.removeAllViews()
            }
        }
    }

    /**
     * Called from onResume for group chats. The result arrives through announcementLiveData, which
     * observeGroupAnnouncement watches.
     */
    private fun refreshAnnouncement() {
        val gid = chat?.chatId()
        if (gid != null) {
            announcementViewModel.loadAnnouncement(gid)
        }
    }

    /**
     * Also finishes the fetch started in initViews. When the user is no longer a member, the
     * screen closes; otherwise the group-info icon and the group name are set.
     */
    override fun onGroupInfoUpdate() {
        val group = GroupManager.instance()
            .getGroup(chatInfo!!.id)
        if (!group.isMember) {
            finish()
            return
        }
        mNavBarNew?.let {
            it.setRightImageResource(R.mipmap.chat_icon_group_info)
            it.setTitle(group.name)
        }
    }

    /**
     * Hops to the UI thread, then refreshes only the rows whose messages come from uid. It does
     * nothing in single chats or once the screen is finishing or destroyed.
     */
    override fun onExcellentTeacherDataUpdate(uid: Long) {
        if (chatInfo!!.chatType == ChatType.kGroupChat) {
            this.runOnUiThread {
                if (!isFinishing && !isDestroyed && messageAdapter != null) {
                    messageList?.findMessagePositionsByUserId(uid)?.let { positions ->
                        positions.forEach {
                            messageAdapter?.notifyItemChanged(it)
                        }
                    }
                }
            }
        }
    }

    /**
     * Kept as a field so onDestroy can remove the same instance it added.
     */
    private val officialAccountsUpdateListener =
        object : OfficialAccountManager.OnOfficialAccountsUpdateListener {
            override fun onAccountsUpdated() {
                refreshNavigationTitle()
            }
        }

    /**
     * For a shown official profile, the video item is shown and its nickname becomes the title.
     * Otherwise video visibility follows the teacher check, and the title falls back as in
     * onResume. Every row is then rebound.
     */
    private fun refreshNavigationTitle() {
        if (isFinishing || isDestroyed) {
            return
        }
        if (chatInfo?.chatType == ChatType.kSingleChat) {
            val peerId = chat?.chatId() ?: return
            val account = OfficialAccountManager.findProfile(peerId)
            if (account != null && account.show) {
                mBindingView.itemVideo.visibility = View.VISIBLE
                if (account.nickname.isNotEmpty()) {
                    mNavBarNew?.setTitle(account.nickname)
                }
            } else {
                if (BaseApp.isTeacherApp()) {
                    ChatOperation.checkOfficialAccount(this, peerId) { isOfficialAccount ->
                        if (!isFinishing && !isDestroyed) {
                            mBindingView.itemVideo.visibility =
                                if (isOfficialAccount) View.VISIBLE else View.INVISIBLE
                        }
                    }
                } else {
                    mBindingView.itemVideo.visibility = View.INVISIBLE
                }
                val title = if (BaseApp.isStudentApp() && peerId == 3L && AndroidPlatformUtil.isChinese()) {
                    "课程通知"
                } else {
                    chatInfo!!.displayName(this)
                }
                mNavBarNew?.setTitle(title)
            }
            messageAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Sends a local tip in the junior app. It uses chat?.let, so no tip is added if chat is not
     * yet set here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (BaseApp.isJuniorApp()) {
            chat?.let {
                MessageUtils.sendLocalTip(it, getString(R.string.chat_tip_message))
            }
        }
    }

    /**
     * Re-claims the current activity id, so image-selection events reach the chat screen that was
     * resumed last.
     */
    override fun onResume() {
        super.onResume()
        if (chatInfo?.chatType == ChatType.kGroupChat) {
            refreshAnnouncement()
        }
        RendaVelBaseActivity.setCurrentActivityId(_activityStartTime)
        chat?.let {
            it.setPaused(false)
            it.setInBackground(false)
            // The notification id is the chat id cut down to an Int.
            NotificationBuilder.cancel(this, it.chatId().toInt())
            ChatManager.instance().onChatShow(it)
        }
        // A non-empty nickname of a shown official profile wins. Otherwise the fixed student-app
        // title or displayName is used.
        val navBar = mNavBarNew
        if (navBar != null) {
            var title: String? = null
            if (chatInfo?.chatType == ChatType.kSingleChat) {
                val profile = OfficialAccountManager.findProfile(chatInfo!!.id)
                if (profile != null && profile.show && profile.nickname.isNotEmpty()) {
                    title = profile.nickname
                }
            }
            if (title.isNullOrEmpty()) {
                title = if (BaseApp.isStudentApp() && chatInfo!!.id == 3L && AndroidPlatformUtil.isChinese()) {
                    "课程通知"
                } else {
                    chatInfo!!.displayName(this)
                }
            }
            navBar.setTitle(title)
        }
    }

    /**
     * Marks the chat paused and in the background until onResume clears both flags.
     */
    override fun onPause() {
        super.onPause()
        chat?.setPaused(true)
        chat?.setInBackground(true)
    }

    /**
     * Saves the input text as the draft, or "" when there is no text. It expects initData to have
     * set chatManager, chat and the views.
     */
    override fun onStop() {
        super.onStop()
        chatManager!!.saveDraft(
            chat!!,
            if (inputEditText!!.text == null) "" else inputEditText!!.text.toString()
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed results are ignored for every request.
        if (Activity.RESULT_OK != resultCode) {
            return
        }
        when (requestCode) {
            REQUEST_MESSAGE_SELECT_IMAGE -> {
                // Images are handled only while the picker still has a selection pending.
                if (LocalPictureSelectUtils.hasPendingSelection()) {
                    LocalPictureSelectUtils.handleImageResult(this, data
                    ) { paths -> onImagePathsSelected(paths) }
                }
            }
            REQUEST_SELECT_MEMBER_INFO -> {
                if (chatInfo!!.chatType == ChatType.kGroupChat) {
                    // A member picked after typing '@' is inserted at cursorPosition without
                    // another '@', since one was already typed.
                    toggleAtMember(
                        data?.getSerializableExtra("selected_member_info") as? MemberInfo,
                        false
                    )
                }
            }
            REQUEST_MESSAGE_SELECT_REMOTE_IMAGE -> {
                LocalPictureSelectUtils.handlePictureResult(this, data
                ) { pictures ->
                    onPicturesSelected(pictures)
                }
            }
        }
    }

    /**
     * Back first closes the extra panel and consumes the event. Only a second back goes to the
     * base handling.
     */
    override fun onBackNavigationRequested(): Boolean {
        if (mBindingView.extraItemsGroup.visibility == View.VISIBLE) {
            mBindingView.extraItemsGroup.visibility = View.GONE
            return true
        }
        return super.onBackNavigationRequested()
    }

    /**
     * On the first touch of the list, the keyboard and the extra panel close. Returning false
     * leaves scrolling and clicks to the list.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        event?.let {
            if (it.action == MotionEvent.ACTION_DOWN) {
                if (mIsKeyboardShowing || mBindingView.extraItemsGroup.visibility == View.VISIBLE) {
                    AndroidPlatformUtil.hideSoftInput(this@ChatActivity)
                    mBindingView.extraItemsGroup.visibility = View.GONE
                }
            }
        }
        return false
    }

    /**
     * Keeps the hold button's label and pressed state in step with the recording. Only a
     * successful recording sends a message.
     */
    override fun onStatusChange(status: VoiceRecordPressAndHoldView.Status?) {
        when (status) {
            VoiceRecordPressAndHoldView.Status.kRecordSucc -> {
                sendVoiceMessage()
                holdToTalkButton?.text = getString(R.string.hold_to_talk)
                holdToTalkButton?.isPressed = false
            }
            VoiceRecordPressAndHoldView.Status.kIdle -> {
                holdToTalkButton?.text = getString(R.string.hold_to_talk)
                holdToTalkButton?.isPressed = false
            }
            VoiceRecordPressAndHoldView.Status.kRecording -> {
                holdToTalkButton?.text = getString(R.string.release_to_send)
                holdToTalkButton?.isPressed = true
            }
            VoiceRecordPressAndHoldView.Status.kRecordWaitCancel -> {
                holdToTalkButton?.text = getString(R.string.release_to_cancel)
                holdToTalkButton?.isPressed = true
            }
            else -> {

            }
        }
    }

    /**
     * Removes every listener this screen added, then closes the message list and releases the
     * picker before the base teardown.
     */
    override fun onDestroy() {
        OfficialAccountManager.removeListener(officialAccountsUpdateListener)
        ExcellentTeacherManager.unregister(this)

        chatInfo?.run {
            if (chatType == ChatType.kGroupChat) {
                GroupManager.instance().unregisterGroupInfoUpdateListener(this@ChatActivity)
            }
        }

        messageList?.run {
            unregisterOnListUpdateListener(this@ChatActivity)
            close()
        }

        LocalPictureSelectUtils.release()
        super.onDestroy()
    }

    override fun onEventMainThread(event: Event) {
        super.onEventMainThread(event)

        if (ChatEventType.kMessageStatusUpdate == event.type) {
            // -1 when the event data is not a ChatMessage or the message is not in the list.
            val needReloadIndex =
                (event.data as? ChatMessage)?.let { msg ->
                    messageList?.findMessagePosition(msg)
                } ?: -1
            if (needReloadIndex >= 0) {
                messageAdapter?.notifyItemChanged(needReloadIndex)
            }
        } else if (EventTypePicture.kMessageImageSelected == event.type) {
            // Only the chat screen whose id is current sends the chosen images, so chat screens
            // further back do not send them too.
            if (RendaVelBaseActivity.currentActivityId() != _activityStartTime) {
                return
            }
            val paths = ArrayList<String>()
            (event.data as? ArrayList<*>)?.let {
                for (obj in it) {
                    if (obj is String) {
                        paths.add(obj)
                    }
                }
            }

            for (path in paths) {
                chat!!.sendImage(
                    path,
                    1
                )
            }
        } else if (ChatEventType.kMessageAtMember == event.type) {
            val member = event.data as? MemberInfo ?: return
            toggleAtMember(member, true)
        } else if (ChatEventType.kMessageTranslation == event.type) {
            // Re-notifying the list leads to onListUpdate, which rebinds the rows to show
            // translations.
            messageList!!.notifyListUpdate()
        } else if (NoteEventType.kDraftCountChanged == event.type) {
            // The first draft-count change shows the dialog and persists the flag first, so later
            // changes never show it again.
            if (!_hasNoteDraft) {
                AppKeyValueStore.putBoolean(
                    "note_draft", true
                )
                _hasNoteDraft = true
                val dlg =
                    SDAlertDlg.showDlg(
                        getString(R.string.note_draft_title),
                        getString(R.string.note_draft_message),
                        this
                    ) { result ->
                        if (result) {
                            RouterConstants.openActivity(
                                this,
                                "/note/activity/list",
                                Param()
                            )
                        }
                    }
                dlg?.setConfirmText(getString(R.string.note_draft_confirm))?.setConfirmColor(R.color.chat_dialog_confirm)
                    ?.setCancelText(getString(R.string.cancel))
            }
        } else if (VoicePlayerStatus.kComplete == event.type) {
            // When a voice clip finishes, the neighbouring unread voice message plays next and is
            // marked read. Without one, or without a URL, playback stops.
            val messageId = event.data.toString()

            val nextVoiceMessage =
                messageList!!.getNeighbourUnReadVoiceMessage(messageId) ?: return
            val voiceUrl = VoiceMessageContent().parse(
                nextVoiceMessage.message
                    .getContent()
            ).url ?: return
            VoicePlayer.instance().play(this, voiceUrl)
            nextVoiceMessage.message.markReadVoice()
        }
    }

    /**
     * Scroll rules, in order. The first update always goes to the end, after layout. While stuck
     * to the bottom, the view follows new items. After a pull-down load it keeps the former top
     * message in place.
     */
    override fun onListUpdate() {
        messageAdapter!!.onListUpdate()

        if (firstListUpdate) {
            firstListUpdate = false
            stickToBottom = true
            mBindingView.messageListView.post {
                if (messageAdapter!!.itemCount > 0) {
                    scrollMessageListToPosition(messageAdapter!!.itemCount - 1, 0)
                }
            }
            return
        }

        if (stickToBottom) {
            scrollMessageListToPosition(messageAdapter!!.itemCount - 1, 0)
            return
        }

        if (pendingScrollPosition >= 0 && messageAdapter!!.itemCount > pendingScrollPosition) {
            // Example: 20 items before the load and 50 after gives 30, the new index of the
            // message that was first before.
            val newStartPosition = messageAdapter!!.itemCount - pendingScrollPosition
            pendingScrollPosition = -1
            scrollMessageListToPosition(newStartPosition, 0)
        }
    }

    /**
     * The right nav icon opens group info only in group chats.
     */
    override fun onNavBarRightViewClick() {
        if (chatInfo!!.chatType == ChatType.kGroupChat) {
            GroupInfoActivity.open(
                this, GroupManager.instance().getGroup(chat!!.chatId())
            )
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.bn_send -> {
                sendTextMessage()
            }
            // Video picker: one item, images not required, with the result sent through
            // onPicturesSelected.
            R.id.item_video -> {
                mBindingView.extraItemsGroup.visibility =
                    View.GONE
                LocalPictureSelectUtils.select(
                    this,
                    LocalPictureSelectUtils.Builder().apply {
                        setImageOnly(false)
                        setMaxCount(1)
                        setRequestCode(REQUEST_MESSAGE_SELECT_REMOTE_IMAGE)
                        setPermissionTip(getPhotoSelectHint())
                    }
                )
            }
            // Album picker: up to nine items. The result arrives as paths and each one is sent as
            // an image.
            R.id.item_album -> {
                mBindingView.extraItemsGroup.visibility =
                    View.GONE
                LocalPictureSelectUtils.select(
                    this,
                    LocalPictureSelectUtils.Builder().apply {
                        setMaxCount(9)
                        setMediaType(3)
                        setRequestCode(REQUEST_MESSAGE_SELECT_IMAGE)
                        setPermissionTip(getPhotoSelectHint())
                    }
                )
            }
            // The extra panel and the soft keyboard are shown one at a time: opening the panel
            // hides the keyboard, and closing it shows the keyboard again.
            R.id.iv_extra -> {
                if (mBindingView.extraItemsGroup.visibility == View.GONE) {
                    UMAnalyticsHelper.reportEvent(
                        this,
                        "message_tab",
                        "点击\"+\"号"
                    )
                    mBindingView.extraItemsGroup.visibility =
                        View.VISIBLE
                    AndroidPlatformUtil.hideSoftInput(this)
                } else {
                    mBindingView.extraItemsGroup.visibility =
                        View.GONE
                    AndroidPlatformUtil.showSoftInput(
                        inputEditText,
                        this
                    )
                }
            }
            R.id.item_camera -> {
                mBindingView.extraItemsGroup.visibility = View.GONE
                LocalPictureSelectUtils.select(
                    this,
                    LocalPictureSelectUtils.Builder().apply {
                        setUseCamera(true)
                        setMediaType(3)
                        setMaxCount(1)
                        setRequestCode(REQUEST_MESSAGE_SELECT_IMAGE)
                        setPermissionTip(getPhotoSelectHint())
                    }
                )
            }
            R.id.iv_voice_switch -> {
                toggleVoiceInput()
            }
            // The first click hides the promotion tip for good. Non-empty dialog content is sent
            // as text with the current mentions.
            R.id.item_dialogue -> {
                UMAnalyticsHelper.reportEvent(this, "Dialogue_Page", "弹窗出现")
                mBindingView.dialogPromotionTip.visibility = View.GONE
                AppKeyValueStore.putBoolean("has_clicked_dialog_promotion", true)
                StartDialogueDialog.show(this) { result, content ->
                    if (result && !TextUtils.isEmpty(content)) {
                        UMAnalyticsHelper.report("Dialogue_Page", "发送点击")
                        chat?.sendTextMessage(atMembers, content, 1)
                    }
                }
            }
        }
    }

    /**
     * Only the first picture is used. Its mime type is forced to "video/mp4" on Android 13 and
     * later, or when it is missing.
     */
    private fun onPicturesSelected(pictures: List<Picture>) {
        if (pictures.isEmpty()) return
        val picture = pictures[0]
        val type = picture.mimeType

        if (AndroidPlatformUtil.isSdkAtLeast(Build.VERSION_CODES.TIRAMISU) ||
            (type == null || type.isEmpty())) {
            picture.mimeType = "video/mp4"
        }
        val isOfficialAccount = chatInfo?.chatType == ChatType.kSingleChat &&
                OfficialAccountManager.findProfile(chat!!.chatId())?.show == true

        // Shown official accounts get the picture sent directly. Other chats get the video
        // uploaded and the link sent as text.
        if (isOfficialAccount) {
            MessageUtils.sendPicture(this, chat!!, picture)
        } else {
            MessageUtils.uploadVideo(this, picture) { link ->
                chat!!.sendText(
                    getString(R.string.video_link_message, link),
                    1
                )
            }
        }
    }

    private fun onImagePathsSelected(paths: List<String>) {
        for (path in paths) {
            chat!!.sendImage(path, 1)
        }
    }

    /**
     * Switching back to the keyboard clears the input. Because the skip flag is not set, the
     * watcher then empties a group chat's mentions. Either way the extra panel closes.
     */
    private fun toggleVoiceInput() {
        if (voiceInputView!!.visibility == View.GONE) {
            voiceToggleIcon!!.setImageResource(R.drawable.chat_icon_keyboard)
            voiceInputView!!.visibility =
                View.VISIBLE
            AndroidPlatformUtil.hideSoftInputFromView(this, inputEditText!!)
            inputEditText!!.clearFocus()
            inputEditText!!.visibility = View.GONE
        } else {
            voiceToggleIcon!!.setImageResource(R.drawable.chat_icon_voice)
            voiceInputView!!.visibility =
                View.GONE
            inputEditText!!.visibility =
                View.VISIBLE
            inputEditText!!.setText("")
            AndroidPlatformUtil.showSoftInput(
                inputEditText,
                this
            )
        }
        mBindingView.extraItemsGroup.visibility = View.GONE
    }

    private fun getPhotoSelectHint(): String {
        // The permission hint is given only in a Chinese locale and is empty otherwise.
        return if (AndroidPlatformUtil.isChinese()) "用于拍照或者选择图片发送" else ""
    }

    private fun sendTextMessage() {
        val content = inputEditText!!.text.toString()
        // The input is cleared only when the chat accepts the message, so failed text stays in
        // place. Clearing it lets the watcher empty the mentions.
        if (!TextUtils.isEmpty(content) && chat!!.sendTextMessage(
                atMembers, content,
                1
            )
        ) {
            inputEditText!!.setText("")
        }
    }

    /**
     * A new member is recorded and their text inserted. For an existing member, the picker path
     * deletes the '@' just typed, and the append path does nothing.
     */
    private fun toggleAtMember(info: MemberInfo?, appendAtEnd: Boolean) {
        info ?: return
        if (atMembers[info.id] == null) {
            if (appendAtEnd) {
                inputEditText!!.append("@" + info.nickname + "\u2005")
            } else {
                inputEditText!!.text.insert(
                    cursorPosition,
                    info.nickname + "\u2005"
                )
            }
            atMembers.put(info.id, info)
        } else {
            if (!appendAtEnd) {
                inputEditText!!.text.delete(cursorPosition - 1, cursorPosition)
            }
        }
    }

    private fun scrollMessageListToPosition(
        position: Int, offset: Int
    ) {
        LogEx.d("scrollMessageListToPosition $position")
        // Positions outside 0 until itemCount are ignored, so an empty list's -1 does nothing.
        if (position < 0 || position >= messageAdapter?.itemCount ?: 0) return
        // An offset of 0 only brings the item into view.
        if (offset == 0) {
            layoutManager?.scrollToPosition(position)
        } else {
            layoutManager?.scrollToPositionWithOffset(position, offset)
        }
    }

    private fun shouldShowDialogPromotion(): Boolean {
        // The tip stays until its item is clicked once, and only while the extra icon is visible.
        return (!AppKeyValueStore.getBoolean("has_clicked_dialog_promotion", false)
                && extraActionIcon?.visibility == View.VISIBLE)
    }

    private fun sendVoiceMessage() {
        // Moves the recording into the voice folder under a timestamped .amr name. Any file
        // already there is removed first so it cannot block the rename.
        val targetPath =
            (AppStoragePaths.voiceDir() + System.currentTimeMillis() +
                    ".amr")
        val targetFile = File(targetPath)
        if (targetFile.exists()) {
            targetFile.delete()
        }
        val tempFile = File(mBindingView.voiceRecordView.recordPath)
        val renamed = tempFile.renameTo(targetFile)
        // If the rename fails, the recording is sent from its original path.
        val savedPath = if (renamed) targetPath else tempFile.path
        chat!!.sendVoiceWithDuration(savedPath, mBindingView.voiceRecordView.durationSecs, 1)
    }
}
