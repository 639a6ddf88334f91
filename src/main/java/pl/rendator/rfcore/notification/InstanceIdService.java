/*
 * Exposes Parse's Firebase instance ID service as a class in this package, adding nothing to it.
 */
package pl.rendator.rfcore.notification;

import com.parse.fcm.ParseFirebaseInstanceIdService;

public class InstanceIdService extends ParseFirebaseInstanceIdService {}
