package cn.weldalor.im.chat.group

import com.obvalia.account.image.MemberInfo
import java.io.Serializable

/**
 * A group chat as the server describes it; an unknown group has id 0.
 */
class Group(
    val id: Long = 0L,
    val name: String = "",
    val ownerId: Long = 0L,
    val isMember: Boolean = false,
    val members: List<MemberInfo> = emptyList()
) : Serializable
