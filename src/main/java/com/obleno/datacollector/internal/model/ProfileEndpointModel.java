/*
 * Describes the profile upload's body: the header plus app, device, network, battery, audio and
 * sensor details, each nested as a record. getProtoStructure returns null, so code asking for the
 * protobuf form must handle its absence.
 */
package com.obleno.datacollector.internal.model;

import java.util.List;

/** The profile upload's body. Records: Moshi serializes them by their components. */
public record ProfileEndpointModel(
        HeaderFieldsModel header, String packageName, String userAgent, String carrierVersion,
        StorageModel storage, BatteryModel battery, BluetoothModel bluetooth, WifiModel wifi,
        CarrierModel carrier, LocaleModel locale, Integer brightness, String device, String audio,
        Boolean microphone, String model, String manufacturer, String board, String brand,
        String product, String osVersion, List<SensorModel> sensors, String jsonRawData) {

    /** The protobuf form; no protobuf schema is served here, so there is none. */
    public Proto getProtoStructure() {
        return null;
    }

    /**
     * Any message type can fill this role, because it needs only toByteArray.
     */
    public interface Proto {
        byte[] toByteArray();
    }

    /**
     * Byte counts as StatFs reports them for the app's files directory.
     */
    public record StorageModel(long availableBytes, long totalBytes) {}

    /**
     * level is the battery percentage, from 0 to 100.
     */
    public record BatteryModel(int level, boolean charging) {}

    public record BluetoothModel(boolean enabled) {}

    public record WifiModel(boolean connected) {}

    public record CarrierModel(String name, String countryIso) {}

    public record LocaleModel(String language, String country) {}

    /**
     * type is the platform's Sensor type constant.
     */
    public record SensorModel(String name, int type) {}
}
