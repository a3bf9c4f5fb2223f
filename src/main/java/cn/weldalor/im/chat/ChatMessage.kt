/*
 * Models one chat message: it is filled from server or stored JSON by fillFromJson, written back
 * with toJson, and saved or deleted through ChatMessageDataOperation on coroutines. Outgoing
 * messages come from the companion factories, which all go through prepareAndSend to stamp, save
 * and hand the message to ChatManager. Every status change posts a kMessageStatusUpdate event on
 * the default EventBus so listeners can refresh. Java serialization goes through custom
 * writeObject and readObject, because the mention map is kept out of the default form. compareTo
 * orders messages for display, and getRealMsgId picks which id identifies a message.
 */
package cn.weldalor.im.chat

import android.content.Context
import android.text.TextUtils
import androidx.collection.LongSparseArray
import cn.weldalor.im.chat.callbacks.IChatIdentifier
import cn.weldalor.im.chat.data.ChatEventType
import cn.weldalor.im.chat.data.ChatMessageType
import cn.weldalor.im.chat.data.ChatType
import cn.weldalor.im.chat.data.Status
import cn.weldalor.im.chat.utils.LocalIdCreator
import cn.weldalor.im.chat.utils.MemberInfoManager
import cn.weldalor.im.comment.NoticeMessageManager
import cn.weldalor.im.database.ChatMessageData
import cn.weldalor.im.database.ChatMessageDataOperation
import cn.weldalor.im.picture.PictureMessageContent
import cn.weldalor.im.voice.VoiceMessageContent
import com.obvalia.account.AccountImpl
import com.obvalia.account.image.MemberInfo
import com.obvalia.utils.Event
import com.obvalia.utils.LogEx
import de.greenrobot.event.EventBus
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements IChatIdentifier, so chatType() and chatId() identify the conversation: chatId is the
 * dialogId field.
 */
class ChatMessage : IChatIdentifier, Serializable, Comparable<ChatMessage> {

    /**
     * While true, persist returns at once without saving; only setSaving changes it. Being
     * transient, it comes back false after deserialization.
     */
    @Volatile
    @Transient
    private var saving: Boolean = false

    private val chatType: ChatType

    /**
     * No dialogId or peerId is set here; fillFromJson is expected to supply them.
     */
    constructor(chatType: ChatType) {
        this.chatType = chatType
        this.status = Status.NORMAL
        this.readVoice = false
    }

    constructor(chatType: ChatType, messageType: Int) {
        this.chatType = chatType
        this.status = Status.NORMAL
        this.msgType = messageType
        this.readVoice = false
    }

    /**
     * For a single chat the peer is the other user, so the chat id doubles as peerId; for other
     * chat types peerId stays 0 until set elsewhere.
     */
    constructor(chat: Chat) {
        this.status = Status.NORMAL
        this.chatType = chat.chatType()
        this.dialogId = chat.chatId()
        if (ChatType.kSingleChat === chatType) {
            this.peerId = this.dialogId
        }
    }

    /**
     * The clientId given here is the database key that persist reuses and deleteFromDb deletes by.
     */
    constructor(chatType: ChatType, clientId: Long) {
        this.chatType = chatType
        this.clientId = clientId
    }

    override fun chatType(): ChatType {
        return chatType
    }

    override fun chatId(): Long {
        return dialogId
    }

    @JvmField
    var subType: Int = 0
    private var msgType: Int = 0            // 消息类型
    /**
     * Local database key: 0 until the first persist assigns one from LocalIdCreator, then kept for
     * later saves.
     */
    private var clientId: Long = 0
    private var dialogId: Long = 0
    private var msgId: Long = 0
    private var peerId: Long = 0
    private var send: Boolean = false       // 是否自己发送
    private var inNotes: Boolean = false    // 是否被收藏
    private var createTime: Long = 0
    /**
     * Set by prepareAndSend for outgoing messages; compareTo uses it to spot the same sent
     * message, and getRealMsgId falls back to it.
     */
    private var localId: Long = 0
    private var originalMsgId: Long = 0
    private var recallMsgId: Long = 0
    private var uploaded: Boolean = false
    private var signGroup: Boolean = false
    private var content: String? = null
    private var unsupportedText: String? = null
    @Transient
    private var atMembers: LongSparseArray<MemberInfo>? = null  // 序列化时以列表写出，见 writeObject
    private var alert: String? = null
    private var callBackParam: String? = null
    private var route: String? = null
    private var sound: String? = null
    private var supportThird: Boolean = false
    private var atMe: Boolean = false
    private var remark: String? = null
    private var readVoice: Boolean = false
    private var status: Status = Status.NORMAL
    private var extraInfo: String? = null

    fun isSupportThird(): Boolean {
        return supportThird
    }

    /**
     * Scans the mentions for the current user's id, or for an id of 0 when the message was not
     * sent by this user. Null mentions give false.
     */
    fun isAtSelf(): Boolean {
        val atMembers = this.atMembers ?: return false

        val self = AccountImpl.instance().userId()
        for (i in 0 until atMembers.size()) {
            val memberInfo = atMembers.valueAt(i)
            if (memberInfo.id() == self || memberInfo.id() == 0L && !send) {
                return true
            }
        }

        return false
    }

    fun isSend(): Boolean {
        return send
    }

    fun isInNotes(): Boolean {
        return inNotes
    }

    fun isReadVoice(): Boolean {
        return readVoice
    }

    fun isAtMe(): Boolean {
        return atMe
    }

    fun isUploaded(): Boolean {
        return uploaded
    }

    fun getLocalId(): Long {
        return localId
    }

    fun getOriginalMsgId(): Long {
        return originalMsgId
    }

    /**
     * Fields absent from the JSON get the opt defaults (0, false, empty string), so calling this
     * on a fresh instance resets them. It returns this so it can chain after a constructor, as
     * fromJson does.
     */
    fun fillFromJson(jsonObject: JSONObject): ChatMessage {
        msgType = jsonObject.optInt("mtype")
        msgId = jsonObject.optLong("msgid")
        // "ct" is in seconds and "ct_mills" in milliseconds: ct=1500 gives createTime 1500000.
        // toJson writes only ct_mills, so stored messages take the second branch.
        createTime = if (jsonObject.has("ct")) {
            jsonObject.optLong("ct") * 1000
        } else {
            jsonObject.optLong("ct_mills")
        }
        alert = jsonObject.optString("alert")
        supportThird = jsonObject.optBoolean("support_third")
        callBackParam = jsonObject.optString("call_back_param")
        route = jsonObject.optString("route")
        sound = jsonObject.optString("sound")
        localId = jsonObject.optLong("localid")
        originalMsgId = jsonObject.optLong("omsgid")
        recallMsgId = jsonObject.optLong("recall_omsgid")

        // Tip messages may carry "ext" either as an object or as a JSON string. A string that
        // doesn't parse is ignored, leaving ext null.
        if (ChatMessageType.kTip.value() == msgType && jsonObject.has("ext")) {
            var ext = jsonObject.optJSONObject("ext")
            if (ext == null) {
                val strExt = jsonObject.optString("ext")
                if (!strExt.isNullOrEmpty()) {
                    try {
                        ext = JSONObject(strExt)
                    } catch (e: JSONException) {
                    }
                }
            }
            ext?.run {
                val un_msgid = ext.optLong("recall_omsgid")
                // Only positive values replace what was read above, so a missing recall_omsgid or
                // recall_ct keeps the top-level values.
                if (un_msgid > 0) recallMsgId = un_msgid
                val un_ct = ext.optLong("recall_ct")
                if (un_ct > 0) createTime = un_ct * 1000
            }
        }
        content = jsonObject.optString("content")
        unsupportedText = jsonObject.optString("unsup")
        uploaded = jsonObject.optBoolean("uploaded")
        signGroup = jsonObject.optBoolean("sign_group",false)
        // Mentions are keyed by member id; a duplicate id keeps the first entry.
        if (jsonObject.has("at")) {
            val members = jsonObject.optJSONArray("at")
            if (members != null) {
                for (i in 0 until members.length()) {
                    val memberInfo = MemberInfo().parse(members.optJSONObject(i))
                    if (atMembers == null) {
                        atMembers = LongSparseArray()
                    }

                    if (atMembers!!.indexOfKey(memberInfo.id()) < 0) {
                        atMembers!!.put(memberInfo.id(), memberInfo)
                    }
                }
            }
        }

        // Peer details also go into the shared MemberInfoManager cache, so getPeerMemberInfo can
        // find them later by peerId.
        jsonObject.optJSONObject("peer_info")?.run {
            val peerMemberInfo = MemberInfo().parse(this)
            MemberInfoManager.instance().addMemberInfo(peerMemberInfo, true)
            peerId = peerMemberInfo.id()
        }
        // An explicit peer_id, or else peerid, overrides the id taken from peer_info.
        if (jsonObject.has("peer_id")) {
            peerId = jsonObject.optLong("peer_id")
        } else if (jsonObject.has("peerid")) {
            peerId = jsonObject.optLong("peerid")
        }

        readVoice = jsonObject.optBoolean("read_voice", false)

        // Without an explicit "send" flag, the message counts as sent by this user when its uid
        // matches the logged-in account.
        send = if (jsonObject.has("send")) {
            jsonObject.optBoolean("send")
        } else {
            jsonObject.optLong("uid") == AccountImpl.instance().userId()
        }
        // Stored JSON from toJson always has chat_id. Server JSON without it derives the dialog:
        // the peer for single chats, otherwise dialogid.
        if (jsonObject.has("chat_id")) {
            dialogId = jsonObject.optLong("chat_id")
            if (chatType === ChatType.kSingleChat) {
                peerId = dialogId
            } else if (chatType === ChatType.kGroupChat) {
                peerId = jsonObject.optLong("peer_id")
            }
        } else {
            if (chatType === ChatType.kSingleChat) {
                dialogId = peerId
            } else {
                dialogId = jsonObject.optLong("dialogid")
                if (ChatMessageType.fromValue(msgType) === ChatMessageType.kFollowedPodcastMessage) {
                    // 关注播客消息的固定会话 id
                    dialogId = -10001L
                } else if (NoticeMessageManager.instance().isNoticeMessageType(ChatMessageType.fromValue(msgType))) {
                    // 通知消息的固定会话 id
                    dialogId = -10002L
                }
            }
        }
        // A message without a server id (for example one saved before sending finished) is treated
        // as failed.
        if (0L == msgId) {
            status = Status.FAILED
        }

        inNotes = jsonObject.optBoolean("in_notes", false)
        return this
    }

    fun getPeerMemberInfo(): MemberInfo {
        return MemberInfoManager.instance().getMemberInfo(peerId)
    }

    fun getRecallMsgId(): Long {
        return recallMsgId
    }

    fun getRoute(): String? {
        return route
    }

    /**
     * Fire-and-forget: the save runs in a new Main-dispatcher coroutine, so it may not have
     * finished when this returns. A null context skips saving.
     */
    fun saveToDb(context: Context?) {
        CoroutineScope(Dispatchers.Main).launch {
            if (context != null) {
                persist(context)
            }
        }
    }


    fun getMsgId(): Long {
        return msgId
    }

    fun setAlert(alert: String?) {
        this.alert = alert
    }

    fun setAtMembers(atMembers: LongSparseArray<MemberInfo>?) {
        this.atMembers = atMembers
    }

    /**
     * Only the first non-empty value sticks; once set, later calls are ignored.
     */
    fun setCallBackParam(callBackParam: String?) {
        if (this.callBackParam.isNullOrEmpty()) {
            this.callBackParam = callBackParam
        }
    }

    fun markInNotes() {
        this.inNotes = true
    }

    fun markReadVoice() {
        this.readVoice = true
    }

    fun setExtraInfo(extraInfo: String?) {
        this.extraInfo = extraInfo
    }

    fun setSaving(saving: Boolean) {
        this.saving = saving
    }

    fun setRoute(route: String?) {
        this.route = route
    }

    /**
     * Records the server's id and timestamp once a sent message is accepted, then saves. A
     * non-positive origMsgId keeps the old originalMsgId.
     */
    fun updateMsgIds(context: Context?, msgId: Long, timestamp: Long, origMsgId: Long) {
        this.msgId = msgId
        this.createTime = timestamp
        if (origMsgId > 0) {
            originalMsgId = origMsgId
        }

        saveToDb(context)
    }

    fun setSound(sound: String?) {
        this.sound = sound
    }

    /**
     * Setting the current status again posts no event, so listeners see only real changes.
     */
    fun setStatus(status: Status) {
        if (this.status === status) {
            return
        }
        this.status = status
        val event = Event(ChatEventType.kMessageStatusUpdate)
        event.setData(this)
        EventBus.getDefault().post(event)
    }

    fun setSupportThird(supportThird: Boolean) {
        this.supportThird = supportThird
    }

    fun setRemark(remark: String?) {
        this.remark = remark
    }

    /**
     * Marks the content as uploaded before saving it, so the stored JSON carries "uploaded": true.
     */
    fun setUploadedContent(context: Context?, content: String?) {
        uploaded = true
        setContentAndSave(context, content)
    }

    fun getAlert(): String? {
        return alert
    }

    fun setUploaded(uploaded: Boolean) {
        this.uploaded = uploaded
    }

    /** LongSparseArray is not Serializable, so a serialized message carries its mentions as a list. */
    private fun writeObject(out: ObjectOutputStream) {
        out.defaultWriteObject()
        // A null map is written as null, and readObject then leaves atMembers null.
        out.writeObject(atMembers?.let { members -> ArrayList((0 until members.size()).map { members.valueAt(it) }) })
    }

    private fun readObject(input: ObjectInputStream) {
        input.defaultReadObject()
        @Suppress("UNCHECKED_CAST")
        (input.readObject() as ArrayList<MemberInfo>?)?.forEach { getAtMembers().put(it.id(), it) }
    }

    /**
     * Creates an empty map on first use, so callers can add mentions without a null check.
     */
    fun getAtMembers(): LongSparseArray<MemberInfo> {
        if (atMembers == null) {
            atMembers = LongSparseArray()
        }
        return atMembers!!
    }

    fun isSignGroup(): Boolean {
        return signGroup
    }

    fun hasNotice(): Boolean {
        return !TextUtils.isEmpty(alert) || !TextUtils.isEmpty(sound)
    }

    /**
     * Picks the most specific positive id in order recall, original, server, then local. Example:
     * recallMsgId 0, originalMsgId 42, msgId 99 gives 42.
     */
    fun getRealMsgId(): Long {
        return when {
            recallMsgId > 0 -> recallMsgId
            originalMsgId > 0 -> originalMsgId
            msgId > 0 -> msgId
            else -> localId
        }
    }

    /**
     * Runs on the IO dispatcher. The listed chat types never count as repeats and skip the lookup;
     * the rest ask the database whether the server msgId is already stored. context must be
     * non-null here.
     */
    suspend fun checkRepeat(context: Context?): Boolean {
        return withContext(Dispatchers.IO) {
            if (chatType === ChatType.kGroupControl || chatType === ChatType.kStuChat || chatType === ChatType.kDependablePushMessage
                    || chatType === ChatType.kDirectBroadcastGroup || chatType === ChatType.kClassRoomGroup) {
                false
            } else ChatMessageDataOperation.checkChatMessageByServerMessageId(context!!, msgId)
        }
    }

    fun hasSound(): Boolean {
        return !TextUtils.isEmpty(sound)
    }

    /**
     * When both messages are sent by this user, the same localId means equal; otherwise they are
     * ordered by createTime. Other pairs count as equal on the same msgId, then compare by
     * createTime, and on a tie by getRealMsgId. Example: times 1000 and 2000 give a negative
     * result.
     */
    override fun compareTo(other: ChatMessage): Int {
        if (send && other.send) {
            return if (getLocalId() == other.getLocalId()) 0 else {
                getCreateTime().compareTo(other.getCreateTime())
            }
        }

        if (msgId == other.msgId) {
            return 0
        }

        var result = getCreateTime().compareTo(other.getCreateTime())
        if (result != 0) {
            return result
        }

        return getRealMsgId().compareTo(other.getRealMsgId())
    }

    fun getContent(): String? {
        return content
    }

    fun getStatus(): Status {
        return status
    }

    /**
     * Saves only chat types that ChatType.shouldSave accepts. A JSON build failure is logged and
     * nothing is saved. The clientId is created once, on the first save, and reused afterwards.
     */
    suspend fun persist(context: Context?) {
        if (saving) {
            return
        }
        if (ChatType.shouldSave(chatType)) {
            var jsonObject: JSONObject

            try {
                jsonObject = toJson()
            } catch (e: JSONException) {
                e.printStackTrace()
                return
            }
            if (clientId <= 0) {
                clientId = LocalIdCreator.instance().nextId()
            }
            ChatMessageDataOperation.saveChatMessageData(context, ChatMessageData(clientId, msgId, dialogId,
                    createTime, jsonObject.toString(), chatType.value()))
        }
    }

    /**
     * Null content gives null; content that is not valid JSON makes the JSONObject constructor
     * throw JSONException.
     */
    fun getContentJson(): JSONObject? {
        content?.run {
            return JSONObject(this)
        }
        return null
    }

    /**
     * Messages of a type this client doesn't recognise show the server's "unsup" fallback text
     * instead of their content.
     */
    fun getDisplayContent(): String? {
        return if (ChatMessageType.fromValue(msgType) !== ChatMessageType.kUnknown) {
            content
        } else unsupportedText
    }

    /**
     * Copies the message state field by field and returns this. chatType is a val and stays the
     * receiver's own; atMembers is shared by reference, not duplicated.
     */
    fun copyFrom(source: ChatMessage): ChatMessage {
        subType = source.subType
        clientId = source.clientId
        dialogId = source.dialogId
        msgType = source.msgType
        msgId = source.msgId
        peerId = source.peerId
        send = source.send
        createTime = source.createTime
        localId = source.localId
        originalMsgId = source.originalMsgId
        recallMsgId = source.recallMsgId
        uploaded = source.uploaded
        signGroup = source.signGroup
        content = source.content
        unsupportedText = source.unsupportedText
        status = source.status
        atMembers = source.atMembers
        alert = source.alert
        supportThird = source.supportThird
        callBackParam = source.callBackParam
        route = source.route
        sound = source.sound
        atMe = source.atMe
        remark = source.remark
        readVoice = source.readVoice
        inNotes = source.inNotes

        return this
    }

    fun getCreateTime(): Long {
        return createTime
    }

    /**
     * Writes the keys fillFromJson reads back: ct_mills rather than ct, and chat_id, so a reload
     * takes the chat_id branch. alert, sound, route, callBackParam, localId and remark are not
     * written, so a message rebuilt from this JSON has them empty or zero. uploaded, omsgid and
     * recall_omsgid are written only when set.
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("mtype", msgType)
        jsonObject.put("msgid", msgId)
        jsonObject.put("ct_mills", createTime)
        jsonObject.put("content", content)
        jsonObject.put("unsup", unsupportedText)
        jsonObject.put("send", send)
        jsonObject.put("chat_id", dialogId)
        jsonObject.put("peer_id", peerId)
        jsonObject.put("read_voice", readVoice)
        jsonObject.put("in_notes", inNotes)
        if (atMembers != null) {
            val jsonArray = JSONArray()
            for (i in 0 until atMembers!!.size()) {
                jsonArray.put(atMembers!!.valueAt(i).toJson())
            }
            jsonObject.put("at", jsonArray)
        }
        if (uploaded) {
            jsonObject.put("uploaded", uploaded)
        }
        if (originalMsgId > 0) {
            jsonObject.put("omsgid", originalMsgId)
        }

        if (recallMsgId > 0) {
            jsonObject.put("recall_omsgid", recallMsgId)
        }

        jsonObject.put("sign_group",signGroup)
        return jsonObject
    }

    fun getRemark(): String? {
        return remark
    }

    fun getClientId(): Long {
        return clientId
    }

    fun getMessageType(): ChatMessageType {
        return ChatMessageType.fromValue(msgType)
    }

    /**
     * Like saveToDb, this runs in a Main-dispatcher coroutine and does nothing for a null context.
     * It deletes by clientId, so a message that was never persisted has key 0.
     */
    fun deleteFromDb(context: Context?) {
        CoroutineScope(Dispatchers.Main).launch {
            if (context != null) {
                ChatMessageDataOperation.deleteChatMessageData(context, clientId)
            }
        }
    }

    /**
     * Can only turn atMe on: passing false, or having no mentions, leaves it unchanged. It uses
     * the same match as isAtSelf.
     */
    fun updateAtMe(atMe: Boolean) {
        if (atMe && atMembers != null) {
            val account = AccountImpl.instance()
            for (i in 0 until atMembers!!.size()) {
                val memberInfo = atMembers!!.valueAt(i)
                if (memberInfo.id() == account.userId() || memberInfo.id() == 0L && !send) {
                    this.atMe = true
                }
            }
        }
    }

    fun setContentAndSave(context: Context?, content: String?) {
        this.content = content
        saveToDb(context)
    }

    fun getCallBackParam(): String? {
        return callBackParam
    }

    fun getExtraInfo(): String? {
        return extraInfo
    }

    companion object {
        /**
         * "ctype" picks the chat type. Only the listed types are parsed; anything else is logged
         * and gives null.
         */
        @JvmStatic
        fun fromJson(message: JSONObject): ChatMessage? {
            val type = ChatType.fromValue(message.optInt("ctype"))
            return when (type) {
                ChatType.kGroupChat, ChatType.kSingleChat, ChatType.kGroupControl, ChatType.kDependablePushMessage, ChatType.kDirectBroadcastGroup, ChatType.kStuChat, ChatType.kClassRoomGroup -> ChatMessage(type!!).fillFromJson(message)
                else -> {
                    LogEx.log("parse ChatMessage failed, object: $message")
                    null
                }
            }
        }

        /**
         * Order matters: the message is stamped as sent with the current time and a new localId.
         * Then it moves to SENDING, which posts a status event, and is queued for saving before
         * ChatManager sends it. The later server reply reaches updateMsgIds.
         */
        private fun prepareAndSend(context: Context, message: ChatMessage) {
            message.send = true
            message.createTime = System.currentTimeMillis()
            message.localId = LocalIdCreator.instance().nextId()
            message.setStatus(Status.SENDING)
            message.saveToDb(context)
            ChatManager.instance().sendMessage(message, true)
        }

        /**
         * The content is the JSON form of PictureMessageContent built from the local path and
         * thumbnail path.
         */
        fun createPictureMessage(context: Context, chat: Chat, path: String?, thumbPath: String?): ChatMessage {
            val message = ChatMessage(chat)
            message.msgType = ChatMessageType.kPicture.value()
            val pictureMessageContent = PictureMessageContent(path, thumbPath)
            message.content = pictureMessageContent.toJson().toString()
            prepareAndSend(context, message)
            return message
        }

        fun createMessage(context: Context, type: ChatMessageType, chat: Chat, content: String?): ChatMessage {
            val message = ChatMessage(chat)
            message.msgType = type.value()
            message.content = content
            prepareAndSend(context, message)
            return message
        }

        /**
         * The mention map is cloned, so the caller's later edits to its array don't change the
         * sent message.
         */
        fun createTextMessage(context: Context, atMembers: LongSparseArray<MemberInfo>?, chat: Chat, content: String?): ChatMessage {
            val message = ChatMessage(chat)
            message.msgType = ChatMessageType.kText.value()
            message.content = content
            atMembers?.run {
                message.setAtMembers(this.clone())
            }

            prepareAndSend(context, message)
            return message
        }

        fun createImageMessage(context: Context, chat: Chat, content: String?): ChatMessage {
            val message = ChatMessage(chat)
            message.msgType = ChatMessageType.kPicture.value()
            message.content = content
            prepareAndSend(context, message)
            return message
        }

        /**
         * Marked uploaded before sending, so the content passed in is treated as already uploaded.
         */
        fun createVideoMessage(context: Context, chat: Chat, content: String?): ChatMessage {
            val message = ChatMessage(chat)
            message.msgType = ChatMessageType.kVideo.value()
            message.content = content
            message.setUploaded(true)
            prepareAndSend(context, message)
            return message
        }

        /**
         * Own voice messages are marked as read, so they don't show as unplayed.
         */
        fun createVoiceMessage(context: Context, chat: Chat, content: String?, voiceTime: Int): ChatMessage {
            val message = ChatMessage(chat)
            message.msgType = ChatMessageType.kVoice.value()
            val voiceMessageContent = VoiceMessageContent(content, voiceTime)
            message.content = voiceMessageContent.toJson().toString()
            message.markReadVoice()
            prepareAndSend(context, message)
            return message
        }
    }

}
