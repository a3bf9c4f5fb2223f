package com.obvalia.network.data.list

/**
 * A list the server fills page by page; its listeners hear when a query is done.
 */
interface IQueryList<T> {
    fun interface OnQueryFinishListener {
        /** Whether the query went through, whether the list is empty, and the failure's message. */
        fun onQueryFinish(isSuccess: Boolean, isEmpty: Boolean, userData: String?)
    }

    fun registerOnQueryFinishListener(listener: OnQueryFinishListener)

    fun unregisterOnQueryFinishedListener(listener: OnQueryFinishListener)

    /** Queries the list again from its start. */
    fun refresh()

    fun itemCount(): Int

    fun itemAt(index: Int): T?
}
