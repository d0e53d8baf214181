package com.amap.api.maps.model;

/**
 * Stand-in for the AMap map SDK (a renderer, not served by a registry): a marker on the map. This stand-in draws none.
 */
public class Marker {
}
