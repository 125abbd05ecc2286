package com.zalvidor.cs.internal.ww.parser.presence;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Implementations are shared as static instances, and the ones here keep no state between calls.
 */
public interface ElementParser<T> {
    /**
     * This method parses given <code>elementObj</code> of <code><T></code> type, and
     * converts it into corresponding list.
     * @param elementObj - JSON object containing element data.
     * @return Parsed list of elements. In case of parsing error returns empty list.
     */
    public List<T> parseElement(JsonObject elementObj);
}
