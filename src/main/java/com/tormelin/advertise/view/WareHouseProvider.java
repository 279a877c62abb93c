package com.tormelin.advertise.view;

/** A screen that keeps the ads its views show (one warehouse per screen). */
public interface WareHouseProvider {
    ViewAdvertiseWareHouse getWareHouse();
}
