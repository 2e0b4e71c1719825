package com.evrovan.androidtool;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps an activity class kept for old entry points to the class that now does its work.
 */
public class ActivityAliasMap {

    public static final Map<Class<?>, Class<?>> classMap = new HashMap<>();
}
