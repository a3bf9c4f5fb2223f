package com.rendavel.home.common

/**
 * A home view model whose data a [HomeDataRefreshManger] refreshes.
 */
interface HomeDataRefresh {
    fun createRefreshManager(): HomeDataRefreshManger

    fun loadFirstAd()

    fun getRefreshManager(): HomeDataRefreshManger = RefreshManagers.of(this)
}

/** One refresh manager for each view model, made when first asked for. */
private object RefreshManagers {
    private val managers = java.util.WeakHashMap<HomeDataRefresh, HomeDataRefreshManger>()

    @Synchronized
    fun of(owner: HomeDataRefresh) = managers.getOrPut(owner) { owner.createRefreshManager() }
}
