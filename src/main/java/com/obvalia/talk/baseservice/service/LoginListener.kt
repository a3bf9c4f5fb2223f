package com.obvalia.talk.baseservice.service

/**
 * Told how a one-tap login ended.
 */
interface LoginListener
