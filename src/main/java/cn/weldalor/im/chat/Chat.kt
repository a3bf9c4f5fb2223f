/*
 * Keeps one conversation's messages in a list sorted by time, loads older pages from the local
 * database and then from the server, and sends new messages. Sends from every Chat go through one
 * shared queue in the companion object, so only one message is in flight across all conversations.
 * A send runs addAndSend, then enqueueOrDispatch, then dispatchSend, which uploads a picture or
 * voice file first when needed, then sendMessage. On success or failure the queue advances through
 * dispatchNext. History loads use two cursors: oldestTime and oldestClientId for local pages, and
 * offset for server pages.
 */
package cn.weldalor.im.chat

import android.content.Context
import android.text.TextUtils
import androidx.collection.LongSparseArray
import androidx.core.util.Pair
import cn.weldalor.im.chat.callbacks.IChatIdentifier
import cn.weldalor.im.chat.data.ChatMessageType
import cn.weldalor.im.chat.data.ChatType
import cn.weldalor.im.chat.data.Status
import cn.weldalor.im.chat.utils.ExcellentTeacherManager
import cn.weldalor.im.chat.utils.MemberInfoManager
import cn.weldalor.im.database.ChatMessageDataOperation
import cn.weldalor.im.picture.PictureMessageTask
import cn.weldalor.im.util.ImServerHelper
import cn.weldalor.im.voice.AudioUploadOperation
import com.rendavel.web.callback.OnAudioUploaded
import com.obvalia.account.AccountImpl
import com.obvalia.account.image.MemberInfo
import com.obvalia.network.HttpTask
import com.obvalia.network.data.list.BaseList
import com.obvalia.utils.AppInstanceHelper
import com.obvalia.utils.bitmap.BitmapUtil
import com.obvalia.utils.storage.AppStoragePaths
import com.obvalia.utils.toast.ToastUtil
import java.io.File
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A subclass supplies createRequest, the network call for one message. The list is exposed through
 * itemCount and itemAt. When loadFirstPage is true, the first page starts loading during
 * construction.
 */
abstract class Chat(
    private val mContext: Context,
    private val targetId: Long,
    private val mChatType: ChatType,
    loadFirstPage: Boolean
) : BaseList<ChatMessage>(), IChatIdentifier {
    /**
     * Captured once at construction. isOwnAccount compares it with the current user, so most send
     * methods refuse to send after the account changes.
     */
    private val ownerUid: Long = AccountImpl.instance().getUserId()

    var headAvailable: Boolean = true
    var tailAvailable: Boolean = true

    /**
     * Every load, send, insert and remove changes this list. After merges, order is restored with
     * compareMessages, and itemAt indexes straight into it.
     */
    private val messages = ArrayList<ChatMessage>()     // 聊天消息，按time升序排列

    /**
     * Held only around the checkExcellentTeacher calls in appendMessages and appendMessage.
     */
    private val lock = Any()

    /**
     * The upload or send task in flight for this chat. It is set by dispatchSend and sendMessage,
     * cleared when the send ends, and cancelled by cancelPending.
     */
    private var pendingRequest: HttpTask? = null

    /**
     * clampMsgId keeps this at the smallest msgid seen so far. Zero means none has been seen yet.
     * It is sent as "offset" in server history requests.
     */
    private var offset: Long = 0                   //当前列表中最老一条消息的 msgId，用来获取后面（老）的消息
    /**
     * Starts true only when the chat type has a table name. Otherwise loadMore goes straight to
     * the server path.
     */
    private var hasMore: Boolean = !TextUtils.isEmpty(mChatType.getTableName())

    /**
     * Its hasMore flag says whether server history remains. It is updated from the server's "more"
     * field and persisted with save().
     */
    private val messageInfo = ChatMessageOnServer.instance().getMessageInfo(targetId)            //表中缓存的消息信息
    /**
     * With oldestClientId, this is the cursor for the next local page. It stays zero until the
     * first non-empty page, and insertMessage also reads it.
     */
    private var oldestTime: Long = 0
    private var oldestClientId: Long = 0

    /** While its screen is paused or the app is in the background, what arrives is unread. */
    private var paused = false
    private var inBackground = false

    fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    fun setInBackground(inBackground: Boolean) {
        this.inBackground = inBackground
    }

    /**
     * True only when the screen is neither paused nor in the background.
     */
    fun isShown(): Boolean = !paused && !inBackground

    /**
     * 加载消息列表
     */
    init {
        // The load runs without a callback.
        if (loadFirstPage) {
            loadMore()
        }
    }

    private fun isOwnAccount(): Boolean {
        return ownerUid == AccountImpl.instance().getUserId()
    }

    /**
     * The message shows at the end of the list and the UI is notified before the send is queued,
     * so it appears at once.
     */
    private fun addAndSend(message: ChatMessage) {
        messages.add(message)
        notifyListUpdate()

        enqueueOrDispatch(Pair(this, message))
    }

    /**
     * 创建网络发送请求
     */
    protected abstract fun createRequest(message: ChatMessage, listener: HttpTask.Listener): HttpTask

    /**
     * 发送消息
     */
    private fun sendMessage(message: ChatMessage) {
        // The task is stored so that cancelPending can cancel it. The listener handles both
        // outcomes.
        pendingRequest = createRequest(message, HttpTask.Listener { task ->
            val result = task.result
            if (result.success) {
                val json = result.data
                var msgId = json.optLong("msgid")
                var omsgid = json.optLong("omsgid")
                // The server's "ct" is in seconds and is scaled to milliseconds to match local
                // times.
                var createTimestamp = json.optLong("ct") * 1000
                val sendTime = message.getCreateTime()
                // The server time is used when the local send time is later than it, or when the
                // send began within the last 30 seconds. For example, sendTime 100000 and
                // ct-derived 95000 gives 95000. With sendTime 90000, server 95000 and now 200000,
                // 90000 + 30000 is not after now, so 90000 is kept.
                val createTime = if (sendTime > createTimestamp || sendTime + 30 * 1000 > System.currentTimeMillis()
                ) {
                    createTimestamp
                } else {
                    // 本地创建时间不晚于服务器时间且已超过30秒时，使用本地时间作为创建时间
                    sendTime
                }
                message.updateMsgIds(mContext, msgId, createTime, omsgid)
                message.setStatus(Status.NORMAL)

                // pendingSend is cleared before dispatchNext, which sets it again only if the
                // queue still holds an entry.
                pendingSend = null
                pendingRequest = null
                dispatchNext()
            } else {
                markSendFailed(message, result.errMsg())
            }
        })
    }

    /**
     * 标记消息发送失败
     */
    private fun markSendFailed(message: ChatMessage, errMsg: String) {
        // The failure is shown, the message is marked FAILED, and the queue moves on so one
        // failure does not hold up later sends.
        ToastUtil.show(errMsg)
        message.setStatus(Status.FAILED)

        pendingSend = null
        pendingRequest = null
        dispatchNext()
    }

    /**
     * 取消当前聊天正在发送的消息，并继续发送队列中的下一条
     */
    private fun cancelPending() {
        // This acts only when nothing is in flight or the in-flight send belongs to this chat, so
        // another chat's send is never cancelled from here.
        if (pendingSend != null && this !== pendingSend!!.first) {
            return
        }
        pendingSend = null
        if (pendingRequest != null) {
            pendingRequest!!.cancel()
            pendingRequest = null
        }
        dispatchNext()
    }

    /**
     * 消息重发
     */
    fun resendMessage(message: ChatMessage) {
        // Messages not in this chat's list are ignored, and so is the message currently being
        // sent.
        if (!messages.contains(message)) {
            return
        }
        if (pendingSend != null && pendingSend!!.second === message) {
            return  //  消息正在发送中
        }
        message.setStatus(Status.SENDING)
        enqueueOrDispatch(Pair(this, message))
    }

    /**
     * 取消正在发送的消息
     */
    fun close() {
        // Cancels only this chat's in-flight send, then lets the shared queue continue.
        cancelPending()
    }

    /**
     * 获取消息
     */
    fun findMessageById(msgId: Long): ChatMessage? {
        // A linear scan that returns the first match. loadMore calls it only for non-zero ids.
        for (chatMessage in messages) {
            if (msgId == chatMessage.getMsgId()) {
                return chatMessage
            }
        }
        return null
    }

    /**
     * 从服务器获取更多的消息
     */
    fun loadMore(callback: (() -> Unit)? = null) {
        // The local database is read while hasMore is true. After that, pages come from the server
        // while messageInfo allows.
        if (hasMore) {
            // The page is read on the IO dispatcher and joins the list on the main thread, where
            // every other change to it is made.
            CoroutineScope(Dispatchers.Main).launch {
                // 多取一条，用于判断是否还有更多消息
                val chatMessageDatas = withContext(Dispatchers.IO) { ChatMessageDataOperation.queryByChatIdAndTimeWithLimit(
                    mContext,
                    mChatType.value(), targetId, oldestTime, 21, oldestClientId) }
                // Copied into a mutable list so that the extra row can be dropped.
                val messages = ArrayList(chatMessageDatas)
                // 21 rows are asked for. For example, 21 rows back means hasMore is true and 20
                // are kept, while 15 rows back means hasMore is false and all 15 are kept.
                hasMore = messages.size > 20
                if (hasMore) {
                    messages.removeAt(messages.size - 1)
                }
                if (messages.isNotEmpty()) {
                    // The last kept row's createTime and clientId become the cursor for the next
                    // local query.
                    oldestTime = messages[messages.size - 1].createTime
                    oldestClientId = messages[messages.size - 1].clientId
                }
                val appendList = ArrayList<ChatMessage>()
                // A row whose content is not valid JSON is logged and skipped.
                for (chatMessageData in messages) {
                    val clientId = chatMessageData.clientId
                    val dataString = chatMessageData.content
                    try {
                        val data = JSONObject(dataString)
                        val message = ChatMessage(mChatType, clientId).fillFromJson(data)
                        // Only messages with a server id move offset and are checked against ids
                        // already in the list.
                        if (message.getMsgId() != 0L) {
                            offset = clampMsgId(data.optLong("msgid"))
                            if (findMessageById(message.getMsgId()) != null) {
                                continue
                            }
                        }
                        // A message sent before the page was read is in the list already, under this clientId.
                        if (this@Chat.messages.any { it.getClientId() == clientId }) continue
                        appendList.add(message)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                // The new page is sorted, put at the head, and then the whole list is re-sorted,
                // because new pages can interleave with messages already present.
                sortMessages(appendList)
                if (appendList.isNotEmpty()) {
                    this@Chat.messages.addAll(0, appendList)
                    sortMessages(this@Chat.messages)
                    // The teacher check runs only for the newly added messages.
                    appendMessages(appendList)
                    notifyListUpdate()
                }
                // The server is asked only when local history is used up and the list is still
                // empty. Otherwise the callback runs now.
                if (!hasMore && this@Chat.messages.isEmpty() && messageInfo.hasMore()) {
                    loadMoreFromServer(callback)
                } else {
                    callback?.invoke()
                }
            }
            return
        }

        // Local history is used up, or the chat type has no table, so the server path is taken.
        if (messageInfo.hasMore()) {
            loadMoreFromServer(callback)
        } else {
            callback?.invoke()
        }
    }

    /**
     * Group chats send "dialogid" and single chats send "touid". Other types send neither. On the
     * first request the offset is 0.
     */
    private fun loadMoreFromServer(callback: (() -> Unit)?) {
        val params = JSONObject()
        try {
            params.put("ctype", chatType().value())
            if (chatType() === ChatType.kGroupChat) {
                params.put("dialogid", chatId())
            } else if (chatType() === ChatType.kSingleChat) {
                params.put("touid", chatId())
            }
            params.put("offset", offset)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        ImServerHelper.instance().post("/im/history/msgs", params) { task ->
            // The callback is told whenever the load ends, whatever it brought. The page joins the
            // list on the main thread, as in loadMore.
            CoroutineScope(Dispatchers.Main).launch { try {
                // On failure the list is still refreshed. The finally block below invokes the
                // callback.
                if (!task.result.success) {
                    this@Chat.notifyListUpdate()
                    return@launch
                }
                // When there is no "ent" object, messageInfo's more flag is left unchanged.
                val ent = task.result.data.optJSONObject("ent") ?: return@launch

                val ext = task.result.data.optJSONObject("ext")
                val users = ext?.optJSONArray("users")
                if (users != null) {
                    // Each user in "ext" is parsed and handed to MemberInfoManager.
                    for (i in 0 until users.length()) {
                        val memberInfo = MemberInfo().parse(users.optJSONObject(i))
                        MemberInfoManager.instance().updateMemberInfo(memberInfo, true)
                    }
                }

                val items = ent.optJSONArray("items")
                // With no items, only the more flag is recorded and persisted.
                if (items == null) {
                    this@Chat.messageInfo.setHasMore(ent.optBoolean("more"))
                    ChatMessageOnServer.instance().save()
                    return@launch
                }
                // parseMessages already drops repeats, and it also moves offset.
                val serverMessages = this@Chat.parseMessages(items)
                sortMessages(serverMessages)
                // 将从服务器获取的消息保存到数据库
                serverMessages.forEach { message ->
                    message.saveToDb(this@Chat.mContext)
                }
                // 合并消息：将从服务器获取到的消息添加到列表头部
                if (serverMessages.isNotEmpty()) {
                    // Server pages are older than the list, so they are put at the head and the
                    // whole list is re-sorted.
                    this@Chat.messages.addAll(0, serverMessages)
                    sortMessages(this@Chat.messages)
                    this@Chat.appendMessages(serverMessages)
                    this@Chat.notifyListUpdate()
                }
                // Saved after the merge. hasMoreMessages reads this flag.
                this@Chat.messageInfo.setHasMore(ent.optBoolean("more"))
                ChatMessageOnServer.instance().save()
            } finally {
                // This runs on every path, including early returns and exceptions, so the caller
                // is always told.
                callback?.invoke()
            } }
        }
    }

    /**
     * 解析服务器返回的消息，跳过本地已存在的消息
     */
    private suspend fun parseMessages(items: JSONArray): ArrayList<ChatMessage> {
        // offset moves for every item, kept or not, so the next request starts past skipped ones.
        // An item is kept only if it parses, matches this chat's type and checkRepeat says it is
        // new. ChatManager.saveMessage is also given each kept item.
        val result = ArrayList<ChatMessage>()
        for (i in 0 until items.length()) {
            val item = items.optJSONObject(i) ?: continue
            val message = ChatMessage.fromJson(item)
            offset = clampMsgId(item.optLong("msgid"))
            if (message != null && message.chatType() == chatType()) {
                if (!message.checkRepeat(mContext)) {
                    ChatManager.getInstance().saveMessage(message, true)
                    result.add(message)
                }
            }
        }
        return result
    }

    /**
     * Returns the smaller of offset and msgId, with zero meaning no offset yet. For example,
     * offset 0 and msgId 500 gives 500; offset 500 and 480 gives 480; offset 480 and 600 gives
     * 480.
     */
    private fun clampMsgId(msgId: Long): Long {
        return if (offset == 0L) {
            msgId
        } else {
            Math.min(offset, msgId)
        }
    }

    private fun appendMessages (messageList: List<ChatMessage>){
        synchronized(lock) {
            for (message in messageList) {
                checkExcellentTeacher(message)
            }
        }
    }

    private fun appendMessage (message: ChatMessage) {
        synchronized(lock) {
            checkExcellentTeacher(message)
        }
    }


    /**
     * 按 time -> realMsgId -> msgId -> clientId 升序排序
     */
    private fun sortMessages(list: ArrayList<ChatMessage>) {
        // Collections.sort is stable, so equal elements keep their order.
        Collections.sort(list, Comparator { lhs, rhs -> compareMessages(lhs, rhs) })
    }

    /**
     * 检查优秀老师
     */
    private fun checkExcellentTeacher(message: ChatMessage) {
        // This applies only in the student app. When the peer's member info has flag 2, that uid
        // is recorded with ExcellentTeacherManager.
        val member = message.getPeerMemberInfo()
        if (AppInstanceHelper.isStudentApp()) {
            if (member.hasFlag(2)) {
                ExcellentTeacherManager.addTeacher(member.getUid())
            }
        }
    }

    /**
     * This count bounds valid indexes for itemAt, which reads the list directly.
     */
    override fun itemCount(): Int {
        return messages.size
    }

    override fun itemAt(index: Int): ChatMessage {
        return messages[index]
    }

    /**
     * 获取消息发送对象的聊天类型
     */
    override fun chatType(): ChatType {
        return mChatType
    }

    /**
     * 获取消息发送对象的ID
     */
    override fun chatId(): Long {
        return targetId
    }

    /**
     * 是否有更多消息
     */
    fun hasMoreMessages(): Boolean {
       // True when either the local store or the server may still have older messages.
       return hasMore or messageInfo.hasMore()
    }

    /**
     * 删除消息
     */
    fun deleteMessage(message: ChatMessage) {
        // A message still being sent is removed only locally: its upload or send is cancelled, the
        // queue advances, and no server delete is made.
        if (pendingSend != null && pendingSend!!.second === message) {
            cancelPending()
            message.deleteFromDb(mContext)
            messages.remove(message)
            notifyListUpdate()
            ChatManager.getInstance().handleChatDelete(this)
            return
        }

        val requestJo = JSONObject()
        try {
            requestJo.put("msgid", message.getMsgId())
        } catch (e: JSONException) {
            // do noghing
        }

        // Otherwise the server delete must succeed before the local copy is removed. On failure a
        // toast is shown and the message stays.
        ImServerHelper.instance().postWithOwner(this, "/im/del/msg", requestJo, HttpTask.Listener { task ->
            if (task.result.success) {
                message.deleteFromDb(mContext)
                messages.remove(message)
                notifyListUpdate()
                ChatManager.getInstance().handleChatDelete(this)
            } else {
                ToastUtil.show(task.result.errMsg())
            }
        })
    }

    /**
     * 移除 msgId 或原始 msgId 匹配的消息，返回第一条被移除的消息
     */
    fun removeMessages(msgId: Long, origMsgId: Long): ChatMessage? {
        // Tip messages are never removed. Each id is matched against both msgId and originalMsgId,
        // every match is removed and marked saving, and only the first is returned. For example,
        // msgId 10 and origMsgId 0 removes each message whose msgId or originalMsgId is 10.
        var removedMessage: ChatMessage? = null
        // When both ids are non-positive nothing can match, so null is returned at once.
        if (msgId <= 0 && origMsgId <= 0) {
            return null
        }

        val iterator = messages.iterator()
        while (iterator.hasNext()) {
            val chatMessage = iterator.next()
            if (chatMessage.getMessageType() == ChatMessageType.kTip) {
                continue
            }
            val compareMsgId = msgId > 0 && (chatMessage.getMsgId() == msgId || chatMessage.getOriginalMsgId() == msgId)
            val compareOrigMsgId = origMsgId > 0 && (chatMessage.getOriginalMsgId() == origMsgId || chatMessage.getMsgId() == origMsgId)
            if (compareMsgId || compareOrigMsgId) {
                chatMessage.setSaving(true)
                iterator.remove()
                if (removedMessage == null) {
                    removedMessage = chatMessage
                }
            }
        }
        if (removedMessage != null) {
            // The UI is notified only when something was removed.
            notifyListUpdate()
        }
        return removedMessage
    }


    /**
     * 插入消息
     */
    fun insertMessage(message: ChatMessage?) {
        if (message != null) {
            // A recall tip older than the oldest loaded message, while history remains, cannot be
            // placed in order. It is dropped and hasMore is set true. For example, with oldestTime
            // 1000, a tip at 900 is ignored.
            if (message.getMessageType() == ChatMessageType.kTip && message.getRecallMsgId() > 0
                // 消息未加载完时，无法判断消息的顺序，所以进行标记并忽略消息
                && hasMoreMessages() && oldestTime > 0 && message.getCreateTime() < oldestTime
            ) {
                hasMore = true
                return
            }

            // A full sort is needed only when the new message sorts before the current last one.
            // In-order arrivals are just appended.
            var need_sort= false
            if (messages.isNotEmpty()) {
                val cur_big = messages[messages.size - 1]
                val compare = compareMessages(cur_big, message)
                if (compare > 0) need_sort = true
            }

            messages.add(message)
            if(need_sort) sortMessages(messages)

            appendMessage(message)

            notifyListUpdate()
        }
    }

    /**
     * 是否重复消息：
     * 当前插入的消息 ID 是否在消息列表中存在
     */
    fun isDuplicate(message: ChatMessage): Boolean {
        // Only sent messages with a non-zero localId are checked, matched by localId against the
        // list.
        if (message.getLocalId() != 0L && message.isSend()) {
            for (existing in messages) {
                if (existing.getLocalId() == message.getLocalId()) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 发消息
     */
    fun sendImage(imgPath: String?, subType: Int): Boolean {
        if (!this.isOwnAccount()) {
            return false
        }
        // The temporary file name is the current time in milliseconds under the temp directory.
        val targetPath = AppStoragePaths.getTempDir() + System.currentTimeMillis() //  压缩图片到临时路径
        val yasuo = BitmapUtil.compress(File(imgPath), File(targetPath), BitmapUtil.DEFAULT_MAX_SIZE)
        var thumbPath: String? = null
        // If compression fails, the original path is sent and no thumbnail is made. If the
        // thumbnail fails, thumbPath is null.
        if (yasuo) {
            thumbPath = targetPath + "thumb"
            val ok = PictureMessageTask.createThumbnail(mContext, File(targetPath), File(thumbPath))
            if (!ok) {
                thumbPath = null
            }
        }
        val message = ChatMessage.createPictureMessage(mContext, this, if (yasuo) targetPath else imgPath, thumbPath)
        message.subType = subType
        addAndSend(message)
        return true
    }

    fun sendTextMessage(atMembers: LongSparseArray<MemberInfo>?, content: String?, subType: Int): Boolean {
        if (!this.isOwnAccount()) {
            return false
        }
        val message = ChatMessage.createTextMessage(mContext, atMembers, this, content)
        message.subType = subType
        addAndSend(message)
        return true
    }

    fun sendTypedMessage(type: ChatMessageType, isUploaded: Boolean, content: String?, subType: Int): Boolean {
        if (!this.isOwnAccount()) {
            return false
        }
        val message = ChatMessage.createMessage(mContext, type, this, content)
        message.subType = subType
        // The uploaded flag is applied only to picture messages.
        if (type === ChatMessageType.kPicture) {
            message.setUploaded(isUploaded)
        }
        addAndSend(message)
        return true
    }

    /**
     * A plain text send with no @-mentioned members.
     */
    fun sendText(content: String?, subType: Int): Boolean {
        return this.sendTextMessage(null, content, subType)
    }

    fun sendVideo(content: String?, subType: Int): Boolean {
        if (!this.isOwnAccount()) {
            return false
        }
        val message = ChatMessage.createVideoMessage(mContext, this, content)
        message.subType = subType
        addAndSend(message)
        return true
    }

    fun sendVoiceWithDuration(recordFile: String?, duration: Int, subType: Int): Boolean {
        if (!this.isOwnAccount()) {
            return false
        }
        val message = ChatMessage.createVoiceMessage(mContext, this, recordFile, duration)
        message.subType = subType
        addAndSend(message)
        return true
    }

    /**
     * This skips the isOwnAccount check and always returns true.
     */
    fun sendImageContent(content: String?, isUploaded: Boolean, subType: Int): Boolean {
        val message = ChatMessage.createImageMessage(mContext, this, content)
        message.subType = subType
        message.setUploaded(isUploaded)
        addAndSend(message)
        return true
    }

    companion object {
        /**
         * Shared by every Chat, so at most one message is in flight across the app. Null means
         * idle.
         */
        private var pendingSend: Pair<Chat, ChatMessage>? = null

        /**
         * A first-in, first-out queue: enqueueOrDispatch appends at the end and dispatchNext takes
         * from index 0.
         */
        private val pendingQueue = ArrayList<Pair<Chat, ChatMessage>>()


        /**
         * The message is sent at once when idle, otherwise it waits in the queue.
         */
        private fun enqueueOrDispatch(pair: Pair<Chat, ChatMessage>) {
            if (pendingSend != null) {
                pendingQueue.add(pair)
            } else {
                dispatchSend(pair)
            }
        }

        /**
         * With an empty queue this does nothing, and pendingSend stays as the caller left it.
         */
        private fun dispatchNext() {
            if (pendingQueue.isNotEmpty()) {
                val pair = pendingQueue.removeAt(0)
                dispatchSend(pair)
            }
        }

        /**
         * 发送消息：未上传的图片和语音先上传，再发送
         */
        private fun dispatchSend(pair: Pair<Chat, ChatMessage>) {
            // pendingSend is set before any upload starts, so sends that arrive during the upload
            // wait in the queue.
            pendingSend = pair
            val message = pair.second
            val chat = pair.first
            // A picture or voice message not yet uploaded is uploaded first, its content is
            // replaced with the upload result, and then it is sent. Either failure goes to
            // markSendFailed, which advances the queue.
            if (message.getMessageType() === ChatMessageType.kPicture && !message.isUploaded()) {
                chat.pendingRequest = PictureMessageTask.upload(message.getContent(),
                    object : PictureMessageTask.OnUploadPicture {
                        override fun onFailed(errMsg: String) {
                            chat.markSendFailed(message, errMsg)
                        }

                        override fun onSuccess(content: String) {
                            message.setUploadedContent(chat.mContext, content)
                            chat.sendMessage(message)
                        }
                    })
            } else if (message.getMessageType() === ChatMessageType.kVoice && !message.isUploaded()) {
                chat.pendingRequest = AudioUploadOperation.upload(message.getContent(), object : OnAudioUploaded {
                    override fun onSuccess(content: String) {
                        message.setUploadedContent(chat.mContext, content)
                        chat.sendMessage(message)
                    }

                    override fun onFailed(errMsg: String) {
                        chat.markSendFailed(message, errMsg)
                    }
                })
            } else {
                chat.sendMessage(message)
            }
        }

        /**
         * 比较消息：time -> realMsgId -> msgId -> clientId 升序
         */
        fun compareMessages(lhs: ChatMessage, rhs: ChatMessage): Int {
            // For example, two messages both at time 1000 with realMsgId 5 and 7 put the one with
            // 5 first. When time, realMsgId and msgId are all equal, clientId decides.
            val timeCompareResult = lhs.getCreateTime().compareTo(rhs.getCreateTime())
            if (timeCompareResult != 0) {
                return timeCompareResult
            }
            val msgRealCompareResult = lhs.getRealMsgId().compareTo(rhs.getRealMsgId())
            if (msgRealCompareResult != 0) {
                return msgRealCompareResult
            }
            val msgIdCompareResult = lhs.getMsgId().compareTo(rhs.getMsgId())
            if (msgIdCompareResult != 0) {
                return msgIdCompareResult
            }
            return lhs.getClientId().compareTo(rhs.getClientId())
        }
    }
}
