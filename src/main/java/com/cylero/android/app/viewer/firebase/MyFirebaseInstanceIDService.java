/*
 * Firebase instance-ID service subclass that adds no behaviour of its own.
 */
package com.cylero.android.app.viewer.firebase;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
}
