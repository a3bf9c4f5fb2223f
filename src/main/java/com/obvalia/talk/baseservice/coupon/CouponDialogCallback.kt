package com.obvalia.talk.baseservice.coupon

/**
 * Told what the user did in the coupon dialog.
 */
interface CouponDialogCallback
