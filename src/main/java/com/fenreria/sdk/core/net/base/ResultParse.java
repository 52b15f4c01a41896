/*
 * Turns a server reply, given as text or as a parsed JSON element, into a result.
 */
package com.fenreria.sdk.core.net.base;

import com.google.gson.JsonElement;

public interface ResultParse<T> {
    T parse(JsonElement result);

    T parse(String result);
}
