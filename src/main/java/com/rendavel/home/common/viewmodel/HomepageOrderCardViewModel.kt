package com.rendavel.home.common.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

/**
 * The order card of the home page: the student's lesson package, and the trial route it offers.
 */
class HomepageOrderCardViewModel : RendaVelViewModel() {
    /** The card the server gives; [cardType] 1 is shown on the home page. */
    class OrderCard(val cardType: Int, val title: String, val route: String)

    private val orderCardData = MutableLiveData<OrderCard>()
    val orderCard: LiveData<OrderCard> = orderCardData

    private val trialRouteData = MutableLiveData<String>()

    fun getTrialRoute(): LiveData<String> = trialRouteData

    fun refresh() {
        HttpTaskBuilder("/kidapi/order/card/get").setListener(HttpTask.Listener { task ->
            val card = task.result.data.optJSONObject("ent")
            if (task.result.success && card != null) {
                orderCardData.value = OrderCard(card.optInt("card_type"), card.optString("title"), card.optString("route"))
                trialRouteData.value = card.optString("trial_route")
            }
        }).execute()
    }
}
