package com.daldelin.geckomythicclient.mount;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_243;

/**
 * Stores seat bone positions of a vehicle model:
 * - Driver seat bone position
 * - Passenger seat bone positions (seats 1 through 9)
 */
public class MountBoneData {

    /**
     * Stays null until setDriverBonePosition is called. hasDriverBone and getDriverBonePosition
     * treat null as having no driver bone.
     */
    private class_243 driverBonePosition;
    /**
     * Keys are limited to 1 through 9 by addPassengerBonePosition. Index 0 is the driver and is
     * kept in driverBonePosition.
     */
    private final Map<Integer, class_243> passengerBonePositions;
    private final String modelIdentifier;

    /**
     * Create new mount bone data for a model
     * @param modelIdentifier The model identifier
     */
    public MountBoneData(String modelIdentifier) {
        this.modelIdentifier = modelIdentifier;
        this.passengerBonePositions = new HashMap<>();

        // Bone positions are set later by setDriverBonePosition() and addPassengerBonePosition()
    }

    /**
     * Set driver bone position
     * @param position Position relative to vehicle origin
     */
    public void setDriverBonePosition(class_243 position) {
        // Passing null removes the driver seat from hasDriverBone and getTotalSeatCount.
        this.driverBonePosition = position;
    }

    /**
     * Add passenger bone position
     * @param seatNumber Passenger seat number (1-9)
     * @param position Position relative to vehicle origin
     */
    public void addPassengerBonePosition(int seatNumber, class_243 position) {
        // Seat 0 is rejected here because getPositionForPassengerIndex uses index 0 for the driver
        // bone.
        if (seatNumber < 1 || seatNumber > 9) {
            throw new IllegalArgumentException("Seat number must be between 1 and 9, got: " + seatNumber);
        }
        // Adding the same seat again replaces its position, and the counts stay the same. A null
        // position still counts as a seat, but the lookup for it returns empty.
        this.passengerBonePositions.put(seatNumber, position);
    }

    /**
     * Get the driver bone position
     * @return Optional containing driver bone position, or empty if model has no driver bone
     */
    public Optional<class_243> getDriverBonePosition() {
        return Optional.ofNullable(driverBonePosition);
    }

    /**
     * Get passenger bone position for a specific seat
     * @param seatNumber Seat number (1-9)
     * @return Optional containing passenger bone position, or empty if no bone exists
     */
    public Optional<class_243> getPassengerBonePosition(int seatNumber) {
        return Optional.ofNullable(passengerBonePositions.get(seatNumber));
    }

    /**
     * Get bone position for a player's seat index
     * Maps player seat index (0-9) to correct bone
     *
     * @param passengerIndex Player's seat index (0-9)
     * @return Optional containing bone position for that index
     */
    public Optional<class_243> getPositionForPassengerIndex(int passengerIndex) {
        // Indexes below 0 or above 9 do not throw; they return empty.
        if (passengerIndex == 0) {
            // Driver (index 0) uses driver bone
            return getDriverBonePosition();
        } else {
            // Passengers 1-9 use passenger bones
            return getPassengerBonePosition(passengerIndex);
        }
    }

    /**
     * Check if this model has a driver bone
     */
    public boolean hasDriverBone() {
        return driverBonePosition != null;
    }

    /**
     * Check if this model has any passenger bones
     */
    public boolean hasPassengerBones() {
        return !passengerBonePositions.isEmpty();
    }

    /**
     * Get total number of passenger seats (1-9)
     */
    public int getPassengerSeatCount() {
        return passengerBonePositions.size();
    }

    /**
     * Get maximum passenger seat number
     */
    public int getMaxPassengerSeat() {
        // Seat numbers can have gaps. Seats {1, 3, 7} give a maximum of 7 but a count of 3. With
        // no seats this returns 0.
        return passengerBonePositions.keySet().stream()
                .max(Integer::compareTo)
                .orElse(0);
    }

    /**
     * Check if a specific seat exists
     */
    public boolean hasPassengerSeat(int seatNumber) {
        return passengerBonePositions.containsKey(seatNumber);
    }

    /**
     * Get all available passenger seat numbers
     */
    public Set<Integer> getAvailableSeats() {
        // Returns a copy, so changing it does not change this object.
        return new HashSet<>(passengerBonePositions.keySet());
    }

    /**
     * Get total seat count (driver + passengers)
     */
    public int getTotalSeatCount() {
        // A driver plus seats 1 and 2 gives 3.
        int count = hasDriverBone() ? 1 : 0;
        count += passengerBonePositions.size();
        return count;
    }

    /**
     * Get model identifier
     */
    public String getModelIdentifier() {
        return modelIdentifier;
    }

    @Override
    public String toString() {
        return "MountBoneData{" +
                "model=" + modelIdentifier +
                ", hasDriver=" + hasDriverBone() +
                ", passengerSeats=" + passengerBonePositions.size() +
                ", totalSeats=" + getTotalSeatCount() +
                "}";
    }
}
