package com.obvalia.talk.baseservice.data

/**
 * A live cast as the live-cast service gives it.
 */
interface LiveCastInfoOperator
