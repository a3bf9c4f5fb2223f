/*
 * Keeps the current user's list of shown official-account profiles in memory. It restores that
 * list from a per-uid JSON cache in the key-value store, refreshes it with a server request, and
 * pushes each result to ChatManager and the member info cache. getProfiles and fetchProfiles first
 * register for logout events and user changes, then call loadFromCache, which feeds
 * updateProfiles. A successful fetch also feeds updateProfiles, with persisting and listener
 * notification turned on. Every var field is volatile and is written under one lock, and
 * requestSeq, pendingUid and fetchedUid keep in-flight and already-fetched uids from starting new
 * requests.
 */
package com.rendavel.chat.official

import android.os.Handler
import android.os.Looper
import cn.weldalor.im.chat.ChatManager
import cn.weldalor.im.chat.official.OfficialAccountItem
import cn.weldalor.im.chat.utils.MemberInfoManager
import com.obvalia.account.AccountEventType
import com.obvalia.account.AccountImpl
import com.obvalia.account.image.MemberInfo
import com.obvalia.baselogic.appconfig.AppConfig
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.utils.BaseAccount
import com.obvalia.utils.Event
import com.obvalia.utils.LogEx
import com.obvalia.utils.storage.AppKeyValueStore
import de.greenrobot.event.EventBus
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 公众号账号信息管理器。
 *
 * 缓存分层：
 * - 内存：[profiles]，当前账号最近一次的列表（含空列表）。
 * - 磁盘：[AppKeyValueStore]，按 uid 缓存 JSON 数组（仅成功拉取并解析且内容变化时写入）。
 *
 * 加载策略：
 * - 切换账号 / [refreshIfNeeded] / 首次 [getProfiles]：从磁盘恢复并更新内存与 ChatManager。
 * - [fetchProfiles] 成功：解析后写入内存与磁盘，再刷新 ChatManager。
 * - [clearState]：清空内存并清会话缓存（不删磁盘）。
 *
 * 通知：仅 [fetchProfiles] 成功且内容变化时回调 [OnOfficialAccountsUpdateListener]；
 * 从磁盘恢复时只写入 [ChatManager]，不通知 listener。
 */
object OfficialAccountManager {

    fun interface OnOfficialAccountsUpdateListener {
        /** 拉取成功且内容（或账号）与上次不同时调用 */
        fun onAccountsUpdated()
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Runs the action inline when already on the main looper, so a main-thread caller sees the
     * ChatManager write before returning; otherwise it is posted and runs later.
     */
    private fun runOnMainThread(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            mainHandler.post(action)
        }
    }

    /** 内容更新监听者，在主线程回调 */
    private val listeners = CopyOnWriteArrayList<OnOfficialAccountsUpdateListener>()

    /**
     * Guards the check-and-set steps on the volatile fields; the unlocked reads elsewhere are only
     * fast paths that are repeated inside the lock.
     */
    private val lock = Any()

    /**
     * 当前账号（[cachedUid]）已过滤的列表。
     * - 每次成功 fetch 或从缓存恢复后更新 [profiles]，新的覆盖旧的。
     * - 请求失败时保留内存内容，直到下一次成功刷新。
     * - 用户登出或无有效账号时由 [clearState] 清空。
     */
    @Volatile
    private var profiles: List<OfficialAccountProfile> = emptyList()

    /** [profiles] 所属的账号 */
    @Volatile
    private var cachedUid: Long = 0L

    /** 已成功从服务端拉取过的账号 */
    @Volatile
    private var fetchedUid: Long = 0L

    /** 正在请求中的账号 */
    @Volatile
    private var pendingUid: Long = 0L

    /** 请求序号，用于识别过期的请求回调 */
    @Volatile
    private var requestSeq: Long = 0L

    /**
     * Set once by registerListeners and never reset, so clearState does not unregister from
     * EventBus or the account.
     */
    @Volatile
    private var listenersRegistered: Boolean = false

    private val userChangedListener = BaseAccount.OnUserChangedListener {
        onAccountChanged()
    }

    @JvmStatic
    fun isFeatureEnabled(): Boolean {
        // Read on every call, so turning the flag off makes the entry points return early or null
        // without clearing any existing state.
        return AppConfig.instance.getBoolean("showOfficialAccount", false)
    }

    @JvmStatic
    fun addListener(listener: OnOfficialAccountsUpdateListener) {
        // A listener already present, by equals, is not added again, so it gets one callback per
        // update.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    @JvmStatic
    fun removeListener(listener: OnOfficialAccountsUpdateListener) {
        listeners.remove(listener)
    }

    @JvmStatic
    fun getProfiles(): List<OfficialAccountProfile> {
        // May restore the list from disk and push it to ChatManager when the current uid differs
        // from cachedUid; it never starts a network request.
        refreshIfNeeded()
        return profiles
    }

    @JvmStatic
    fun findProfile(uid: Long): OfficialAccountProfile? {
        if (!isFeatureEnabled() || uid <= 0L) return null
        // Searches only the filtered list, so an account with show=false or a non-positive id
        // gives null even if the server sent it.
        return getProfiles().firstOrNull { it.officialId == uid }
    }

    /**
     * 拉取公众号详细信息。
     * 成功时更新缓存并刷新会话侧列表；内容变化时通知 [OnOfficialAccountsUpdateListener]。
     */
    @JvmStatic
    @JvmOverloads
    fun fetchProfiles(completion: ((Boolean) -> Unit)? = null) {
        if (!isFeatureEnabled()) {
            completion?.invoke(false)
            return
        }

        // Registering here too means a caller that only fetches still gets logout and user-change
        // handling.
        registerListeners()

        val uid = getCurrentUid()
        if (uid <= 0L) {
            clearState()
            completion?.invoke(false)
            return
        }

        // Makes profiles belong to uid before the request; switching to a new uid also resets
        // fetchedUid, which lets the check below start a fresh request.
        loadFromCache(uid)

        val requestId: Long
        synchronized(lock) {
            // Already fetched for this uid in this session: reports success with no request until
            // clearState or an account switch resets fetchedUid.
            if (fetchedUid == uid) {
                completion?.invoke(true)
                return
            }
            // A request for this uid is in flight; this caller gets false at once and only the
            // first caller's completion sees the real outcome.
            if (pendingUid == uid) {
                completion?.invoke(false)
                return
            }
            requestSeq++
            requestId = requestSeq
            pendingUid = uid
        }

        val request = JSONObject()
        request.put("uid", uid)
        HttpTaskBuilder("/kidapi/kidstudentother/official/account/profile/get")
            .setParams(request)
            .setListener { task ->
                synchronized(lock) {
                    // Clears pendingUid only if no newer request or clearState came after this
                    // one. For example, request 3 for uid A, then clearState (seq 4) and a new
                    // fetch (seq 5, pending A): the old callback sees 5 != 3 and leaves request 5
                    // marked pending.
                    if (requestSeq == requestId && pendingUid == uid) {
                        pendingUid = 0L
                    }
                }
                val response = task.result
                // On failure fetchedUid stays unset and profiles keep their cached content, so the
                // next fetchProfiles retries.
                if (!response.success) {
                    LogEx.log("[OfficialAccountManager] Request failed for uid=$uid: ${response.errorMessage()}")
                    completion?.invoke(false)
                    return@setListener
                }
                val data = response.data
                if (data == null) {
                    LogEx.log("[OfficialAccountManager] Response data is null for uid=$uid")
                    completion?.invoke(false)
                    return@setListener
                }
                // A null parse means a missing "ent" array or any malformed entry, and the whole
                // response is discarded.
                val parsed = parseProfiles(data) ?: run {
                    completion?.invoke(false)
                    return@setListener
                }
                // Drops the result if the user switched accounts during the request; the check is
                // repeated under the lock before fetchedUid is set.
                if (getCurrentUid() != uid) {
                    completion?.invoke(false)
                    return@setListener
                }
                synchronized(lock) {
                    if (getCurrentUid() != uid) {
                        completion?.invoke(false)
                        return@setListener
                    }
                    fetchedUid = uid
                }
                // Persists and notifies only when the filtered list changed; with
                // syncEvenIfUnchanged false an identical list skips the ChatManager write too.
                updateProfiles(parsed, uid, persistToStore = true, notifyListeners = true, syncEvenIfUnchanged = false)
                completion?.invoke(true)
            }
            .execute()
    }

    /**
     * @param persistToStore 内容变化时是否写入 [AppKeyValueStore]
     * @param notifyListeners 内容变化时是否回调 [OnOfficialAccountsUpdateListener]
     * @param syncEvenIfUnchanged 内容未变化时是否仍写入 ChatManager
     */
    private fun updateProfiles(
        newProfiles: List<OfficialAccountProfile>,
        uid: Long,
        persistToStore: Boolean,
        notifyListeners: Boolean,
        syncEvenIfUnchanged: Boolean
    ) {
        // Only the filtered list is compared, stored and persisted, so hidden entries never reach
        // memory, disk or ChatManager.
        val filtered = filterShown(newProfiles)
        val changed: Boolean
        synchronized(lock) {
            // Uses list equality of data classes, so a reordered list counts as changed, and a
            // different uid counts as changed even when both lists are empty.
            changed = cachedUid != uid || profiles != filtered
            profiles = filtered
            cachedUid = uid
            if (persistToStore && changed) {
                val array = JSONArray()
                filtered.forEach { array.put(it.toJsonObject()) }
                AppKeyValueStore.putString(cacheKey(uid), array.toString())
            }
        }
        // Runs on every update, changed or not, on the calling thread.
        syncMemberInfo(filtered)
        if (changed || syncEvenIfUnchanged) {
            val entries = filtered.map { profile ->
                OfficialAccountItem(
                    profile.officialId,
                    profile.nickname,
                    profile.avatar,
                    profile.defaultMessage
                )
            }
            runOnMainThread {
                // The entries and changed flag are captured now; notifyUpdate rechecks the uid
                // when it runs on the main thread.
                notifyUpdate(uid, entries, notifyListeners, changed)
            }
        }
    }

    /** 将公众号的昵称和头像同步到成员信息缓存 */
    private fun syncMemberInfo(profiles: List<OfficialAccountProfile>) {
        for (profile in profiles) {
            if (profile.officialId <= 0L) continue
            val info = MemberInfoManager.instance().getMemberInfo(profile.officialId)
            val json = info.toJson()
            // Read from the original info before editing and passed on to updateMemberInfo.
            val hasCategory = json.optInt("cate", 0) != 0
            var changed = false
            // Empty profile values never overwrite member data, and the member is written back
            // only when the name or avatar actually differs.
            if (profile.nickname.isNotEmpty() && json.optString("name") != profile.nickname) {
                json.put("name", profile.nickname)
                changed = true
            }
            if (profile.avatar.isNotEmpty() && json.optString("avatar") != profile.avatar) {
                json.put("avatar", profile.avatar)
                json.put("origavatar", profile.avatar)
                changed = true
            }
            if (changed) {
                val updated = MemberInfo(info).parse(json)
                MemberInfoManager.instance().updateMemberInfo(updated, hasCategory)
            }
        }
    }

    @JvmStatic
    fun parseProfiles(data: JSONObject?): List<OfficialAccountProfile>? {
        if (data == null) return null
        // A missing "ent" array gives null, a failure; an empty array gives an empty list, which a
        // fetch stores as a valid result.
        val list = data.optJSONArray("ent") ?: return null
        val profiles = ArrayList<OfficialAccountProfile>(list.length())
        for (i in 0 until list.length()) {
            // Unlike the lenient disk load, one bad entry fails the whole parse.
            val entry = list.optJSONObject(i) ?: return null
            val profile = OfficialAccountProfile.fromJsonObject(entry) ?: return null
            profiles.add(profile)
        }
        return profiles
    }

    @JvmStatic
    fun filterShown(profiles: List<OfficialAccountProfile>): List<OfficialAccountProfile> {
        // For example, ids 5 (shown), 0 (shown) and 7 (hidden) leave only 5.
        return profiles.filter { it.show && it.officialId > 0L }
    }

    @JvmStatic
    fun clearState() {
        synchronized(lock) {
            profiles = emptyList()
            cachedUid = 0L
            fetchedUid = 0L
            pendingUid = 0L
            requestSeq++
        }
        runOnMainThread { clearChatCache() }
    }

    private fun clearChatCache() {
        ChatManager.instance().clearOfficialAccounts()
    }

    private fun onAccountChanged() {
        // While disabled, account changes are ignored entirely.
        if (!isFeatureEnabled()) return
        val uid = getCurrentUid()
        if (uid <= 0L) {
            clearState()
            return
        }
        // The same uid is ignored; a different one replaces the list from disk and resets
        // fetchedUid, but no request starts here.
        if (uid != cachedUid) {
            loadFromCache(uid)
        }
    }

    private fun refreshIfNeeded() {
        if (!isFeatureEnabled()) return
        registerListeners()
        val uid = getCurrentUid()
        if (uid <= 0L) {
            // Clears only when something is cached, so repeated getProfiles calls while signed out
            // do not clear ChatManager each time.
            if (cachedUid != 0L) {
                clearState()
            }
            return
        }
        loadFromCache(uid)
    }

    private fun loadFromCache(uid: Long) {
        if (cachedUid == uid) return
        val list = ArrayList<OfficialAccountProfile>()
        synchronized(lock) {
            if (cachedUid == uid) return
            // A newly loaded uid counts as not yet fetched, so the next fetchProfiles sends a
            // request.
            fetchedUid = 0L
            val raw = AppKeyValueStore.getString(cacheKey(uid), "")
            if (raw.isNullOrEmpty()) {
                profiles = emptyList()
                cachedUid = uid
                // An empty cache sets state directly and skips updateProfiles, so member info is
                // not synced.
                runOnMainThread { notifyEmpty(uid) }
                return
            }
            try {
                val array = JSONArray(raw)
                for (i in 0 until array.length()) {
                    val entry = array.optJSONObject(i) ?: continue
                    val profile = OfficialAccountProfile.fromJsonObject(entry) ?: continue
                    list.add(profile)
                }
            } catch (e: JSONException) {
                // 缓存损坏时保留已解析出的部分
            }
        }
        // Called outside the lock; nothing is written back to disk since the data came from there,
        // and listeners are not told about restored lists.
        updateProfiles(list, uid, persistToStore = false, notifyListeners = false, syncEvenIfUnchanged = true)
    }

    private fun registerListeners() {
        if (listenersRegistered) return
        synchronized(lock) {
            if (listenersRegistered) return
            val eventBus = EventBus.getDefault()
            // The check keeps this object from being registered with EventBus twice.
            if (!eventBus.isRegistered(this)) {
                eventBus.register(this)
            }
            // With no account instance only EventBus registration happens, and the flag is still
            // set.
            AccountImpl.instance()?.addOnUserChangedListener(userChangedListener)
            listenersRegistered = true
        }
    }

    private fun getCurrentUid(): Long {
        val account = AccountImpl.instance() ?: return 0L
        // A guest counts as no account (uid 0), which makes callers clear state.
        if (account.isGuest()) return 0L
        return account.getUid()
    }

    private fun cacheKey(uid: Long): String {
        // Gives one cache entry per uid; nothing here deletes entries.
        return "pf_kids_chat.official_account_profiles.$uid"
    }

    /**
     * 写入 [ChatManager] 会话侧列表；仅在 [uid] 仍为当前账号时执行，避免串写其它账号数据。
     *
     * @param shouldNotifyListeners 为 true 时才通知 [listeners]。
     * @param contentChanged 与上一次内容是否不同；未变化时不通知 listener。
     */
    private fun notifyUpdate(
        uid: Long,
        entries: List<OfficialAccountItem>,
        shouldNotifyListeners: Boolean,
        contentChanged: Boolean
    ) {
        // ChatManager is written only for the current uid; the listener notice below does not
        // depend on that check.
        if (getCurrentUid() == uid) {
            ChatManager.instance().setOfficialAccounts(uid, entries)
        }
        if (!shouldNotifyListeners || !contentChanged) return
        // Runs on the main thread; CopyOnWriteArrayList allows a listener to remove itself during
        // this loop.
        listeners.forEach { it.onAccountsUpdated() }
    }

    private fun notifyEmpty(uid: Long) {
        if (getCurrentUid() == uid) {
            ChatManager.instance().setOfficialAccounts(uid, emptyList())
        }
    }

    /**
     * EventBus calls this on the main thread for events on the default bus; only logout acts, and
     * other event types are ignored.
     */
    fun onEventMainThread(event: Event?) {
        if (event?.getType() == AccountEventType.kLoggedOut) {
            clearState()
        }
    }
}
