package com.tormelin.common.data;

/** Kind of a server request: ACT is a protocol (actionid) request. */
public enum RequestType {
    ACT
}
