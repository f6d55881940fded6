/*
 * An immutable pair of a module's WebType and its Data, which DataManager builds for each entry
 * that has a WebType.
 */
package com.wellaren.data;

public final class Web {

    private final String type;
    private final String data;

    public Web(String type, String data) {
        this.type = type;
        this.data = data;
    }

    /** "Link" (data is a URL) or "HTML" (data is the page). */
    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
