package com.yo.callblocker.pro.service;

public class ServiceLaunchException extends Exception {

    public ServiceLaunchException(String message, Exception cause) {
        super(message, cause);
    }
}
