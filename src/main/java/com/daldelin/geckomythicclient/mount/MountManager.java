package com.daldelin.geckomythicclient.mount;

import com.daldelin.geckomythicclient.GeckoMythicClient;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages all vehicle mount bone data on the client
 *
 * Responsibilities:
 * - Store mount bone data for all vehicle instances
 * - Provide lookup methods
 * - Clean up data when vehicles are removed
 */
public class MountManager {

    // Vehicle UUID -> Mount bone data
    private final Map<UUID, MountBoneData> vehicleMountData;

    /**
     * ConcurrentHashMap allows lookups and registrations from different threads without extra
     * locking. It rejects null keys.
     */
    public MountManager() {
        this.vehicleMountData = new ConcurrentHashMap<>();
    }

    /**
     * Register mount data for a vehicle instance
     *
     * @param vehicleUUID UUID of the vehicle entity
     * @param mountData Bone data of the vehicle's model
     */
    public void registerMountData(UUID vehicleUUID, MountBoneData mountData) {
        // Null data is skipped and logged, because this map cannot store null values.
        if (mountData == null) {
            GeckoMythicClient.LOGGER.warn("Attempted to register null mount data for " + vehicleUUID);
            return;
        }

        // Registering the same UUID again replaces its earlier data.
        vehicleMountData.put(vehicleUUID, mountData);

        GeckoMythicClient.LOGGER.info("Registered mount data for vehicle " +
                vehicleUUID + ": " + mountData);
    }

    /**
     * Unregister mount data for a vehicle instance
     *
     * @param vehicleUUID UUID of the vehicle entity
     */
    public void unregisterMountData(UUID vehicleUUID) {
        // Removing a UUID that is not registered changes nothing but is still logged.
        vehicleMountData.remove(vehicleUUID);

        GeckoMythicClient.LOGGER.debug("Unregistered mount data for vehicle " + vehicleUUID);
    }

    /**
     * Get mount data for a vehicle instance
     *
     * @param vehicleUUID UUID of the vehicle entity
     * @return Optional containing mount data if found
     */
    public Optional<MountBoneData> getMountData(UUID vehicleUUID) {
        return Optional.ofNullable(vehicleMountData.get(vehicleUUID));
    }

    /**
     * Check if we have mount data for a vehicle
     *
     * @param vehicleUUID UUID of the vehicle entity
     * @return true if mount data exists
     */
    public boolean hasMountData(UUID vehicleUUID) {
        // Both tick handlers check this before acting on the ridden vehicle.
        return vehicleMountData.containsKey(vehicleUUID);
    }

    /**
     * Get count of registered vehicles
     */
    public int getRegisteredCount() {
        return vehicleMountData.size();
    }

    /**
     * Clear all mount data
     */
    public void clear() {
        // The size is read before clearing so the log can report how many entries were removed.
        // Clearing an empty map logs nothing.
        int count = vehicleMountData.size();
        vehicleMountData.clear();

        if (count > 0) {
            GeckoMythicClient.LOGGER.info("Cleared " + count + " mount data entries");
        }
    }
}
