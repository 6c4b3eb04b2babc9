// Stand-in for the hosted realtime database's error report.
package com.google.firebase.database;

public class DatabaseError {
    public final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
