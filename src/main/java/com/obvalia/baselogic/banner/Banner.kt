package com.obvalia.baselogic.banner

/**
 * A banner: its picture, and the route a tap opens.
 */
class Banner(val cover: String?, val route: String?)
