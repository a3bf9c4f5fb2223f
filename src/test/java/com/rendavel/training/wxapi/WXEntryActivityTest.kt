/*
 * Drives the WeChat entry activities under Robolectric with responses packed the way the WeChat
 * SDK's channel packs them, and checks which events they post on the default EventBus. The test
 * registers itself on the bus before each test and unregisters after, so onEvent gathers, in
 * order, every event posted in between. Each answer call sends a response bundle through
 * MMessageActV2, takes the intent that this starts, adds the token extra and builds the activity
 * from it.
 */
package com.rendavel.training.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.obvalia.baselogic.social.SocialEventType
import com.obvalia.utils.Event
import com.rendavel.training.AppTest
import com.rendavel.training.awaitStartedActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelpay.PayResp
import de.greenrobot.event.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric

class WXEntryActivityTest : AppTest() {
    /**
     * JUnit makes a new instance of the class for each test, so this list starts empty in each
     * one.
     */
    private val events = ArrayList<Event>()

    /** Hears the events the WeChat receivers post. */
    fun onEvent(event: Event) {
        events.add(event)
    }

    @Before
    fun listen() = EventBus.getDefault().register(this)

    @After
    fun stopListening() = EventBus.getDefault().unregister(this)

    /**
     * Starts the activity with the intent WeChat sends for the response: made by the SDK's channel,
     * with the token WeChat adds.
     */
    private fun answer(activity: Class<out Activity>, message: Bundle): Activity {
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = activity.name
            bundle = message
            token = "com.tencent.mm.openapi.token"
        })
        val intent: Intent = awaitStartedActivity()!!.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        // Robolectric's setup runs the activity through create, start and resume, so the response
        // is handled before this returns, and callers can then check isFinishing.
        return Robolectric.buildActivity(activity, intent).setup().get()
    }

    private fun answer(activity: Class<out Activity>, response: BaseResp) =
        answer(activity, Bundle().also { response.toBundle(it) })

    @Test
    fun eachResponseReachesItsReceiver() {
        val responses = listOf(
            SendMessageToWX.Resp() to SocialEventType.kShareResult,
            SendAuth.Resp().apply { transaction = "bind-1" } to SocialEventType.kWeChatBind,
            SendAuth.Resp().apply { transaction = "login-1" } to SocialEventType.kWeChatLogin,
            SendAuth.Resp().apply { transaction = "auth-1" } to SocialEventType.kWeChatAuth,
            WXLaunchMiniProgram.Resp() to SocialEventType.kMiniProgram)
        // Only the responses are sent here; the event types paired with them are compared all at
        // once further down.
        for ((response, _) in responses) {
            assertEquals(true, answer(WXEntryActivity::class.java, response).isFinishing)
        }
        // WeChat answers a subscription as a message whose extra info names the response.
        answer(WXEntryActivity::class.java, Bundle().also {
            ShowMessageFromWX.Req().apply {
                message = WXMediaMessage().apply { messageExt = "weixin://?wx_internal_resptype=subscribemessage&template_id=t1" }
            }.toBundle(it)
        })
        // Events keep the order in which the answers were sent, so the five paired types come
        // first and the subscription's type comes sixth.
        assertEquals(responses.map { it.second } + SocialEventType.kSubscribeMessage, events.map { it.type })
        // Index 2 is the third response, the login SendAuth, so the event carries that response
        // with its transaction "login-1".
        assertEquals("login-1", (events[2].data as SendAuth.Resp).transaction)
        // The template id "t1" is read from the template_id parameter of messageExt.
        assertEquals("t1", (events[5].data as SubscribeMessage.Resp).templateID)
    }

    @Test
    fun aPayResultWithoutTextGetsTheServicesText() {
        answer(WXPayEntryActivity::class.java, PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        answer(WXPayEntryActivity::class.java, PayResp().apply { errCode = BaseResp.ErrCode.ERR_COMM; errStr = "no money" })
        answer(WXPayEntryActivity::class.java, PayResp().apply { errCode = BaseResp.ErrCode.ERR_OK })
        // The cancelled, failed and successful payments all post this one event type.
        assertSame(SocialEventType.kWeChatPayResult, events.map { it.type }.distinct().single())
        // A cancel without errStr gets the service's text, a given errStr is passed on unchanged,
        // and a success keeps errStr null.
        assertEquals(listOf("The payment was cancelled", "no money", null), events.map { (it.data as PayResp).errStr })
    }
}
