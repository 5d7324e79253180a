/*
 * Wraps one Service in a Binder so that a client bound to it can call getService and reach that
 * same instance directly.
 */
package com.veldaro.doros;

import android.app.Service;
import android.os.Binder;

/**
 * Binder returned by the app's bound services; hands back the service itself.
 */
final class ServiceBinder extends Binder {
    ServiceBinder(Service service) {
        this.service = service;
    }

    Service getService() {
        return service;
    }

    private final Service service;
}
