// Stand-in for Firebase's FirebaseApp (not served): nothing to connect to; the database
// stand-in keeps its data in this process.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static final FirebaseApp INSTANCE = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        return INSTANCE;
    }
}
