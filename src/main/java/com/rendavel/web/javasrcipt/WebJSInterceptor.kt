package com.rendavel.web.javasrcipt

/**
 * Marks a screen that takes its page's JavaScript calls itself, through the bridge of its web
 * view.
 */
interface WebJSInterceptor
