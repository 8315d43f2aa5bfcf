/*
 * Names the status values of the wave-mode flow, from waiting for a connection through baud-rate
 * adaptation, install mode and collection to version reads and reset exits.
 */
package com.example.thinktec.mutipleactivities;

enum WaveModeStatus {
    WAIT_CONNECTION,
    FAIL_CONNECTION,
    INTO_ADAPTIVEBAUDERATE, //按1
    INTO_ADAPTIVEBAUDERATE1,//按2
    INTO_ADAPTIVEBAUDERATE2,
    INTO_ADAPTIVEBAUDERATE3,//按1-2...
    INTO_INSTALLMODE,
    INTO_COLLECTION,
    IN_COLLECTION,
    OUTO_COLLECTION,
    OUTO_INSTALLMODE,
    READ_SOFT_VERSION,
    READ_PROTOCOL_VERSION,
    READ_PROTOCOL_TYPE,
    READ_485_COMMOND,
    INTO_STOPCOLLECTION,
    RESET_OUTO_COLLECTION,
    RESET_OUTO_INSTALLMODE
}
