/*
 * Stand-in for Google Play services (com.google.android.gms), written for this project. The real
 * library hands every call to the Google Play services app, which no host here has; this one hands
 * the work to Android's own LocationManager and holds only what the app calls.
 */
package com.google.android.gms.common;

/**
 * Why a connection failed. The stand-in's client never fails to connect, so none is made.
 */
public class ConnectionResult {
}
