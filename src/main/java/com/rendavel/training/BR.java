/*
 * Empty binding-resource holder class for this package, with no members.
 */
package com.rendavel.training;

public class BR {
}
