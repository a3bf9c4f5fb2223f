package com.rendavel.web

/**
 * The native side of a web page's calls.
 */
interface IWebBridge
