package com.obvalia.talk.baseservice.query

/**
 * Queries a page makes together: they wait until the session starts, and the listener hears once
 * all have answered. A query added after the start runs at once.
 */
class QueryRoutineSession private constructor() {
    companion object {
        class Builder(private val listener: CoroutineQueryCacheListener) {
            private val queries = ArrayList<((Boolean) -> Unit) -> Unit>()
            private var started = false
            private var pending = 0
            private var allSucceeded = true

            /** [query] runs, then calls its argument with whether it succeeded. */
            @Synchronized
            fun add(query: ((Boolean) -> Unit) -> Unit) {
                if (started) run(query) else queries.add(query)
            }

            @Synchronized
            fun start() {
                started = true
                if (queries.isEmpty()) {
                    listener.onFinished(true)
                }
                queries.forEach { run(it) }
                queries.clear()
            }

            private fun run(query: ((Boolean) -> Unit) -> Unit) {
                pending++
                query { succeeded ->
                    synchronized(this) {
                        allSucceeded = allSucceeded && succeeded
                        if (--pending == 0) listener.onFinished(allSucceeded)
                    }
                }
            }
        }
    }
}
