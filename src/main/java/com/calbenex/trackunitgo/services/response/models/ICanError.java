package com.calbenex.trackunitgo.services.response.models;

/**
 * The fault fields of a CAN error, fluctuating CAN error or machine fault.
 */
public interface ICanError {
    Integer getSourceAddress();

    Integer getSuspectParameterNumber();

    Integer getFailureModeIdentifier();

    String getFaultCode();
}
