/*
 * Declares an interface with no members, so implementing it requires no methods.
 */
package com.obvalia.talk.baseservice.data

interface LiveCastListOperator {

}
