package com.evrovan.androidtool.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Turns an object into JSON text, leaving out the named fields. */
public class ObjectSerializer {

    public static String serialize(Object object, String[] excludedFields) {
        final Set<String> excluded = new HashSet<>(Arrays.asList(excludedFields == null ? new String[0] : excludedFields));
        return new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return excluded.contains(f.getName());
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).create().toJson(object);
    }
}
