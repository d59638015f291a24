package com.fenvilia;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenvilia.skytombstone.MainActivity;
import com.fenvilia.skytombstone.manager.ArcaneJniManager;

/**
 * Firebase Cloud Messaging registration. GetTokenNow asks for this install's push token; when it
 * arrives it is kept in the activity's UserInfo and handed to native code as the registration id.
 */
public class FCM {

    public void GetTokenNow() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    Dlog.w("k.c.h", "FCM token fail " + task.getException());
                    return;
                }
                String token = task.getResult();
                MainActivity.GetInstance().m_userInfo.fcmToken = token;
                ArcaneJniManager.setRegistId(token);
            }
        });
    }
}
