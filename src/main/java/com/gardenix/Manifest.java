package com.gardenix;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name declared for this package; its value ends with the package name.
         */
        public static final String gardenix="getui.permission.GetuiService.com.gardenix";
    }
}
