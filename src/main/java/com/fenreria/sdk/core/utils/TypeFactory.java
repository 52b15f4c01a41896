package com.fenreria.sdk.core.utils;

public class TypeFactory {
    /**
     * The extension of the url's last path segment with its dot, e.g. ".mp4"; empty when there is
     * none. Query and fragment are ignored.
     */
    public static String getExtension(String url) {
        String path = url;
        int end = path.length();
        int query = path.indexOf('?');
        if (query >= 0) end = query;
        int fragment = path.indexOf('#');
        if (fragment >= 0 && fragment < end) end = fragment;
        path = path.substring(0, end);
        String segment = path.substring(path.lastIndexOf('/') + 1);
        int dot = segment.lastIndexOf('.');
        if (dot < 0 || dot == segment.length() - 1) {
            return "";
        }
        String extension = segment.substring(dot);
        return extension.matches("\\.[A-Za-z0-9]{1,5}") ? extension : "";
    }
}
