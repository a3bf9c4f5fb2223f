package com.obvalia.baselogic.share

/**
 * Where a share goes: [kWeiXinCircle], WeChat Moments.
 */
enum class SocialType {
    kWeiXinCircle
}
