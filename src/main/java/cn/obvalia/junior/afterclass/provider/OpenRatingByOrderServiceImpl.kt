/*
 * Looks up one order by the id from the route params and opens the student single-class rating
 * page for it, for the student app only. parseData must run before startService, which needs a
 * positive id and an activity. The orderList field marks a pending query, so a second call during
 * that time returns success without querying again. When the query finishes, the listener clears
 * that state, dismisses the progress HUD, and then either logs and toasts a failure or finds the
 * order and routes to the rating page.
 */
package cn.obvalia.junior.afterclass.provider

import android.app.Activity
import cn.htjyb.ui.widget.XCProgressHUD
import cn.obvalia.junior.afterclass.R
import cn.obvalia.junior.afterclass.order.model.JuniorOrder
import cn.obvalia.junior.afterclass.order.model.JuniorOrderListNew
import com.alibaba.android.arouter.facade.annotation.Route
import com.rendavel.rating.student.operation.RatingSingleClassOption
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.log.Param
import com.obvalia.log.TKLog
import com.obvalia.network.data.list.IQueryList
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.RendaVelProvider
import com.obvalia.talk.baseui.toast.RendavelToastUtils

/**
 * 按 orderId 查询订单并打开单节老师评分页
 */
@Route(
    path = "/junior_afterclass/service/open_rating_by_order",
    name = "课后：按订单打开给老师评分页"
)
class OpenRatingByOrderServiceImpl : RendaVelProvider() {

    /**
     * Stays 0 when "orderid" is missing; startService rejects any value <= 0.
     */
    private var orderId: Long = 0L
    /**
     * Non-null only between starting a query and its finish callback.
     */
    private var orderList: JuniorOrderListNew? = null

    override fun parseData(param: Param) {
        orderId = param.getLong("orderid", 0L)
    }

    override fun startService(activity: Activity?): RouteResult {
        // Local copy, so the listener checks and logs the id of this request even if parseData
        // changes the field later.
        val orderId = this.orderId
        if (!BaseApp.isStudentApp() || activity == null || orderId <= 0) return RouteResult(false)
        orderList?.let {
            return RouteResult(true)
        }

        val list = JuniorOrderListNew(AccountImpl.instance().getUserId())
        list.setQueryOrderId(orderId)
        orderList = list
        XCProgressHUD.show(activity)
        list.registerOnQueryFinishListener(object : IQueryList.OnQueryFinishListener {
            override fun onQueryFinish(
                isSuccess: Boolean,
                isEmpty: Boolean,
                userData: String?
            ) {
                // Unregistering keeps this listener to one run, and clearing orderList lets a
                // later startService query again.
                list.unregisterOnQueryFinishedListener(this)
                orderList = null
                XCProgressHUD.dismiss(activity)
                // The HUD is already dismissed, but a finishing or destroyed activity gets no
                // toast and no navigation.
                if (activity.isFinishing || activity.isDestroyed) return
                if (!isSuccess) {
                    logRatingFailure("rating_open_by_order_failed", orderId, userData)
                    // A failure is always logged, with null logged as an empty string, but the
                    // server text is toasted only when non-empty.
                    userData.takeUnless { it.isNullOrEmpty() }?.let {
                        RendavelToastUtils.showToast(it)
                    }
                    return
                }
                // The list is still scanned by id, because a successful query can return no
                // matching item.
                val order = findOrderInList(list, orderId)
                if (order == null) {
                    // The count tells an empty reply (count=0) apart from a reply that holds only
                    // other orders.
                    logRatingFailure("rating_open_by_order_not_found", orderId, "count=${list.itemCount()}")
                    RendavelToastUtils.showToast(R.string.order_not_found)
                    return
                }
                openRatingPage(activity, order)
            }
        })
        // Returns true as soon as the query starts; the rating page opens later, from the
        // listener.
        list.refresh()
        return RouteResult(true)
    }

    private fun findOrderInList(list: JuniorOrderListNew, orderId: Long): JuniorOrder? {
        for (i in 0 until list.itemCount()) {
            // Null items are skipped, not treated as a miss.
            val item = list.itemAt(i) ?: continue
            if (item.orderId == orderId) {
                return item
            }
        }
        return null
    }

    private fun logRatingFailure(event: String, orderId: Long, error: String?) {
        val params = Param()
        params.put("orderid", orderId)
        params.put("error", error ?: "")
        TKLog.report(event, params)
    }

    private fun openRatingPage(activity: Activity, order: JuniorOrder) {
        // With no teacher, the page gets teacher id 0 and empty strings rather than failing.
        val tutor = order.teacher
        val option = RatingSingleClassOption.Builder()
            .courseId(order.courseId)
            .lessonId(order.lessonId)
            .orderId(order.orderId)
            .teacherId(tutor?.id() ?: 0L)
            .teacherName(tutor?.name() ?: "")
            .teacherAvatar(tutor?.avatar() ?: "")
            .teacherNickname(tutor?.nickname() ?: "")
            .teacherReply(order.teacherReply)
            .build()
        RouterConstants
            .openActivity(activity, "/rating/student/single_class", Param().apply { put("option", option) })
    }

    companion object
}
