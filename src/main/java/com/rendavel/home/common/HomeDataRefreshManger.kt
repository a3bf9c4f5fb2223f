package com.rendavel.home.common

/**
 * Maps the home page's refreshes to its view model: a full refresh, a partial one with the order
 * card, and the course data alone.
 */
abstract class HomeDataRefreshManger {
    abstract fun onRefresh()

    abstract fun onRefreshWithOrderCard()

    abstract fun onFullRefresh()

    fun refreshAll() = onFullRefresh()

    fun refreshPartialData() = onRefreshWithOrderCard()

    fun refreshCourseData() = onRefresh()
}
