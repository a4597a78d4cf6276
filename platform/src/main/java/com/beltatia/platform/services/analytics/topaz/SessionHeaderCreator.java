package com.beltatia.platform.services.analytics.topaz;

import java.util.Map;

/** Makes the header entries that each upload carries. */
public interface SessionHeaderCreator {
    Map<String, String> createSessionHeader();
}
