/*
 * Empty marker class carrying the BindingBuildInfo annotation.
 */
package com.rendavel.training;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo()
public class DataBindingTriggerClass {
}
