package com.obvalia.utils.device

import android.annotation.SuppressLint
import android.content.Context
import android.telephony.TelephonyManager
import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * Facts about the device; each is null when the device does not tell.
 */
object DeviceInfoUtil {
    private fun telephony(context: Context) = context.getSystemService(TelephonyManager::class.java)

    /** Devices no longer tell apps their MAC address. */
    @JvmStatic
    fun getMacAddress(context: Context): String? = null

    @JvmStatic
    fun getCarrierName(context: Context): String? = telephony(context)?.networkOperatorName

    /** Devices no longer tell apps their IMEI. */
    @JvmStatic
    fun getImei(context: Context): String? = null

    @JvmStatic
    fun getOperatorCode(context: Context): String? = telephony(context)?.simOperator

    @SuppressLint("DefaultLocale")
    @JvmStatic
    fun getLocalIpAddress(context: Context): String = runCatching {
        NetworkInterface.getNetworkInterfaces().toList().flatMap { it.inetAddresses.toList() }
            .firstOrNull { !it.isLoopbackAddress && it is Inet4Address }?.hostAddress
    }.getOrNull() ?: ""
}
