// Stand-in for the Firebase Realtime Database (not served): one in-memory tree in this process.
// A listener hears its node at once and again after each change at or under or above its path,
// on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private final Map<String, Object> root = new LinkedHashMap<>();
    private final List<Object[]> listeners = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    synchronized Object read(String path) {
        return new DataSnapshot(root).child(path).getValue();
    }

    @SuppressWarnings("unchecked")
    synchronized void write(String path, Object value) {
        String[] keys = path.split("/");
        Map<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = node.get(keys[i]);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                node.put(keys[i], child);
            }
            node = (Map<String, Object>) child;
        }
        if (value == null) {
            node.remove(keys[keys.length - 1]);
        } else {
            node.put(keys[keys.length - 1], value instanceof Map ? new LinkedHashMap<>((Map<String, Object>) value) : value);
        }
        for (Object[] entry : new ArrayList<>(listeners)) {
            String heard = (String) entry[0];
            if ((heard + "/").startsWith(path + "/") || (path + "/").startsWith(heard + "/")) {
                notify(heard, (ValueEventListener) entry[1]);
            }
        }
    }

    synchronized void listen(String path, ValueEventListener listener) {
        listeners.add(new Object[]{path, listener});
        notify(path, listener);
    }

    synchronized void stopListening(ValueEventListener listener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i)[1] == listener) {
                listeners.remove(i);
            }
        }
    }

    private void notify(final String path, final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean listening;
                synchronized (FirebaseDatabase.this) {
                    listening = false;
                    for (Object[] entry : listeners) {
                        listening |= entry[1] == listener;
                    }
                }
                if (listening) {
                    listener.onDataChange(new DataSnapshot(read(path)));
                }
            }
        });
    }
}
