package com.nortevo.improvegrades;

final public class BuildConfig {
	public static final boolean DEBUG = true;
}
