package com.obvalia.talk.baseservice.query

/**
 * A list that is loaded from the server page by page.
 */
class QueryList
