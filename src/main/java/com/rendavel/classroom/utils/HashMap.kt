package com.rendavel.classroom.utils

/**
 * The classroom's map of views by user: a plain hash map.
 */
class HashMap<K, V> : java.util.HashMap<K, V>()
