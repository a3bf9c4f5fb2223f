package com.obvalia.talk.baseservice.dialog

/**
 * The dialog shown while work goes on.
 */
class LoadingDialog
