// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.search.query;

public class QueryProcessingException extends Exception {

    public QueryProcessingException(String message) {
        super(message);
    }

    public QueryProcessingException(String message, Throwable cause) {
        super(message, cause);
    }
}
