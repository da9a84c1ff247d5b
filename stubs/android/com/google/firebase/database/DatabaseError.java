// Stand-in for Firebase's DatabaseError (not served): the in-memory tree never fails.
package com.google.firebase.database;

public class DatabaseError {
}
