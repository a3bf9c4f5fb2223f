package com.obvalia.talk.baseservice.query

/**
 * Told when every query of a session has answered: [onFinished] says whether all succeeded.
 */
abstract class CoroutineQueryCacheListener {
    open fun onFinished(allSucceeded: Boolean) {}
}
