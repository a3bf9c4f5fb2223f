package com.rendavel.training;

public final class BuildConfig {
}
