package com.obvalia.baselogic.fragment

import com.obvalia.log.Param

/**
 * A screen that moves between its parts itself: a part that is done goes back through it.
 */
interface FragmentTransactorOwner {
    fun getFragmentTransactor(): FragmentTransactor?
}

interface FragmentTransactor {
    /** Leaves the part in front for the one before it, handing it the result. */
    fun transactBack(resultCode: Int, param: Param)
}
