package cn.obvalia.common.advertise.platform

import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.query.QueryRoutineSession
import com.obvalia.talk.baseservice.service.Poster
import org.json.JSONArray
import org.json.JSONObject

/**
 * Poster requests to the server, by position: a position already asked for is not asked again
 * while in flight, and every caller waiting on it hears the answer.
 */
object PosterManager {
    private class Waiter(val success: (Int, ArrayList<Poster>) -> Unit, val error: (String) -> Unit)

    private val waiting = HashMap<Int, MutableList<Waiter>>()
    private val requests = HashMap<Long, List<Int>>()

    /**
     * Waits for the positions under the request [timestamp]; the positions that need asking for,
     * none when all are in flight.
     */
    @Synchronized
    fun dispatchPosterRequest(timestamp: Long, positions: ArrayList<Int>, success: (Int, ArrayList<Poster>) -> Unit,
                              error: (String) -> Unit): List<Int> {
        val missing = positions.distinct().filter { it !in waiting }
        positions.distinct().forEach { waiting.getOrPut(it) { ArrayList() }.add(Waiter(success, error)) }
        if (missing.isNotEmpty()) {
            requests[timestamp] = missing
        }
        return missing
    }

    /**
     * Asks for the positions of the request [timestamp], in the session when there is one.
     */
    fun launchPosterRequest(session: QueryRoutineSession.Companion.Builder?, positions: ArrayList<Int>, timestamp: Long) {
        val missing = synchronized(this) { requests.remove(timestamp) } ?: return
        val query = { done: (Boolean) -> Unit ->
            HttpTaskBuilder("/market/poster/list").setParams(JSONObject().put("positions", JSONArray(missing)))
                .setListener(HttpTask.Listener { task ->
                    deliver(missing, task)
                    done(task.result.success)
                }).build()
            Unit
        }
        if (session != null) session.add(query) else query {}
    }

    private fun deliver(positions: List<Int>, task: HttpTask) {
        val posters = task.result.data.optJSONObject("ent")
        for (position in positions) {
            val waiters = synchronized(this) { waiting.remove(position) } ?: continue
            if (task.result.success) {
                val list = posters?.optJSONArray(position.toString())
                val found = ArrayList((0 until (list?.length() ?: 0)).map { Poster(list!!.getJSONObject(it)) })
                waiters.forEach { it.success(position, found) }
            } else {
                waiters.forEach { it.error(task.result.errMsg()) }
            }
        }
    }
}
