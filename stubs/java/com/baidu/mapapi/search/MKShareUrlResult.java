/*
 * Stand-in for the Baidu Map SDK (v2) class com.baidu.mapapi.search.MKShareUrlResult, which is not
 * available. No search of this kind is offered, so none is ever made.
 */
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}
