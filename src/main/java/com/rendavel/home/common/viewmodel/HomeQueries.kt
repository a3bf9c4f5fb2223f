package com.rendavel.home.common.viewmodel

import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.query.QueryRoutineSession
import com.rendavel.home.junior.model.RecentAppointment
import com.rendavel.home.junior.model.TrialCardData
import org.json.JSONObject

/** Adds the query of [path] to [session]; [onEnt] hears the answer's "ent", null on failure. */
private fun query(session: QueryRoutineSession.Companion.Builder, path: String, onEnt: (JSONObject?) -> Unit) {
    session.add { done ->
        HttpTaskBuilder(path).setListener(HttpTask.Listener { task ->
            onEnt(if (task.result.success) task.result.data.optJSONObject("ent") else null)
            done(task.result.success)
        }).execute()
    }
}

/** The student's next booked lesson, or null when there is none. */
fun queryRecentAppointment(session: QueryRoutineSession.Companion.Builder, callback: (RecentAppointment?) -> Unit) =
    query(session, "/kidapi/appointment/recent/get") { callback(it?.let(RecentAppointment::parse)) }

/** The student's curriculum, or null when there is none. */
fun queryCurriculumInfo(session: QueryRoutineSession.Companion.Builder, callback: (JSONObject?) -> Unit) =
    query(session, "/kidapi/curriculum/info/get", callback)

/** The trial card and the route it opens; the default card and no route when there is none. */
fun queryTrialCard(session: QueryRoutineSession.Companion.Builder, callback: (TrialCardData, String) -> Unit) =
    query(session, "/kidapi/trial/card/get") { ent ->
        callback(ent?.optJSONObject("card")?.let(TrialCardData::parse) ?: TrialCardData.default, ent?.optString("route").orEmpty())
    }
