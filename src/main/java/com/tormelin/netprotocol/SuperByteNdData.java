package com.tormelin.netprotocol;

/** Base of the response classes in ProtocolData. */
public class SuperByteNdData extends BaseNdData {
    public static SuperByteNdData create() {
        return new SuperByteNdData();
    }
}
