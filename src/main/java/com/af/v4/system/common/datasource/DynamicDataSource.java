package com.af.v4.system.common.datasource;

import java.util.Objects;

/**
 * The name of the data source the current thread works on, "master" when none is set.
 */
public class DynamicDataSource {
    private static final ThreadLocal<String> DATA_SOURCE = new ThreadLocal<>();

    public static void setDataSource(String dataSourceName) {
        DATA_SOURCE.set(dataSourceName);
    }

    public static String getDataSource() {
        return Objects.requireNonNullElse(DATA_SOURCE.get(), "master");
    }
}
