/*
 * CAN fault data for event types 7, 8 and 10, exposed through ICanError. The numeric fields are
 * boxed Integer, so an absent field stays null rather than 0, and the fault code is text.
 */
package com.calbenex.trackunitgo.services.response.models;

public class CanError implements ICanError {
    private Integer sourceAddress;
    private Integer suspectParameterNumber;
    private Integer failureModeIdentifier;
    private String faultCode;

    @Override
    public Integer getSourceAddress() {
        return sourceAddress;
    }

    @Override
    public Integer getSuspectParameterNumber() {
        return suspectParameterNumber;
    }

    @Override
    public Integer getFailureModeIdentifier() {
        return failureModeIdentifier;
    }

    @Override
    public String getFaultCode() {
        return faultCode;
    }
}
