package cn.obvalia.junior.afterclass.operation

import android.app.Activity
import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import org.json.JSONObject

/**
 * Questions about a booked lesson's order.
 */
object JuniorOrderOperation {
    /** The messages the student may share with the lesson's report; none when the server fails. */
    fun getShareMessages(context: Activity, orderId: Long, onResult: (List<String>) -> Unit) {
        HttpTaskBuilder("/order/share/messages/get").setParams(JSONObject().put("orderId", orderId))
            .setOwner(HttpTaskBuilder.ownerOf(context)).setListener(HttpTask.Listener { task ->
                val messages = task.result.data.optJSONObject("ent")?.optJSONArray("messages")
                onResult((0 until (messages?.length() ?: 0)).map { messages!!.getString(it) })
            }).execute()
    }
}
