package com.tormelin.netprotocol.data;

/** An item whose wording the third-party store controls. */
public interface ISealData {
    ThirdSealVo getSealData();
}
