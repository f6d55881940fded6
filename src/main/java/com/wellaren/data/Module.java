/*
 * An immutable module entry from the data file, with an id, guid, title, type and data.
 * DataManager builds the list. MainActivity uses the type to choose a screen, and ForumRepository
 * prefixes the data to every request path.
 */
package com.wellaren.data;

public final class Module {

    private final long id;
    private final String guid;
    private final String title;
    private final String type;
    private final String data;

    public Module(long id, String guid, String title, String type, String data) {
        this.id = id;
        this.guid = guid;
        this.title = title;
        this.type = type;
        this.data = data;
    }

    public long getId() {
        return id;
    }

    public String getGuid() {
        return guid;
    }

    public String getTitle() {
        return title;
    }

    /** "Web" or "Forum". */
    public String getType() {
        return type;
    }

    /** A web module's content, a forum module's server address. */
    public String getData() {
        return data;
    }
}
