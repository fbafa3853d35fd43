package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's OverlayOptions, the base of MarkerOptions. */
public abstract class OverlayOptions {
}
