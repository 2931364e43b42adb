package com.obleno.datacollector.internal.model;

/** The dynamic upload's body: the device state that changes while the app runs. */
public record DynamicEndpointModel(
        String installationId, long timestamp, ProfileEndpointModel.BatteryModel battery,
        ProfileEndpointModel.WifiModel wifi, String audio, Boolean microphone, Integer brightness) {}
