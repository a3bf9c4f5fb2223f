/*
 * Fetches the student's orders on each refresh, replaces the held list with the answer, and then
 * tells every registered listener. orderId is sent as 0 until setQueryOrderId sets it, so that
 * call must come before refresh for the query to use it. itemCount and itemAt read whatever the
 * last answer left.
 */
package cn.obvalia.junior.afterclass.order.model

import com.obvalia.network.HttpTask
import com.obvalia.network.data.list.IQueryList
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import org.json.JSONObject

/**
 * The orders of the student [userId], all of them or only the one [setQueryOrderId] names.
 */
class JuniorOrderListNew(private val userId: Long) : IQueryList<JuniorOrder> {
    private val listeners = ArrayList<IQueryList.OnQueryFinishListener>()
    private val items = ArrayList<JuniorOrder>()
    private var orderId = 0L

    fun setQueryOrderId(orderId: Long) {
        this.orderId = orderId
    }

    override fun registerOnQueryFinishListener(listener: IQueryList.OnQueryFinishListener) {
        listeners.add(listener)
    }

    override fun unregisterOnQueryFinishedListener(listener: IQueryList.OnQueryFinishListener) {
        listeners.remove(listener)
    }

    override fun refresh() {
        HttpTaskBuilder("/order/list/get").setParams(JSONObject().put("uid", userId).put("orderId", orderId))
            .setListener(HttpTask.Listener { task ->
                items.clear()
                // The list has just been cleared whatever the outcome, so an answer with no items
                // leaves it empty, and listeners hear isEmpty as true.
                val found = task.result.data.optJSONObject("ent")?.optJSONArray("items")
                for (i in 0 until (found?.length() ?: 0)) {
                    items.add(JuniorOrder(found!!.getJSONObject(i)))
                }
                val message = if (task.result.success) null else task.result.errMsg()
                // The listeners are copied first, so one of them may unregister itself while it is
                // being told.
                listeners.toList().forEach { it.onQueryFinish(task.result.success, items.isEmpty(), message) }
            }).execute()
    }

    override fun itemCount(): Int = items.size

    override fun itemAt(index: Int): JuniorOrder? = items.getOrNull(index)
}
