// Stand-in for Firebase Cloud Messaging's service (Firebase is not served here). There is no push
// channel: the messaging host's part is played by whoever calls onMessageReceived and onNewToken,
// as the system would on a delivered message or a new registration token.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
